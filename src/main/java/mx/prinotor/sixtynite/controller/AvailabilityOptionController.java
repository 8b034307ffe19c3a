/*
 * Loads the details of one availability option by id. It posts the connection token, the option id
 * and the optional session token through execute, and parses the reply as
 * AvailabilityOptionResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityOptionRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOptionResponse;

public class AvailabilityOptionController extends AbstractController {
	
	public AvailabilityOptionController(String wsdlLocation) {
		super("availabilityOption", wsdlLocation);
	}
	
	public AvailabilityOptionResponse execute(AvailabilityOptionRequest request)
		throws ServerCommunicationFailureException {		
		Log.v("AvailabilityOController", "AvailabilityOptionController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		// Unboxing the id means a null id throws NullPointerException before the request.
		data.put("availabilityOptionId", Integer.toString(request.getAvailabilityOptionId().intValue()));
		// The session token is added only when a session exists. Anonymous requests omit the key.
		if (request.getSession() != null)
			data.put("session", request.getSession().getToken());
		String response = execute(data);
		Gson gson = new Gson();
        return gson.fromJson(response, AvailabilityOptionResponse.class);
	}
}
