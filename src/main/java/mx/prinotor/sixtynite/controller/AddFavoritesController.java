/*
 * Adds a property to the user's favorites. It posts the session token and the property id through
 * the single-map execute, then reduces the JSON reply to its success flag.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.FavoritesRequest;
import mx.prinotor.sixtynite.controller.response.Response;

public class AddFavoritesController extends AbstractController {

	public AddFavoritesController(String wsdlLocation) {
		super("favorites/add", wsdlLocation);
	}
	
	public boolean execute(FavoritesRequest request)
		throws ServerCommunicationFailureException {
		Log.v("AddFavoritesController", "AddFavoritesController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getSession().getToken());
		// intValue() unboxes the id, so a null property id throws NullPointerException before any
		// request goes out.
		data.put("propertyId", Integer.toString(request.getPropertyId().intValue()));
		String response = execute(data);
		Gson gson = new Gson();
		Response favoritesResponse = gson.fromJson(response, Response.class);
		// Gson returns null for a null or empty body. That case, and a reply without success, both
		// count as failure, so callers get false rather than an exception.
		if (favoritesResponse == null || favoritesResponse.getSuccess() == null) {
			return false;			
		} else {
			return favoritesResponse.getSuccess().booleanValue();
		}
	}

}
