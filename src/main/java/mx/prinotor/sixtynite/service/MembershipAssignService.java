/*
 * Sends a membership code for the signed-in user and returns the membership the server assigns. It
 * relaxes the thread policy, rewrites "v2" to "v3" in the configured location, and sends a fresh
 * Session holding only the user's connection token together with the code. The result holds the
 * assigned membership on success, or otherwise an error built from the server's message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.MembershipAssignController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.MembershipAssignResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.MembershipResult;

public class MembershipAssignService extends ServiceTask {

    private Context context;
    private Session userSession;
    /**
     * Sent to the controller exactly as received; no trimming or checking happens here.
     */
    private String membershipCode;

    public MembershipAssignService(Context context, Session userSession, String membershipCode) {
        this.context= context;
        this.userSession= userSession;
        this.membershipCode= membershipCode;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        wsdlLocation = wsdlLocation.replace("v2", "v3");

        MembershipAssignController membershipAssignController= new MembershipAssignController(wsdlLocation);

        Session session = new Session();
        // userSession must be non-null, since its token is read before the call.
        session.setConnectionToken(userSession.getConnectionToken());

        MembershipAssignResponse membershipAssignResponse= membershipAssignController.execute(session, membershipCode);

        MembershipResult membershipResult= new MembershipResult();

        // The success flag, not a null error, decides the branch, so a failed response must carry
        // an error object.
        if(membershipAssignResponse.getSuccess()){
            membershipResult.setMembership(membershipAssignResponse.getMembership());
        }else{
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(membershipAssignResponse.getError().getMessage());
            membershipResult.setError(error);
        }
        return membershipResult;
    }
}
