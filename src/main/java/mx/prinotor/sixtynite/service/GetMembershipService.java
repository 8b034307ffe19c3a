/*
 * Fetches the signed-in user's memberships from the versioned endpoint and packs them into a
 * MembershipsResult. Only the connection token is copied from the given user session into a fresh
 * Session. The controller is then called synchronously inside execute. The result holds either the
 * membership list or an error built from the server's message. Nothing here catches exceptions, so
 * any thrown by the controller reaches the caller.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.MembershipController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.MembershipsResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.MembershipsResult;

public class GetMembershipService extends ServiceTask {

    private Context context;
    private Session userSession;

    public GetMembershipService(Context context, Session userSession) {
        this.context= context;
        this.userSession= userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        // Lifts thread-policy checks so the blocking call below is not flagged, whichever thread
        // runs execute.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        // String.replace changes every "v2" in the configured location to "v3". This service
        // therefore uses a different path from services that take the location unchanged.
        wsdlLocation = wsdlLocation.replace("v2", "v3");

        MembershipController membershipController= new MembershipController(wsdlLocation);

        Session session = new Session();
        session.setConnectionToken(userSession.getConnectionToken());

        MembershipsResponse membershipsResponse= membershipController.execute(session);

        MembershipsResult membershipsResult= new MembershipsResult();

        // The success flag decides the branch, and the memberships are appended to the result's
        // own list.
        if(membershipsResponse.getSuccess()){
            membershipsResult.getMemberships().addAll(membershipsResponse.getMemberships());
        }else{
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(membershipsResponse.getError().getMessage());
            membershipsResult.setError(error);
        }
        return membershipsResult;
    }
}
