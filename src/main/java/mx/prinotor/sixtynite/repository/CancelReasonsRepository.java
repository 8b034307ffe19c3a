/*
 * Fetches cancellation reasons from the remote service, caches them with their version in private
 * shared preferences, and delivers either the reasons or a mapped error through live data. One
 * instance is shared process-wide through getInstance. It holds a preferences editor that is made
 * once in the constructor and reused on every success.
 */
package mx.prinotor.sixtynite.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import mx.prinotor.sixtynite.controller.response.CancelationReasons;
import mx.prinotor.sixtynite.retrofit_client.common_library.ResponseMediatorLiveData;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseCallback;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.common_library.util.MapperUtil;
import mx.prinotor.sixtynite.retrofit_client.response.CancelationReasonsRS;
import mx.prinotor.sixtynite.retrofit_client.service.CancelationReasonsServiceImpl;

public class CancelReasonsRepository extends AbstractRepository{

    private static final String CANCEL_REASONS = "reasons";

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private Context context;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CancelReasonsRepository cancelReasonsRepository;
    private CancelationReasonsServiceImpl cancelationReasonsService;

    public CancelReasonsRepository(Context context) {
        super(context);
        this.context = context;
        cancelationReasonsService = CancelationReasonsServiceImpl.getInstance(context);
        this.settings = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        this.editor = this.settings.edit();
    }

    public static CancelReasonsRepository getInstance(Context context) {
        if (cancelReasonsRepository == null){
            synchronized (CancelReasonsRepository.class){
                // Checked again inside the lock so that two threads racing past the first check
                // build only one instance; the context from that first build is kept for good.
                if (cancelReasonsRepository == null) cancelReasonsRepository = new CancelReasonsRepository(context);
            }
        }
        return cancelReasonsRepository;
    }

    /**
     * Returns at once. The live data is filled when the service callback runs, with the token
     * passed as the last argument.
     */
    public ResponseMediatorLiveData<List<CancelationReasons>> getCancelationReasons(String token){
        // Returned empty; it only gets a value once the service calls back.
        final ResponseMediatorLiveData<List<CancelationReasons>> liveData = new ResponseMediatorLiveData();
        cancelationReasonsService.getCancelationReasons(new ResponseCallback<CancelationReasonsRS>() {
            @Override
            public void success(CancelationReasonsRS response) {
                // cache the reasons and their version locally
                editor.putString(CANCEL_REASONS, new Gson().toJson(response.getCancellationReasons()));
                // The reasons are stored as a JSON array string under "reasons" and the version as
                // an int under "reasonsVersion".
                editor.putInt("reasonsVersion", response.getVersion());
                // commit writes synchronously, so the cache is stored before observers are
                // notified on the next line.
                editor.commit();
                liveData.setValue(response.getCancellationReasons());
            }

            @Override
            public void error(ResponseError e) {
                // On error nothing is cached; the ResponseError is converted by MapperUtil before
                // it is set.
                liveData.setValue(MapperUtil.mapToExceptionViewModel(e));
            }
        }, token);
        return liveData;
    }
}
