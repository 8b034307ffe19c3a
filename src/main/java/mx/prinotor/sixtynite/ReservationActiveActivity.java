/*
 * Shows the reservation kept in the session (room, price, membership discount, code, time and
 * contact links) and keeps it current through a ReservationTimer. onCreate reads the reservation
 * and picks one path by state: checkout opens the rating screen, cancelled shows a dialog that
 * leads back to MainActivity, and any other state starts the timer and fills the views. The timer
 * callbacks update tvTime, and callReservationService runs ReservationService. Its success result
 * refreshes the timer's reservation and sets isConnected, which decides whether tvTime shows the
 * countdown or the checkout time.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.map.ReservationPeriod;
import mx.prinotor.sixtynite.map.Room;
import mx.prinotor.sixtynite.service.ReservationService;
import mx.prinotor.sixtynite.service.result.ReservationResult;
import mx.prinotor.sixtynite.timer.ReservationTimer;
import mx.prinotor.sixtynite.timer.ReservationTimerCallback;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class ReservationActiveActivity extends AbstractActivity
	implements AsyncTaskCallback, ReservationTimerCallback {

	/**
	 * Kept so the anonymous DialogCallback can reach the activity, since this inside the callback
	 * refers to the callback.
	 */
	private Context				context				= this;

	private SimpleDateFormat	dateFormat;
	private View 				llReservation;
	private TextView 			tvTextExpired;
	private TextView 			tvTime;
	private ReservationTimer 	reservationTimer;
	private Reservation 		reservation;
	private Loader 				loader;
	private Property property;
	private View llRateReservation;
	private TextView tvReservationCode;
	private TextView tvContactEmail, tvContactPhone;



	/**
	 * Starts false, so until a service call succeeds, changeTime shows the checkout time and
	 * onMinimumTime never turns the text red.
	 */
	private boolean isConnected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set view
		initializeContentView(R.layout.activity_reservation_active, false);
		// Permits every operation in this thread's StrictMode policy, so work done on the main
		// thread raises no violations.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
		// The es-MX locale gives Spanish month abbreviations, and hh with a gives a 12-hour clock
		// with an AM/PM marker.
		dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", new Locale("es", "MX"));
		loader = new Loader(this);

		llReservation = findViewById(R.id.llReservation);

		tvReservationCode = (TextView) findViewById(R.id.tvReservationCode);


		llRateReservation = findViewById(R.id.llRateReservation);
		// Stays hidden until timeExpired reveals it.
		llRateReservation.setVisibility(View.GONE);

		tvTextExpired = (TextView) findViewById(R.id.tvTextExpired);
		// timeExpired later replaces this text with the rate prompt.
		tvTextExpired.setText(getResources().getString(R.string.reservation_active_expired));

		tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setTextColor(getResources().getColor(R.color.reservation));
		tvTime.setVisibility(View.VISIBLE);

		tvContactEmail = (TextView) findViewById(R.id.tvContactEmail);
		tvContactPhone = (TextView) findViewById(R.id.tvContactPhone);

		// Get reservation
		reservation = SessionManager.getReservation(this);


		// Only the last branch creates the timer and calls showReservationInfo, so in the checkout
		// and cancelled cases reservationTimer stays null.
		if (reservation.getCurrentStateId() == (Reservation.STATE_CHECKOUT)) {
			startActivity(new Intent(this, ReservationRateActivity.class));
		} else if (reservation.getCurrentStateId() == (Reservation.STATE_CANCELLED)) {
			// Both outcomes open MainActivity, so dismissing the dialog in either way leaves this
			// screen.
			Dialog dialog = new DialogError(context, new DialogCallback(){
				@Override
				public void onSuccess() {
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
				}

				@Override
				public void onCancel() {
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
				}
			});
			dialog.setTitle(getResources().getString(R.string.reservation_cancelled));
			dialog.setDescription(getResources().getString(R.string.reservation_cancelled_desc));
			dialog.show();

		} else {

			// Set reservation timer
			reservationTimer = new ReservationTimer(reservation, 2, this);
			reservationTimer.startCounter();

			showReservationInfo(reservation);
		}


	}

	/**
	 * Left empty so the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}


	@Override
	protected void onResume() {
		super.onResume();
		this.setTrackerInfo("Reservation Active");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate took the checkout or cancelled branch.
		if (reservationTimer != null) {
			reservationTimer.stopCounter();
		}
	}

	public void showReservationInfo(Reservation reservation) {

		property = reservation.getProperty();
		setTitle(property.getName());
		Room room = reservation.getRoom();
		TextView tvRoomName = (TextView) findViewById(R.id.tvRoomName);
		tvRoomName.setText(room.getName());
		ReservationPeriod reservationPeriod = reservation.getReservationPeriod();
		((TextView) findViewById(R.id.tvRoomStay)).setText(reservationPeriod.getStay());
		// Price
		TextView tvRoomPrice = (TextView) findViewById(R.id.tvRoomPrice);
		tvRoomPrice.setText("$" + Utils.amountToString(reservationPeriod.getAmount()));
		TextView tvRoomSpecialPrice = (TextView) findViewById(R.id.tvRoomSpecialPrice);
		// When a special amount exists, the regular price is struck through and the special price
		// shown beside it, in the membership colour for membership properties. Otherwise the
		// special field is blanked.
		if (reservationPeriod.getSpecialAmount() != null) {
			// Set strike thru price
			tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvRoomSpecialPrice.setText("$" + Utils.amountToString(reservationPeriod.getSpecialAmount()));
			if(property.isMembership()) {
				tvRoomSpecialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));
			}
		} else {
			tvRoomSpecialPrice.setText("");
		}

		// The membership icon is hidden in every case; only the discount text changes.
		findViewById(R.id.ivMembership).setVisibility(View.GONE);
		if(property.isMembership()){
			// Membership
			if(property.getUserMembership() != null){
				Membership userMembership = property.getUserMembership();
				TextView tvMembershipText = (TextView) findViewById(R.id.tvMembershipText);
				// Discount type 1 is shown as a fixed amount, for example "-$" plus the formatted
				// amount. Any other type is a percentage whose fraction is dropped by intValue, so
				// 15.5 becomes "15% OFF".
				if(userMembership.getMembershipType().getDiscountType() == 1) {
					tvMembershipText.setText("-$" + Utils.amountToString(new BigDecimal(userMembership.getMembershipType().getDiscount())));
				}else{
					int discount = Float.valueOf(userMembership.getMembershipType().getDiscount()).intValue();
					tvMembershipText.setText(discount + "% OFF");
				}
			}
		}

		// Room image
		ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);
		String imageUrl = room.getImageUrl();
		getImgLoader().displayImage(imageUrl, "", ivRoom);
		tvReservationCode.setText(reservation.getCode());
		// Initial value only; the timer's changeTime callback overwrites it.
		tvTime.setText(dateFormat.format(Utils.convertDateToLocalTimeZone(reservation.getArrivalTime())));

		DisplayMetrics metrics = getMetrics();
		View roomHeader = findViewById(R.id.roomHeader);
		TextView roomInfoStayAddInfo = (TextView) findViewById(R.id.roomInfoStayAddInfo);
		LinearLayout.LayoutParams params;
		int margin;
		// A non-empty stay description is shown and the header gets 75 as its height value instead
		// of 65. The 10dp margin is the same in both branches, for example 20 px at density 2.0,
		// truncated by the int cast.
		if(reservationPeriod.getStayDescription() != null && !reservationPeriod.getStayDescription().isEmpty()){
			roomInfoStayAddInfo.setText(reservationPeriod.getStayDescription());
			roomInfoStayAddInfo.setVisibility(View.VISIBLE);
			params =
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(75, metrics));
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
			params.setMargins(margin, margin, margin, margin);
			roomHeader.setLayoutParams(params);
		}else{
			roomInfoStayAddInfo.setVisibility(View.GONE);
			params =
				new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(65, metrics));
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
			params.setMargins(margin, margin, margin, margin);
			roomHeader.setLayoutParams(params);
		}

		tvContactEmail.setText(reservation.getContactEmail());
		// Linkify turns the texts into tappable email and phone links.
		Linkify.addLinks(tvContactEmail, Linkify.EMAIL_ADDRESSES);
		tvContactPhone.setText(reservation.getContactPhone());
		Linkify.addLinks(tvContactPhone, Linkify.PHONE_NUMBERS);

		// The container is shown only after every field has been filled.
		llReservation.setVisibility(View.VISIBLE);
	}


	/**
	 * Takes the clicked view only to fit the click-handler signature and ignores it.
	 */
	public void rateReservation(View view) {
		rateReservation();
	}


	public void rateReservation(){
		startActivity(new Intent(this, ReservationRateActivity.class));
	}



	@Override
	public void callReservationService(){
		// Sends the field reservation, which onTaskSuccess never replaces, so each call uses the
		// copy read from the session.
		this.getServiceTaskController().execute(new ReservationService(reservation, this), this);
	}

	@Override
	public void changeTime(String time) {
		// Check if still view is on
		if (tvTime != null) {
			// Without a server update, show the checkout time instead of the countdown
			if (!isConnected) {
				// Uses the field reservation's checkout time, converted to the local zone, in
				// place of the countdown string.
				tvTime.setText(dateFormat.format(Utils.convertDateToLocalTimeZone(reservation.getCheckoutTime())));
			} else {
				tvTime.setText(time);
			}
		}
	}

	@Override
	public void onMinimumTime() {
		// Check if still view is on
		if (tvTime != null && isConnected) {
			tvTime.setTextColor(getResources().getColor(R.color.red));
		}
	}


	@Override
	public void onFinish(){
		timeExpired();
	}


	/**
	 * Runs on timer finish and on a checkout state from the server. It stops the counter, shows
	 * the rating block and swaps the time for the rate prompt.
	 */
	public void timeExpired(){
		reservationTimer.stopCounter();
		llRateReservation.setVisibility(View.VISIBLE);
		tvTime.setVisibility(View.GONE);
		tvTextExpired.setText(getResources().getString(R.string.reservation_active_expired_rate));
	}



	@Override
	public void onTaskSuccess(Result result) {
		ReservationResult reservationResult = (ReservationResult) result;
		// This local shadows the field, so only the timer receives the refreshed reservation.
		Reservation reservation = reservationResult.getReservation();
		reservationTimer.setReservation(reservation);
		if (reservation.getCurrentStateId() == (Reservation.STATE_CHECKOUT)) {
			timeExpired();
		} else if (reservation.getCurrentStateId() == (Reservation.STATE_CANCELLED)) {
			// A cancelled state only stops the counter; no dialog or navigation happens here.
			reservationTimer.stopCounter();
		}
		// Set after the state handling, so the first success switches changeTime to the live
		// countdown.
		isConnected = true;
	}

	@Override
	public void onTaskException(Exception exception) {
		// Any failure drops back to showing the checkout time on the next tick.
		isConnected = false;
	}

	@Override
	public void onCommunicationFailureException() {
		// Treated like a task exception: the checkout time shows again and the red warning stops.
		isConnected = false;
	}
}
