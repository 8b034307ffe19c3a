/*
 * Lists availability for the user's favorite places near a point. It posts the connection token
 * and coordinates through the single-map execute and parses the reply as AvailabilityResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.management.Session;

public class AvailabilityFavoritesController extends AbstractController {
	
	public AvailabilityFavoritesController(String wsdlLocation) {
		super("availabilityFavorites", wsdlLocation);
	}
	
	public AvailabilityResponse execute(Session session, AvailabilityRequest request) 
		throws ServerCommunicationFailureException {
		Log.v("availabilityFavorites", "availabilityFavorites execute::: ");
		HashMap<String, String> postParameter = new HashMap<String, String>();
		// The token goes in a form parameter here, not in an x-token header, and it comes from the
		// session's connection token.
		postParameter.put("token", session.getConnectionToken());
		postParameter.put("latitude", Double.toString(request.getLatitude()));
		postParameter.put("longitude", Double.toString(request.getLongitude()));
		String response = execute(postParameter);
		Gson gson = new Gson();
        // This is null for a null or empty body.
        return gson.fromJson(response, AvailabilityResponse.class);
	}
}
