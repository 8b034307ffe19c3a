/*
 * Logs a user in by posting the username, password, device uuid and os through execute, then
 * parses the reply as the generic Response.
 */
package mx.prinotor.sixtynite.controller;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.LoginRequest;
import mx.prinotor.sixtynite.controller.response.Response;

public class LoginController extends AbstractController {

	public LoginController(String wsdlLocation) {
		super("login", wsdlLocation);
	}

	public Response execute(LoginRequest request)
		throws ServerCommunicationFailureException {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("username", request.getUsername());
		data.put("password", request.getPassword());
		data.put("uuid", request.getUuid());
		data.put("os", request.getOs());

		String response = execute(data);
		// A null body is turned into a ServerCommunicationFailureException here, so this method
		// never returns null for a null body.
		if (response == null)
			throw new ServerCommunicationFailureException();

		Gson gson = new Gson();
		return gson.fromJson(response, Response.class);
	}
}
