/*
 * Lets views cancel a reservation through the shared ReservationCancelRepository singleton; init
 * must be called before cancelReservation, which dereferences the field init sets.
 */
package mx.prinotor.sixtynite.model;

import android.content.Context;

import mx.prinotor.sixtynite.repository.ReservationCancelRepository;
import mx.prinotor.sixtynite.retrofit_client.common_library.ResponseMediatorLiveData;
import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;
import mx.prinotor.sixtynite.retrofit_client.response.CancelReservationRS;

public class ReservationCancelModel extends AbstractViewModel {

    /**
     * Null until init runs.
     */
    private ReservationCancelRepository reservationCancelRepository;

    @Override
    public void init(Context context) {
        // The context only matters on the first call anywhere, when the singleton is built.
        reservationCancelRepository = ReservationCancelRepository.getInstance(context);
    }

    /**
     * The token is passed on to the repository. The live data returned is the repository's own.
     */
    public ResponseMediatorLiveData<CancelReservationRS> cancelReservation(String token, CancelReservationRQ cancelReservationRQ){
        return reservationCancelRepository.cancelReservation(token, cancelReservationRQ);
    }

}
