/*
 * Requests a store payment for a membership. Customer name, email and membership type form the
 * body map, and the session's connection token goes in the x-token header. Both maps pass to the
 * inherited execute(headers, body), whose reply becomes a MembershipPaymentStoreResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentStoreRequest;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentStoreResponse;
import mx.prinotor.sixtynite.management.Session;

public class RequestMembershipPaymentStoreController extends AbstractController {

    public RequestMembershipPaymentStoreController(String baseUrl) {
        super("membership/requestMembershipPaymentStore", baseUrl);
    }


    public MembershipPaymentStoreResponse execute(Session session,MembershipPaymentStoreRequest membershipPaymentStoreRequest) throws ServerCommunicationFailureException {
        Log.v("memb/payMemberStore", "membership/reqMembPaymentSto execute::: ");

        // para el body
        HashMap<String, String> body = new HashMap<>();
        body.put("customerName", membershipPaymentStoreRequest.getCustomerName());
        body.put("customerEmail", membershipPaymentStoreRequest.getCustomerEmail());
        // A missing membership type is sent as an empty string, not left out or set to null, so
        // the body always holds all three keys; name and email are copied unchecked.
        body.put("membershipType", membershipPaymentStoreRequest.getMembershipType() == null? "" : membershipPaymentStoreRequest.getMembershipType().toString());

        // Para el header con el x-token
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-token", session.getConnectionToken());

        String response = execute(headers, body);

        return new Gson().fromJson(response, MembershipPaymentStoreResponse.class);
    }
}
