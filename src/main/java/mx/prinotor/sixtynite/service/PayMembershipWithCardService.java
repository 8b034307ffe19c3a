/*
 * Pays for a membership by card, forwarding a caller-built payment request and the user's
 * connection token to the payment controller. It relaxes the thread policy so the blocking call
 * can run on the current thread. It uses the configured location without the v2-to-v3 rewrite that
 * the other membership services apply. On success it keeps the whole server response in the result
 * instead of picking fields from it. On failure the result holds an error built from the server's
 * message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.PayMembershipWithCardController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentCardRequest;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentCardResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.MembershipPaymentResult;

public class PayMembershipWithCardService extends ServiceTask {

    private Context context;
    private Session userSession;
    /**
     * Built by the caller and passed through untouched; this service adds only the session.
     */
    private MembershipPaymentCardRequest request;

    public PayMembershipWithCardService(Context context, Session userSession, MembershipPaymentCardRequest request) {
        this.context= context;
        this.userSession= userSession;
        this.request= request;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        PayMembershipWithCardController payMembershipWithCardController= new PayMembershipWithCardController(wsdlLocation);

        // A fresh Session with just the token, so nothing else from the user session reaches the
        // controller.
        Session session = new Session();
        session.setConnectionToken(userSession.getConnectionToken());

        MembershipPaymentCardResponse membershipPaymentCardResponse= payMembershipWithCardController.execute(session, request);

        MembershipPaymentResult membershipPaymentResult= new MembershipPaymentResult();

        if(membershipPaymentCardResponse.getSuccess()){
            membershipPaymentResult.setResponse(membershipPaymentCardResponse);
        }else{
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(membershipPaymentCardResponse.getError().getMessage());
            membershipPaymentResult.setError(error);
        }
        return membershipPaymentResult;
    }
}
