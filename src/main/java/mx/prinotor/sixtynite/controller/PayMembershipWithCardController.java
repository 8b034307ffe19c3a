/*
 * Pays for a membership with a card. It builds body parameters from the payment request, sends
 * them with the connection token as the x-token header through the two-map execute, and parses the
 * reply as MembershipPaymentCardResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentCardRequest;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentCardResponse;
import mx.prinotor.sixtynite.management.Session;

public class PayMembershipWithCardController extends AbstractController {

	public PayMembershipWithCardController(String wsdlLocation) {
		super("membership/payMembershipWithCard", wsdlLocation);
	}
	
	public MembershipPaymentCardResponse execute(Session session, MembershipPaymentCardRequest request)
		throws ServerCommunicationFailureException {
		
		Log.v("memb/payMembershWiCa", "membership/payMembershipWithCard execute::: ");
		HashMap<String, String> postParameter = new HashMap<String, String>();
		postParameter.put("customerName", request.getCustomerName());
		postParameter.put("customerEmail", request.getCustomerEmail());
		// Each optional field is sent as "" when null, so the key is always present. For example,
		// a null cardId becomes cardId="" while cardToken carries the value.
		postParameter.put("membershipType", request.getMembershipType() == null ? "" : request.getMembershipType().toString());
		postParameter.put("cardId", request.getCardId() == null ? "" : request.getCardId().toString());
		postParameter.put("cardToken", request.getCardToken() == null ? "" : request.getCardToken());
		postParameter.put("providerId", request.getProviderId() == null ? "" : request.getProviderId().toString());
		// customerName, customerEmail and sessionDeviceId have no null fallback and are put into
		// the map as they are.
		postParameter.put("sessionDeviceId", request.getSessionDeviceId());

		HashMap<String, String> headerParameters = new HashMap<String, String>();
		// The token goes in the header, not in the body.
		headerParameters.put("x-token", session.getConnectionToken());
		String response = execute(headerParameters, postParameter);
		Gson gson = new Gson();
        
        // This is null for a null or empty body, and malformed JSON throws Gson's unchecked
        // exception rather than ServerCommunicationFailureException.
        return gson.fromJson(response, MembershipPaymentCardResponse.class);
	}

}
