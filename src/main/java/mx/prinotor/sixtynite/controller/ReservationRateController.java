/*
 * Submits a rating and comment for a reservation. The token, reservation ID, rate and comment go
 * in a string map to the inherited execute(params). The parsed ReservationRateResponse is
 * returned, and a null parse is raised as a ServerCommunicationFailureException.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationRateRequest;
import mx.prinotor.sixtynite.controller.response.ReservationRateResponse;

public class ReservationRateController extends AbstractController {

    public ReservationRateController(String baseUrl) {
        super("reservation/rate", baseUrl);
    }

    public ReservationRateResponse execute(ReservationRateRequest reservationRateRequest) throws ServerCommunicationFailureException {
        Log.v("ReservationRate","ReservationRateController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", reservationRateRequest.getConnection().getToken());
        params.put("reservationId", reservationRateRequest.getReservationId().toString());
        // The reservation ID and rate must be non-null for toString(), while the comment is stored
        // as given and may be null.
        params.put("rate", reservationRateRequest.getRate().toString());
        params.put("comment", reservationRateRequest.getComment());

        String response = execute(params);

        ReservationRateResponse rr = new Gson().fromJson(response, ReservationRateResponse.class);
        if (rr == null)
            throw new ServerCommunicationFailureException();

        return rr;
    }
}
