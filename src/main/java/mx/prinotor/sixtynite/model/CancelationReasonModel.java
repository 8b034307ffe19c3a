/*
 * Forwards cancellation-reason requests to the shared CancelReasonsRepository; init must run
 * first, because the repository field stays null until then.
 */
package mx.prinotor.sixtynite.model;

import android.content.Context;

import java.util.List;

import mx.prinotor.sixtynite.controller.response.CancelationReasons;
import mx.prinotor.sixtynite.repository.CancelReasonsRepository;
import mx.prinotor.sixtynite.retrofit_client.common_library.ResponseMediatorLiveData;

public class CancelationReasonModel extends AbstractViewModel {

    private CancelReasonsRepository cancelReasonsRepository;

    @Override
    public void init(Context context) {
        // Every instance gets the same repository singleton.
        cancelReasonsRepository = CancelReasonsRepository.getInstance(context);
    }

    public ResponseMediatorLiveData<List<CancelationReasons>> getCancelationReasons(String token) {
        // The live data starts empty and is filled when the request ends.
        return cancelReasonsRepository.getCancelationReasons(token);
    }

}
