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
		HashMap<String, String> session = new HashMap<String, String>();
		session.put("username", request.getUsername());
		session.put("password", request.getPassword());
		session.put("uuid", request.getUuid());
		session.put("os", request.getOs());

		String response = execute(session);
		// A null body becomes an exception instead of a null Response. An empty body still parses
		// to null and is returned.
		if (response == null)
			throw new ServerCommunicationFailureException();

		Gson gson = new Gson();
		Response loginResponse = gson.fromJson(response, Response.class);
		return loginResponse;
	}
}
