/*
 * Keeps one lazily created instance. Its constructor builds the ReservationCancelService proxy
 * from the retrofit field, which the superclass constructor sets before this code runs.
 * cancelReservation passes the token and request object to the POST unchanged and reports the
 * outcome through exactly one ResponseCallback method. The callback gets success only for a 2xx
 * reply whose body flag is true. An HTTP failure or a false flag produces a ResponseError from the
 * status and reason phrase, passed first to errorHandler and then to the caller. A transport
 * failure skips errorHandler.
 */
package mx.prinotor.sixtynite.retrofit_client.service;

import android.content.Context;

import mx.prinotor.sixtynite.retrofit_client.ErosRestClient;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseCallback;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;
import mx.prinotor.sixtynite.retrofit_client.response.CancelReservationRS;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationCancelServiceImpl extends ErosRestClient {

    private static volatile ReservationCancelServiceImpl INSTANCE;
    private ReservationCancelService reservationCancellationService;

    private ReservationCancelServiceImpl(Context context) {

        super(context);
        reservationCancellationService = retrofit.create(ReservationCancelService.class);
    }

    /**
     * The first call's Context creates the instance. Every later call returns it whatever Context
     * is passed.
     */
    public static ReservationCancelServiceImpl getInstance(Context context) {

        if (INSTANCE == null) {

            INSTANCE = new ReservationCancelServiceImpl(context);
        }

        return INSTANCE;
    }

    /**
     * With a null token nothing is sent and neither callback runs. A non-2xx response calls the
     * error callback with its status.
     */
    public void cancelReservation(final ResponseCallback<CancelReservationRS> responseCallback, String token, CancelReservationRQ cancelReservationRQ) {

        if (token != null) {

            reservationCancellationService.cancelReservation(token, cancelReservationRQ).enqueue(new Callback<CancelReservationRS>() {

                @Override
                public void onResponse(Call<CancelReservationRS> call, Response<CancelReservationRS> response) {


                    if (response.isSuccessful()) {

                        CancelReservationRS cancelReservationRS = response.body();

                        // For example, a 200 reply whose success is false becomes
                        // ResponseError(200, "OK"). The body's own error details are not read.
                        if (cancelReservationRS.getSuccess()) {

                            responseCallback.success(cancelReservationRS);


                        } else {

                            ResponseError responseError = new ResponseError(response.code(), response.message());
                            // errorHandler is given the same ResponseError the caller receives,
                            // and it runs before the caller's error callback.
                            errorHandler(responseError);
                            responseCallback.error(responseError);
                        }
                    } else {

                        ResponseError responseError = new ResponseError(response.code(), response.message());
                        errorHandler(responseError);
                        responseCallback.error(responseError);
                    }
                }

                @Override
                public void onFailure(Call<CancelReservationRS> call, Throwable t) {

                    // Connection, timeout and conversion failures arrive here with no HTTP status,
                    // only the throwable's message.
                    responseCallback.error(new ResponseError(t.getMessage()));
                }
            });
        }
    }
}
