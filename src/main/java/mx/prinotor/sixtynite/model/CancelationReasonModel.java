package mx.prinotor.sixtynite.model;

import android.content.Context;

import mx.prinotor.sixtynite.repository.CancelReasonsRepository;

public class CancelationReasonModel extends AbstractViewModel {

    private CancelReasonsRepository cancelReasonsRepository;

    @Override
    public void init(Context context) {
        // The repository is a shared singleton, so every model instance uses the same one.
        cancelReasonsRepository = CancelReasonsRepository.getInstance(context);
    }

    public void getCancelationReasons(String checksum) {
        cancelReasonsRepository.getCancelationReasons(checksum);
    }

}
