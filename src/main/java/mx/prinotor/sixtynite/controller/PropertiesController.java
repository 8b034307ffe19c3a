/*
 * Requests the properties list with only the connection token, then maps the string returned by
 * the inherited execute(params) onto a PropertiesResponse with Gson.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.PropertiesResponse;

public class PropertiesController extends AbstractController {

    public PropertiesController(String baseUrl) {
        super("properties", baseUrl);
    }

    public PropertiesResponse execute(Connection connection) throws ServerCommunicationFailureException {
        Log.v("PropertiesController", "PropertiesController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", connection.getToken());

        String response = execute(params);

        // Gson returns null when the reply is null or empty, so a caller can get null back here
        // rather than an exception.
        return new Gson().fromJson(response, PropertiesResponse.class);
    }
}
