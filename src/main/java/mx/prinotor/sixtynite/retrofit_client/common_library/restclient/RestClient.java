/*
 * Builds the Retrofit instance that subclasses use to create service proxies. It has an OkHttp
 * client with 60-second read and connect timeouts, an interceptor that re-sends a request while
 * its response is unsuccessful, and a Gson converter that handles dates as "yyyy-MM-dd HH:mm:ss".
 * The constructor must finish before a subclass reads the protected retrofit field. Subclasses
 * supply errorHandler. execute enqueues a call and hands both outcomes to the caller's callback.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.restclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RestClient {

    /**
     * Counts retries after the first attempt. A request that keeps failing is sent at most four
     * times: tryCount goes 0→1→2→3, then the loop stops.
     */
    private static final int tryCountMax = 3;
    protected Callback callback;
    protected Retrofit retrofit;

    public abstract void errorHandler(ResponseError e);

    public RestClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {

                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        int tryCount = 0;
                        Request request = chain.request();

                        // Retry unsuccessful responses up to tryCountMax times
                        okhttp3.Response response = chain.proceed(request);
                        // Any non-2xx status, 4xx included, is retried. The last response is
                        // returned even if it still failed. An IOException from proceed is not
                        // caught, so it ends the retries.
                        while (!response.isSuccessful() && tryCount < tryCountMax) {
                            tryCount++;
                            // The failed response is closed so that its connection is released.
                            response.close();
                            response = chain.proceed(request);
                        }
                        return response;
                    }
                }).build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    public void execute(Call call, final Callback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                if (response.isSuccessful()) {
                    // A body of type Response whose isSuccess is false only prints a line. The
                    // callback below still receives the response unchanged.
                    if (response.body() instanceof Response) {
                        Response r = (Response) response.body();
                        if (!r.isSuccess()) {
                            System.out.println("Error ");
                        }
                    }
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        });
    }

}
