/*
 * Shows the payment choices for one room and stay period of a property, then sends the user on to
 * payment. onCreate hides every panel, reads the room, availability option and period ids from the
 * launching intent and starts PaymentTypeService. onTaskSuccess then fills the screen from the
 * property held in the globals and shows a panel for each payment type the property offers. The
 * reserve and prepaid handlers, or onTaskSuccess itself when there is at most one type, call
 * openPayment. openPayment goes through account registration first when no account is stored.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.Reservation;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.PaymentTypeService;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class PaymentTypeActivity extends AbstractActivity implements AsyncTaskCallback {

	/**
	 * Ids read from the launching intent in onCreate; they are passed unchanged to the
	 * registration or payment screen.
	 */
	private Integer reservationPeriodId;
	private Integer roomId;
	/**
	 * Payment type id passed on as an extra: 1 opens the reserve flow, 2 the prepaid flow.
	 */
	private Integer paymentType;

	private View llPrepaid;
	private View llReserve;
	private View llPaymentDivider;
	private Integer availabilityOptionId;

	/**
	 * Holds this activity so the retry callbacks inside the anonymous DialogCallback can pass it,
	 * where this would mean the dialog callback.
	 */
	private AsyncTaskCallback asyncTaskCallback;
	private View tvPrePaidCoupons;
	private View tvReserveCoupons;
	private Property property;

	public PaymentTypeActivity(){
		this.asyncTaskCallback = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All payment panels and coupon rows start hidden and are shown by onTaskSuccess only for
		// the types the property offers.
		initializeContentView(R.layout.activity_payment_type, false);
		llPrepaid = findViewById(R.id.llPrepaid);
        llPrepaid.setVisibility(View.GONE);

		llPaymentDivider = findViewById(R.id.llPaymentDivider);
		llPaymentDivider.setVisibility(View.GONE);
		llReserve = findViewById(R.id.llReserve);
		llReserve.setVisibility(View.GONE);
		tvPrePaidCoupons = findViewById(R.id.tvPrePaidCoupons);
		tvPrePaidCoupons.setVisibility(View.GONE);
		tvReserveCoupons = findViewById(R.id.tvReserveCoupons);
		tvReserveCoupons.setVisibility(View.GONE);

		Intent intent = getIntent();
		// A missing extra reads as 0, which then matches no room or period id in onTaskSuccess.
		roomId = intent.getIntExtra("roomId", 0);
		availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
		reservationPeriodId = intent.getIntExtra("reservationPeriodId", 0);

		// The task result itself is not read; onTaskSuccess takes the property from the globals by
		// availabilityOptionId.
		getServiceTaskController().execute(new PaymentTypeService(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTrackerInfo("Reservation Method");


	}
	@Override
	public void onTaskSuccess(Result result) {
		// The property comes from the globals entry for availabilityOptionId, so that entry must
		// exist before this screen loads.
		property = getGlobals().getAvailabilityOption(availabilityOptionId).getProperty();

		setTitle(property.getName());

		tvReserveCoupons.setVisibility(View.GONE);
		tvPrePaidCoupons.setVisibility(View.GONE);

		// With zero or one payment type there is nothing to choose, so the next screen opens at
		// once, with the single type if there is one, while the rest of this screen is still
		// filled in below.
		if (property.getPaymentTypes().size() > 1) {
			llPaymentDivider.setVisibility(View.VISIBLE);
		} else {
			if (!property.getPaymentTypes().isEmpty()) {
				paymentType = property.getPaymentTypes().get(0).getId();
			}
			openPayment();
		}

		// Finds the room whose id equals roomId; Integer.equals compares values, so the boxed
		// intent id matches an equal room id.
		Room room = null;
		for (Room reservationRoom : property.getRooms()) {
			if (reservationRoom.getId().equals(roomId)) {
				room = reservationRoom;
				break;
			}
		}

		TextView name = (TextView) findViewById(R.id.tvRoomName);
		name.setText(room.getName());

		// Looks up the stay period by reservationPeriodId inside the chosen room only.
		ReservationPeriod reservationPeriod = null;
		for (ReservationPeriod reservationPeriodAux : room.getReservationPeriods()) {
			if (reservationPeriodAux.getId().equals(reservationPeriodId)) {
				reservationPeriod = reservationPeriodAux;
				break;
			}
		}

		TextView stay = (TextView) findViewById(R.id.tvRoomStay);
		stay.setText(reservationPeriod.getStay());

		TextView price = (TextView) findViewById(R.id.tvRoomPrice);
		price.setText("$"+Utils.amountToString(reservationPeriod.getAmount()));

		ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);
		// Only the first photo is shown; its URL is prefix, a dot and suffix, and it is also added
		// to the global image URL list.
		Iterator <Photo> photoIterator = room.getPhotos().iterator();

		if (photoIterator.hasNext()) {
			Photo photo = photoIterator.next();
			String photoUrl = photo.getPrefix() + "." + photo.getSuffix();

			getGlobals().getImagesUrl().add(photoUrl);

			getImgLoader().displayImage(photoUrl, "", ivRoom);
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		View roomHeader = findViewById(R.id.roomHeader);
		TextView addInfoTextView = (TextView) findViewById(R.id.roomInfoStayAddInfo);
		// A null or empty stay description hides the extra text and gives the header a smaller
		// height (65 instead of 75 passed to Utils.getDPI).
		if (reservationPeriod.getStayDescription() == null || reservationPeriod.getStayDescription().isEmpty()) {

		    addInfoTextView.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDPI(65, displayMetrics));

            // Converts 10 dp to pixels for the current screen; at a density of 2.0 this gives a 20
            // px margin on each side.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
            layoutParams.setMargins(margin, margin, margin, margin);

            roomHeader.setLayoutParams(layoutParams);
        } else {

		    addInfoTextView.setText(reservationPeriod.getStayDescription());
		    addInfoTextView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDPI(75, displayMetrics));

            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
            layoutParams.setMargins(margin, margin, margin, margin);

            roomHeader.setLayoutParams(layoutParams);
        }

		// Each pass assigns paymentType, so after the loop it holds the id of the last listed
		// type; the reserve and prepaid handlers set it again before opening payment.
		for (Reservation.PaymentType paymentTypeAux : property.getPaymentTypes()) {
			paymentType = paymentTypeAux.getId();

			if (paymentType.intValue() == 1) {
				llReserve.setVisibility(View.VISIBLE);
                // The struck-through normal price and the special price appear only when the type
                // applies coupons and the period has a special amount.
                if (paymentTypeAux.isApplyCoupons() && reservationPeriod.getSpecialAmount() != null) {
                    tvReserveCoupons.setVisibility(View.VISIBLE);
                    TextView priceReserve = (TextView) tvReserveCoupons.findViewById(R.id.tvReservePrice);
                    priceReserve.setText("$"+Utils.amountToString(reservationPeriod.getAmount()));
                    // ORing in the strike-through flag keeps the paint flags the view already has.
                    priceReserve.setPaintFlags(priceReserve.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    TextView priceReserveSpecial = (TextView) tvReserveCoupons.findViewById(R.id.tvReserveSpecialPrice);
                    priceReserveSpecial.setText("$"+Utils.amountToString(reservationPeriod.getSpecialAmount()));
                }
			}
			if (paymentType.intValue() == 2) {
				llPrepaid.setVisibility(View.VISIBLE);
				// For prepaid the coupon prices are also hidden when the property is a membership
				// property.
				if (paymentTypeAux.isApplyCoupons() && reservationPeriod.getSpecialAmount() != null
						&& !property.isMembership()) {
					tvPrePaidCoupons.setVisibility(View.VISIBLE);
					TextView pricePrepaid = (TextView) tvPrePaidCoupons.findViewById(R.id.tvPrepaidPrice);
					pricePrepaid.setText("$"+Utils.amountToString(reservationPeriod.getAmount()));
					pricePrepaid.setPaintFlags(pricePrepaid.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

					TextView pricePrepaidSpecial = (TextView) tvPrePaidCoupons.findViewById(R.id.tvPrepaidSpecialPrice);
					pricePrepaidSpecial.setText("$"+Utils.amountToString(reservationPeriod.getSpecialAmount()));
				}
			}
		}


	}

	@Override
	public void onTaskException(Exception e) {
		// Error dialog with no callback, so closing it starts no retry.
		dialog = new DialogError(this, null);

        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.general_error));

        dialog.show();
	}

	@Override
	public void onCommunicationFailureException() {
		// Both the OK and the cancel buttons run PaymentTypeService again, so the connection error
		// dialog always retries.
		dialog = new DialogError(this, new DialogCallback() {

			@Override
			public void onSuccess() {
				getServiceTaskController().execute(new PaymentTypeService(), asyncTaskCallback);
			}

			@Override
			public void onCancel() {
				getServiceTaskController().execute(new PaymentTypeService(), asyncTaskCallback);
			}
		});

        dialog.setTitle(getResources().getString(R.string.dialog_conection_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.setLabelButtonOk(getResources().getString(R.string.network_try));

        dialog.show();

	}

	/**
	 * Picks the prepaid type (id 2) and continues as if the user had chosen it.
	 */
	public void openPrepaid(View view) {
		paymentType = 2;
		openPayment();
	}

	/**
	 * Picks the reserve type (id 1) and continues as if the user had chosen it.
	 */
	public void openReservation(View view) {
		paymentType = 1;
		openPayment();
	}

	/**
	 * Reads the stored account on each call; without one, the user registers first, and
	 * onActivityResult calls back here on success.
	 */
	public void openPayment() {
		Account account = SessionManager.getAccount(this);

		if (account == null) {
			Intent intent = new Intent(this, RegisterAccountActivity.class);
			intent.putExtra("paymentType", paymentType);
			intent.putExtra("reservationPeriodId", reservationPeriodId);
			intent.putExtra("roomId", roomId);
			intent.putExtra("availabilityOptionId", availabilityOptionId);

			// Request code 1 is the one onActivityResult checks before retrying openPayment.
			startActivityForResult(intent, 1);

		}
		else {
			Intent intent = new Intent(this,PaymentActivity.class);
			intent.putExtra("paymentType", paymentType);
			intent.putExtra("reservationPeriodId", reservationPeriodId);
			intent.putExtra("roomId", roomId);
			intent.putExtra("availabilityOptionId", availabilityOptionId);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful registration openPayment runs again with the same fields and checks the
		// stored account once more.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			openPayment();
		}
	}
}
