package mx.prinotor.sixtynite.model;

import android.content.Context;

import androidx.lifecycle.ViewModel;

/**
 * View models here get their repositories in init, so callers must call it first.
 */
public abstract class AbstractViewModel extends ViewModel {

    /**
     * initialize current view model and all methods required.
     */
    public abstract void init(Context context);

}
