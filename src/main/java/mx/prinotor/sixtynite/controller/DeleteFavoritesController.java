/*
 * Removes a property from the user's favorites, the counterpart of the add call. It posts the
 * session token and the property id to favorites/delete and reduces the reply to its success flag.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.FavoritesRequest;
import mx.prinotor.sixtynite.controller.response.Response;

public class DeleteFavoritesController extends AbstractController {

	public DeleteFavoritesController(String wsdlLocation) {
		super("favorites/delete", wsdlLocation);
	}
	
	public boolean execute(FavoritesRequest request)
		throws ServerCommunicationFailureException {
		Log.v("DeleteFavController", "DeleteFavController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getSession().getToken());
		// Unboxing the id means a null property id throws NullPointerException before the request.
		data.put("propertyId", Integer.toString(request.getPropertyId().intValue()));
		String response = execute(data);
		Gson gson = new Gson();
		Response favoritesResponse = gson.fromJson(response, Response.class);
		// A null parse or a reply without success yields false, never null.
		if (favoritesResponse == null || favoritesResponse.getSuccess() == null) {
			return false;			
		} else {
			return favoritesResponse.getSuccess().booleanValue();
		}
	}

}
