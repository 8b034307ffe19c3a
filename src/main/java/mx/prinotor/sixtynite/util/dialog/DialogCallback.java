package mx.prinotor.sixtynite.util.dialog;

/**
 * <p>This is a clever object that contains the undefined methods used into the
 * buttons listerners associated with a Dialog Object.</p>
 */
public interface DialogCallback {

    /**
     * This method should be overWritted into the dynamic objects that represents
     * events of the buttons OK for a dialog.
     */
    void onSuccess();

    /**
     * This method should be overWritted into the dynamic objects that represents
     * events of the buttons Cancel for a dialog.
     */
    void onCancel();
}
