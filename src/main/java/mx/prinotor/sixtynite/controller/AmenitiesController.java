/*
 * Requests the amenity list of one type from the amenities service. It posts the connection token
 * and the type through execute and parses the reply as AmenitiesResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.AmenitiesResponse;

public class AmenitiesController extends AbstractController {
	
	public AmenitiesController(String wsdlLocation) {
		super("amenities", wsdlLocation);
	}

	public AmenitiesResponse execute(String token, int type) 
		throws ServerCommunicationFailureException {
		Log.v("AmenitiesController", "AmenitiesController execute::: ");
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", token);
		// The int type goes out as decimal text, for example 2 becomes "2".
		data.put("type", Integer.toString(type));
		String response = execute(data);
		Gson gson = new Gson();
		return gson.fromJson(response, AmenitiesResponse.class);
	}
}
