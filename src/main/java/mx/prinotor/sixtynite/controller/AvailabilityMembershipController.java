/*
 * Lists availability covered by the user's membership near a point. It sends the coordinates as
 * body parameters and the connection token as a header, then parses the reply as
 * AvailabilityResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.management.Session;

public class AvailabilityMembershipController extends AbstractController {
	
	public AvailabilityMembershipController(String wsdlLocation) {
		super("availabilityMembership", wsdlLocation);
	}
	
	public AvailabilityResponse execute(Session session, AvailabilityRequest request) 
		throws ServerCommunicationFailureException {
		
		Log.v("availabilityMembership", "availabilityMembership execute::: ");
		HashMap<String, String> postParameters = new HashMap<String, String>();
		postParameters.put("latitude", Double.toString(request.getLatitude()));
		// Coordinates go as decimal text, for example 19.43 becomes "19.43".
		postParameters.put("longitude", Double.toString(request.getLongitude()));	
		
		HashMap<String, String> headerParameters = new HashMap<String, String>();
		// The token travels in the x-token header, not in the body.
		headerParameters.put("x-token", session.getConnectionToken());
		// This is the two-map execute overload, so it is a POST through executePostJson.
		String response = execute(headerParameters, postParameters);
		Gson gson = new Gson();
        // This is null for a null or empty body, and malformed JSON throws Gson's unchecked
        // exception.
        return gson.fromJson(response, AvailabilityResponse.class);
        
	}
}
