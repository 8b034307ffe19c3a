/*
 * Sends a phone number to the server and reports whether it still needs validation. execute
 * relaxes the thread policy, rewrites the configured endpoint, wraps just the caller session's
 * token in a fresh Session, calls the controller with it and the request, and fills a
 * RegisterPhoneNumberResult with either the request id and validation flag or the error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.RegisterPhoneNumberController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AddPhoneNumberRequest;
import mx.prinotor.sixtynite.controller.request.PhoneNumber;
import mx.prinotor.sixtynite.controller.response.RegisterPhoneNumberResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.service.result.RegisterPhoneNumberResult;

/**
 * Registers a phone number on the v3 endpoint with the user session's connection token.
 */
public class RegisterPhoneNumberService extends ServiceTask {

    private Context context;
    private Session userSession;
    private PhoneNumber phoneNumber;

    public RegisterPhoneNumberService(Context context, Session userSession, PhoneNumber phoneNumber) {
        this.context = context;
        this.userSession = userSession;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Permits every operation, network access included, on whichever thread runs execute; the
        // policy stays set on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Get parametro location web service
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        // Every occurrence of "v2" in the configured location becomes "v3"; a location without
        // "v2" is used unchanged.
        endPointWSDL = endPointWSDL.replace("v2", "v3");

        RegisterPhoneNumberController registerPhoneNumberController = new RegisterPhoneNumberController(endPointWSDL);
        // The new Session carries only the token, so no other state of the caller's session
        // reaches the controller.
        Session sessionRequest = new Session();
        sessionRequest.setConnectionToken(userSession.getConnectionToken());

        AddPhoneNumberRequest request = new AddPhoneNumberRequest();
        request.setPhoneNumber(phoneNumber);

        RegisterPhoneNumberResponse response = registerPhoneNumberController.execute(sessionRequest, request);

        RegisterPhoneNumberResult result = new RegisterPhoneNumberResult();
        if (response.getSuccess()) {
            result.setRequestId(response.getRequestId());
            result.setRequiresValidation(response.isRequiresValidation());
        } else {
            // Only the server's message text is kept in the result.
            result.setError(new Error(response.getError().getMessage()));
        }

        return result;
    }

}
