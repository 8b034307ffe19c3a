/*
 * Fetches the price of one availability option for a given room and reservation period. The
 * request's connection token and three IDs go into a string map, which the inherited
 * execute(params) call sends. Gson then turns the reply string into a
 * PriceAvailabilityOptionResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.PriceAvailabilityOptionRequest;
import mx.prinotor.sixtynite.controller.response.PriceAvailabilityOptionResponse;

public class PriceAvailabilityOptionController extends AbstractController {

    public PriceAvailabilityOptionController(String baseUrl) {
        super("priceAvailabilityOption", baseUrl);
    }

    /**
     * All three IDs must be non-null, because toString() is called on each one; a null ID throws
     * NullPointerException before any request is made.
     */
    public PriceAvailabilityOptionResponse execute(PriceAvailabilityOptionRequest priceAvailabilityOptionRequest) throws ServerCommunicationFailureException {
        Log.v("PriceAOptionController", "PriceAOptionController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", priceAvailabilityOptionRequest.getConnection().getToken());
        params.put("availabilityOptionId", priceAvailabilityOptionRequest.getAvailabilityOptionId().toString());
        params.put("roomId", priceAvailabilityOptionRequest.getRoomId().toString());
        params.put("reservationPeriodId", priceAvailabilityOptionRequest.getReservationPeriodId().toString());

        String response = execute(params);

        return new Gson().fromJson(response, PriceAvailabilityOptionResponse.class);
    }
}
