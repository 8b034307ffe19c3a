/*
 * Passes a caller-built membership store-payment request through to its controller and wraps the
 * reply. execute relaxes the thread policy, uses the configured endpoint as is, copies only the
 * caller session's token into a new Session, and on success stores the whole response in a
 * MembershipPaymentStoreResult, otherwise only the error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.RequestMembershipPaymentStoreController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentStoreRequest;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentStoreResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.service.result.MembershipPaymentStoreResult;

/**
 * Submits a caller-built membership store-payment request with the user session's connection
 * token.
 */
public class RequestMembershipPaymentStoreService extends ServiceTask {

    private Context context;
    private Session userSession;
    /**
     * Sent exactly as the caller built it; execute neither reads nor changes its fields.
     */
    private MembershipPaymentStoreRequest request;

    public RequestMembershipPaymentStoreService(Context context, Session userSession, MembershipPaymentStoreRequest request) {
        this.context = context;
        this.userSession = userSession;
        this.request = request;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Allows network work on the calling thread, and the setting persists on that thread
        // afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Get parametro location web service
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        // Unlike the phone-number services, the configured location is not rewritten from v2 to
        // v3.
        RequestMembershipPaymentStoreController requestMembershipPaymentStoreController = new RequestMembershipPaymentStoreController(endPointWSDL);
        Session sessionRequest = new Session();
        sessionRequest.setConnectionToken(userSession.getConnectionToken());

        // Invoke controller
        MembershipPaymentStoreResponse response = requestMembershipPaymentStoreController.execute(sessionRequest, request);

        MembershipPaymentStoreResult result = new MembershipPaymentStoreResult();
        if (response.getSuccess()) {
            // The whole response object is kept, so callers read payment details from it directly.
            result.setResponse(response);
        } else {
            result.setError(new Error(response.getError().getMessage()));
        }
        return  result;
    }

}
