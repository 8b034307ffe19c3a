/*
 * Runs the reservation-cancellation flow in one Dialog whose shared views are switched among three
 * screens: a feedback screen with a comment field, a booking-cancelled screen offering WhatsApp or
 * email contact, and a plain success screen. showDialog stores the chosen CancelationReason in cr
 * and picks the screen from its screen value. cancel() then turns cr, plus the typed comment on
 * the feedback screen, into a CancelReservationRQ for the listener. cr is the shared state:
 * sending, the back arrow and the close icon clear it, and a null cr makes close and confirm go
 * home instead. The host receives every outcome through setOnItemClickListener.
 */
package mx.prinotor.sixtynite.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.CancelationReason;
import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;

public class ReservationCanceledCmp extends FrameLayout {

    /**
     * Kept for loading drawables and strings on each screen switch and for the Toast in cancel().
     */
    private Context context;
    private Dialog dialog;


    private ImageView close_dialog,img_cancel,return_reasons,img_icon_app;
    private LinearLayout tvWhatsapp;


    private TextView tvCancelationCopy,tvCancelationDesc,tvCancelationExtraDesc,tvCancelationExtraDesc2,tvComeBack,tvWhatsappLink,tvBtnCancel;
    /**
     * chosenReason is the reason text from the last cancel() that had a reason, feedback is the
     * comment read by the last cancel(), and screen copies cr's screen value at showDialog.
     */
    private String chosenReason,feedback,screen;

    /**
     * The reason pending on the open dialog. It is null once the reason is sent or dropped, and
     * close and cancel read null as no pending cancellation.
     */
    private CancelationReason cr;

    /**
     * containerDialog is the dialog's root container, used to dismiss the keyboard on a background
     * tap.
     */
    private RelativeLayout buttonConfirmCancelation,containerDialog;

    private EditText commentReason;

    /**
     * True only while the feedback screen is shown. Both the background tap and cancel() test it
     * before reading the comment field.
     */
    private Boolean  feedbackScreenShown=false,hasWhatsApp=false;

    /**
     * Receives every outcome of the dialog and is set with setOnItemClickListener before the
     * dialog is shown.
     */
    private OnItemClickListener onItemClickListener;

    public ReservationCanceledCmp(Context context) {
        super(context);
        initCmp(context);
    }

