/*
 * Shows the customer's pending reservation from the session, keeps its arrival countdown running,
 * and lets the customer open maps, contact the property or cancel. A ReservationTimer built in
 * onCreate calls back into this activity to refresh the time label and to request the reservation
 * from the server. That request's result comes back to onTaskSuccess or the two failure callbacks,
 * which set isConnected and route through checkReservationStatus. From there the activity either
 * fills the detail views or moves to the check-in, rating or cancelled screens. Cancellation
 * starts at the cancel button, goes through the reasons dialog and sometimes the feedback dialog,
 * and ends in cancel, which calls the view model and on success clears the session reservation and
 * stops the timer. The reservation field, the timer and the loader are shared by all these paths,
 * so reservation must be non-null before any detail, map, contact or cancel code runs.
 */
package mx.prinotor.sixtynite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import mx.prinotor.sixtynite.adapter.IntentAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CancelationReasonsCmp;
import mx.prinotor.sixtynite.component.ReservationCanceledCmp;
import mx.prinotor.sixtynite.component.ReservationProgressCmp;
import mx.prinotor.sixtynite.controller.response.CancelationReasons;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.CancelationReason;
import mx.prinotor.sixtynite.map.MapperService;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.map.ReservationPeriod;
import mx.prinotor.sixtynite.map.Room;
import mx.prinotor.sixtynite.model.ReservationCancelModel;
import mx.prinotor.sixtynite.retrofit_client.common_library.ResponseMediatorLiveData;
import mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception.ExceptionViewModel;
import mx.prinotor.sixtynite.retrofit_client.request.CancelReservationRQ;
import mx.prinotor.sixtynite.retrofit_client.response.CancelReservationRS;
import mx.prinotor.sixtynite.service.CancelReservationService;
import mx.prinotor.sixtynite.service.ReservationService;
import mx.prinotor.sixtynite.service.result.ReservationResult;
import mx.prinotor.sixtynite.timer.ReservationTimer;
import mx.prinotor.sixtynite.timer.ReservationTimerCallback;
import mx.prinotor.sixtynite.util.IntentMapsService;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

/**
 * Acts as the callback for its own reservation service task, the map chooser dialog, a dialog
 * callback and the reservation timer, so all of these land on the shared fields below.
 */
public class ReservationActivity extends AbstractActivity implements AsyncTaskCallback, DialogInterface.OnClickListener, DialogCallback, ReservationTimerCallback {

    private View llReservation;
    private RelativeLayout cancelBtn;
    /**
     * Formats arrival times with a 12-hour clock, seconds and an AM/PM marker, using Mexican
     * Spanish month abbreviations; built in onCreate and reused by showReservationInfo and
     * changeTime.
     */
    private SimpleDateFormat dateFormat;
    private TextView tvReservationCode;
    private TextView tvTime;
    private TextView tvTimeDesc;
    private TextView tvTimeout;
    private TextView tvContactEmail;
    private TextView tvContactPhone;
    /**
     * Progress overlay started before each cancellation request and stopped on every outcome,
     * failures included.
     */
    private Loader loader;
    private Property property;
    /**
     * Map apps found by openMaps; onClick indexes into this same list, so it must not change while
     * the chooser dialog is open.
     */
    private List<ResolveInfo> activities;
    /**
     * Same object as this activity, kept as a field only to hand to the timer.
     */
    private ReservationTimerCallback reservationTimerCallback = this;
    private ReservationTimer reservationTimer;
    private Reservation reservation;
    /**
     * True after the last server fetch succeeded and false after it failed; while false, the time
     * label shows the fixed arrival time instead of the timer's text and is not turned red.
     */
    private boolean isConnected = false;
    private long secondsToArrived = 0L;
    private ReservationProgressCmp reservationProgressCmp;
    private ReservationCancelModel reservationCancelModel;
    private ReservationCanceledCmp reservationCanceledCmp;
    private CancelationReasonsCmp cancelationReasonsCmp;
    /**
     * Set when a reason whose screen is "booking" triggers a cancellation, so the success handler
     * in cancel shows the booking variant of the success dialog; it is only ever set to true here.
     */
    private boolean booking;
    /**
     * Same object as this activity; cancel casts it to LifecycleOwner for its observer.
     */
    private Context context = this;
    /**
     * Null until loadCancellationsReasons parses the stored list; once non-null, later cancel
     * clicks reuse the reasons already set on the dialog.
     */
    private List<CancelationReasons> cancelationReasons = null;
    /**
     * Reason text of the last clicked reason, used as the start of the contact email subject.
     */
    private String chosenReason;
    private boolean hasWhatsapp;
    /**
     * Set when the customer leaves for WhatsApp or email; onResume then sends them to
     * MainActivity.
     */
    private boolean contacted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_reservation, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        tvReservationCode = findViewById(R.id.tvReservationCode);
        tvTime = findViewById(R.id.tvTime);
        tvTime.setTextColor(getResources().getColor(R.color.reservation));
        tvTimeDesc = findViewById(R.id.tvTimeDesc);
        tvTimeDesc.setText(getResources().getString(R.string.reservation_time_desc));

