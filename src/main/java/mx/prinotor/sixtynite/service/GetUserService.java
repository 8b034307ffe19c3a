/*
 * Loads the current user's profile from the server and wraps it in a GetUserResult. The flow
 * matches the membership lookup: relax the thread policy, rewrite the configured location from v2
 * to v3, and send a Session carrying only the user's connection token. It then stores either the
 * returned user or an error made from the server's message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.GetUserController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.GetUserResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.GetUserResult;

public class GetUserService extends ServiceTask {

    private Context context;
    private Session userSession;

    public GetUserService(Context context, Session userSession) {
        this.context= context;
        this.userSession= userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        wsdlLocation = wsdlLocation.replace("v2", "v3");

        GetUserController getUserController= new GetUserController(wsdlLocation);

        Session session = new Session();
        // Only the token is copied. userSession must be non-null, or execute throws before any
        // call is made.
        session.setConnectionToken(userSession.getConnectionToken());

        GetUserResponse getUserResponse= getUserController.execute(session);

        GetUserResult getUserResult= new GetUserResult();

        if(getUserResponse.getSuccess()){
            getUserResult.setUser(getUserResponse.getUser());
        }else{
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(getUserResponse.getError().getMessage());
            getUserResult.setError(error);
        }
        return getUserResult;
    }

}
