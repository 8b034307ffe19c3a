/*
 * Looks up payment providers for a country. The connection token and country code go into a string
 * map, the inherited execute(params) sends it, and the reply is parsed into a ProviderResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ProviderRequest;
import mx.prinotor.sixtynite.controller.response.ProviderResponse;

public class ProviderController extends AbstractController {

    public ProviderController(String baseUrl) {
        super("payment/get/provider", baseUrl);
    }

    public ProviderResponse execute(ProviderRequest providerRequest) throws ServerCommunicationFailureException {
        Log.v("ProviderController", "ProviderController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", providerRequest.getConnection().getToken());
        // The country code is stored as given, with no check or formatting, so a null code sits in
        // the map as null.
        params.put("countryCode", providerRequest.getCountryCode());

        String response = execute(params);

        return new Gson().fromJson(response, ProviderResponse.class);
    }
}
