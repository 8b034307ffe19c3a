/*
 * Fetches advertising for one app section. It sends the connection token as the x-token header and
 * the section as a GET parameter through executeGET, then maps the JSON reply onto
 * AdvertisingResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AdvertisingRequest;
import mx.prinotor.sixtynite.controller.response.AdvertisingResponse;
import mx.prinotor.sixtynite.management.Session;

public class AdvertisingController extends AbstractController {

    public AdvertisingController(String wsdlLocation) {
        super("advertising", wsdlLocation);
    }

    /**
     * The token goes in the x-token header and the section in the GET parameters.
     */
    public AdvertisingResponse execute(Session session, AdvertisingRequest request) throws ServerCommunicationFailureException {
        Log.v("advertising", "advertising execute::: ");
        HashMap<String, String> getParameters = new HashMap<String, String>();
        HashMap<String, String> headerParameters = new HashMap<String, String>();
        headerParameters.put("x-token", session.getConnectionToken());
        // The section is sent as its toString() text, so a null section throws
        // NullPointerException before the request.
        getParameters.put("section", request.getSection().toString());
        String response = executeGET(headerParameters, getParameters);
        Gson gson = new Gson();
        // This is null when the body is null or empty, and malformed JSON escapes as Gson's
        // unchecked JsonSyntaxException, so callers must handle both.
        return gson.fromJson(response, AdvertisingResponse.class);
    }


}