    public ReservationCanceledCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCmp(context,attrs);
    }

    public ReservationCanceledCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCmp(context,attrs);
    }

    /**
     * attrs are ignored, so every constructor builds the same dialog.
     */
    private void initCmp(Context context, AttributeSet attrs) {
        initCmp(context);
    }

    /**
     * Builds the dialog once, because dialog is null only on first construction. Every view is
     * then looked up inside the dialog rather than this frame, since the component inflates
     * nothing into itself.
     */
    private void initCmp(Context context) {
        this.context = context;


        //Container Dialog
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_reservation_canceled);
            // The transparent window background means only the layout's own drawn background
            // shows, not the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        //Commponents
        close_dialog = (ImageView)dialog.findViewById(R.id.close_dialog);
        tvWhatsapp = (LinearLayout) dialog.findViewById(R.id.whatsapp);
        tvComeBack = (TextView) dialog.findViewById(R.id.come_back_soon);
        tvCancelationDesc = (TextView) dialog.findViewById(R.id.cancelation_description);
        tvCancelationCopy = (TextView)dialog.findViewById(R.id.cancelation_copy);
        buttonConfirmCancelation = (RelativeLayout) dialog.findViewById(R.id.buttonConfirmCancelation);
        commentReason = (EditText) dialog.findViewById(R.id.comment_reasons);
        tvCancelationExtraDesc = (TextView) dialog.findViewById(R.id.cancelation_extra_description);
        tvCancelationExtraDesc2 = (TextView) dialog.findViewById(R.id.cancelation_extra_desc2);
        img_cancel = (ImageView) dialog.findViewById(R.id.img_cancel);
        return_reasons = (ImageView) dialog.findViewById(R.id.return_reasons);
        tvWhatsappLink = (TextView) dialog.findViewById(R.id.whatsapp_link);
        tvBtnCancel = (TextView) dialog.findViewById(R.id.tvBtnCancel);
        img_icon_app = (ImageView) dialog.findViewById(R.id.img_iconApp);

        containerDialog = (RelativeLayout) dialog.findViewById(R.id.container_dialog);

        // Tapping the dialog background hides the soft keyboard, but only on the feedback screen,
        // where the comment field can hold focus.
        containerDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feedbackScreenShown) {
                    if (cr.getScreen().equals("feedback")){
                        // The focused view supplies the window token that InputMethodManager
                        // needs; when nothing has focus there is no keyboard to hide.
                        View view = dialog.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }
        });


        // The dialog is closed before the callback. chosenReason is whatever the last cancel()
        // stored, so it can be null before any cancel.
        tvWhatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    closeDialog();
                    onItemClickListener.openContact(hasWhatsApp,chosenReason);
                }
            }
        });


        // Leaving the feedback screen unsent drops its reason, so a later screen on this dialog
        // does not send it again.
        return_reasons.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    closeDialog();
                    cr = null;
                    onItemClickListener.openReasons();
                }
            }
        });

        // With no reason set, the success screen was reached without a pending cancellation, so
        // closing goes home instead of only dismissing. Closing with a reason set drops it, as the
        // back arrow does.
        close_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cr!=null){
                    closeDialog();
                    cr = null;
                }else{
                    onItemClickListener.homeActivity();
                }
            }
        });

        // The keyboard's Done action submits just as the confirm button does, so the same length
        // check in cancel() applies.
        commentReason.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    cancel();
                    handled = true;
                }
                return handled;
            }
        });

        commentReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The threshold matches the check in cancel(): typing "ab" leaves the button
                // unclickable and "abc" enables it.
                if (s.length()>2){
                    buttonConfirmCancelation.setClickable(true);
                }else{
                    buttonConfirmCancelation.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        buttonConfirmCancelation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Does nothing without a listener, and sends the user home when no reason is pending. On the
     * feedback screen it sends only a comment longer than two characters; otherwise it shows a
     * toast and keeps the dialog and cr so the user can retry. On any other screen it sends the
     * reason id with null feedback. Closing and clearing cr happen before the callback, so a
     * showDialog called from the callback is not undone.
     */
    public void cancel(){
        // The request is built even when nothing is sent, and only the reason id and feedback are
        // ever set on it.
        CancelReservationRQ rq = new CancelReservationRQ();
        if (onItemClickListener != null) {

            if(cr!=null){

                // chosenReason outlives cr, so a later WhatsApp tap can still report the reason.
                chosenReason = cr.getReason();
                if (feedbackScreenShown && cr.getScreen().equals("feedback")) {
                    feedback = commentReason.getText().toString();
                    // The text is not trimmed, so spaces count: "ok" triggers the toast, while "ok
                    // " is sent.
                    if (feedback!=null && feedback.length()>2){
                        rq.setReasonId(cr.getId());
                        rq.setFeedback(feedback);
                        closeDialog();
                        cr = null;
                        onItemClickListener.onItemClick(rq);
                    }else{
                        Toast.makeText(context, "Ingresa tu razón de cancelación, por favor", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-feedback screens send no comment, and resetting feedback keeps an
                    // earlier comment from lingering.
                    feedback = null;
                    rq.setReasonId(cr.getId());
                    rq.setFeedback(feedback);
                    closeDialog();
                    cr = null;
                    onItemClickListener.onItemClick(rq);
                }

            }else{
                onItemClickListener.homeActivity();
            }



        }
    }

    /**
     * cr must be non-null, and its screen picks the layout. Any value other than "feedback" or
     * "booking" shows the success screen. On the booking screen hasWhatsApp picks the contact texts
     * and is kept for openContact, as showBookingCancelationSuccess does.
     */
    public void showDialog(CancelationReason cr,boolean hasWhatsApp) {
        // A null screen value also fails here, because a switch on a null String throws
        // NullPointerException.
        screen = cr.getScreen();
        this.cr = cr;
        switch (screen){
            case "feedback":
                feedbackScreen();
                break;
            case "booking":
                // hasWhatsApp is updated only on the booking screen; the other screens keep the
                // previous value for any later openContact.
                this.hasWhatsApp = hasWhatsApp;
                bookingScreen(hasWhatsApp);
                break;
            default:
                successScreen();
                break;
        }
        // The dialog is not cancelable, so back presses and outside taps do nothing and it closes
        // only through its own buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the booking screen without touching cr, so cr keeps whatever an earlier showDialog
     * left. If cr is null, confirm and close go home.
     */
    public void showBookingCancelationSuccess(boolean hasWha){
        hasWhatsApp= hasWha;
        bookingScreen(hasWhatsApp);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the success screen with cr unchanged. After a sent or dropped reason cr is null, so
     * confirm and the close icon both lead to homeActivity.
     */
    public void showDialog() {
        successScreen();
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Each screen method sets the visibility of the shared views it uses, because the one dialog
     * is reused and the previous screen's state would otherwise show through.
     */
    private void feedbackScreen() {

        tvComeBack.setVisibility(GONE);
        img_cancel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_reason_cancellation));
        tvCancelationCopy.setText(R.string.cancelation_another_reason);
        tvCancelationDesc.setText(R.string.cancelation_write_reasons);
        commentReason.setVisibility(VISIBLE);
        return_reasons.setVisibility(VISIBLE);
        tvCancelationExtraDesc.setVisibility(GONE);
        tvCancelationExtraDesc2.setVisibility(GONE);
        tvWhatsapp.setVisibility(GONE);
        tvBtnCancel.setText(R.string.dialog_cancel_reservation);
        feedbackScreenShown = true;
    }

    /**
     * The contact icon, link text and second description switch between WhatsApp and email
     * according to hasWhatsApp.
     */
    private void bookingScreen(boolean hasWhatsApp) {

        tvComeBack.setVisibility(GONE);
        tvCancelationExtraDesc2.setVisibility(VISIBLE);
        img_cancel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancelation));
        tvCancelationCopy.setText(R.string.reservation_canceled_success);
        tvCancelationDesc.setText(R.string.cancelation_another_day);
        tvCancelationExtraDesc.setVisibility(VISIBLE);
        if (hasWhatsApp) {
            img_icon_app.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whatsapp_logo));
            tvCancelationExtraDesc.setText(R.string.cancelation_encantados);
            tvCancelationExtraDesc2.setText(R.string.cancelation_whatsapp_contact);
            tvWhatsappLink.setText(R.string.wa_link);
        } else {
            tvWhatsappLink.setText(R.string.email_contact_link);
            img_icon_app.setImageDrawable(context.getResources().getDrawable(R.drawable.email_outline));
            img_icon_app.setColorFilter(context.getResources().getColor(R.color.white));
            tvCancelationExtraDesc.setText(R.string.cancelation_encantados);
            tvCancelationExtraDesc2.setText(R.string.cancelation_email_contact);
        }
        tvWhatsapp.setVisibility(VISIBLE);
        commentReason.setVisibility(GONE);
        return_reasons.setVisibility(GONE);
        tvBtnCancel.setText(R.string.membership_payment_continue);
        // Re-enables the confirm button, which the comment-length watcher may have disabled on an
        // earlier feedback screen.
        buttonConfirmCancelation.setClickable(true);
        feedbackScreenShown = false;
    }

    /**
     * Shows the come-back text and hides every input and contact view. Confirming then goes
     * through cancel(), which sends cr if it is set and otherwise goes home.
     */
    private void successScreen() {

        tvComeBack.setVisibility(VISIBLE);
        img_cancel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancelation));
        tvCancelationCopy.setText(context.getResources().getText(R.string.reservation_canceled_success));
        tvCancelationDesc.setText(R.string.reservation_canceled_desc);
        tvCancelationExtraDesc.setVisibility(GONE);
        tvCancelationExtraDesc.setText(R.string.cancelation_whatsapp_contact);
        tvCancelationExtraDesc2.setVisibility(GONE);
        commentReason.setVisibility(GONE);
        tvWhatsapp.setVisibility(GONE);
        return_reasons.setVisibility(GONE);
        tvBtnCancel.setText(R.string.reservation_continue);
        buttonConfirmCancelation.setClickable(true);
        feedbackScreenShown = false;
    }

    /**
     * Only hides the dialog; its views and cr stay as they are for the next show.
     */
    private void closeDialog() {
        dialog.dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick gets the request to send, openReasons returns to the reason list, openContact
     * gets the contact mode and the last reason, and homeActivity leaves the flow.
     */
    public interface OnItemClickListener {
        void onItemClick(CancelReservationRQ cr);
        void openReasons();
        void openContact(boolean hasWhatsApp, String reason);
        void homeActivity();
    }
}
