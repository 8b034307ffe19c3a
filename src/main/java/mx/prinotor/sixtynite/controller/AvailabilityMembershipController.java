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
	
	/**
	 * Latitude and longitude go in the body, and the token goes in the x-token header.
	 */
	public AvailabilityResponse execute(Session session, AvailabilityRequest request) 
		throws ServerCommunicationFailureException {
		
		Log.v("availabilityMembership", "availabilityMembership execute::: ");
		HashMap<String, String> getParameter = new HashMap<String, String>();
		getParameter.put("latitude", Double.toString(request.getLatitude()));
		getParameter.put("longitude", Double.toString(request.getLongitude()));	
		
		HashMap<String, String> headerParameters = new HashMap<String, String>();
		headerParameters.put("x-token", session.getConnectionToken());
		// This is the two-map execute overload, so it is a POST through executePostJson even
		// though the map is named getParameter.
		String response = execute(headerParameters, getParameter);
		Gson gson = new Gson();
        AvailabilityResponse amentiesResponses = gson.fromJson(response, AvailabilityResponse.class);
        return amentiesResponses;
        
	}
}
