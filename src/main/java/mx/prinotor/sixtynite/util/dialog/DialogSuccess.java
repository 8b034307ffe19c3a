package mx.prinotor.sixtynite.util.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import mx.prinotor.sixtynite.R;

/**
 * This is a class used to open modal window's like a Standard Dialog.
 *
 * @see mx.prinotor.sixtynite.util.dialog.Dialog
 * @see mx.prinotor.sixtynite.util.dialog.DialogError
 * @see mx.prinotor.sixtynite.util.dialog.DialogInfo
 * @see mx.prinotor.sixtynite.util.dialog.DialogMembershipInfo
 */
public class DialogSuccess extends Dialog {

    public DialogSuccess(Context context) {
        // Delegates with no callback, so the buttons only dismiss the dialog.
        this(context, null);
    }

    public DialogSuccess(Context context, final DialogCallback dialogCallback) {
        super(context, dialogCallback);
        // The Icon
        getImage().setBackgroundResource(R.drawable.ic_dialog_success);

        // Only OK is tinted; if Cancel is enabled later it keeps its plain background.
        int COLOR = Color.rgb(35, 181, 116);
        getButtonOK().getBackground().setColorFilter(COLOR, PorterDuff.Mode.SRC_ATOP);
        // Hidden by default; enableCancelButton() shows it again.
        getButtonCancel().setVisibility(View.GONE);
    }

}
