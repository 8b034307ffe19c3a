/*
 * Searches available places around a point. It posts the connection token, coordinates and radius,
 * plus the optional session and current position, through execute, and parses the JSON reply as
 * AvailabilityResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;

public class AvailabilityController extends AbstractController {
	
	public AvailabilityController(String wsdlLocation) {
		super("availability", wsdlLocation);
	}
	
	public AvailabilityResponse execute(AvailabilityRequest request)
		throws ServerCommunicationFailureException {	
		Log.v("AvailabilityController", "AvailabilityController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		data.put("latitude", Double.toString(request.getLatitude()));
		data.put("longitude", Double.toString(request.getLongitude()));
		// Double.toString gives the server text such as "5.0" for a radius of 5.
		data.put("radius", Double.toString(request.getRadius()));
		// The session token is sent only for a logged-in request, and anonymous searches omit the
		// key.
		if (request.getSession() != null)
			data.put("session", request.getSession().getToken());
				
		// Both current-position keys are sent only when each coordinate is nonzero. For example,
		// lat 19.4 with long 0.0 leaves out both keys.
		if (request.getCurrentLat() != 0.0 && request.getCurrentLong() != 0.0) {
			data.put("currentLatitude", Double.toString(request.getCurrentLat()));
			data.put("currentLongitude", Double.toString(request.getCurrentLong()));
		}
		// These two stdout timestamps bracket the blocking network call.
		System.out.println("Start Execute Availability: " + new Date());
		String response = execute(data);
		System.out.println("End Execute Availability: " + new Date());
		Gson gson = new Gson();
        return gson.fromJson(response, AvailabilityResponse.class);
		
	}
}
