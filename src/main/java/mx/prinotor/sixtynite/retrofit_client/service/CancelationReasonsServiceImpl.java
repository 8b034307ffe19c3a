/*
 * Keeps one lazily created instance. Its constructor builds the CancelationReasonsService proxy
 * from the inherited retrofit field, which the superclass constructor has already set.
 * getCancelationReasons enqueues the request and turns its outcome into exactly one
 * ResponseCallback call. The callback gets success for a 2xx reply whose success flag is true, and
 * error otherwise. errorHandler also runs for HTTP and flag failures, but not for network
 * failures.
 */
package mx.prinotor.sixtynite.retrofit_client.service;

import android.content.Context;

import mx.prinotor.sixtynite.retrofit_client.ErosRestClient;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseCallback;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.response.CancelationReasonsRS;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelationReasonsServiceImpl extends ErosRestClient {

    private static volatile CancelationReasonsServiceImpl INSTANCE;
    private CancelationReasonsService cancelationReasonsService;

    private CancelationReasonsServiceImpl(Context context) {

        super(context);
        cancelationReasonsService = retrofit.create(CancelationReasonsService.class);
    }

    /**
     * Only the Context from the first call builds the instance. Later calls return that instance
     * and ignore their argument.
     */
    public static CancelationReasonsServiceImpl getInstance(Context context) {

        if (INSTANCE == null) {

            INSTANCE = new CancelationReasonsServiceImpl(context);
        }

        return INSTANCE;
    }

    /**
     * With a null token nothing is sent and neither callback runs. A non-2xx response calls the
     * error callback with its status.
     */
    public void getCancelationReasons(final ResponseCallback<CancelationReasonsRS> responseCallback, String token) {

        if (token != null) {

            cancelationReasonsService.getCancelationReason(token).enqueue(new Callback<CancelationReasonsRS>() {

                @Override
                public void onResponse(Call<CancelationReasonsRS> call, Response<CancelationReasonsRS> response) {


                    if (response.isSuccessful()) {

                        CancelationReasonsRS cancelationReasonsRS = response.body();

                        // A 2xx reply with success false is reported with the HTTP status and
                        // reason phrase, for example 200 and "OK", not a code from the body.
                        if (cancelationReasonsRS.getSuccess()) {

                            responseCallback.success(cancelationReasonsRS);


                        } else {

                            ResponseError responseError = new ResponseError(response.code(), response.message());
                            // errorHandler runs before the caller's error callback, so any shared
                            // handling happens first.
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
                public void onFailure(Call<CancelationReasonsRS> call, Throwable t) {

                    // Network and conversion failures carry only the throwable's message. No
                    // status is available here, and errorHandler is not called.
                    responseCallback.error(new ResponseError(t.getMessage()));
                }
            });
        }
    }
}
