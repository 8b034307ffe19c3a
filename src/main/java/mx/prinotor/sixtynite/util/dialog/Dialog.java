package mx.prinotor.sixtynite.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mx.prinotor.sixtynite.R;

/**
 * This is a class used to open modal window's like a Standard Dialog.
 *
 * @see mx.prinotor.sixtynite.util.dialog.DialogError
 * @see mx.prinotor.sixtynite.util.dialog.DialogInfo
 * @see mx.prinotor.sixtynite.util.dialog.DialogMembershipInfo
 * @see mx.prinotor.sixtynite.util.dialog.DialogSuccess
 */
public abstract class Dialog {

    /**
     * The context that call the Dialog
     */
    private Context context;

    /**
     * True Dialog to show
     */
    final android.app.Dialog dialog;

    /**
     * Listener notified when the OK or Cancel button is pressed
     */
    private DialogCallback dialogCallback;

    /**
     * Activity's elements contained on the layout
     */
    protected TextView tvTitle, tvDescription;
    private Button buttonOK, buttonCancel;
    private ImageView image;

    /**
     * Some Dialog's properties
     */
    private String labelButtonOk;

    /**
     * Build's a basic Dialog Object
     * @param context The Context of the Activity from the opened "Dialog"
     * @param dialogCallback An object with the callback methods to listen a callback
     */
    public Dialog(Context context, final DialogCallback dialogCallback) {
        this.context = context;
        dialog = new android.app.Dialog(context);

        // The no-title feature has to be requested before setContentView, because the platform
        // rejects feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own frame instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.dialogCallback = dialogCallback;

        dialog.setContentView(R.layout.dialog);
        // A touch outside the window, like the back key, cancels the dialog and so reaches the
        // cancel listener below, which reports onCancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface) {
                if(dialogCallback != null) {
                    dialogCallback.onCancel();
                }
                dialogInterface.dismiss();
            }
        });

        image = (ImageView) dialog.findViewById(R.id.image);
        tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvDescription = (TextView) dialog.findViewById(R.id.description);

        buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        buttonOK.setText(context.getResources().getString(R.string.dialog_ok));

        buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setText(context.getResources().getString(R.string.dialog_cancel));

        // The callback runs before dismiss. Dismissing does not fire the cancel listener, so OK
        // reports only onSuccess, not also onCancel.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(dialogCallback != null) {
                    dialogCallback.onSuccess();
                }
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(dialogCallback != null) {
                    dialogCallback.onCancel();
                }
                dialog.dismiss();
            }
        });

    }


    /**
     * It shows the actual Dialog.
     */
    public void show() {
        // A null or empty label keeps the default OK text set in the constructor.
        if(labelButtonOk != null && !labelButtonOk.isEmpty()) {
            buttonOK.setText(labelButtonOk);
        }

        // An empty description is hidden so it leaves no blank gap. Visibility is decided only
        // here, so a description changed after show() keeps its old visibility.
        if (tvDescription.getText().length() == 0) {
            tvDescription.setVisibility(View.GONE);
        }
        else {
            tvDescription.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    /**
     * Returns the custom text of the OK button, if any.
     */
    public String getLabelButtonOk() {
        return labelButtonOk;
    }

    /**
     * This method will be used to change the default OK button text; it is applied when the Dialog is shown.
     * @param labelButtonOk The new string to be displayer into the button.
     */
    public void setLabelButtonOk(String labelButtonOk) {
        this.labelButtonOk = labelButtonOk;
    }

    protected ImageView getImage() {
        return this.image;
    }

    protected Context getContext() {
        return context;
    }

    protected Button getButtonOK() {
        return buttonOK;
    }

    protected Button getButtonCancel() {
        return buttonCancel;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }


    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    /**
     * Every subclass hides Cancel by default. This makes it visible again and takes effect at
     * once, even while the dialog is showing.
     */
    public void enableCancelButton() {
        buttonCancel.setVisibility(View.VISIBLE);
    }
}
