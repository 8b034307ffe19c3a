/*
 * Retrofit declaration of a POST that cancels a reservation. It sends the token in the x-token
 * header and the CancelReservationRQ as the converted request body, and returns a
 * CancelReservationRS.
 */
package mx.prinotor.sixtynite.retrofit_client.service;

import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;
import mx.prinotor.sixtynite.retrofit_client.response.CancelReservationRS;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ReservationCancelService {

    @POST("webresources/v3/reservation/cancel")
    Call<CancelReservationRS> cancelReservation(@Header("x-token") String token, @Body CancelReservationRQ cancelReservationRQ);
}
