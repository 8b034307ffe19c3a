/*
 * Fetches the current user's profile. It makes a GET to the user service with only the x-token
 * header and parses the JSON reply as GetUserResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.GetUserResponse;
import mx.prinotor.sixtynite.management.Session;

public class GetUserController extends AbstractController {

    public GetUserController(String wsdlLocation) {
        super("user", wsdlLocation);
    }

    public GetUserResponse execute(Session session) throws ServerCommunicationFailureException {
        Log.v("user", "user execute::: ");
        HashMap<String, String> headerParameters = new HashMap<String, String>();
        headerParameters.put("x-token", session.getConnectionToken());

        // Passing null is allowed, because executeGET skips the parameter loop when the GET map is
        // null.
        String response = executeGET(headerParameters, null);
        Gson gson = new Gson();
        return gson.fromJson(response, GetUserResponse.class);
    }


}
