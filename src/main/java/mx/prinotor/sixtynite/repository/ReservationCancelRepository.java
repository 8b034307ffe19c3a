/*
 * Sends reservation cancellation requests to the remote service and reports the result through
 * live data. getInstance creates a single shared instance lazily, using double-checked locking on
 * a volatile field. cancelReservation returns an empty live data at once and fills it from the
 * service callback.
 */
package mx.prinotor.sixtynite.repository;

import android.content.Context;

import mx.prinotor.sixtynite.retrofit_client.common_library.ResponseMediatorLiveData;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseCallback;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.ResponseError;
import mx.prinotor.sixtynite.retrofit_client.common_library.util.MapperUtil;
import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;
import mx.prinotor.sixtynite.retrofit_client.response.CancelReservationRS;
import mx.prinotor.sixtynite.retrofit_client.service.ReservationCancelServiceImpl;

public class ReservationCancelRepository extends AbstractRepository{

    private Context context;
    private static volatile ReservationCancelRepository cancelReservationRepository;
    private ReservationCancelServiceImpl reservationCancelService;

    public ReservationCancelRepository(Context context) {
        super(context);
        this.context = context;
        reservationCancelService = ReservationCancelServiceImpl.getInstance(context);
    }

    public static ReservationCancelRepository getInstance(Context context) {
        if (cancelReservationRepository == null){
            synchronized (ReservationCancelRepository.class){
                // The second null check, under the lock, stops two racing threads from each
                // building an instance; only the first caller's context is ever used.
                if (cancelReservationRepository == null) cancelReservationRepository = new ReservationCancelRepository(context);
            }
        }
        return cancelReservationRepository;
    }

    public ResponseMediatorLiveData<CancelReservationRS> cancelReservation(String token, CancelReservationRQ cancelReservationRQ){
        final ResponseMediatorLiveData<CancelReservationRS> liveData = new ResponseMediatorLiveData();

        reservationCancelService.cancelReservation(new ResponseCallback<CancelReservationRS>() {
            @Override
            public void success(CancelReservationRS response) {
                // The response object is published as is, with no caching.
                liveData.setValue(response);
            }

            @Override
            public void error(ResponseError e) {
                // Errors go through MapperUtil before being set, as in the cancellation-reasons
                // repository.
                liveData.setValue(MapperUtil.mapToExceptionViewModel(e));
            }
        }, token, cancelReservationRQ);
        return liveData;
    }
}
