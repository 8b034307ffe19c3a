/*
 * Fetches the details of one reservation from the connection token and reservation ID. The reply
 * of the inherited execute(params) is parsed into a ReservationInfoResponse, and a null result is
 * turned into a ServerCommunicationFailureException.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationInfoRequest;
import mx.prinotor.sixtynite.controller.response.ReservationInfoResponse;

public class ReservationInfoController extends AbstractController {

    public ReservationInfoController(String baseUrl) {
        super("reservation/info", baseUrl);
    }

    public ReservationInfoResponse execute(ReservationInfoRequest reservationInfoRequest) throws ServerCommunicationFailureException {
        Log.v("ReservationInfo","ReservationInfoController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", reservationInfoRequest.getConnection().getToken());
        params.put("reservationId", reservationInfoRequest.getReservationId().toString());

        String response = execute(params);

        ReservationInfoResponse ri = new Gson().fromJson(response, ReservationInfoResponse.class);
        // Gson gives null for a null or empty reply, so this check makes an empty answer fail the
        // same way as a transport error instead of returning null.
        if (ri == null)
            throw new ServerCommunicationFailureException();

        return ri;
    }
}
