/*
 * REST client whose base URL comes from the eros_url string resource, together with a set of error
 * code constants.
 */
package mx.prinotor.sixtynite.retrofit_client;

import android.content.Context;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.RestClient;

public class ErosRestClient extends RestClient {

    protected final Context context;

    public ErosRestClient(Context context) {
        super(getErosURL(context));
        this.context = context;
    }

    /**
     * Static because it runs inside the super constructor call, before the instance fields can be
     * used.
     */
    private static String getErosURL(Context context) {
        return context.getString(R.string.eros_url);
    }

    @Override
    public void errorHandler(ResponseError e) {
    }


    /**
     * Error codes: SERVICE_NOT_FOUND and SERVICE_UNAVAILABLE carry HTTP status numbers, and the
     * rest fall in the 2000 range.
     */
    public static final int INVALID_CLIENT_CONNECTION = 2003;
    public static final int CLIENT_CONNECTION_EXPIRED = 2004;
    public static final int CLIENT_SESSION_EXPIRED = 2005;
    public static final int NOT_CONNECTION = 2001;
    public static final int SERVICE_NOT_FOUND = 404;
    public static final int INVALID_USER_SESSION = 2016;
    public static final int SERVICE_UNAVAILABLE = 500;
}
