/*
 * Shows the rooms and reservation periods of one availability option, lets the user pick a period,
 * and sends them on to payment, account registration or the membership screen. onCreate wires the
 * buttons, starts the loader and runs RoomSelectionService with the activity as callback;
 * onTaskSuccess then builds the list from the AvailabilityOption held in the globals and
 * preselects the first period. Each tap on a period goes through onReservationBlockClic, which
 * updates the shared reservationPeriodId and the price, and shows either the payment button or the
 * membership button. The payment button first sets the dialog quantity and then shows
 * TimeToGoDialogCmp, whose item click calls openPayment. A registration started from openPayment
 * returns through onActivityResult, which calls openPayment again.
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.TimeToGoDialogCmp;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.GetMembershipService;
import mx.prinotor.sixtynite.service.RoomSelectionService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.MembershipsResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

/**
 * Acts as its own AsyncTaskCallback for the room selection load, while the membership and retry
 * flows pass anonymous callbacks.
 */
public class RoomSelectionActivity extends AbstractActivity implements AsyncTaskCallback {

    /**
     * Both fields hold this so the anonymous listeners and callbacks below can reach the activity,
     * because this inside them refers to the inner object.
     */
    private Context context;
    private AsyncTaskCallback asyncTaskCallback;

    /**
     * Read from the launching intent, with 0 when the extra is absent; it is the key into the
     * globals and is forwarded to every screen opened from here.
     */
    private Integer availabilityOptionId;

    private ViewGroup listReservationPeriods;

    private TextView tvPrice;

    private TimeToGoDialogCmp timeToGoDialogCmp;

    /**
     * Id of the selected period; set by the preselected first block and by each later selection,
     * and matched against the rooms to find the owning room and its occupancy.
     */
    private Integer reservationPeriodId;

    private View btnOpenPayment;
    private View membershipInfoBtn;

    private Loader loader;
    /**
     * Taken from the availability option when the list loads; while it is null, the membership
     * button fetches one through the session and membership services.
     */
    private Membership membership;
    private Property property;
    /**
     * Resolved only in the membership button handler and forwarded to MembershipActivity.
     */
    private Integer roomId;

    public RoomSelectionActivity() {
        context = this;
        asyncTaskCallback = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_room_selection, false);
        availabilityOptionId = getIntent().getIntExtra("availabilityOptionId", 0);
        tvPrice = (TextView) findViewById(R.id.tvPrice);

        // Choosing an item in this dialog is the step that continues to payment or registration.
        timeToGoDialogCmp = new TimeToGoDialogCmp(RoomSelectionActivity.this);
        timeToGoDialogCmp.setOnItemClickListener(new TimeToGoDialogCmp.OnItemClickListener() {
            @Override
            public void onItemClick() {
                openPayment();
            }
        });

