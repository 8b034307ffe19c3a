/*
 * MediatorLiveData that splits values into ordinary results and ExceptionViewModel failures,
 * sending failures to an optional UI callback instead of the observer.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception.ExceptionViewModel;

public class ResponseMediatorLiveData<T> extends MediatorLiveData<T> {
    private OnResponseUICallback onExceptionUICallback;
    public interface OnResponseUICallback {
        void onResponseUIFailure(ExceptionViewModel exceptionViewModel);
    }

    /**
     * Does nothing for a null owner; otherwise it stores the callback so
     * setValue(ExceptionViewModel) can reach it, and a later call replaces the stored callback.
     */
    public void observe(LifecycleOwner owner, final Observer<T> observer, final OnResponseUICallback onExceptionUICallback) {
        if (owner != null) {
            this.onExceptionUICallback = onExceptionUICallback;
            super.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T o) {
                    // errors go to the failure callback when one is set, everything else to the observer
                    if (o instanceof ExceptionViewModel && onExceptionUICallback != null) {
                        onExceptionUICallback.onResponseUIFailure((ExceptionViewModel) o);
                    } else {
                        observer.onChanged(o);
                    }
                }
            });
        }
    }

    @Override
    public void setValue(@Nullable T t) {
        super.setValue(t);
    }

    /**
     * Stores nothing: the error only reaches the UI callback registered by observe, and it is
     * dropped when no callback is set or the argument is null.
     */
    public void setValue(@Nullable ExceptionViewModel exceptionViewModel) {
        if (exceptionViewModel != null && onExceptionUICallback != null) {
            onExceptionUICallback.onResponseUIFailure(exceptionViewModel);
        }
    }

    public void call() {
        // Null is not an ExceptionViewModel, so this goes to the plain observer.
        super.setValue(null);
    }
}
