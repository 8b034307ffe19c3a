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
 * @see mx.prinotor.sixtynite.util.dialog.DialogSuccess
 */
public class DialogMembershipInfo extends Dialog {

    public DialogMembershipInfo(Context context) {
        super(context, null);
        init();
    }

    public DialogMembershipInfo(Context context, DialogCallback dialogCallback) {
        super(context, dialogCallback);
        init();
    }

    /**
     * Runs after the base constructor, so the views and button listeners already exist here.
     */
    private void init() {
        // The Icon
        getImage().setBackgroundResource(R.drawable.ic_dialog_membership);

        // OK and Cancel get the same tint. SRC_ATOP keeps the shape and transparency of each
        // button background.
        int COLOR = Color.rgb(224, 177, 57);
        getButtonOK().getBackground().setColorFilter(COLOR, PorterDuff.Mode.SRC_ATOP);
        getButtonCancel().getBackground().setColorFilter(COLOR, PorterDuff.Mode.SRC_ATOP);
        // Hidden by default; enableCancelButton() shows it again.
        getButtonCancel().setVisibility(View.GONE);
    }

}
