/*
 * Registers a payment card with a provider. The connection token, card token, session device ID
 * and provider ID are collected in a string map and sent by the inherited execute(params). The
 * reply is parsed into a RegisterCardResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.RegisterCardRequest;
import mx.prinotor.sixtynite.controller.response.RegisterCardResponse;

public class RegisterCardController extends AbstractController {

    public RegisterCardController(String baseUrl) {
        super("payment/register/card", baseUrl);
    }

    public RegisterCardResponse execute(RegisterCardRequest registerCardRequest) throws ServerCommunicationFailureException {
        Log.v("RegisterCardController","RegisterCardController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", registerCardRequest.getConnection().getToken());
        params.put("cardToken", registerCardRequest.getCardToken());
        params.put("sessionDeviceId", registerCardRequest.getSessionDeviceId());
        // Only the provider ID goes through toString(), so it must be non-null; the card token and
        // session device ID are stored as they are, null included.
        params.put("providerId",  registerCardRequest.getProviderId().toString());

        String response = execute(params);

        return new Gson().fromJson(response, RegisterCardResponse.class);
    }
}
