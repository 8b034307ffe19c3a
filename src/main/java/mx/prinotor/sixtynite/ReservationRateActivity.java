/*
 * Shows a reservation that is waiting for a rating and sends the user's star rating and comment.
 * The ReservationRate task reads the stored reservation into the shared reservation field, and its
 * onPostExecute then calls showReservationInfo to fill the screen. Star clicks set starSelected
 * through fillStars, and for one to three stars they also open the comment box.
 * sendReservationRate checks these two values, sends them through RateReservationService, and on
 * success clears the stored reservation and returns to MainActivity.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.map.ReservationPeriod;
import mx.prinotor.sixtynite.map.Room;
import mx.prinotor.sixtynite.service.RateReservationService;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogSuccess;

/**
* Reservation Rate Activity class allows users rate their stay in the property
*/
public class ReservationRateActivity extends AbstractActivity {

    /**
    * The reservation variable.
    * Stores the reservation data
    */
    private Reservation reservation;

    /**
    * The property variable.
    * Stores the property of the reservation
    */
    private Property property;

    /**
    * The context.
    */
    private Context context = this;

    /**
    * The reservation info layout.
    */
    private View llReservation;

    /**
    * The stars layout.
    */
    private ViewGroup llStars;

    /**
    * The comments layout.
    */
    private View llComments;

    /**
    * The et comments edit text.
    * Input's rating comment
    */
    private EditText etComments;

    /**
    * The loader variable.
    * Handle the controller loader
    */
    private Loader loader;

