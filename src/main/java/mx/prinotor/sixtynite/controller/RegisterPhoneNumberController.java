/*
 * Registers a user's phone number. The session's connection token travels in the x-token header,
 * and the whole AddPhoneNumberRequest is serialized to JSON as the body. The reply from the
 * inherited execute(headers, json) is parsed into a RegisterPhoneNumberResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AddPhoneNumberRequest;
import mx.prinotor.sixtynite.controller.response.RegisterPhoneNumberResponse;
import mx.prinotor.sixtynite.management.Session;

public class RegisterPhoneNumberController extends AbstractController {

    public RegisterPhoneNumberController(String baseUrl) {
        super("user/phone-number", baseUrl);
    }

    public RegisterPhoneNumberResponse execute(Session session, AddPhoneNumberRequest registerPhoneNumberRequest) throws ServerCommunicationFailureException {
        Log.v("user", "user execute::: ");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-token", session.getConnectionToken());

        Gson gson = new Gson();

        HashMap<String, String> params = new HashMap<>();

        params.put("phoneNumber", registerPhoneNumberRequest.getPhoneNumber() + "");
        // Unlike the controllers that put the token in params, the body here is Gson's
        // serialization of the request object, so its JSON field names come from that class's
        // fields.
        return gson.fromJson(execute(headers, new Gson().toJson(registerPhoneNumberRequest)), RegisterPhoneNumberResponse.class);
    }
}
