/*
 * Sends an authenticate request for one email address, using the connection token of a given
 * session, and turns the reply into a RegisterAccountResult. execute reads the service location
 * from configuration, builds the controller and request, runs the call, then copies either the
 * returned session and profile fields or the error message into the result.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AuthenticateController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AuthenticateRequest;
import mx.prinotor.sixtynite.controller.response.AuthenticateResponse;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.service.result.RegisterAccountResult;

public class RegisterAccountService extends ServiceTask {

    private Context context;
    private String email;
    private Session session;

    public RegisterAccountService(Context context, String email, Session session) {
        this.context = context;
        this.email = email;
        this.session = session;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        AuthenticateController authenticateController = new AuthenticateController(endPointWSDL);

        AuthenticateRequest authenticateRequest = new AuthenticateRequest();
        Connection connection = new Connection();
        // The token comes from the session passed in, so a null session throws
        // NullPointerException here, before any server call.
        connection.setToken(session.getConnectionToken());
        authenticateRequest.setConnection(connection);
        // The authentication type is fixed at 1 for every call from this service.
        authenticateRequest.setAuthenticationType(1);
        authenticateRequest.setEmail(this.email);

        // A ServerCommunicationFailureException from this call leaves execute uncaught, so no
        // result is built.
        AuthenticateResponse authenticateResponse = authenticateController.execute(authenticateRequest);
        RegisterAccountResult result = new RegisterAccountResult();
        // A null error marks success; on failure the session, email and name fields of the result
        // stay unset.
        if(authenticateResponse.getError() == null) {
            result.setSession(authenticateResponse.getSession());
            result.setEmail(authenticateResponse.getEmail());
            result.setFirstName(authenticateResponse.getFirstName());
            result.setLastName(authenticateResponse.getLastName());
        } else {
            result.setError(new Error(authenticateResponse.getError().getMessage()));
        }

        return result;
    }
}
