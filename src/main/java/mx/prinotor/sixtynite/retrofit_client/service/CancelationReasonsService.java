/*
 * Retrofit declaration of a GET for cancellation reasons, with the caller's token in the x-token
 * header.
 */
package mx.prinotor.sixtynite.retrofit_client.service;

import mx.prinotor.sixtynite.retrofit_client.response.CancelationReasonsRS;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface CancelationReasonsService {

    @GET("webresources/v3/reservation/cancellation-reasons")
    Call<CancelationReasonsRS> getCancelationReason(@Header("x-token") String token);
}
