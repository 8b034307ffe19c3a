/*
 * Sends a verification code for an earlier phone-number request and reports only failure. execute
 * relaxes the thread policy, targets the v3 endpoint, wraps the caller session's token in a fresh
 * Session and sends the code with its request id. The returned Result carries no data, just an
 * error message when the server reports no success.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ValidatePhoneNumberCodeController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ValidatePhoneNumberCodeRequest;
import mx.prinotor.sixtynite.controller.response.Response;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Error;

public class ValidatePhoneNumberCodeService extends ServiceTask {

    private Context context;
    private Session userSession;
    private String requestId;
    private String code;

    public ValidatePhoneNumberCodeService(Context context, Session userSession, String requestId, String code) {
        this.context = context;
        this.userSession = userSession;
        this.requestId = requestId;
        this.code = code;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Network access is allowed on whichever thread runs execute, and the policy stays on that
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Get parametro location web service
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        // Replaces every "v2" in the configured location with "v3", as RegisterPhoneNumberService
        // does.
        endPointWSDL = endPointWSDL.replace("v2", "v3");
        ValidatePhoneNumberCodeController validatePhoneNumberCodeController = new ValidatePhoneNumberCodeController(endPointWSDL);
        Session sessionRequest = new Session();
        sessionRequest.setConnectionToken(userSession.getConnectionToken());

        ValidatePhoneNumberCodeRequest request = new ValidatePhoneNumberCodeRequest();
        request.setCode(this.code);
        request.setRequestId(this.requestId);

        Response response = validatePhoneNumberCodeController.execute(sessionRequest, request);

        Result result = new Result();
        // Success needs nothing beyond the empty Result, so a Result without an error means the
        // server reported success.
        if (response.getSuccess()) {
        } else {
            // Only the server's message text is kept.
            result.setError(new Error(response.getError().getMessage()));
        }

        return result;
    }

}
