package mx.prinotor.sixtynite.util.modal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;

/**
 * This is a class used to open modal window's like a Standard Dialog,
 * with a custom body content.
 *
 * @see mx.prinotor.sixtynite.util.modal.ModalMembershipInfo
 */
public abstract class Modal {

    /**
     * The context that call the Dialog
     */
    private Context context;

    /**
     * True modal to show
     */
    final Dialog dialog;

    /**
     * Listener notified when the OK or Cancel button is pressed
     */
    private DialogCallback dialogCallback;

    /**
     * Activity's elements contained on the layout
     */
    protected TextView tvTitle;
    private ViewGroup bodyContent;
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
    public Modal(Context context, final DialogCallback dialogCallback) {
        this.context = context;
        dialog = new Dialog(context);

        // The no-title feature has to be requested before setContentView, because the platform
        // rejects feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own frame instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.dialogCallback = dialogCallback;

        dialog.setContentView(R.layout.modal);
        // A touch outside the window, like the back key, cancels the modal and so reaches the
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
        // Container that setBodyContent() fills; it starts empty.
        bodyContent = (ViewGroup) dialog.findViewById(R.id.modal_body);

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

    /**
     * Adds to the container rather than replacing it, so a second call stacks another view below
     * the first. The given view must not already have a parent, or addView throws.
     */
    public void setBodyContent(ViewGroup bodyContent) {
        this.bodyContent.addView(bodyContent);
    }

    /**
     * Every subclass hides Cancel by default. This makes it visible again and takes effect at
     * once, even while the modal is showing.
     */
    public void enableCancelButton() {
        buttonCancel.setVisibility(View.VISIBLE);
    }
}