        btnOpenPayment = findViewById(R.id.btnOpenPayment);
        btnOpenPayment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The quantity must be set before showing the dialog so that it carries the
                // occupancy of the room owning the current period.
                setQuantity();
                timeToGoDialogCmp.showDialog();
            }
        });

        membershipInfoBtn = findViewById(R.id.membershipInfo);
        // Stays hidden until a period tagged as membership-only is selected in
        // toogleReservationBlock.
        membershipInfoBtn.setVisibility(View.GONE);

        loader = new Loader(this);
        // onTaskSuccess and onTaskException stop this loader; the communication failure path
        // leaves it running while the retry dialog is shown.
        loader.startLoader();

        membershipInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loader.startLoader();

                // The break leaves only the inner loop, so the outer loop keeps scanning and the
                // last room holding a matching period id wins.
                for (Room room : property.getRooms()) {
                    for (ReservationPeriod reservationPeriod : room.getReservationPeriods()) {
                        if (reservationPeriod.getId() != null) {
                            if (reservationPeriod.getId().equals(reservationPeriodId)) {
                                roomId = room.getId();
                                break;
                            }
                        }
                    }
                }

                // With no stored account the loader is stopped and nothing else happens.
                final Account account = SessionManager.getAccount(context);
                if(account != null) {

                    if(membership == null) {

                        // No membership is cached, so a session check runs first and the
                        // membership request is chained inside its success callback.
                        getServiceTaskController().execute(new SessionService(context), new AsyncTaskCallback() {
                            @Override
                            public void onTaskSuccess(Result result) {
                                // A result carrying an error ends the flow with only the loader
                                // stopped, with no dialog or navigation.
                                if (result.getError() != null) {
                                    loader.stopLoader();
                                } else {
                                    Session connection = new Session();
                                    // The membership request is authenticated with the stored
                                    // account's token.
                                    connection.setConnectionToken(account.getToken());

                                    getServiceTaskController().execute(new GetMembershipService(context, connection), new AsyncTaskCallback() {
                                        @Override
                                        public void onTaskSuccess(Result result) {
                                            MembershipsResult membershipsResult = (MembershipsResult) result;
                                            // Only the first membership is kept and cached; an
                                            // empty list opens nothing but still stops the loader.
                                            if (membershipsResult != null && !membershipsResult.getMemberships().isEmpty()) {

                                                membership = membershipsResult.getMemberships().get(0);
                                                Intent intent = new Intent(RoomSelectionActivity.this, MembershipActivity.class);
                                                intent.putExtra("reservationPeriodId", reservationPeriodId);
                                                intent.putExtra("roomId", roomId);
                                                intent.putExtra("availabilityOptionId", availabilityOptionId);
                                                startActivity(intent);
                                            }
                                            loader.stopLoader();
                                        }

                                        @Override
                                        public void onTaskException(Exception exception) {
                                            loader.stopLoader();
                                        }

                                        @Override
                                        public void onCommunicationFailureException() {
                                            loader.stopLoader();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTaskException(Exception exception) {
                                loader.stopLoader();
                            }

                            @Override
                            public void onCommunicationFailureException() {
                                loader.stopLoader();
                            }
                        });
                    } else  {
                        // A cached membership skips both requests and opens the membership screen
                        // at once.
                        Intent intent = new Intent(RoomSelectionActivity.this, MembershipActivity.class);
                        intent.putExtra("reservationPeriodId", reservationPeriodId);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("availabilityOptionId", availabilityOptionId);
                        loader.stopLoader();
                        startActivity(intent);
                    }

                } else {
                    loader.stopLoader();
                }
            }


        });

        // Starts the initial load; the result arrives in onTaskSuccess, onTaskException or
        // onCommunicationFailureException.
        getServiceTaskController().execute(new RoomSelectionService(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Property Selection Room");
    }

    @Override
    public void onTaskSuccess(Result result) {
        // The result argument is not read; the property and membership come from the availability
        // option stored in the globals.
        AvailabilityOption availabilityOption = getGlobals().getAvailabilityOption(availabilityOptionId);

        property = availabilityOption.getProperty();
        membership = availabilityOption.getMembership();

        setTitle(property.getName());

        timeToGoDialogCmp.setHotelName(property.getName());

        LayoutInflater inflater = getLayoutInflater();
        listReservationPeriods = (ViewGroup) findViewById(R.id.listReservationPeriods);
        listReservationPeriods.removeAllViews();

        // Shows today's date as day, full month name and year, with the month spelled in Mexican
        // Spanish.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", new Locale("es", "MX"));
        final TextView tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(sdf.format(Calendar.getInstance().getTime()));

        // count numbers period blocks across all rooms, so only the very first block is
        // preselected; separatorCount counts the rooms shown so far and puts a divider before each
        // room but the first.
        Integer count = 1;
        int separatorCount = 0;

        for(Room room : property.getRooms()) {
            // A room is bookable only when flagged bookable with a quantity above zero; for
            // example, bookable with quantity 3 but no payment types still ends up not bookable on
            // the next line.
            Boolean canBeBooked = room.getAvailabilityDetail().getBookable() && room.getAvailabilityDetail().getQuantity() > 0;

            if(canBeBooked && property.getPaymentTypes().size() <= 0) canBeBooked = false;

            // Membership properties list rooms even when they cannot be booked; such periods are
            // tagged membership-only further down.
            if(canBeBooked || property.isMembership()) {

                // Rooms without periods are skipped before any header is added and do not count
                // toward separatorCount, so no stray divider appears.
                if (room.getReservationPeriods().size() <= 0) continue;

                if (separatorCount != 0) {
                    ViewGroup linearLayout = (ViewGroup) inflater.inflate(R.layout.room_divider, null);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(10, getMetrics())));
                    listReservationPeriods.addView(linearLayout);
                }

                ViewGroup reservationPeriodHeader = (ViewGroup) inflater.inflate(R.layout.reservation_period_header, null);
                ((TextView) reservationPeriodHeader.findViewById(R.id.tvPropertyName)).setText(room.getName());

                listReservationPeriods.addView(reservationPeriodHeader);

                if (room.getReservationPeriods() != null) {
                    for (int i = 0; i < room.getReservationPeriods().size(); i++) {

                        ReservationPeriod reservationPeriod = room.getReservationPeriods().get(i);

                        // A divider goes between the room header and its first period.
                        if (i == 0) {
                            ViewGroup linearLayout = (ViewGroup) inflater.inflate(R.layout.room_divider, null);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(10, getMetrics())));
                            listReservationPeriods.addView(linearLayout);
                        }

                        ViewGroup reservationPeriodBlock = (ViewGroup) inflater.inflate(R.layout.room_selection, null);
                        TextView tvRoomRoomPrice = (TextView) reservationPeriodBlock.findViewById(R.id.tvRoomRoomPrice);
                        tvRoomRoomPrice.setText("$" + Utils.amountToString(reservationPeriod.getAmount()));

                        TextView tvRoomSpecialPrice = (TextView) reservationPeriodBlock.findViewById(R.id.tvRoomSpecialPrice);
                        // With a special amount, the regular price shrinks to 12sp and is struck
                        // through while the special price is shown beside it.
                        if (reservationPeriod.getSpecialAmount() != null) {
                            tvRoomRoomPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            tvRoomRoomPrice.setPaintFlags(tvRoomRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tvRoomSpecialPrice.setText("$" + Utils.amountToString(reservationPeriod.getSpecialAmount()));
                            if (property.isMembership())
                                tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
                        } else {
                            tvRoomSpecialPrice.setText("");
                        }
                        ((TextView) reservationPeriodBlock.findViewById(R.id.roomInfoStay)).setText(reservationPeriod.getStay());
                        TextView tvRoomInfoStayAddInfo = (TextView) reservationPeriodBlock.findViewById(R.id.roomInfoStayAddInfo);
                        // The extra stay description is shown only for period types above 1 that
                        // have one.
                        if (reservationPeriod.getType() > 1 && reservationPeriod.getStayDescription() != null) {
                            tvRoomInfoStayAddInfo.setText(reservationPeriod.getStayDescription());
                            tvRoomInfoStayAddInfo.setVisibility(View.VISIBLE);
                        } else {
                            tvRoomInfoStayAddInfo.setVisibility(View.GONE);
                        }

                        final View btnRoomReservationUnselected = reservationPeriodBlock.findViewById(R.id.llRoomReservationUnselected);
                        final View btnRoomReservationSelected = reservationPeriodBlock.findViewById(R.id.llRoomReservationSelected);

                        // The Boolean tags mark a membership-only period; toogleReservationBlock
                        // casts them to choose between the membership and payment buttons, so
                        // every block must carry one.
                        if (property.isMembership() && !canBeBooked) {
                            btnRoomReservationUnselected.setTag(true);
                            btnRoomReservationSelected.setTag(true);
                            btnRoomReservationSelected.setBackgroundColor(getResources().getColor(R.color.membership_color));
                            ImageViewCompat.setImageTintList(((ImageView) btnRoomReservationUnselected.findViewById(R.id.llRoomReservationUnselectedIcon)), ColorStateList.valueOf(getResources().getColor(R.color.membership_color)));
                        } else {
                            btnRoomReservationUnselected.setTag(false);
                            btnRoomReservationSelected.setTag(false);
                        }

                        // The first block is selected through onReservationBlockClic before it is
                        // added to the list, so the loop there only resets the blocks already
                        // added.
                        if (count == 1) {

                            btnRoomReservationSelected.setVisibility(View.VISIBLE);
                            btnRoomReservationUnselected.setVisibility(View.GONE);
                            onReservationBlockClic(reservationPeriodBlock);
                            TextView tvRoomPrice = (TextView) reservationPeriodBlock.findViewById(R.id.tvRoomRoomPrice);
                            tvPrice.setText(tvRoomPrice.getText());

                            if (property.isMembership())
                                tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));

                            reservationPeriodId = reservationPeriod.getId();
                        } else {
                            btnRoomReservationSelected.setVisibility(View.GONE);
                            btnRoomReservationUnselected.setVisibility(View.VISIBLE);
                        }
                        // The period id stored as the block tag is read back as
                        // reservationPeriodId when the block is selected.
                        reservationPeriodBlock.setTag(reservationPeriod.getId());
                        reservationPeriodBlock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(50, getMetrics())));
                        listReservationPeriods.addView(reservationPeriodBlock);
                        // Incremented only for blocks actually built, so skipped rooms never take
                        // the first position.
                        count++;
                    }


                }
                separatorCount++;
            }
        }

        // The loader is stopped even when no room qualified and the list is left empty.
        loader.stopLoader();

    }

    @Override
    public void onTaskException(Exception exception) {
        // A general error dialog with no retry callback, unlike the communication failure path.
        loader.stopLoader();
        dialog = new DialogError(RoomSelectionActivity.this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.general_error));
        dialog.show();
    }

    @Override
    public void onCommunicationFailureException() {
        // Both confirming and cancelling rerun the load, passing the stored callback because this
        // here is the DialogCallback.
        dialog = new DialogError(RoomSelectionActivity.this, new DialogCallback() {
            @Override
            public void onSuccess() {
                getServiceTaskController().execute(new RoomSelectionService(), asyncTaskCallback);
            }

            @Override
            public void onCancel() {
                getServiceTaskController().execute(new RoomSelectionService(), asyncTaskCallback);
            }

        });
        dialog.setTitle(getResources().getString(R.string.dialog_conection_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.setLabelButtonOk(getResources().getString(R.string.network_try));
        dialog.show();
    }

    /**
     * Shows the selected or unselected state of one child of the list; headers and dividers lack
     * these ids and fall through the null check untouched.
     */
    private void toogleReservationBlock(View reservationBlock, Boolean toOpen) {
        if (reservationBlock != null) {
            View btnRoomReservationSelected = reservationBlock.findViewById(R.id.llRoomReservationSelected);
            View btnRoomReservationUnselected = reservationBlock.findViewById(R.id.llRoomReservationUnselected);
            if (btnRoomReservationSelected != null && btnRoomReservationUnselected != null) {
                if (toOpen) {

                    btnRoomReservationSelected.setVisibility(View.VISIBLE);

                    // A membership-only period swaps the payment button for the membership button;
                    // any other period swaps them back.
                    if ((Boolean) btnRoomReservationSelected.getTag()) {
                        btnRoomReservationSelected.setBackgroundColor(getResources().getColor(R.color.membership_color));
                        membershipInfoBtn.setVisibility(View.VISIBLE);
                        btnOpenPayment.setVisibility(View.GONE);
                    } else {
                        btnOpenPayment.setVisibility(View.VISIBLE);
                        membershipInfoBtn.setVisibility(View.GONE);
                    }

                    btnRoomReservationUnselected.setVisibility(View.GONE);

                    TextView tvRoomPrice = (TextView) reservationBlock.findViewById(R.id.tvRoomRoomPrice);
                    TextView tvRoomSpecialPrice = (TextView) reservationBlock.findViewById(R.id.tvRoomSpecialPrice);
                    // The regular price is shown first and replaced by the special price when that
                    // text is not empty.
                    tvPrice.setText(tvRoomPrice.getText());

                    if (tvRoomSpecialPrice != null && tvRoomSpecialPrice.getText() != null && tvRoomSpecialPrice.getText().toString().length() > 0) {
                        tvPrice.setText(tvRoomSpecialPrice.getText());
                    }

                    // Depends on the block tag being the Integer period id set when the list was
                    // built.
                    reservationPeriodId = (Integer) reservationBlock.getTag();
                } else {
                    btnRoomReservationSelected.setVisibility(View.GONE);
                    if ((Boolean) btnRoomReservationSelected.getTag()) {
                        // An unselected membership-only period keeps its icon tinted in the
                        // membership color.
                        ImageViewCompat.setImageTintList(((ImageView) btnRoomReservationUnselected.findViewById(R.id.llRoomReservationUnselectedIcon)), ColorStateList.valueOf(getResources().getColor(R.color.membership_color)));
                    }
                    btnRoomReservationUnselected.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as openPayment(), with the view argument ignored.
     */
    public void openPayment(View v) {
        openPayment();
    }

    /**
     * Finds the occupancy of the room owning the selected period and passes it to the dialog; with
     * no match it passes null.
     */
    public void setQuantity() {
        Integer maxQuantity = null;
        for (Room room : property.getRooms()) {
            for (ReservationPeriod reservationPeriod : room.getReservationPeriods()) {
                if (reservationPeriod.getId() != null) {
                    if (reservationPeriod.getId().equals(reservationPeriodId)) {

                        maxQuantity = room.getOccupancy();
                        break;
                    }
                }
            }
        }

        timeToGoDialogCmp.setQuantity(maxQuantity);
    }

    /**
     * Resolves the room of the selected period, then opens PaymentActivity when an account is
     * stored, or RegisterAccountActivity for result with request code 1 when none is stored.
     */
    public void openPayment() {
        Integer selectedRoomId = null;
        for (Room room : property.getRooms()) {
            for (ReservationPeriod reservationPeriod : room.getReservationPeriods()) {
                if (reservationPeriod.getId() != null) {
                    if (reservationPeriod.getId().equals(reservationPeriodId)) {
                        selectedRoomId = room.getId();
                        break;
                    }
                }
            }
        }

        Intent intent;
        Account account = SessionManager.getAccount(this);
        Boolean startForResult = false;
        if (account == null) {
            intent = new Intent(this, RegisterAccountActivity.class);
            // Reads the first payment type, so this path needs a non-empty list; rooms that are
            // not membership-only pass only when that list is non-empty.
            intent.putExtra("paymentType", property.getPaymentTypes().get(0).getId());
            startForResult = true;
        } else {
            intent = new Intent(this, PaymentActivity.class);
        }
        intent.putExtra("reservationPeriodId", reservationPeriodId);
        intent.putExtra("roomId", selectedRoomId);
        intent.putExtra("availabilityOptionId", availabilityOptionId);
        if (startForResult) {
            startActivityForResult(intent, 1);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration (request 1, RESULT_OK) calls openPayment again, which checks
        // for the account once more before choosing the next screen.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                openPayment();
            }
        }
    }

    /**
     * Resets every child of the list to unselected, then opens the given block, so only one period
     * stays selected at a time.
     */
    public void onReservationBlockClic(View v) {
        for (int i = 0; i < listReservationPeriods.getChildCount(); i++) {
            toogleReservationBlock(listReservationPeriods.getChildAt(i), false);
        }
        toogleReservationBlock(v, true);
    }
}