        tvTimeout = findViewById(R.id.tvTimeout);
        // Hidden until onFinish reports that the countdown ran out.
        tvTimeout.setVisibility(View.GONE);

        tvContactEmail = findViewById(R.id.tvContactEmail);
        tvContactPhone = findViewById(R.id.tvContactPhone);

        llReservation = findViewById(R.id.llReservation);
        dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", new Locale("es", "MX"));

        loader = new Loader(this);

        // Read from the session once; onTaskSuccess does not replace this field, so
        // showReservationInfo and onResume keep reading this copy.
        reservation = SessionManager.getReservation(this);
        // The timer drives changeTime, onMinimumTime and onFinish through
        // reservationTimerCallback, which is this activity. A reservation cleared by a
        // cancellation before the activity is recreated leaves nothing to count.
        if(reservation != null) {
            reservationTimer = new ReservationTimer(reservation, 1, reservationTimerCallback);
            reservationTimer.startCounter();
        }

        reservationProgressCmp = findViewById(R.id.reservarion_progress);
        reservationProgressCmp.checkIn();

        cancelationReasonsCmp = new CancelationReasonsCmp(this);
        reservationCanceledCmp = new ReservationCanceledCmp(this);

        cancelBtn = findViewById(R.id.cancel_btn);
        // Reasons are read from preferences only on a click that finds them missing; the dialog
        // opens in both branches, even if loading failed.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cancelationReasons != null){
                    cancelationReasonsCmp.showDialog();
                }else{
                    loadCancellationsReasons();
                    cancelationReasonsCmp.showDialog();
                }
            }
        });
        // Read once here and passed to the feedback dialog and the booking success dialog.
        hasWhatsapp = super.hasWhatsApp();
        cancelationReasonsCmp.setOnItemClickListener(new CancelationReasonsCmp.OnItemClickListener() {
            @Override
            public void onItemClick(CancelationReason item) {
                chosenReason = item.getReason();
                // A "feedback" reason opens the feedback dialog, which later calls back with its
                // own request; every other screen value cancels at once with only the reason id
                // and no feedback. For example, a "booking" reason sets booking first and then
                // cancels the same way.
                if(item.getScreen().equals("feedback")){
                    reservationCanceledCmp.showDialog(item, hasWhatsapp);
                }else{
                    if (item.getScreen().equals("booking")){
                        setBooking(true);
                    }
                    CancelReservationRQ cancelReservationRQ = new CancelReservationRQ();
                    cancelReservationRQ.setReasonId(item.getId());
                    cancelReservationRQ.setFeedback(null);
                    cancel(cancelReservationRQ);
                }
            }
        });

        // Listener for the feedback and cancelled dialog: it can send its built request to cancel,
        // go home, reopen the reasons list or open a contact channel.
        reservationCanceledCmp.setOnItemClickListener(new ReservationCanceledCmp.OnItemClickListener() {
            @Override
            public void onItemClick(CancelReservationRQ request) {
                cancel(request);
            }

            @Override
            public void homeActivity() {
                // Starts MainActivity without finishing this activity.
                Intent intent = new Intent(ReservationActivity.super.getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void openReasons() {
                cancelationReasonsCmp.showDialog();
            }

            @Override
            public void openContact(boolean isWhatsapp, String motivo) {
                // Set before either intent starts so that, when the customer comes back, onResume
                // redirects to MainActivity.
                contacted = true;

                if(isWhatsapp){
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

                        // Prefixes +52 to the stored contact phone and URL-encodes the message as
                        // UTF-8, so spaces and the accented letter survive in the query string.
                        String url = "https://api.whatsapp.com/send?phone=+52" + reservation.getContactPhone() +
                                "&text=" + URLEncoder.encode("Quiero reagendar mi reserva con c\u00f3digo: " + reservation.getCode(), "UTF-8");
                        // Restricting the intent to the WhatsApp package makes resolveActivity
                        // return null when that app is absent, and then nothing is started;
                        // contacted stays true either way.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.setData(Uri.parse(url));

                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(sendIntent);
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported by Java, so this branch only logs.
                        e.printStackTrace();
                    }
                }else{

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The mailto URI makes ACTION_SENDTO resolve only to email apps, and the
                    // chooser lets the customer pick one.
                    intent.setData(Uri.parse("mailto:" + reservation.getContactEmail()));
                    // The subject is the chosen reason text, a space and the reservation code;
                    // chosenReason is set by the reasons dialog before the feedback dialog can
                    // offer contact.
                    intent.putExtra(Intent.EXTRA_SUBJECT, chosenReason +" "+ reservation.getCode());

                    startActivity(Intent.createChooser(intent, "Email"));

                }

            }
        });


        // ViewModelProviders returns the same ReservationCancelModel for this activity across
        // configuration changes; init gets the application context rather than the activity.
        if(reservationCancelModel == null) {
            reservationCancelModel = ViewModelProviders.of(this).get(ReservationCancelModel.class);
            reservationCancelModel.init(getApplicationContext());
        }

    }

    /***************************************************
     *
     * Process the result from the
     * reservation task and print the information
     * that the reservation as created
     *
     * */

    @Override
    public void onTaskSuccess(Result result) {

        // This local reservation from the server shadows the field; only checkReservationStatus
        // and the timer see the new copy.
        Reservation reservation = ((ReservationResult) result).getReservation();
        checkReservationStatus(reservation);
        reservationTimer.setReservation(reservation);
        // Lets changeTime show the timer's countdown text and onMinimumTime colour it.
        isConnected = true;
        loader.stopLoader();

    }


    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Reservation");
        // Runs on every return to the screen with the session copy; when that is null, for example
        // after a cancellation, the cancelled dialog appears again.
        checkReservationStatus(reservation);
        // Runs after the status check, so a customer returning from WhatsApp or email is sent on
        // to MainActivity.
        validateContacted();
    }

    private void validateContacted(){
        if(contacted){
            Intent i = new Intent(super.getApplicationContext(), MainActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(reservationTimer != null) {
            // Guarded because no timer is created when onCreate finds no stored reservation.
            reservationTimer.stopCounter();
        }
    }

    @Override
    public void onTaskException(Exception e) {
        Log.v("Reservation", "Error al intentar obtener la reservaci\u00f3n");
        // Falls back to the stored reservation, and changeTime shows the fixed arrival time from
        // the next tick on.
        isConnected = false;
        checkReservationStatus(reservation);
        loader.stopLoader();

    }

    @Override
    public void onCommunicationFailureException() {
        // Same fallback as onTaskException, taken when there is no connection.
        Log.v("Reservation", "No hay conexion a internet");
        isConnected = false;
        checkReservationStatus(reservation);
        loader.stopLoader();
    }


    /**************************************************
     *
     * Load the cancellation reasons stored
     * in the preferences
     *
     * */

    private void loadCancellationsReasons() {
        // Reads the private "MyConfig" preferences, whose "reasons" key holds the reasons as a
        // JSON array.
        SharedPreferences settings = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);

        // Any exception from parsing or mapping is dropped, leaving the dialog with whatever
        // reasons it already held.
        try {
            // The TypeToken keeps the generic element type, so Gson builds CancelationReasons
            // objects rather than generic maps.
            Type listType = new TypeToken<List<CancelationReasons>>(){}.getType();
            this.cancelationReasons = new Gson().fromJson(settings.getString("reasons", ""), listType);
            cancelationReasonsCmp.setReasons(MapperService.mapToCancellationReason(cancelationReasons));
        }catch (Exception e){

        }

    }

    /**
     * Created or assigned shows the details. Check-in and check-out stop the timer and open their
     * own screens. Any other state id stops the timer and shows the cancelled dialog, as does no
     * reservation (cleared by a cancellation). This activity is never finished here.
     */
    public void checkReservationStatus(Reservation reservation) {

        // A missing reservation goes straight to the cancelled dialog without touching the timer,
        // which may not exist in that case.
        if(reservation == null) {
            reservationCanceledCmp.showDialog();
        }else if(reservation.getCurrentStateId() == Reservation.STATE_CREATED || reservation.getCurrentStateId() == Reservation.STATE_ASSIGNED) {
            showReservationInfo();
        }else if(reservation.getCurrentStateId() == Reservation.STATE_CHECKIN ){
            // Stopping the timer first keeps it from fetching again while the next screen opens.
            reservationTimer.stopCounter();
            startActivity(new Intent(this, ReservationActiveActivity.class));
        }
        else if(reservation.getCurrentStateId() == Reservation.STATE_CHECKOUT){
            reservationTimer.stopCounter();
            startActivity(new Intent(this, ReservationRateActivity.class));
        }
        else{
            reservationTimer.stopCounter();
            reservationCanceledCmp.showDialog();
        }
    }


    /**************************************************
     *
     * Map the reservation information to
     * print the message to the customer
     *
     * */

    public void showReservationInfo() {

        // Reads the field, not the parameter given to checkReservationStatus, and expects
        // property, room and period to be non-null.
        property = reservation.getProperty();
        setTitle(property.getName());

        Room room = reservation.getRoom();



        TextView tvRoomName = findViewById(R.id.tvRoomName);
        tvRoomName.setText(room.getName());

        ReservationPeriod reservationPeriod = reservation.getReservationPeriod();
        TextView tvRoomStay = findViewById(R.id.tvRoomStay);
        tvRoomStay.setText(reservationPeriod.getStay());

        TextView tvRoomPrice = findViewById(R.id.tvRoomPrice);
        // Utils.amountToString formats the amount, and a "$" sign is put in front.
        tvRoomPrice.setText("$" + Utils.amountToString(reservationPeriod.getAmount()));
        TextView tvRoomSpecialPrice = findViewById(R.id.tvRoomSpecialPrice);
        // With a special amount, the regular price is struck through and the special price is
        // shown beside it, in the membership colour when the property supports memberships;
        // otherwise the special label is emptied.
        if(reservationPeriod.getSpecialAmount() != null) {
            tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoomSpecialPrice.setText("$" + Utils.amountToString(reservationPeriod.getSpecialAmount()));
            if(property.isMembership())
                tvRoomSpecialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));
        }
        else {
            tvRoomSpecialPrice.setText("");
        }

        //Se muestra modulo de quien pagara la reservacion
        View llReservationPaid = findViewById(R.id.llReservationPaid);
        llReservationPaid.setVisibility(View.VISIBLE);
        TextView tvReservationPaid = findViewById(R.id.tvReservationPaid);
        // Type id 2 shows the paid text; every other type id shows the pay-on-arrival text.
        if(reservation.getTypeId() == 2) {
            tvReservationPaid.setText(getResources().getString(R.string.reservation_paid));
        }
        else {
            tvReservationPaid.setText(getResources().getString(R.string.reservation_paid_onarrival));
        }

        //Se muestra omite el mensaje de que no se aceptan payclub
        View ivMembership = findViewById(R.id.ivMembership);
        ivMembership.setVisibility(View.GONE);

        //Se verifica si esta activado el indicativo de payclub
        if(property.isMembership()) {
            if(property.getUserMembership() != null) {
                Membership membership = property.getUserMembership();
                TextView tvMembershipText = findViewById(R.id.tvMembershipText);
                // Discount type 1 is shown as a fixed amount and any other type as a percentage;
                // intValue drops the fraction, so a discount of 12.5 shows as "12% OFF".
                if(membership.getMembershipType().getDiscountType() == 1) {
                    tvMembershipText.setText("-$" + Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
                }
                else {
                    tvMembershipText.setText(membership.getMembershipType().getDiscount().intValue() + "% OFF");
                }
            }
        }


        ImageView ivRoom = findViewById(R.id.ivRoom);
        String imgUrl = room.getImageUrl();


        // The image loader fetches the room image URL into ivRoom.
        getImgLoader().displayImage(imgUrl, "", ivRoom);


        TextView tvAddress = findViewById(R.id.tvAddress);
        tvAddress.setText(property.getAddress());

        String phoneNumber = property.getPhoneNumber();
        TextView tvMovil = findViewById(R.id.tvMovil);
        tvMovil.setText(phoneNumber);
        // Linkify turns the phone number into a tappable dial link; the contact email and phone
        // below get the same treatment.
        Linkify.addLinks(tvMovil, Linkify.PHONE_NUMBERS);

        tvReservationCode.setText(reservation.getCode());
        // Converts the arrival time to the device's time zone before formatting; while connected,
        // changeTime later overwrites it with the timer's text.
        tvTime.setText(dateFormat.format(Utils.convertDateToLocalTimeZone(reservation.getArrivalTime())));
        tvContactEmail.setText(reservation.getContactEmail());
        Linkify.addLinks(tvContactEmail, Linkify.EMAIL_ADDRESSES);

        tvContactPhone.setText(reservation.getContactPhone());
        Linkify.addLinks(tvContactPhone, Linkify.PHONE_NUMBERS);

        DisplayMetrics metrics = getMetrics();
        View roomHeader = findViewById(R.id.roomHeader);
        TextView tvRoomInfoStayAddInfo = findViewById(R.id.roomInfoStayAddInfo);
        // A non-empty stay description is shown, and the room header gets 75 dp of height instead
        // of 72 to fit it.
        if(reservationPeriod.getStayDescription() != null && !reservationPeriod.getStayDescription().isEmpty()) {
            tvRoomInfoStayAddInfo.setText(reservationPeriod.getStayDescription());
            tvRoomInfoStayAddInfo.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDPI(75, metrics));
            // applyDimension multiplies by the screen density and the cast truncates; at density
            // 2.625, 10 dp gives 26.25 and so a 26 px margin on every side.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            lp.setMargins(margin, margin, margin, margin);
            roomHeader.setLayoutParams(lp);
        }
        else {
            tvRoomInfoStayAddInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDPI(72, metrics));
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            lp.setMargins(margin, margin, margin, margin);
            roomHeader.setLayoutParams(lp);
        }

        // The details container stays hidden until every field above has been filled.
        llReservation.setVisibility(View.VISIBLE);

    }

    @Override
    public void clickOnSpace(View view) {}

    public void toggleMap(View view) {}

    public void cancelReservation(View view) {

    }



    /********************************************************
     *
     *  Get intents to open maps from the activities and start one
     *
     *  @param view
     *
     * ******************************************************/

    public void openMaps(View view) {

        // Asks IntentMapsService for the apps that can show the property coordinates; a null
        // result means none were found.
        activities = IntentMapsService.getResolveInfos(this, property.getLatitude(), property.getLongitude());

        if(activities != null) {

            // A single app is launched without asking; with more, a chooser lists them, with this
            // activity as the click listener.
            if(activities.size() == 1) {
                startIntentActivity(activities.get(0));
            }
            else {
                AlertDialog.Builder intentsDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
                intentsDialog.setTitle("Selecciona...");

                intentsDialog.setAdapter(new IntentAdapter(getApplicationContext(), activities, getPackageManager()), this);
                intentsDialog.create();
                // The dialog is skipped while the activity is finishing, because showing a window
                // for a finishing activity can fail.
                if (!ReservationActivity.this.isFinishing()) {
                    intentsDialog.show();
                }
            }

        }
        else {

            // With no map app, the customer gets an info dialog recommending one.
            mx.prinotor.sixtynite.util.dialog.Dialog dialog = new DialogInfo(context, null);
            dialog.setTitle(getResources().getString(R.string.maps_not_found));
            dialog.setDescription(getResources().getString(R.string.petal_maps_recommendation));
            dialog.show();

        }

    }

    public void startIntentActivity(ResolveInfo sInfo) {
        // Passes the property name, the reservation id and the property coordinates; a null intent
        // from the service means nothing is started.
        Intent intent = IntentMapsService.getIntent(this, sInfo, null, getPackageManager()
                , "property", property.getName(), "", reservation.getId(), 0, property.getLatitude(),property.getLongitude() );
        if(intent != null) {
            startActivity(intent);
        }
    }


    /*****************************
     *
     * Event to control the click on
     * every item of maps list
     *
     * @param dialogInterface
     * @param i
     *
     * ************************/

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Position i is the row in the IntentAdapter, which lists activities in the same order, so
        // it maps straight into the list.
        dialogInterface.dismiss();
        startIntentActivity(activities.get(i));
    }


    /****************************
     *
     * Disable the back button
     *
     * ***************************/

    @Override
    public void onBackPressed() {}

    public void cancel(CancelReservationRQ cancelRQ){
        // The loader starts before the request, and every branch below stops it.
        loader.startLoader(getResources().getString(R.string.loading_cancelation));
        // The reservation id is always set here, overriding any id the dialogs put in the request;
        // reservation must be non-null.
        cancelRQ.setReservationId(reservation.getId());
        // The observer is bound to this activity's lifecycle, so it stops receiving once the
        // activity is destroyed; the session account's token authorises the call.
        reservationCancelModel.cancelReservation(SessionManager.getAccount(context).getToken(), cancelRQ).observe((LifecycleOwner) context, new Observer<CancelReservationRS>() {
            @Override
            public void onChanged(CancelReservationRS cancelReservationRS) {
                if(cancelReservationRS.getSuccess()){
                    loader.stopLoader();
                    // Clearing the session reservation means onResume and a recreated activity
                    // find no reservation and show the cancelled dialog.
                    SessionManager.setReservation(context, null);
                    if(isBooking()){
                        reservationCanceledCmp.showBookingCancelationSuccess(hasWhatsApp());
                    }else{
                        reservationCanceledCmp.showDialog();
                    }
                    // Stopped after the dialog, so the countdown no longer refreshes or fetches.
                    reservationTimer.stopCounter();
                }else{
                    // A response without success shows the general error and leaves the
                    // reservation and the timer untouched.
                    loader.stopLoader();
                    Dialog dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(getResources().getString(R.string.general_error));
                    dialog.show();
                }
            }
        }, new ResponseMediatorLiveData.OnResponseUICallback() {
            @Override
            public void onResponseUIFailure(ExceptionViewModel exceptionViewModel) {
                // A refused or failed call arrives here, not in onChanged.
                loader.stopLoader();
                Dialog dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.general_error));
                dialog.show();
            }
        });
    }

    /***************************************************
     *
     * Start the task to cancel the current reservation,
     * in case the process is successful,
     * the stored reservation is cleared
     * and the timer is stopped
     *
     * */

    public void cancelReservation(String reason) {

        // Task-based path with the same loader, session clearing and timer stop as cancel, but it
        // shows no confirmation dialog, and on failure it tells a general error apart from a
        // connection error.
        loader.startLoader(getResources().getString(R.string.loading_cancelation));
        CancelReservationService crs = new CancelReservationService(this);
        getServiceTaskController().execute(crs, new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                loader.stopLoader();
                SessionManager.setReservation(context, null);
                reservationTimer.stopCounter();
            }

            @Override
            public void onTaskException(Exception e) {
                loader.stopLoader();
                Dialog dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.general_error));
                dialog.show();
            }

            @Override
            public void onCommunicationFailureException() {
                loader.stopLoader();
                Dialog dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.connection_error));
                dialog.show();
            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess() {
        // Runs the same cancellation task as cancelReservation(String) when the dialog callback
        // reports success; on success only the session reservation and the timer are reset, with
        // no dialog.
        loader.startLoader(getResources().getString(R.string.loading_cancelation));
        CancelReservationService crs = new CancelReservationService(this);
        getServiceTaskController().execute(crs, new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                loader.stopLoader();
                SessionManager.setReservation(context, null);
                reservationTimer.stopCounter();
            }

            @Override
            public void onTaskException(Exception e) {
                loader.stopLoader();
                Dialog dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.general_error));
                dialog.show();
            }

            @Override
            public void onCommunicationFailureException() {
                loader.stopLoader();
                Dialog dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.connection_error));
                dialog.show();
            }
        });

    }

    @Override
    public void callReservationService() {

        // Sends the current session reservation to the service; results come back to this
        // activity's onTaskSuccess, onTaskException or onCommunicationFailureException.
        ReservationService reservationService = new ReservationService(reservation, this);
        getServiceTaskController().execute(reservationService, this);

    }

    @Override
    public void changeTime(String time) {

        if(tvTime != null) {

            // Until a fetch succeeds, every tick rewrites the fixed arrival time and ignores the
            // timer's text.
            if(!isConnected) {
                tvTime.setText(dateFormat.format(Utils.convertDateToLocalTimeZone(reservation.getArrivalTime())));
            }
            else {
                tvTime.setText(time);
            }

        }
    }

    @Override
    public void onMinimumTime() {

        // Turns the label red only when connected, the same state in which it shows the countdown.
        if(tvTime != null && isConnected) {
            tvTime.setTextColor(getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onFinish() {
        // Replaces the countdown with the timeout message and switches the description to its
        // timeout text.
        tvTime.setVisibility(View.GONE);
        tvTimeDesc.setText(getResources().getString(R.string.reservation_timeout_desc));
        tvTimeout.setVisibility(View.VISIBLE);
    }

    private boolean isBooking() {
        return booking;
    }

    private void setBooking(boolean booking) {
        this.booking = booking;
    }
}
