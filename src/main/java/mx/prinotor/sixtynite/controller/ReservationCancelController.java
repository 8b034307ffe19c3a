/*
 * Cancels a reservation by sending the connection token and reservation ID through the inherited
 * execute(params), then parses the reply into a ReservationCancelResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationCancelRequest;
import mx.prinotor.sixtynite.controller.response.ReservationCancelResponse;

public class ReservationCancelController extends AbstractController {

    public ReservationCancelController(String baseUrl) {
        super("reservation/cancel", baseUrl);
    }

    public ReservationCancelResponse execute(ReservationCancelRequest reservationCancelRequest) throws ServerCommunicationFailureException {
        Log.v("RegisterCardController","RegisterCardController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", reservationCancelRequest.getConnection().getToken());
        // The reservation ID must be non-null, since toString() on null throws
        // NullPointerException before any request goes out; Gson may return null for an empty
        // reply.
        params.put("reservationId", reservationCancelRequest.getReservationId().toString());

        String response = execute(params);

        return new Gson().fromJson(response, ReservationCancelResponse.class);
    }
}
