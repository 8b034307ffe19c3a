/*
 * Authenticates a user against the authenticate service. It posts the connection token, email and
 * authentication type plus three more fields through the single-map execute, and parses the reply
 * as AuthenticateResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AuthenticateRequest;
import mx.prinotor.sixtynite.controller.response.AuthenticateResponse;

public class AuthenticateController extends AbstractController {
	
	public AuthenticateController(String wsdlLocation) {
		super("authenticate", wsdlLocation);
	}
	
	public AuthenticateResponse execute(AuthenticateRequest request) 
		throws ServerCommunicationFailureException {
		Log.v("AuthenticateController", "AuthenticateController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		data.put("email", request.getEmail());
		// The authentication type travels as its toString() text, so a null type throws
		// NullPointerException before any call is made.
		data.put("authenticationType", request.getAuthenticationType().toString());
		data.put("authenticationKey", request.getEmail());
		data.put("firstName", request.getEmail());
		data.put("lastName", request.getEmail());
		String response = execute(data);
		Gson gson = new Gson();
        return gson.fromJson(response, AuthenticateResponse.class);
	}
}
