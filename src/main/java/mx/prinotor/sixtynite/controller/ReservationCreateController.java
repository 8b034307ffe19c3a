/*
 * Creates a reservation. The connection token and six values for option, room, period, payment
 * card, reservation type and session device go into a string map, which the inherited
 * execute(params) sends. Gson parses the reply into a ReservationCreateResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationCreateRequest;
import mx.prinotor.sixtynite.controller.response.ReservationCreateResponse;

public class ReservationCreateController extends AbstractController {

    public ReservationCreateController(String baseUrl) {
        super("reservation/create", baseUrl);
    }

    public ReservationCreateResponse execute(ReservationCreateRequest reservationCreateRequest) throws ServerCommunicationFailureException {
        Log.v("RegisterCardController","RegisterCardController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", reservationCreateRequest.getConnection().getToken());
        params.put("availabilityOptionId", reservationCreateRequest.getAvailabilityOptionId().toString());
        params.put("roomId", reservationCreateRequest.getRoomId().toString());
        params.put("reservationPeriodId", reservationCreateRequest.getReservationPeriodId().toString());
        // Only the payment card ID is optional here: when it is null it is sent as an empty
        // string. The option, room, period and type IDs must be non-null, because toString() is
        // called on them directly.
        params.put("paymentCardId", reservationCreateRequest.getPaymentCardId() != null ? reservationCreateRequest.getPaymentCardId().toString() : "");
        params.put("reservationType", reservationCreateRequest.getReservationType().toString());
        params.put("sessionDeviceId", reservationCreateRequest.getSessionDeviceId());

        String response = execute(params);

        return new Gson().fromJson(response, ReservationCreateResponse.class);
    }
}