    /**
    * Holds the stars selected
    */
    private int starSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, hides the comment box and starts the loading task; the reservation
        // block fills in only after that task finishes.
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_reservation_rate, false);

        // A permit-all thread policy turns off StrictMode checks on this thread, so disk or
        // network work done on it is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        llReservation = findViewById(R.id.llReservation);
        llStars = (ViewGroup)findViewById(R.id.llStars);
        llComments = findViewById(R.id.llComments);
        etComments = (EditText)llComments.findViewById(R.id.etComments);

        // The comment box stays hidden until clickOnStar picks fewer than four stars.
        llComments.setVisibility(View.GONE);

        loader = new Loader(this);

        setTitle(getResources().getString(R.string.reservation_rate));

        // Only one task instance runs here. showReservationInfo reads reservation, so it must not
        // run before this task's onPostExecute.
        ReservationRate rate = new ReservationRate(this);
        rate.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this screen's name to setTrackerInfo each time the activity resumes.
        setTrackerInfo("Reservation Rate");
    }

    /**
    * Shows reservation info
    */
    public void showReservationInfo() {
        // Requires reservation to be loaded; property is kept in a field so the membership checks
        // below can reuse it.
        property = reservation.getProperty();

        TextView tvPropertyName = (TextView) findViewById(R.id.tvPropertyName);
        tvPropertyName.setText(property.getName());

        Room room = reservation.getRoom();
        TextView tvRoomName = (TextView) findViewById(R.id.tvRoomName);
        tvRoomName.setText(room.getName());

        ReservationPeriod period = reservation.getReservationPeriod();
        TextView tvDays = (TextView) findViewById(R.id.tvRoomStay);
        tvDays.setText(period.getStay());

        TextView tvPrice = (TextView) findViewById(R.id.tvRoomPrice);
        tvPrice.setText("$" + Utils.amountToString(period.getAmount()));

        TextView tvSpecialPrice = (TextView) findViewById(R.id.tvRoomSpecialPrice);
        // When a special amount exists, the regular price is struck through and the special price
        // is shown next to it, in the membership colour for membership properties.
        if(period.getSpecialAmount() != null) {
            tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvSpecialPrice.setText("$" + Utils.amountToString(period.getSpecialAmount()));

            if(property.isMembership()) {
                tvSpecialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));
            }
        }else {
            tvSpecialPrice.setText("");
        }

        // The membership icon is always hidden; the membership text is filled only when the
        // property is a membership one and the user holds a membership.
        findViewById(R.id.ivMembership).setVisibility(View.GONE);
        if(property.isMembership() && property.getUserMembership() != null) {
            Membership membership = property.getUserMembership();
            TextView tvMembership = (TextView) findViewById(R.id.tvMembershipText);

            // Discount type 1 is a fixed amount, otherwise a percentage
            if(membership.getMembershipType().getDiscountType() == 1) {
                tvMembership.setText("-$" + Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
            }else {
                // intValue drops the fraction, so a percentage discount of 15.75 is shown as "15%
                // OFF".
                int discount = Float.valueOf(membership.getMembershipType().getDiscount()).intValue();
                tvMembership.setText(discount + "% OFF");
            }
        }

        ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);
        String imageUrl = room.getImageUrl();
        getImgLoader().displayImage(imageUrl, "", ivRoom);

        DisplayMetrics metrics = getMetrics();

        View roomHeader = findViewById(R.id.roomHeader);
        TextView roomInfoStayAddInfo = (TextView) findViewById(R.id.roomInfoStayAddInfo);
        // The header height comes from Utils.getDPI with 75 when a stay description is present and
        // 65 when it is not; both branches use the same margins.
        if(period.getStayDescription() != null && !period.getStayDescription().isEmpty()) {
            roomInfoStayAddInfo.setText(period.getStayDescription());
            roomInfoStayAddInfo.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(75, metrics));
            // applyDimension turns 10 dip into pixels using the screen density, and the cast drops
            // the fraction; at density 2.625 this is 26.25, so 26 px.
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

            params.setMargins(margins, margins, margins, margins);

            roomHeader.setLayoutParams(params);
        }else {
            roomInfoStayAddInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(65, metrics));
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

            params.setMargins(margins, margins, margins, margins);

            roomHeader.setLayoutParams(params);
        }

        // The reservation block becomes visible only after every field above has been set.
        llReservation.setVisibility(View.VISIBLE);
    }

    /**
    * Method that send a reservation rating
    *
    * @param v the view
    */
    public void sendReservationRate(View v) {
        // The loader is stopped again at the end of this method, right after execute returns. The
        // error callbacks also stop it.
        loader.startLoader();

        Boolean sendData = true;

        // Zero stars is always rejected. One to three stars needs a comment that is not blank
        // after trimming, so three stars with "  " is rejected, while four or five stars may be
        // sent without a comment.
        if(starSelected == 0) {
            sendData = false;
            Dialog dErrorRate = new DialogError(this, null);
            dErrorRate.setTitle(getResources().getString(R.string.dialog_error));
            dErrorRate.setDescription(getResources().getString(R.string.dialog_rate_error));
            dErrorRate.show();
        }else if (starSelected <= 3 && etComments.getText().toString().trim().length() <= 0) {
            sendData = false;
            Dialog dErrorRate = new DialogError(this, null);
            dErrorRate.setTitle(getResources().getString(R.string.dialog_error));
            dErrorRate.setDescription(getResources().getString(R.string.dialog_rate_message_error));
            dErrorRate.show();
        }

        if(sendData){
            // The trimmed comment is sent even for four or five stars, so text typed before the
            // box was hidden is still included.
            RateReservationService service = new RateReservationService(this, etComments.getText().toString().trim(), starSelected);
            getServiceTaskController().execute(service, new AsyncTaskCallback() {
                @Override
                public void onTaskSuccess(Result result) {
                    // The stored reservation is cleared before the dialog is shown. Both dialog
                    // outcomes open MainActivity and finish this screen.
                    SessionManager.setReservation(context, null);
                    DialogCallback callback = new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        @Override
                        public void onCancel() {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    };
                    Dialog dConfirm = new DialogSuccess(context, callback);
                    dConfirm.setTitle(getResources().getString(R.string.dialog_success));
                    dConfirm.setDescription(getResources().getString(R.string.dialog_rate_success));
                    dConfirm.show();
                }

                @Override
                public void onTaskException(Exception e) {
                    // The task failed, so a general error dialog is shown and the user stays on
                    // this screen and can send again.
                    loader.stopLoader();
                    Dialog dErrorRate = new DialogError(context, null);
                    dErrorRate.setTitle(getResources().getString(R.string.dialog_error));
                    dErrorRate.setDescription(getResources().getString(R.string.general_error));
                    dErrorRate.show();
                }

                @Override
                public void onCommunicationFailureException() {
                    // A communication failure shows the connection error text instead of the
                    // general one.
                    loader.stopLoader();
                    Dialog dErrorRate = new DialogError(context, null);
                    dErrorRate.setTitle(getResources().getString(R.string.dialog_error));
                    dErrorRate.setDescription(getResources().getString(R.string.connection_error));
                    dErrorRate.show();
                }
            });
        }

        loader.stopLoader();
    }

    /**
    * Method that fills the stars
    *
    * @param stars the number of stars
    */
    public void fillStars(int stars){
        // All five children are reset to empty stars and then the first stars children are filled.
        // This assumes llStars has at least five children and stars is at most five; for example,
        // 3 fills children 0 to 2.
        for(int i = 0; i < 5; i++) {
            llStars.getChildAt(i).setBackgroundResource(R.drawable.ic_star);
        }

        for(int i = 0; i < stars; i++) {
            llStars.getChildAt(i).setBackgroundResource(R.drawable.ic_star_fill);
        }

        // starSelected is the value that sendReservationRate checks.
        starSelected = stars;
    }

    /**
    * Click on star OnClick event
    *
    * @param v the view
    */
    public void clickOnStar(View v) {
        // The star count comes from the tagged view's text tag, for example "4" gives 4. A tag
        // that is not a numeric String throws.
        int stars = Integer.valueOf((String)v.getTag());
        fillStars(stars);

        // Below four matches the rule in sendReservationRate, which asks for a comment at three
        // stars or fewer.
        if(stars < 4) {
            llComments.setVisibility(View.VISIBLE);
            // Focus is requested first so that showKeyboard finds a focused view; otherwise it
            // does nothing.
            etComments.requestFocus();
            showKeyboard();
        }else {
            hideKeyboard();
            llComments.setVisibility(View.GONE);
        }
    }

    private void showKeyboard(){
        View v = this.getCurrentFocus();
        if(v != null){
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard on the comment field's window with an implicit show
            // request.
            imm.toggleSoftInputFromWindow(etComments.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public void clickOnSpace(View v) {
        //Do Nothing
    }

    @Override
    public void onBackPressed() {
        //Do Nothing
    }

    /**
     * Reservation Rate class loads the reservation to rate
     */
    private class ReservationRate extends AsyncTask<String, Void, Boolean> {
        /**
         * Context passed to SessionManager when the reservation is read.
         */
        private Context mContext;

        /**
         * Initialize the context
         */
        public ReservationRate(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... data) {
            // The data arguments are unused. The result is written to the outer activity's
            // reservation field, which onPostExecute then reads on the UI thread.
            reservation = SessionManager.getReservation(mContext);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // The Boolean result is not checked; doInBackground always returns true.
            showReservationInfo();
        }
    }
}
