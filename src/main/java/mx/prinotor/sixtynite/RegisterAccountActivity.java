/*
 * Registers an account by email, either as a plain sign-up screen or as a step inside a
 * reservation flow when a room id arrives in the intent. onCreate reads the reservation extras and
 * switches the layout: a positive roomId calls loadRoom, which runs a session service and then
 * lets FillRoom fill the room header from the availability option cached in the Globals
 * application. registerAccount checks the email, fetches a session, then runs the register service
 * with this activity as its callback. On success onTaskSuccess saves an Account with a cash
 * payment method through SessionManager, sets RESULT_OK and finishes, while each registration
 * failure stops the loader and shows an error dialog.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.math.BigDecimal;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.RegisterAccountService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.RegisterAccountResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class RegisterAccountActivity extends AbstractActivity implements AsyncTaskCallback {
    private EditText etEmail;
    private CmpBottomNavigator bottomNavigator;
    private LinearLayout linearReservationProgress;
    private LinearLayout linearRoomHeader;
    private Context context = this;
    private Dialog dialog;
    private Loader loader;
    /* Reservation params */
    private Integer availabilityOptionId;
    /**
     * Like roomId and availabilityOptionId, this holds 0 when the extra is absent, because
     * onCreate reads it with a default of 0; FillRoom compares it to ids with equals after boxing.
     */
    private Integer reservationPeriodId;
    private Integer roomId;
    /**
     * Set by FillRoom.load to the room's period whose id equals reservationPeriodId; it stays null
     * if no period matches.
     */
    private ReservationPeriod selReservationPeriod;
    private TextView tvRoomPrice;
    /**
     * Filled by FillRoom.load from the availability option and later checked for membership.
     */
    private Property property;
    private LinearLayout linearDescriptionRoom;
    /* Footer register button */
    private LinearLayout linearContainerButton;
    /**
     * Second register button container, shown only in the reservation flow, where
     * linearContainerButton is hidden instead.
     */
    private RelativeLayout relativeContainerButton;

    private TextView tvRegisterTitle;

    /**
     * Keeps a reference to the activity so the anonymous session callback in registerAccount can
     * hand it to the register service; a bare this inside that callback would mean the anonymous
     * class.
     */
    private AsyncTaskCallback asyncTaskCallback = this;

    /**
     * 1.- Validar entrada de email
     * 2.- Obtener session
     * 3.- Registrar el usuario con el servicio
     * 4.- Guardar la información de la cuenta en persistencia
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_register_account, false);

        Intent intent = getIntent();

        // getIntExtra returns 0 when the extra is missing, so 0 means no room and selects the
        // plain sign-up layout below.
        roomId = intent.getIntExtra("roomId", 0);
        availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
        reservationPeriodId = intent.getIntExtra("reservationPeriodId", 0);
        // Get a few parameters

        // Get the bottom navigator
        bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        bottomNavigator.setSelectedButton(4);

        // Get the LinearLayout that contains the register button
        linearContainerButton = (LinearLayout) findViewById(R.id.container_register_button);
        relativeContainerButton = (RelativeLayout) findViewById(R.id.container_register_button2);

        linearDescriptionRoom = (LinearLayout)findViewById(R.id.description_room);

        // Get the LinearLayout that contains the reservation progress component (progress and room)
        linearReservationProgress = (LinearLayout) findViewById(R.id.reservarion_progress);
        // Get the LinearLayout that contains the room
        linearRoomHeader = (LinearLayout) findViewById(R.id.room_header);
        // Get the register title text view
        tvRegisterTitle = (TextView) findViewById(R.id.tvRegisterTitle);

        // Determine if the text title or the room header is displayed
        if (roomId > 0) {
            // loadRoom works asynchronously, so the header text fills in after onCreate returns,
            // while the visibility changes below apply at once.
            loadRoom();

            linearReservationProgress.setVisibility(View.VISIBLE);
            linearRoomHeader.setVisibility(View.VISIBLE);
            tvRegisterTitle.setVisibility(View.GONE);
            bottomNavigator.setVisibility(View.GONE);
            linearContainerButton.setVisibility(View.GONE);
            relativeContainerButton.setVisibility(View.VISIBLE);
            linearDescriptionRoom.setVisibility(View.GONE);

        } else {
            // Plain sign-up mode shows the slogan in place of the room header and progress bar,
            // and leaves the bottom navigator visible.
            tvRegisterTitle.setText(R.string.text_slogan);

            linearReservationProgress.setVisibility(View.GONE);
            linearRoomHeader.setVisibility(View.GONE);
            relativeContainerButton.setVisibility(View.GONE);
        }


        bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int position) {
                System.out.println("Click bottomNavigator");

                // Positions 1 and 2 open the main and discover screens, 3 opens favorites for a
                // result with request code 2, and any other position, including the selected 4,
                // does nothing.
                switch (position) {
                    case 1:
                        // Go to Main Activity
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        break;
                    case 2:
                        Intent discoverIntent = new Intent(context, DiscoverActivity.class);
                        startActivity(discoverIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        // Favorites
                        Intent favoritesIntent = new Intent(context, FavoritesActivity.class);

                        startActivityForResult(favoritesIntent, 2);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    default:
                        break;
                }

            }
        });

        // Created before the email listener is attached, because registerAccount and all service
        // callbacks start or stop this loader.
        loader = new Loader(this);


        // Add editor action event to etEmail
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action registers just like the button; true is returned only
                // for that action, so other actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    registerAccount();
                    handled = true;
                }

                return handled;
            }
        });

        // Add on texchanged to make the black color again
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit sets the text back to black, undoing the red that registerAccount
                // applies to an invalid email.
                etEmail.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Remove the focus from the email field
        etEmail.clearFocus();

        // Set the title
        setTitle(R.string.register_account_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Register");
    }


    @Override
    public void onTaskSuccess(Result result) {
        // Only the register service reports to the activity's own callbacks; the session calls use
        // anonymous callbacks, so this cast holds here.
        RegisterAccountResult registerAccountResult = (RegisterAccountResult) result;

        // Stop loader
        loader.stopLoader();

        // Determine if registration succeeded
        if (registerAccountResult.getError() == null) {
            // Save account
            Account account = new Account();
            account.setEmail(registerAccountResult.getEmail());
            // The token comes from the session carried in the register result, not from the
            // earlier session call.
            account.setToken(registerAccountResult.getSession().getToken());

            // Set the cash payment method
            String cashMethodString = ConfigParameter.getParameterValue(getResources(), "cash_payment_method");
            // The cash method is parsed from a JSON config parameter with Gson.
            PaymentMethod paymentMethod = new Gson().fromJson(cashMethodString, PaymentMethod.class);
            // The cash method becomes principal only when the new account has no payment methods
            // yet; otherwise it is added as non-principal.
            if (account.getPaymentMethods().size() == 0)
                paymentMethod.setPrincipal(true);
            else
                paymentMethod.setPrincipal(false);
            account.getPaymentMethods().add(paymentMethod);

            // Persisting the account is what later screens read through SessionManager.getAccount
            // to know a user is signed in.
            SessionManager.setAccount(context, account);

            // Send event to the analytics object
            EventManager.signUp(getmFirebaseAnalytics(), getAppEventsLogger(), "email");

            // Set Result
            Intent intent = new Intent();
            // RESULT_OK tells a caller that started this screen for a result that the sign-up
            // succeeded.
            setResult(RESULT_OK, intent);

            // Finish this activity
            finish();
        } else {
            dialog = new DialogError(this, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            // A server-reported error shows the generic registration message rather than the
            // server's own text.
            dialog.setDescription(getResources().getString(R.string.register_account_error));
            dialog.show();
        }
    }

    @Override
    public void onTaskException(Exception exp) {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.register_account_error));
        dialog.show();

    }

    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.show();
    }

    /**
     * Click handler form taking a View, delegating to the no-argument method that the keyboard
     * action also uses.
     */
    public void registerAccount(View view) {
        registerAccount();
    }

    public void registerAccount() {
        // Hiding the keyboard first lets the loader and any error dialog show without it in the
        // way.
        hideKeyboard();

        // Start loader
        loader.startLoader(getResources().getString(R.string.loading_registration));

        // Verify the email is valid
        if (Utils.isValidEmail(etEmail.getText().toString())) {
            // Get session and then register account
            getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
                @Override
                public void onTaskSuccess(Result result) {
                    SessionResult sessionResult = (SessionResult) result;

                    if (sessionResult.getError() == null) {
                        // The email is read again at this moment, so any edit made while the
                        // session call ran is what gets registered; the loader keeps running until
                        // the activity's onTaskSuccess stops it.
                        getServiceTaskController().execute(new RegisterAccountService(context, etEmail.getText().toString(), sessionResult.getSession()), asyncTaskCallback);
                    } else {
                        loader.stopLoader();
                        dialog = new DialogError(context, null);
                        dialog.setTitle(getResources().getString(R.string.dialog_error));
                        dialog.setDescription(getResources().getString(R.string.register_account_error));
                        dialog.show();
                    }
                }

                @Override
                public void onTaskException(Exception exp) {
                    loader.stopLoader();
                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(getResources().getString(R.string.register_account_error));
                    dialog.show();
                }

                @Override
                public void onCommunicationFailureException() {
                    loader.stopLoader();
                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(getResources().getString(R.string.connection_error));
                    dialog.show();
                }
            });
        } else {
            // Red text marks the email as invalid; the text watcher turns it black again on the
            // next edit.
            etEmail.setTextColor(getResources().getColor(R.color.red));
            // Stop loader
            loader.stopLoader();
        }
    }

    @Override
    public void clickOnSpace(View view) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fills the reservation header: looks up the cached availability option by id, finds the
     * matching room and reservation period, and writes name, price, stay, photo, header size and
     * membership badge into the activity's views.
     */
    private class FillRoom {
        private Context mContext;

        public FillRoom(Context context) {
            this.mContext = context;

        }

        protected void load() {
            // Try to get the availability option
            Globals globals = (Globals) getApplication();
            // The option may not be cached in Globals; a null result goes to showError, whose
            // retry repeats the whole load.
            AvailabilityOption availabilityOption = globals.getAvailabilityOption(availabilityOptionId);

            // If the availability option is present then get the data and load the room
            if (availabilityOption != null) {
                property = availabilityOption.getProperty();
                Room room = null;
                // Linear search by id; room stays null if none matches.
                for (Room currRoom : property.getRooms()) {
                    if (currRoom.getId().equals(roomId)) {
                        room = currRoom;
                        break;
                    }
                }

                // Display the data
                // RoomName
                TextView tvRoomName = (TextView) findViewById(R.id.tvRoomName);
                tvRoomName.setText(room.getName());

                // Selected room reservation period
                for (ReservationPeriod reservationPeriod : room.getReservationPeriods()) {
                    if (reservationPeriod.getId().equals(reservationPeriodId)) {
                        selReservationPeriod = reservationPeriod;
                        break;
                    }
                }

                // RoomPrice
                tvRoomPrice = (TextView) findViewById(R.id.tvRoomPrice);
                // The price is shown as "$" followed by the period amount formatted by
                // Utils.amountToString.
                tvRoomPrice.setText("$" + Utils.amountToString(selReservationPeriod.getAmount()));

                // RoomStay
                TextView tvRoomStay = (TextView) findViewById(R.id.tvRoomStay);
                tvRoomStay.setText(selReservationPeriod.getStay());


                // Room image
                ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);

                // Get the first image from the flat and display it
                for (Photo photo : room.getPhotos()) {
                    // The image URL is built as prefix, a dot, then suffix.
                    String imageUrl = photo.getPrefix() + "." + photo.getSuffix();
                    globals.getImagesUrl().add(imageUrl);
                    getImgLoader().displayImage(imageUrl, "", ivRoom);
                    break;
                }

                // Size the room header depending on the stay description
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                View v = findViewById(R.id.roomHeader);
                TextView tvRoomStayAddInfo = (TextView) findViewById(R.id.roomInfoStayAddInfo);
                // A non-empty stay description adds an extra line, so the header grows from 65 to
                // 75 dp in height; both cases keep 10 dp margins on every side.
                if (selReservationPeriod.getStayDescription() != null && !selReservationPeriod.getStayDescription().isEmpty()) {
                    tvRoomStayAddInfo.setText(selReservationPeriod.getStayDescription());
                    tvRoomStayAddInfo.setVisibility(View.VISIBLE);

                    // RoomHeader
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(75, metrics));
                    // Converts 10 dp to pixels for the current display density.
                    int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    v.setLayoutParams(layoutParams);
                } else {
                    tvRoomStayAddInfo.setVisibility(View.GONE);
                    // RoomHeader
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(65, metrics));
                    int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    v.setLayoutParams(layoutParams);
                }

                // Check is the Availability option has a membership
                View viewMembership = v.findViewById(R.id.ivMembership);

                // The badge stays hidden unless the property offers membership and the option
                // carries one.
                viewMembership.setVisibility(View.GONE);
                if (property.isMembership() && availabilityOption.getMembership() != null) {
                    viewMembership.setVisibility(View.VISIBLE);
                    Membership membership = availabilityOption.getMembership();
                    TextView tvMembershipText = viewMembership.findViewById(R.id.tvMembershipText);

                    // Discount type 1 is a money amount shown as "-$" plus the formatted value;
                    // any other type is a percentage truncated to an integer, for example 15.7
                    // gives "15% OFF".
                    if (membership.getMembershipType().getDiscountType() == 1) {
                        tvMembershipText.setText("-$" + Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
                    } else {
                        tvMembershipText.setText(Float.valueOf(membership.getMembershipType().getDiscount()).intValue() + "% OFF");
                    }
                }
            } else {
                showError();
            }
        }
    }

    /**
     * The session result is not read; any success runs FillRoom, so the session call only gates
     * the fill. An exception offers a retry through showError, while a communication failure does
     * nothing.
     */
    public void loadRoom() {
        getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                // Fill the room data
                FillRoom fillRoom = new FillRoom(context);
                fillRoom.load();
            }

            @Override
            public void onTaskException(Exception exp) {
                showError();

            }

            @Override
            public void onCommunicationFailureException() {
            }
        });
    }

    /**
     * Retry dialog whose OK button calls loadRoom again, repeating both the session call and the
     * room fill; cancelling leaves the header unfilled.
     */
    private void showError() {
        Dialog dialog = new DialogError(this, new DialogCallback() {
            @Override
            public void onSuccess() {
                loadRoom();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.dialog_not_network));
        dialog.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
        dialog.show();
    }
}
