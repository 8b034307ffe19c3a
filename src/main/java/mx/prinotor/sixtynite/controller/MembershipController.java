/*
 * Retrieves the user's memberships. It makes a GET to the membership service with the connection
 * token as the x-token header and no query parameters, then parses the JSON reply as
 * MembershipsResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.MembershipsResponse;
import mx.prinotor.sixtynite.management.Session;

/**
 * 
 * Controlador para obtener la o las membresias del usuario.
 *
 */

public class MembershipController extends AbstractController {

    public MembershipController(String wsdlLocation) {
        super("membership", wsdlLocation);
    }

    public MembershipsResponse execute(Session session) throws ServerCommunicationFailureException {
        Log.v("membership", "membership execute::: ");
        // An empty map adds no query parameters, just as passing null would in executeGET.
        HashMap<String, String> getParameters = new HashMap<String, String>();

        HashMap<String, String> headerParameters = new HashMap<String, String>();
        headerParameters.put("x-token", session.getConnectionToken());

        String response = executeGET(headerParameters, getParameters);
        Gson gson = new Gson();
        // This is null for a null or empty body.
        return gson.fromJson(response, MembershipsResponse.class);
    }


}
