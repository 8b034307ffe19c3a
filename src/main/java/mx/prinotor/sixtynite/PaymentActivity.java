/*
 * Shows the checkout screen for one room and reservation period and turns the chosen payment into
 * a reservation. onCreate reads the room, availability-option and period ids from the intent and
 * starts the Payment task, which refreshes prices, coupons and payment types from the server. The
 * task merges them into the option held by Globals, then calls initTabs to build a cash tab, a
 * card tab or both. Each tab factory rebinds shared view fields before the draw methods use them.
 * openReservation either books with a saved method through createReservation, or registers the
 * typed card through RegisterCard and books from onComplete(CreditCard).
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.RegisterCard;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.ReservationProgressCmp;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.PriceAvailabilityOptionController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.PriceAvailabilityOptionRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Coupon;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.PriceAvailabilityOptionResponse;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.inputtext.payment.CreditCardCallback;
import mx.prinotor.sixtynite.inputtext.payment.CreditCardInputControl;
import mx.prinotor.sixtynite.inputtext.payment.InputCardControl;
import mx.prinotor.sixtynite.inputtext.payment.InputText;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.map.MapperService;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.model.CancelationReasonModel;
import mx.prinotor.sixtynite.payment.OpenPayCallBack;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.ReservationCreateService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.ReservationCreateResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

/**
 * The activity is the callback for three flows: the card-input events (onChange, onComplete), the
 * card registration started with openPayCallBack, and the reservation-create task started with
 * asyncTaskCallback. All three read and write the same selection fields below, so the order in
 * which they fire decides what gets booked.
 */
public class PaymentActivity extends AbstractActivity implements CreditCardCallback, OpenPayCallBack, AsyncTaskCallback {
    /**
     * Values for paymentTypeSelected: REGISTERED books with the saved method whose id is in
     * paymentSelectedId, and NEW_REGISTER first registers objCreditCard and books with the method
     * built from it.
     */
    public final static int PAYMENT_TYPE_REGISTERED = 0;
    public final static int PAYMENT_TYPE_NEW_REGISTER = 1;

    /**
     * Self-references so that anonymous callbacks can pass the activity as a Context, an Activity
     * or a callback without qualifying this.
     */
    private Activity activity = this;
    private Context context = this;
    private OpenPayCallBack openPayCallBack = this;
    private AsyncTaskCallback asyncTaskCallback = this;
    private TextView tvRoomPrice;
    private TextView tvRoomSpecialPrice;
    /**
     * Read from the intent in onCreate, each defaulting to 0 when the extra is absent; passed
     * unchanged to the price request, the reservation service and AddPromotionActivity.
     */
    private Integer roomId;
    private Integer availabilityOptionId;
    private Integer reservationPeriodId;
    /**
     * 1 is cash at the property, 2 is prepaid by card and 3 is cash at the property with a card as
     * guarantee, matching the ids switched on in initTabs. It stays null until a tab factory or
     * tab change sets it, and onComplete(CreditCard) unboxes it.
     */
    private Integer paymentType;

    /**
     * Id of the highlighted saved method, taken from the tag of the selected row or from the
     * configured cash method id; the confirm button is shown after drawing only when it is above
     * 0.
     */
    private int paymentSelectedId;
    private int paymentTypeSelected;
    private Property property;
    private ReservationPeriod selReservationPeriod;
    /**
     * Flipped by toogleRememberCard, overwritten from the active tab's checkbox in
     * onComplete(CreditCard), and forced to false once five or more methods are saved.
     */
    private boolean rememberCreditCard;

    private View llPaymentMethods;
    private View llPaymentOwner;
    private View llAddCreditCard;
    private View llAddExistCreditCard;
    private ViewGroup listPaymentMethods;
    private ViewGroup cashPaymentMethod;
    private View ivRememberMethodPayment;
    private CheckBox rememberCard;
    private View llPayment;
    private View llNoPayment;
    private ViewGroup vgListCoupons;
    private View llAddPromotions;
    private View llChargeInfo;
    private View llConfirmPayment;
    private View llGuaranteeInfo;
    private View llCashPaymentMethod;
    private View llAddWarrantyCreditCard;
    private View llCashCoupons;
    private View llCashPromotions;
    private View llCardPromotions;
    private View llCardCoupons;
    private View llMembershipCongrats;
    private TextView tvMembershipDiscount;
    private View llRememberMethodPayment;
    private TextView tvChargeDescription;
    private TextView tvTimeToArrival;
    private View tabPromotionIconLeft;
    private View tabPromotionIconRight;
    private TextView tvMemebershipOwnerName;

    /**
     * Card input controls of the card tab and the warranty tab; each stays null until its tab
     * content has been created, so every use checks for null first.
     */
    private InputCardControl icPayment;
    private InputCardControl icWarranty;
    private CheckBox rememberWarrantyCard;

    private AvailabilityOption objAvailabilityOption;
    /**
     * Card last reported as valid by an input control, or null after an invalid report;
     * openReservation registers it when paymentTypeSelected is NEW_REGISTER.
     */
    private CreditCard objCreditCard;
    private TextView llTitle;
    private CreditCardInputControl creditCardInputControl;
    private CreditCardInputControl creditCardWarrantyInputControl;
    /**
     * Set to true in onCreate; openReservation books with a null method only when this is false.
     */
    private boolean paymentRequired;
    private Dialog dialog;
    /**
     * Session from the most recent SessionService call; onTaskSuccess uses its connection token to
     * fetch cancellation reasons.
     */
    private Session session;
    private Loader loader;
    private boolean paymentMethodsRegistered = false;
    private ReservationProgressCmp reservationProgress;

    /**
     * Filled by initTabs from the property's payment types. allowCouponTabCash governs the cash
     * tab whether cash is plain or guaranteed, and allowCouponTabCard governs the card tab.
     */
    private boolean allowPaymentAtPropertyWithCash = false;
    private boolean allowPaymentAtPropertyWithCard = false;
    private boolean allowPrepaid = false;
    private boolean allowCouponTabCash = false;
    private boolean allowCouponTabCard = false;
    private TabHost tabHost;
    /**
     * Created once in onCreate; onTaskSuccess asks it to reload cancellation reasons when the
     * stored version is stale.
     */
    private CancelationReasonModel cancelationReasonModel;

    /**
     * Cancellation-reason version saved under "reasonsVersion" in the MyConfig preferences, 0 when
     * none was saved.
     */
    private Integer reasonsVersion;
    private ImageView ivMyAccountFooter;
    private TextView tvGuaranteePrice;
    private Globals globals;

    /**
     * Binds the layout, reads the ids from the intent, and shows the payment section while hiding
     * the no-payment panel. It then starts the loader and the Payment task, which fills the screen
     * later on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_payment, false);

        paymentRequired = true;
        loader =  new Loader(this);

        Intent intentPaymentActivity = this.getIntent();

        // A missing extra gives 0, which then goes into the price request as is.
        roomId = intentPaymentActivity.getIntExtra("roomId", 0);
        availabilityOptionId = intentPaymentActivity.getIntExtra("availabilityOptionId", 0);
        reservationPeriodId = intentPaymentActivity.getIntExtra("reservationPeriodId", 0);
        // Starts with no saved method chosen and in saved-method mode; the tab draw methods switch
        // to NEW_REGISTER when the account has too few saved methods.
        paymentSelectedId = 0;
        paymentTypeSelected = PAYMENT_TYPE_REGISTERED;
        tvChargeDescription = (TextView) findViewById(R.id.tvChargeDescription);
        rememberCreditCard = false;
        listPaymentMethods = (ViewGroup) findViewById(R.id.listPaymentMethods);
        cashPaymentMethod = (ViewGroup) findViewById(R.id.cashPaymentMethod);
        ivMyAccountFooter = (ImageView) findViewById(R.id.ivMyAccountFooter);

        ivRememberMethodPayment = findViewById(R.id.ivRememberMethodPayment);

        llChargeInfo = findViewById(R.id.llChargeInfo);
        llGuaranteeInfo = findViewById(R.id.llGuaranteeInfo);
        llConfirmPayment = findViewById(R.id.llConfirmPayment);
        llAddCreditCard = findViewById(R.id.llAddCreditCard);
        llAddExistCreditCard = findViewById(R.id.llAddExistCreditCard);
        llPaymentMethods = findViewById(R.id.llPaymentMethods);
        llPaymentOwner = findViewById(R.id.llPaymentOwner);
        llPayment = findViewById(R.id.llPayment);
        llPayment.setVisibility(View.VISIBLE);
        llNoPayment = findViewById(R.id.llNoPayment);
        llNoPayment.setVisibility(View.GONE);
        vgListCoupons = (ViewGroup) findViewById(R.id.listCoupons);
        llAddPromotions = findViewById(R.id.llAddPromotions);
        llAddWarrantyCreditCard = findViewById(R.id.llAddWarrantyCreditCard);
        llCashPaymentMethod = findViewById(R.id.llCashPaymentMethod);
        llRememberMethodPayment = findViewById(R.id.llRememberMethodPayment);
        tvRoomPrice = (TextView) findViewById(R.id.tvRoomPrice);
        tvRoomSpecialPrice = (TextView) findViewById(R.id.tvRoomSpecialPrice);
        tabPromotionIconLeft = findViewById(R.id.tabPromotionIconLeft);
        tabPromotionIconRight = findViewById(R.id.tabPromotionIconRigth);

        reservationProgress = (ReservationProgressCmp) findViewById(R.id.reservarion_progress);
        reservationProgress.paymentActivity();

        // Globals supplies the availability option by id, both when Payment merges prices and when
        // onTaskSuccess maps the reservation.
        globals = (Globals)getApplication();

        // Stopped at the end of Payment.onPostExecute, or when the price request fails. The price
        // request runs in doInBackground; all view setup runs in onPostExecute on the UI thread.
        loader.startLoader();
        // The single empty argument is ignored; doInBackground reads the ids from the activity
        // fields.
        new Payment (this).execute("");

        // Initialised with the application context so that the model does not hold on to this
        // activity.
        if (cancelationReasonModel==null){
            cancelationReasonModel = ViewModelProviders.of(this).get(CancelationReasonModel.class);
            cancelationReasonModel.init(this.getApplicationContext());
        }

        // Compared in onTaskSuccess with the version returned with the new reservation.
        SharedPreferences sharedPrefMyConfig = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        reasonsVersion = sharedPrefMyConfig.getInt("reasonsVersion", 0);
    }

    /**
     * Books in two steps: SessionService first, then ReservationCreateService with this activity
     * as callback, so the booking result arrives in onTaskSuccess, onTaskException or
     * onCommunicationFailureException below. objPaymentMethod is null only when payment is not
     * required. Each failure path stops the loader started in openReservation and shows a
     * DialogError.
     */
    private void createReservation(PaymentMethod objPaymentMethod){
        //Obtenemos token de sesion
        SessionService sessionService = new SessionService(this);
        getServiceTaskController().execute(sessionService, new AsyncTaskCallback() {
            public void onTaskSuccess(Result result) {
                SessionResult sessionResult = (SessionResult)result;

                if(sessionResult.getError() != null){
                    //pantalla emergente
                    loader.stopLoader();

                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(sessionResult.getError().getMessage());
                    dialog.show();
                }else{
                    // Kept in the field because onTaskSuccess later needs its connection token.
                    session = sessionResult.getSession();
                    // Device session id from the payment client, sent with the booking request
                    // alongside the chosen method and paymentType.
                    String deviceSessionID = getPaymentClient().getDeviceCollectorDefault();
                    //obtenemos createReservation
                    ReservationCreateService reservationService = new ReservationCreateService(context, availabilityOptionId, roomId, reservationPeriodId, paymentType, objPaymentMethod, deviceSessionID);
                    // The reservation task reports to the activity's own onTaskSuccess and failure
                    // handlers.
                    getServiceTaskController().execute(reservationService, asyncTaskCallback);
                }
            }
            public void onTaskException(Exception e) {
                loader.stopLoader();
                dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.reservation_create_error));
                dialog.show();
            }
            public void onCommunicationFailureException(){
                loader.stopLoader();
                dialog = new DialogError(context, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.connection_error));
                dialog.show();
            }
        });
    }

    /**
     * Handles the booking result. On success it refreshes cancellation reasons when needed, maps
     * the server reservation together with the option held by Globals into a client Reservation,
     * stores it in the session and opens ReservationActivity. On error it stops the loader and
     * shows the server's message.
     */
    public void onTaskSuccess(Result result) {
        ReservationCreateResult reservationResult = (ReservationCreateResult)result;
        mx.prinotor.sixtynite.map.Error resultError = reservationResult.getError();
        if (resultError == null) {
            // Reloads when the versions differ or nothing was stored: stored 0 always reloads,
            // stored 3 with a returned 4 reloads, and stored 3 with a returned 3 skips.
            if (!reservationResult.getReservation().getVersion().equals(reasonsVersion) || reasonsVersion.equals(0)){
                cancelationReasonModel.getCancelationReasons(session.getConnectionToken());
            }
            // The room must be present in property, because the period loop below reads its
            // periods.
            Room room = null;
            for(Room r: this.property.getRooms()){
                if(r.getId().equals(this.roomId)){
                    room = r;
                    break;
                }
            }
            ReservationPeriod reservationPeriod = null;
            for(ReservationPeriod rp : room.getReservationPeriods()){
                if(rp.getId().equals(this.reservationPeriodId)){
                    reservationPeriod = rp;
                    break;
                }
            }

            // Uses the ids given in the intent, not the looked-up objects, to build the client
            // reservation.
            Reservation clientReservation = MapperService.mapToReservation(reservationResult.getReservation(), globals.getAvailabilityOption(availabilityOptionId), roomId, reservationPeriodId);
            // An exception from the analytics call is swallowed, so the reservation is still
            // stored and the next screen still opens.
            try{
                EventManager.addReservationCheckout(getmFirebaseAnalytics(), getAppEventsLogger(), clientReservation);
            }catch(Exception e){}
            // Stored in the session before ReservationActivity is started, and the loader is
            // stopped just before navigating.
            SessionManager.setReservation(this, clientReservation);
            Intent intent = new Intent(this, ReservationActivity.class);
            loader.stopLoader();
            startActivity(intent);

        } else {
            if(reservationResult.getError().getCode() != null && !reservationResult.getError().getCode().isEmpty()){
                reservationResult.getError().getCode();
            }
            // Error branch: shows the message carried by the server error instead of the generic
            // booking text.
            loader.stopLoader();
            dialog=new DialogError(context, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(reservationResult.getError().getMessage());
            dialog.show();
        }
    }
    /**
     * Reservation-task failure other than a communication problem: stops the loader and shows the
     * generic booking-error text.
     */
    public void onTaskException(Exception e) {

        loader.stopLoader();
        dialog = new DialogError(context, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.reservation_create_error));
        dialog.show();
    }

    /**
     * Shows the connection-error text; Payment.onPostExecute also calls this when the price
     * request fails, which is what stops the first loader in that case.
     */
    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
        dialog = new DialogError(context, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.show();
    }

    /**
     * Inverts the remember flag. onComplete(CreditCard) replaces it with the checkbox of the
     * active tab when paymentType is 2 or 3, so the toggled value lasts only for other types.
     */
    public void toogleRememberCard(View view) {

        if(rememberCreditCard){
            rememberCreditCard = false;
        }else{
            rememberCreditCard = true;
        }
    }

    /**
     * Asks for confirmation first; OK starts the loader with the loading text and chooses a route.
     * A saved method goes straight to createReservation. A new card gets a session, then
     * RegisterCard, and the flow continues in this activity's OpenPayCallBack methods. No payment
     * required books with null. Cancel does nothing, since no loader was started.
     */
    public void openReservation(View view) {
        Dialog dialogCreateReservation = new DialogInfo(this, new DialogCallback(){
            public void onSuccess() {
                loader.startLoader(context.getResources().getString(R.string.loading_reservation));
                if (paymentRequired) {
                    // The account must be present, because both routes below read from it.
                    Account accountReserve = SessionManager.getAccount(context);
                    if (paymentTypeSelected == PAYMENT_TYPE_REGISTERED) {
                        // paymentSelectedId comes from a tapped or preselected row, or from the
                        // configured cash method id on the plain cash tab.
                        PaymentMethod objPaymentMethod = accountReserve.getPaymentMethodById(paymentSelectedId);
                        // A selection that matches no saved entry sends no request and says so.
                        if (objPaymentMethod != null) {
                            createReservation(objPaymentMethod);
                        } else {
                            loader.stopLoader();
                            dialog = new DialogError(context, null);
                            dialog.setTitle(getResources().getString(R.string.dialog_error));
                            dialog.setDescription(getResources().getString(R.string.reservation_create_error));
                            dialog.show();
                        }
                    } else {

                        // New-card route: a fresh session is fetched because RegisterCard needs
                        // it.
                        SessionService sessionService = new SessionService(context);
                        getServiceTaskController().execute(sessionService, new AsyncTaskCallback() {
                            public void onTaskSuccess(Result result) {
                                SessionResult sessionResult = (SessionResult)result;

                                if(sessionResult.getError() != null){
                                    //pantalla emergente
                                    loader.stopLoader();

                                    Dialog dialog = new DialogError(context, null);
                                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                                    dialog.setDescription(sessionResult.getError().getMessage());
                                    dialog.show();
                                }else{
                                    session = sessionResult.getSession();
                                    Account accountReserve = SessionManager.getAccount(context);
                                    // objCreditCard is the card last reported valid; the confirm
                                    // button is shown only after such a report, so it is set on
                                    // this path.
                                    CreditCard creditCard = objCreditCard;
                                    String ownerEmail = accountReserve.getEmail();
                                    String ownerName = "";
                                    // Owner name comes from the card tab's owner field when that
                                    // tab has been built, otherwise from the account email, so
                                    // without the field the name equals the email.
                                    if(tvMemebershipOwnerName!=null){
                                        ownerName = tvMemebershipOwnerName.getText().toString();
                                    }else{
                                        ownerName = ownerEmail;
                                    }

                                    creditCard.setOwnerEmail(accountReserve.getEmail());
                                    creditCard.setOwnerName(ownerName);
                                    // Registers the card with the payment client; success and
                                    // failure come back through the openPayCallBack methods of
                                    // this activity, where onComplete(CreditCard) carries on to
                                    // createReservation.
                                    new RegisterCard(context, activity, getPaymentClient(), creditCard, session, openPayCallBack).execute();
                                }
                            }
                            public void onTaskException(Exception e) {
                                loader.stopLoader();
                                Dialog dialog = new DialogError(context, null);
                                dialog.setTitle(getResources().getString(R.string.dialog_error));
                                dialog.setDescription(getResources().getString(R.string.reservation_create_error));
                                dialog.show();
                            }
                            public void onCommunicationFailureException(){
                                loader.stopLoader();
                                Dialog dialog = new DialogError(context, null);
                                dialog.setTitle(getResources().getString(R.string.dialog_error));
                                dialog.setDescription(getResources().getString(R.string.connection_error));
                                dialog.show();
                            }
                        });
                    }

                } else {
                    createReservation(null);
                }
            }

            public void onCancel() {

            }
        });
        dialogCreateReservation.setTitle(getResources().getString(R.string.reservation_confirm));
        dialogCreateReservation.setLabelButtonOk(getResources().getString(R.string.payment_confirm));
        dialogCreateReservation.enableCancelButton();
        dialogCreateReservation.show();

    }

    /**
     * Reports the screen name "Payment" to the tracker on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Payment");
    }

    /**
     * Card registration failed: stops the loader and logs "fb_mobile_add_payment_info" with
     * fb_success "0" when a logger exists. It then shows the error's message.
     */
    public void onError(mx.prinotor.sixtynite.map.Error error){
        loader.stopLoader();
        Bundle params = new Bundle();
        params.putString("fb_success", "0");
        AppEventsLogger logger =  getAppEventsLogger();
        if(logger!=null)
            logger.logEvent("fb_mobile_add_payment_info", params );
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(error.getMessage());
        dialog.show();
    }

    /**
     * Card registered: builds a PaymentMethod from the card, saves it to the account when
     * remembered, and books with it whether remembered or not.
     */
    public void onComplete(CreditCard creditCard) {
        Account account = SessionManager.getAccount(this);

        PaymentMethod objPaymentMethod = new PaymentMethod();
        objPaymentMethod.setId(creditCard.getId());
        objPaymentMethod.setToken(creditCard.getToken());

        // Keeps the last four characters, so "4111111111111111" gives "1111"; the card number must
        // have at least four characters or substring throws.
        objPaymentMethod.setLastDigits(creditCard.getCardNumber().substring(creditCard.getCardNumber().length() - 4,creditCard.getCardNumber().length()));
        objPaymentMethod.setProductionMode(creditCard.isProductionMode());
        objPaymentMethod.setChargeConcept(creditCard.getChargeConcept());

        // The first saved method of an account becomes principal, and every later one does not.
        if(account.getPaymentMethods().size() == 0){
            objPaymentMethod.setPrincipal(true);
        }else{
            objPaymentMethod.setPrincipal(false);
        }

        // paymentType must be non-null here. Type 3 reads the warranty tab's checkbox and card
        // type, type 2 the card tab's; any other type leaves rememberCreditCard and the method
        // type as they were.
        if(paymentType.intValue() == 3){
            rememberCreditCard = rememberWarrantyCard.isChecked();

            objPaymentMethod.setType(icWarranty.getPaymentCardType());
        }else if(paymentType.intValue() == 2){
            rememberCreditCard = rememberCard.isChecked();

            objPaymentMethod.setType(icPayment.getPaymentCardType());
        }
        // Only a remembered card is appended to the account and written back to the session.
        if ( rememberCreditCard ) {
                account.getPaymentMethods().add(objPaymentMethod);
                SessionManager.setAccount(this, account);
            }
        // Room and period must both exist, because the product below reads the room's id and name
        // and the period's amount.
        Room room = null;
        for(Room r: this.property.getRooms()){
            if(r.getId().equals(this.roomId)){
                room = r;
                break;
            }
        }
        ReservationPeriod reservationPeriod = null;
        for(ReservationPeriod rp : room.getReservationPeriods()){
            if(rp.getId().equals(this.reservationPeriodId)){
                reservationPeriod = rp;
                break;
            }
        }

        // Ecommerce product for the booked room: the room id, the name "property - room", the
        // property category, the rounded price and a quantity of 1.
        Product product = new Product();
        product.setId(room.getId().toString());
        product.setName(this.property.getName()+" - "+room.getName());
        product.setCategory(this.property.getCategory().getName());
        // Rounded half up to a whole amount: 1500.00 gives 1500.0 and 1500.50 gives 1501.0.
        product.setPrice(reservationPeriod.getAmount().setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue());
        product.setQuantity(1);
        product.setVariant(this.property.getName());

        ProductAction productAction = new ProductAction("checkout")
                .setCheckoutStep(2)
                .setCheckoutOptions("AddedPaymentInfo");

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("Ecommerce")
                .setAction("Checkout")
                .setProductAction(productAction)
                .addProduct(product);

        // Books with the newly built method; the result arrives in onTaskSuccess.
        createReservation(objPaymentMethod);
    }

    /**
     * Deselects every saved-card row, then selects the tapped one, which updates paymentSelectedId
     * and shows the confirm button.
     */
    public void onPaymentMethodBlockClic(View view){
        for ( int i = 0; i < listPaymentMethods.getChildCount(); i++ ) {
            tooglePaymentMethodBlock(listPaymentMethods.getChildAt(i), false);
        }
        tooglePaymentMethodBlock(view, true);
    }

    /**
     * The same selection logic, applied to the rows of the cash/warranty list.
     */
    public void onPaymentCashMethodBlockClic(View view){
        for ( int i = 0; i < cashPaymentMethod.getChildCount(); i++ ) {
            tooglePaymentMethodBlock(cashPaymentMethod.getChildAt(i), false);
        }
        tooglePaymentMethodBlock(view, true);
    }

    /**
     * A null element is ignored. Selecting reads the method id from the row tag set when the row
     * was drawn and shows the confirm button; deselecting only swaps the two markers.
     */
    private void tooglePaymentMethodBlock(View paymentMethodElement, Boolean selected){
        if(paymentMethodElement != null){
            View llSelected = paymentMethodElement.findViewById(R.id.llSelected);
            View llUnSelected = paymentMethodElement.findViewById(R.id.llUnSelected);

            if(selected){
                llConfirmPayment.setVisibility(View.VISIBLE);
                paymentSelectedId = (int)paymentMethodElement.getTag();
                llSelected.setVisibility(View.VISIBLE);
                llUnSelected.setVisibility(View.GONE);
            }else{
                llSelected.setVisibility(View.GONE);
                llUnSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the card tab between the saved list and the new-card form. Entering the form shows
     * the confirm button only when icPayment already holds a valid card, and copies that card to
     * objCreditCard. Going back to the list always shows the confirm button and ends with the
     * select-card title.
     */
    public void tooglePaymentMethod(View view){
        if(llPaymentMethods.getVisibility() == View.VISIBLE){
            paymentTypeSelected = PAYMENT_TYPE_NEW_REGISTER;
            llPaymentMethods.setVisibility(View.GONE);
            llPaymentOwner.setVisibility(View.VISIBLE);
            llAddCreditCard.setVisibility(View.VISIBLE);
            llTitle.setText(getResources().getString(R.string.payment_enter_card));
            if(icPayment!=null && icPayment.isCreditCardValid()){
                llConfirmPayment.setVisibility(View.VISIBLE);
                objCreditCard = icPayment.getCreditCard();
                hideKeyboard();
            }else{
                llConfirmPayment.setVisibility(View.GONE);
            }
        }else{
            llTitle.setText(getResources().getString(R.string.payment_enter_card));
            paymentTypeSelected = PAYMENT_TYPE_REGISTERED;
            llPaymentMethods.setVisibility(View.VISIBLE);
            llAddCreditCard.setVisibility(View.GONE);
            llPaymentOwner.setVisibility(View.GONE);
            llConfirmPayment.setVisibility(View.VISIBLE);
            llTitle.setText(getResources().getString(R.string.payment_select_card));
        }
    }

    /**
     * Without an account it shows an error and opens nothing; otherwise it opens
     * AddPromotionActivity with request code 1 and the current ids and payment type.
     */
    public void addPromotion(View view){
        Account account = SessionManager.getAccount(this);

        if(account == null){

            dialog = new DialogError(this, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(getResources().getString(R.string.promotions_account));
            dialog.show();
        }else{
            Intent intent = new Intent(this, AddPromotionActivity.class);
            intent.putExtra("paymentType", paymentType);
            intent.putExtra("reservationPeriodId", reservationPeriodId);
            intent.putExtra("roomId", roomId);
            intent.putExtra("availabilityOptionId", availabilityOptionId);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * A RESULT_OK for request code 1 reruns Payment, so the prices, coupons and tabs are fetched
     * and drawn again; other codes and results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1){
            if(resultCode==Activity.RESULT_OK){
                new Payment (this).execute("");
            }
        }

    }

    /**
     * Fetches the prices on a worker thread, then on the UI thread merges them and draws the whole
     * screen; it runs from onCreate and again after a promotion has been added.
     */
    private class Payment extends AsyncTask<String, Void, Boolean> {
        private Context context;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        private PriceAvailabilityOptionResponse priceAvailabilityOptionResponse;


        public Payment(Context context) {
            this.context = context;


        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final String... params) {
            // The account must be present, because its token becomes the connection token of the
            // price request.
            Account account =SessionManager.getAccount(context);

            // The service endpoint comes from the "wsdl_location" config parameter.
            String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
            PriceAvailabilityOptionController priceAvailabilityOptionControler = new PriceAvailabilityOptionController(wsdlLocation);
            PriceAvailabilityOptionRequest priceAvailabilityOptionRequest = new PriceAvailabilityOptionRequest();

            Connection connection =  new Connection();

            connection.setToken(account.getToken());
            priceAvailabilityOptionRequest.setConnection(connection);
            priceAvailabilityOptionRequest.setAvailabilityOptionId(availabilityOptionId);
            priceAvailabilityOptionRequest.setReservationPeriodId(reservationPeriodId);
            priceAvailabilityOptionRequest.setRoomId(roomId);

            try {
                // A ServerCommunicationFailureException makes the task return false, which
                // onPostExecute turns into the connection-error dialog.
                priceAvailabilityOptionResponse = priceAvailabilityOptionControler.execute(priceAvailabilityOptionRequest);
            } catch (ServerCommunicationFailureException e) {
                return false;
            }
            return true;
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean result) {
            // A failed price request stops the loader and says so, and the screen keeps what it
            // shows.
            if (!result) {
                onCommunicationFailureException();
                return;
            }
            AvailabilityOption availabilityOption;
            Globals globals = (Globals)getApplication();
            // The merge below writes into the option that Globals returns for this id.
            availabilityOption = globals.getAvailabilityOption(availabilityOptionId);
            llTitle =(TextView) findViewById(R.id.llTitle);
            Account account =SessionManager.getAccount(context);

            // Cleared before the merge; a failed price request returned above and leaves both lists
            // as they were.
            availabilityOption.getCoupons().clear();
            availabilityOption.getProperty().getPaymentTypes().clear();
            if(priceAvailabilityOptionResponse != null){
                // Payment types and coupons are replaced by the server's lists.
                availabilityOption.getProperty().getPaymentTypes().addAll(priceAvailabilityOptionResponse.getAvailabilityOption().getProperty().getPaymentTypes());

                availabilityOption.getCoupons().addAll(priceAvailabilityOptionResponse.getAvailabilityOption().getCoupons());
                // Matches rooms by id, then periods by id, and copies the amount and special
                // amount. For example, local period 7 at 1500 with response period 7 at 1400
                // becomes 1400. Rooms and periods missing from the response keep their old
                // amounts, and ones only in the response are not added.
                for(Room r:priceAvailabilityOptionResponse.getAvailabilityOption().getProperty().getRooms()){
                    for(Room room:availabilityOption.getProperty().getRooms()){
                        if(room.getId().equals(r.getId())){
                            //Obtenemos lista de periodos
                            for(ReservationPeriod rpn : r.getReservationPeriods()){
                                for(ReservationPeriod rpo : room.getReservationPeriods()){
                                    if(rpo.getId().equals(rpn.getId())){
                                        rpo.setAmount(rpn.getAmount());
                                        rpo.setSpecialAmount(rpn.getSpecialAmount());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Kept for the tab factories and draw methods, which read its coupons and membership.
            objAvailabilityOption = availabilityOption;

            property = availabilityOption.getProperty();
            setTitle(property.getName());
            // The room for roomId must exist, because its name is set right after the loop.
            Room room=null;
            for(Room rm: property.getRooms()){
                if(rm.getId().equals(roomId)){
                    room = rm;
                    break;
                }
            }
            TextView tvRoomName = (TextView) findViewById(R.id.tvRoomName);
            tvRoomName.setText(room.getName());

            // selReservationPeriod must be found, because every draw method reads its amounts.
            for(ReservationPeriod rp : room.getReservationPeriods()){
                if(rp.getId().equals(reservationPeriodId)){
                    selReservationPeriod = rp;
                    break;
                }
            }



            TextView tvRoomStay = (TextView) findViewById(R.id.tvRoomStay);
            tvRoomStay.setText(selReservationPeriod.getStay());
            tvRoomPrice.setText("$"+ Utils.amountToString(selReservationPeriod.getAmount()));
            tvTimeToArrival = (TextView) findViewById(R.id.tvTimeToArrival);

            for(mx.prinotor.sixtynite.controller.response.Reservation.PaymentType type : availabilityOption.getProperty().getPaymentTypes()){
                type.getId().equals(paymentType);
            }





            // Only the first photo is used: its URL is recorded in Globals and shown, then the
            // loop breaks; a room with no photos leaves ivRoom as it is.
            ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);
        //obtener imagen de habitaciones
        for(Photo img: room.getPhotos()) {
            // The image URL is the prefix and suffix joined by a dot.
            String imgSRC = img.getPrefix()+"."+img.getSuffix();
            globals.getImagesUrl().add(imgSRC);
            getImgLoader().displayImage(imgSRC, "", ivRoom);
            break;
        }
            //Calcular el tamano de la pantalla para que se salga al derecho a depender del contenido
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Display metrics are needed for the dp-to-pixel conversions below.
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final View headerBackground = findViewById(R.id.roomHeader);
            TextView roomInfoStayAddInfo = (TextView) findViewById(R.id.roomInfoStayAddInfo);

        //Calcular alto de la vista
            if(selReservationPeriod.getStayDescription()!=null && !selReservationPeriod.getStayDescription().isEmpty())
            {
                roomInfoStayAddInfo.setText(selReservationPeriod.getStayDescription());
                roomInfoStayAddInfo.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.getDPI(75, displaymetrics)
                );

                // Converts 10dp to pixels; at a density of 3.0 this gives 30.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displaymetrics);
                params.setMargins(pixels, pixels, pixels, pixels);
                headerBackground.setLayoutParams(params);
            }else{
                roomInfoStayAddInfo.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.getDPI(72, displaymetrics)
                );

                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displaymetrics);
                params.setMargins(pixels, pixels, pixels, pixels);
                headerBackground.setLayoutParams(params);

            }

            // The membership badge starts hidden and is shown only when the property has
            // memberships and this option carries one.
            View ivMembership = headerBackground.findViewById(R.id.ivMembership);
            ivMembership.setVisibility(View.GONE);
            if(property.isMembership()){
                if(availabilityOption.getMembership()!=null){
                    ivMembership.setVisibility(View.VISIBLE);
                    Membership membership = availabilityOption.getMembership();
                    TextView membershipText= (TextView) ivMembership.findViewById(R.id.tvMembershipText);
                    // Discount type 1 is a fixed amount shown as "-$" plus the formatted value;
                    // any other type is a percentage truncated to a whole number, so 15.7 shows
                    // "15% OFF".
                    if(membership.getMembershipType().getDiscountType()==1){
                        membershipText.setText("-$"+Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
                    }else{
                        String discountPercentaje=Float.valueOf(membership.getMembershipType().getDiscount()).intValue()+"% OFF";
                        membershipText.setText(discountPercentaje);
                    }
                }
            }
            //Obtenemos el footer del cliente
            String myAccountFooterUrl = ConfigParameter.getParameterValue(context.getResources(), "url_my_account_footer");
            getImgLoader().displayImage(myAccountFooterUrl, "", ivMyAccountFooter);

            // Tabs are built only after objAvailabilityOption, property and selReservationPeriod
            // are set, because the factories and draw methods read them.
            initTabs(availabilityOption, account, selReservationPeriod);

            EventManager.addBeginCheckout(getmFirebaseAnalytics(), getAppEventsLogger(), property, room);

            // Stopped last, once every view has been filled.
            loader.stopLoader();
        }

    }

    /**
     * Card-input change event: re-evaluates the confirm button.
     */
    @Override
    public void onChange() {
        showConfirmPayment();
    }

    /**
     * Card-input completion event: re-evaluates the confirm button in the same way as onChange.
     */
    @Override
    public void onComplete() {
       showConfirmPayment();
    }

    /**
     * Does nothing while creditCardInputControl is null; otherwise shows the confirm button,
     * hiding the keyboard, only for a valid card.
     */
    private void showConfirmPayment() {
        if(creditCardInputControl!=null){
            if(creditCardInputControl.isCreditCardValid()){
                hideKeyboard();
                llConfirmPayment.setVisibility(View.VISIBLE);
            }else{
                llConfirmPayment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the tabs from the property's payment types. With none, no tab and no listener are
     * set. Otherwise the cash-with-warranty tab comes first, then plain cash, then card, so the
     * cash tab sits at index 0 and the card tab at index 1, as updateTabIcon expects.
     */
    private void initTabs(AvailabilityOption availability, Account account, ReservationPeriod reservationPeriod) {

        tabHost = (TabHost) findViewById(R.id.tabPaymentType);
        // Removes the tabs left from an earlier run, since Payment can run again after a promotion
        // is added; setup must come before any addTab.
        clearTabHost();

        tabHost.setup();

        if(!availability.getProperty().getPaymentTypes().isEmpty()){

            for (mx.prinotor.sixtynite.controller.response.Reservation.PaymentType paymentType : property.getPaymentTypes()) {
                // Id 1 enables plain cash, id 3 cash with a card guarantee and id 2 prepaid. Ids 1
                // and 3 both write allowCouponTabCash, so when both appear the later one in the
                // list decides it.
                switch (paymentType.getId()) {
                    case 1:
                        allowPaymentAtPropertyWithCash = true;
                        allowCouponTabCash = paymentType.isApplyCoupons();
                        break;
                    case 3:
                        allowPaymentAtPropertyWithCard = true;
                        allowCouponTabCash = paymentType.isApplyCoupons();
                        break;
                    case 2:
                        allowPrepaid = true;
                        allowCouponTabCard = paymentType.isApplyCoupons();
                        break;
                }

            }

            // When ids 1 and 3 both appear, the first call adds the cash tab with warranty
            // content. The second call then finds that tab by name and redraws the cash method
            // list into the current views.
            if(allowPaymentAtPropertyWithCard){
                initTabCashWithWarrantyPaymentMethod(account, reservationPeriod);
            }
            if(allowPaymentAtPropertyWithCash){
                initTabCashPaymentMethod(account);
            }
            if(allowPrepaid){
                initTabCreditCardPaymentMethod(account, availability);
            }

            // Tab ids are the localized tab names, because setupTab uses the name as the tag. Each
            // change swaps the two icons between colour and grey and runs the handler for the
            // chosen tab.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    System.out.println("onTabChanged => "+tabId);

                    if(getResources().getString(R.string.tab_payment_method_type_cash).equals(tabId)){
                        updateTabIcon(0, R.mipmap.ic_cash);
                        updateTabIcon(1, R.mipmap.ic_card_gray);
                        onTabCashChanged();
                    }else if(getResources().getString(R.string.tab_payment_method_type_creditcard).equals(tabId)){
                        updateTabIcon(0, R.mipmap.ic_cash_gray);
                        updateTabIcon(1, R.mipmap.ic_card);
                        onTabCardChanged();
                    }
                }
            });

            // Each promotion icon follows its tab's coupon flag; a membership property then hides
            // both icons and the add-promotion entry.
            tabPromotionIconLeft.setVisibility(allowCouponTabCash?View.VISIBLE:View.GONE);
            tabPromotionIconRight.setVisibility(allowCouponTabCard?View.VISIBLE:View.GONE);

            if(property.isMembership()){
                tabPromotionIconRight.setVisibility(View.GONE);
                tabPromotionIconLeft.setVisibility(View.GONE);
                llAddPromotions.setVisibility(View.GONE);
            }

            System.out.println("intentPaymentActivity initTabs");
        }
    }

    /**
     * Card tab chosen: paymentType becomes 2. More than one saved entry draws the saved list.
     * Otherwise the confirm button depends on whether icPayment holds a valid card, whose card
     * then becomes objCreditCard. The entry count includes the cash entry that
     * drawCashPaymentMethodList may have added.
     */
    private void onTabCardChanged(){
        paymentType = 2;

        Account account = SessionManager.getAccount(context);

        if(account.getPaymentMethods().size() > 1){
            drawPaymentMethodList(account);
            llConfirmPayment.setVisibility(View.VISIBLE);
        }else{
            if(icPayment!=null && icPayment.isCreditCardValid()){
                llConfirmPayment.setVisibility(View.VISIBLE);
                objCreditCard = icPayment.getCreditCard();
                hideKeyboard();
            }else{
                llConfirmPayment.setVisibility(View.GONE);
                objCreditCard = null;
            }
        }

        // With a special amount and coupons allowed on the card tab, the regular price is struck
        // through and the special price is shown. Otherwise the special price is cleared and the
        // paint flags are replaced outright, which removes the strike-through set here earlier.
        if(selReservationPeriod.getSpecialAmount() != null && allowCouponTabCard){
            tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoomSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));

            if(property.isMembership()){
                llCardPromotions.setVisibility(View.GONE);
            }else{
                llCardPromotions.setVisibility(View.VISIBLE);
            }
        }else{
            tvRoomSpecialPrice.setText("");
            tvRoomPrice.setPaintFlags(4);
            llCardPromotions.setVisibility(View.GONE);
        }


    }

    /**
     * Cash tab chosen: the warranty variant takes priority over plain cash. With a warranty,
     * paymentType is 3 and a card is needed as with the card tab. Plain cash uses type 3's sibling
     * id 1, saved-method mode and the configured cash method id, which must be an integer string
     * or Integer.valueOf throws.
     */
    private void onTabCashChanged(){
        if(allowPaymentAtPropertyWithCard){
            paymentType = 3;

            Account account = SessionManager.getAccount(context);

            if(account.getPaymentMethods().size() > 1){
                drawWarrantyPaymentMethodList(account);
                llConfirmPayment.setVisibility(View.VISIBLE);
            }else{
                if(icWarranty!=null && icWarranty.isCreditCardValid()){
                    llConfirmPayment.setVisibility(View.VISIBLE);
                    objCreditCard = icWarranty.getCreditCard();
                    hideKeyboard();
                }else{
                    llConfirmPayment.setVisibility(View.GONE);
                    objCreditCard = null;
                }

            }
        }else if(allowPaymentAtPropertyWithCash){
            paymentType = 1;
            paymentTypeSelected = PAYMENT_TYPE_REGISTERED;
            llConfirmPayment.setVisibility(View.VISIBLE);

            String paymentMethodIdStr = ConfigParameter.getParameterValue(getResources(), "cash_payment_method_id");
            Integer paymentMethodId = Integer.valueOf(paymentMethodIdStr);
            paymentSelectedId = paymentMethodId;

            drawCashPaymentMethodList();
        }

        // The same price display as the card tab but gated by the cash coupon flag; a membership
        // property also colours the special price.
        if(selReservationPeriod.getSpecialAmount() != null && allowCouponTabCash){
            tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoomSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));
            if(property.isMembership()){
                llCashPromotions.setVisibility(View.GONE);
                tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
            }else {
                llCashPromotions.setVisibility(View.VISIBLE);
            }
        }else{
            tvRoomSpecialPrice.setText("");
            tvRoomPrice.setPaintFlags(4);
            llCashPromotions.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the icon of the tab at the given index and sizes it as a square of the text size,
     * so 42px text gives a 42x42 icon; a missing tab is skipped.
     */
    private void updateTabIcon (int levelListIndex, int idIcon){
        View tabHeader = tabHost.getTabWidget().getChildTabViewAt(levelListIndex);
        if ( tabHeader != null) {
            TextView tvTab = (TextView) tabHeader.findViewById(R.id.tabsText);
            Drawable icon = context.getResources().getDrawable(idIcon);
            icon.setBounds(0, 0, (int) tvTab.getTextSize(), (int) tvTab.getTextSize());
            tvTab.setCompoundDrawables(icon, null, null, null);

        }
    }

    /**
     * Clears tabs only when the host and its widget exist and hold at least one tab.
     */
    private void clearTabHost() {
        if (tabHost != null  && tabHost.getTabWidget() != null  && tabHost.getTabWidget().getTabCount() > 0) {
            tabHost.clearAllTabs();
        }
    }

    /**
     * The name serves as the tag, the label and the indicator view's text, which is what existTab
     * and the tab-change listener compare against.
     */
    private void setupTab(String nombreTab, int iconId, TabHost.TabContentFactory tabContent) {
        View tabview = createTabView(tabHost.getContext(), nombreTab, iconId);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(nombreTab);
        tabSpec.setIndicator(tabview);
        tabSpec.setContent(tabContent);
        tabHost.addTab(tabSpec);
    }

    /**
     * Inflates the shared tab header layout, sets the label, and places the icon left of the text
     * as a square of the text size.
     */
    private View createTabView(final Context context,
                               final String text,  int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        Drawable img = context.getResources().getDrawable(icon);
        img.setBounds(0, 0, (int) tv.getTextSize(), (int) tv.getTextSize());

        tv.setCompoundDrawables(img, null, null, null);
        return view;
    }

    /**
     * Compares each tab's label with the resource string and stops at the first match; with no
     * tabs it returns false.
     */
    private boolean existTab(int resourceId) {

        String tabSelected = getResources().getString(resourceId);
        TabWidget tabWidget = tabHost.getTabWidget();
        int tabCount = tabWidget.getTabCount();
        boolean hasTab = false;

        if (tabCount > 0) {

            for (int i = 0; i < tabCount; i++) {
                View tabView = tabHost.getTabWidget().getChildTabViewAt(i);

                if (tabView != null) {

                    TextView tv = (TextView) tabView.findViewById(R.id.tabsText);

                    System.out.println("tabSelected => "+tv.getText().toString());
                    System.out.println("tabName => "+tabSelected);

                    if (tv.getText().toString().equals(tabSelected)) {

                        hasTab = true;

                        break;
                    }
                }
            }
        }

        System.out.println("hasTab => "+hasTab);

        return hasTab;
    }

    /**
     * Adds the cash tab when it is missing, and the factory then draws it; when the tab exists, it
     * redraws the cash list and coupons into the views already bound.
     */
    private void initTabCashPaymentMethod(Account account){
        if(!existTab(R.string.tab_payment_method_type_cash)){
            setupTab(getResources().getString(R.string.tab_payment_method_type_cash), R.mipmap.ic_cash, new CashTabContentFactory());
        }else{
            drawCashPaymentMethodList();
            drawCouponList(llCashPromotions, objAvailabilityOption.getCoupons());
        }
    }

    /**
     * The same as the plain cash setup, but the content is the warranty layout with a card form or
     * a saved-card list.
     */
    private void initTabCashWithWarrantyPaymentMethod(Account account, ReservationPeriod reservationPeriod){
        if(!existTab(R.string.tab_payment_method_type_cash)){
            setupTab(getResources().getString(R.string.tab_payment_method_type_cash), R.mipmap.ic_cash, new CashWarrantyTabContentFactory());
        }else{
            drawWarrantyPaymentMethodList(account);
            drawCouponList(llCashPromotions, objAvailabilityOption.getCoupons());
        }
    }

    /**
     * The same add-or-redraw choice for the card tab.
     */
    private void initTabCreditCardPaymentMethod(Account account, AvailabilityOption option){
        if(!existTab(R.string.tab_payment_method_type_creditcard)){
            setupTab(getResources().getString(R.string.tab_payment_method_type_creditcard), R.mipmap.ic_card_gray, new CardTabContentFactory());
        }else{
            drawPaymentMethodList(account);
            drawCouponList(llCardPromotions, objAvailabilityOption.getCoupons());
        }

    }

    /**
     * Inflates the card tab and rebinds the shared view fields, replacing the ones found in
     * onCreate, to this tab's views, then sets paymentType to 2. The binding must come before
     * drawPaymentMethodList and drawCouponList, which write into these fields.
     */
    private class CardTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            View viewToReturn = getLayoutInflater().inflate(R.layout.tab_content_card, null);

            icPayment = (InputCardControl) viewToReturn.findViewById(R.id.icPayment);
            rememberCard = (CheckBox) viewToReturn.findViewById(R.id.rememberCard);
            listPaymentMethods = (ViewGroup) viewToReturn.findViewById(R.id.listPaymentMethods);
            llChargeInfo = viewToReturn.findViewById(R.id.llChargeInfo);
            tvTimeToArrival = (TextView) viewToReturn.findViewById(R.id.tvTimeToArrival);
            llPaymentMethods = viewToReturn.findViewById(R.id.llPaymentMethods);
            llPaymentOwner = viewToReturn.findViewById(R.id.llPaymentOwner);
            llAddCreditCard = viewToReturn.findViewById(R.id.llAddCreditCard);
            llAddExistCreditCard = viewToReturn.findViewById(R.id.llAddExistCreditCard);
            ivRememberMethodPayment = viewToReturn.findViewById(R.id.ivRememberMethodPayment);
            llTitle =(TextView) viewToReturn.findViewById(R.id.llTitle);
            tvChargeDescription = (TextView) viewToReturn.findViewById(R.id.tvChargeDescription);
            llCardCoupons = viewToReturn.findViewById(R.id.llCardCoupons);
            llCardPromotions = viewToReturn.findViewById(R.id.llCardPromotions);

            paymentType = 2;

            llMembershipCongrats = viewToReturn.findViewById(R.id.llMembershipCongrats);
            tvMembershipDiscount = (TextView) viewToReturn.findViewById(R.id.tvMembershipDiscount);

            // Read by openReservation as the owner name of a newly registered card.
            tvMemebershipOwnerName = (TextView)viewToReturn.findViewById(R.id.memebership_owner_name);

            Account account = SessionManager.getAccount(context);
            drawPaymentMethodList(account);

            // Coupons come from objAvailabilityOption, which onPostExecute sets before initTabs
            // runs.
            drawCouponList(llCardPromotions, objAvailabilityOption.getCoupons());

            return viewToReturn;
        }
    }

    /**
     * Inflates the cash-with-warranty tab, binds the warranty card input, checkbox, list and price
     * views, sets paymentType to 3, and then draws. The membership banner is bound to the cash
     * variant of its id.
     */
    private class CashWarrantyTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            View viewToReturn = getLayoutInflater().inflate(R.layout.tab_content_cash_warranty, null);

            icWarranty = (InputCardControl) viewToReturn.findViewById(R.id.icWarranty);

            rememberWarrantyCard = (CheckBox) viewToReturn.findViewById(R.id.rememberWarrantyCard);

            cashPaymentMethod = (ViewGroup) viewToReturn.findViewById(R.id.cashPaymentMethod);
            llCashPaymentMethod =  (ViewGroup) viewToReturn.findViewById(R.id.llCashPaymentMethod);
            llAddWarrantyCreditCard =  (ViewGroup) viewToReturn.findViewById(R.id.llAddWarrantyCreditCard);
            llGuaranteeInfo = viewToReturn.findViewById(R.id.llGuaranteeInfo);
            llCashCoupons = viewToReturn.findViewById(R.id.llCashCoupons);
            llCashPromotions = viewToReturn.findViewById(R.id.llCashPromotions);
            tvGuaranteePrice = (TextView) viewToReturn.findViewById(R.id.tvGuaranteePrice);
            paymentType = 3;

            llMembershipCongrats = viewToReturn.findViewById(R.id.llCashMembershipCongrats);
            tvMembershipDiscount = (TextView) viewToReturn.findViewById(R.id.tvMembershipDiscount);

            Account account = SessionManager.getAccount(context);

            drawWarrantyPaymentMethodList(account);
            drawCouponList(llCashPromotions, objAvailabilityOption.getCoupons());

            return viewToReturn;
        }
    }

    /**
     * Inflates the plain cash tab, binds its list and coupon views, sets paymentType to 1, and
     * then draws the single cash row and the coupons.
     */
    private class CashTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            View viewToReturn = getLayoutInflater().inflate(R.layout.tab_content_cash, null);

            cashPaymentMethod = (ViewGroup) viewToReturn.findViewById(R.id.cashPaymentMethod);
            llCashPaymentMethod = viewToReturn.findViewById(R.id.llCashPaymentMethod);
            llCashCoupons = viewToReturn.findViewById(R.id.llCashCoupons);
            llCashPromotions = viewToReturn.findViewById(R.id.llCashPromotions);

            paymentType = 1;

            llMembershipCongrats = viewToReturn.findViewById(R.id.llCashMembershipCongrats);
            tvMembershipDiscount = (TextView) viewToReturn.findViewById(R.id.tvMembershipDiscount);


            drawCashPaymentMethodList();
            drawCouponList(llCashPromotions, objAvailabilityOption.getCoupons());

            return viewToReturn;
        }
    }

    /**
     * Fills the warranty tab: the price display, the coupon box and the card-input handler. Then
     * either the new-card form, when the account has 0 or 1 entries, or a list of the saved cards
     * with one preselected. It sets paymentType to 3 and requires the warranty tab's views to be
     * bound.
     */
    private void drawWarrantyPaymentMethodList(Account account){
        // As in onComplete, rounded half up to a whole amount: 1500.00 shows "$1500" and 1500.50
        // shows "$1501".
        tvGuaranteePrice.setText("$"+selReservationPeriod.getAmount().setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        if(selReservationPeriod.getSpecialAmount() != null && allowCouponTabCash){
            tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoomSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));

            if(property.isMembership()){
                tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
                llCashPromotions.setVisibility(View.GONE);
            }else{
                llCashPromotions.setVisibility(View.VISIBLE);
            }
        }else{
            tvRoomSpecialPrice.setText("");
            llCashPromotions.setVisibility(View.GONE);
        }

        if(allowCouponTabCash && !property.isMembership() && selReservationPeriod.getSpecialAmount() != null){
            TextView tvReservePrice=(TextView) llCashCoupons.findViewById(R.id.tvReservePrice);
            TextView tvReserveSpecialPrice=(TextView) llCashCoupons.findViewById(R.id.tvReserveSpecialPrice);
            tvReservePrice.setPaintFlags(tvReservePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvReservePrice.setText("$"+Utils.amountToString(selReservationPeriod.getAmount()));
            tvReserveSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));

            llCashCoupons.setVisibility(View.VISIBLE);
        }else{
            llCashCoupons.setVisibility(View.GONE);
        }

        if(icWarranty!=null){
            // A valid card shows the confirm button and becomes objCreditCard; an invalid one
            // hides the button and clears the card.
            icWarranty.setInputCardEventHandler(new InputCardControl.InputCardEventHandler() {
                @Override
                public void validCard(CreditCard creditcard) {
                    llConfirmPayment.setVisibility(View.VISIBLE);
                    objCreditCard = creditcard;

                    hideKeyboard();
                }

                @Override
                public void invalidCard(String reason) {
                    llConfirmPayment.setVisibility(View.GONE);
                    objCreditCard = null;
                }
            });
        }

        paymentType = 3;

        cashPaymentMethod.removeAllViews();
        llGuaranteeInfo.setVisibility(View.VISIBLE);

        // With no account, only the guarantee info is shown and neither the list nor the form
        // changes visibility.
        if(account != null){
            llGuaranteeInfo.setVisibility(View.VISIBLE);

            if(account.getPaymentMethods().isEmpty() || account.getPaymentMethods().size() <= 1){
                llCashPaymentMethod.setVisibility(View.GONE);
                llAddWarrantyCreditCard.setVisibility(View.VISIBLE);

                paymentTypeSelected = PAYMENT_TYPE_NEW_REGISTER;
            }else{
                boolean existFindPrincipal = false;
                paymentTypeSelected = PAYMENT_TYPE_REGISTERED;

                llCashPaymentMethod.setVisibility(View.VISIBLE);
                llAddWarrantyCreditCard.setVisibility(View.GONE);

                LayoutInflater inflater = getLayoutInflater();

                // When the principal is the cash entry, which is skipped below, the first card
                // drawn is selected instead: [cash (principal), card A, card B] selects card A.
                PaymentMethod paymentMethodPrinc = account.getPrincipalPaymentMethod();

                // type 4 is the cash payment method
                if(paymentMethodPrinc != null && Integer.valueOf(InputText.CASH_PAYMENT).equals(paymentMethodPrinc.getType())){
                    existFindPrincipal = true;
                }

                for(PaymentMethod paymentMethod: account.getPaymentMethods()) {

                    // The cash entry is never drawn as a row in this list.
                    if(Integer.valueOf(InputText.CASH_PAYMENT).equals(paymentMethod.getType())){
                        continue;
                    }

                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.payment_payment_method, null);
                    InputText etLastDigits = (InputText) row.findViewById(R.id.etLastDigits);

                    etLastDigits.init();
                    etLastDigits.setText("****"+paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
                    etLastDigits.updateCompoundDrawablesAndType(paymentMethod.getType()==null?0:paymentMethod.getType());
                    row.setTag(paymentMethod.getId());

                    View llSelected = row.findViewById(R.id.llSelected);
                    View llUnselected = row.findViewById(R.id.llUnSelected);
                    // A principal card, or the first card after a cash principal, is selected and
                    // its id stored; the flag is cleared so later rows stay unselected.
                    if(paymentMethod.getPrincipal() || existFindPrincipal){
                        paymentSelectedId = paymentMethod.getId();
                        llSelected.setVisibility(View.VISIBLE);
                        llUnselected.setVisibility(View.GONE);
                        existFindPrincipal = false;
                    }else{
                        llSelected.setVisibility(View.GONE);
                        llUnselected.setVisibility(View.VISIBLE);
                    }


                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPaymentCashMethodBlockClic(v);
                        }
                    });

                    cashPaymentMethod.addView(row);
                }

                // paymentSelectedId is not reset in this method, so a value above 0 set earlier
                // also shows the button.
                if(paymentSelectedId  > 0){
                    llConfirmPayment.setVisibility(View.VISIBLE);
                }
            }
        }



    }

    /**
     * Fills the card tab for a non-null account. It sets the input handler, the price display and
     * the charge text, then either the new-card form for 0 or 1 entries, or a sorted list of the
     * saved cards with one preselected. The tab's views must be bound by CardTabContentFactory
     * first.
     */
    private void drawPaymentMethodList(Account account){
        if(account != null){

            if(icPayment!=null){
                icPayment.setInputCardEventHandler(new InputCardControl.InputCardEventHandler() {
                    @Override
                    public void validCard(CreditCard creditcard) {
                        llConfirmPayment.setVisibility(View.VISIBLE);
                        objCreditCard = creditcard;

                        hideKeyboard();
                    }

                    @Override
                    public void invalidCard(String reason) {
                        llConfirmPayment.setVisibility(View.GONE);
                        objCreditCard = null;
                    }
                });
            }

            if(selReservationPeriod.getSpecialAmount() != null && allowCouponTabCard){
                tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvRoomSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));
                if(property.isMembership()){
                    llCardPromotions.setVisibility(View.GONE);
                    tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
                }else{
                    llCardPromotions.setVisibility(View.VISIBLE);
                }
            }else{
                tvRoomSpecialPrice.setText("");
                if(llCardPromotions != null){
                    llCardPromotions.setVisibility(View.GONE);
                }
            }


            llChargeInfo.setVisibility(View.VISIBLE);
            tvTimeToArrival.setVisibility(View.GONE);
            // With 0 or 1 entries the new-card form is shown and the confirm button stays hidden
            // until the input reports a valid card.
            if(account.getPaymentMethods().isEmpty() || account.getPaymentMethods().size() <= 1){
                ivRememberMethodPayment.setVisibility(View.VISIBLE);
                paymentTypeSelected = PAYMENT_TYPE_NEW_REGISTER;
                llPaymentMethods.setVisibility(View.GONE);
                llPaymentOwner.setVisibility(View.VISIBLE);

                llAddCreditCard.setVisibility(View.VISIBLE);
                llConfirmPayment.setVisibility(View.GONE);
                llAddExistCreditCard.setVisibility(View.GONE);

                String strMessage = getResources().getString(R.string.payment_charge_info) ;
                String strMyMessage = getResources().getString(R.string.payment_charge_info_desc);
                // String.replace substitutes every "%" in the template, not only the first.
                String strMessageReplace = strMessage.replace("%", strMyMessage);
                tvChargeDescription.setText(strMessageReplace);
            }else{
                // The list is emptied first, so a redraw does not duplicate rows.
                listPaymentMethods.removeAllViews();
                paymentMethodsRegistered = true;
                paymentTypeSelected = PAYMENT_TYPE_REGISTERED;
                llPaymentMethods.setVisibility(View.VISIBLE);
                llPaymentOwner.setVisibility(View.GONE);

                llAddCreditCard.setVisibility(View.GONE);
                llAddExistCreditCard.setVisibility(View.VISIBLE);


                LayoutInflater inflater = getLayoutInflater();

                //ordenar las tarjetas
                Collections.sort(account.getPaymentMethods());

                // The count includes the cash entry; at five or more entries the remember option
                // is hidden and switched off.
                if(account.getPaymentMethods().size() >= 5){
                    ivRememberMethodPayment.setVisibility(View.GONE);
                    rememberCreditCard = false;
                }else{
                    ivRememberMethodPayment.setVisibility(View.VISIBLE);
                }

                llTitle.setText(getResources().getString(R.string.payment_select_card));

                boolean existFindPrincipal = false;

                // type 4 is the cash payment method
                PaymentMethod paymentMethodPrinc = account.getPrincipalPaymentMethod();
                if(paymentMethodPrinc != null && Integer.valueOf(InputText.CASH_PAYMENT).equals(paymentMethodPrinc.getType())){
                    existFindPrincipal = true;
                }

                for(int idxPayMethod = 0; idxPayMethod < account.getPaymentMethods().size(); idxPayMethod++) {

                    PaymentMethod paymentMethod = account.getPaymentMethods().get(idxPayMethod);
                    if(Integer.valueOf(InputText.CASH_PAYMENT).equals(paymentMethod.getType())){
                        continue;
                    }


                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.payment_payment_method, null);
                    InputText etLastDigits = (InputText) row.findViewById(R.id.etLastDigits);

                    etLastDigits.init();
                    etLastDigits.setText("****"+paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
                    etLastDigits.updateCompoundDrawablesAndType(paymentMethod.getType()==null?0:paymentMethod.getType());
                    row.setTag(paymentMethod.getId());

                    View llSelected = row.findViewById(R.id.llSelected);
                    View llUnselected = row.findViewById(R.id.llUnSelected);
                    // The selected row also sets the charge text: a non-empty charge concept is
                    // quoted into the template in place of "%", otherwise the default description
                    // is used.
                    if(paymentMethod.getPrincipal() || existFindPrincipal){
                        existFindPrincipal = false;
                        paymentSelectedId = paymentMethod.getId();
                        llSelected.setVisibility(View.VISIBLE);
                        llUnselected.setVisibility(View.GONE);

                        String strMessage = getResources().getString(R.string.payment_charge_info) ;
                        String strMyMessage = getResources().getString(R.string.payment_charge_info_desc);
                        String strMessageReplace;

                        if(paymentMethod.getChargeConcept()!=null && !paymentMethod.getChargeConcept().isEmpty()){
                            strMessageReplace = strMessage.replace("%", "'"+paymentMethod.getChargeConcept()+"'");
                        }else{
                            strMessageReplace = strMessage.replace("%", strMyMessage);
                        }
                        tvChargeDescription.setText(strMessageReplace);
                    }else{
                        llSelected.setVisibility(View.GONE);
                        llUnselected.setVisibility(View.VISIBLE);
                    }


                    // A tap routes to onPaymentMethodBlockClic, which moves the selection to the
                    // tapped row.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPaymentMethodBlockClic(v);
                        }
                    });

                    listPaymentMethods.addView(row);
                }

                if(paymentSelectedId  > 0){
                    llConfirmPayment.setVisibility(View.VISIBLE);
                }
            }

            // The coupon box shows the struck original and the special price, when there is one,
            // except for membership properties.
            if(allowCouponTabCard && !property.isMembership() && selReservationPeriod.getSpecialAmount() != null){
                TextView tvReservePrice=(TextView) llCardCoupons.findViewById(R.id.tvReservePrice);
                TextView tvReserveSpecialPrice=(TextView) llCardCoupons.findViewById(R.id.tvReserveSpecialPrice);
                tvReservePrice.setPaintFlags(tvReservePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvReservePrice.setText("$"+Utils.amountToString(selReservationPeriod.getAmount()));
                tvReserveSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));

                llCardCoupons.setVisibility(View.VISIBLE);
            }else{
                llCardCoupons.setVisibility(View.GONE);
            }

            if(property.isMembership() && objAvailabilityOption.getMembership() != null){
                llMembershipCongrats.setVisibility(View.VISIBLE);
                // The discount shown is amount minus special amount, e.g. 1200 and 1000 give 200
                // before formatting. Shown only for a member, whose option carries the special
                // amount.
                tvMembershipDiscount.setText("$"+Utils.amountToString(selReservationPeriod.getAmount().subtract(selReservationPeriod.getSpecialAmount())));
                // Members see the congratulations banner instead of the coupon and promotion
                // boxes.
                llCardCoupons.setVisibility(View.GONE);
                llCardPromotions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the coupon list inside the given box, skipping a null box; an empty list just leaves
     * it cleared. Type 1 shows a fixed amount with two decimals, so 50 gives "$ 50.00"; any other
     * type shows a rounded percentage, so 12.5 gives "13%". The list must not be null.
     */
    private void drawCouponList(View promotionBox, List<Coupon> coupons){

        if(promotionBox != null){

            ViewGroup listCoupons = (ViewGroup)promotionBox.findViewById(R.id.listCoupons);

            listCoupons.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();

            if(!coupons.isEmpty()){
                for(Coupon coupon : coupons) {
                    ViewGroup row = (ViewGroup) inflater.inflate(R.layout.promotion_avail, null);
                    String txtDiscount = coupon.getType()==1?"$ "+new BigDecimal(coupon.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP):(new BigDecimal(coupon.getValue()).setScale(0, BigDecimal.ROUND_HALF_UP))+"%";
                    TextView tvName = (TextView) row.findViewById(R.id.tvName);
                    tvName.setText(txtDiscount+" "+ coupon.getName());

                    listCoupons.addView(row);
                }
            }
        }
    }

    /**
     * Fills the plain cash tab: the price display, the member discount, the coupon box, and a
     * single cash row that is always selected, with the confirm button shown. The account must be
     * present, and the configured cash id must be an integer string.
     */
    private void drawCashPaymentMethodList(){

        if(selReservationPeriod.getSpecialAmount() != null && allowCouponTabCash){

            tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvRoomSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));
            if(property.isMembership()){
                tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
                llCashPromotions.setVisibility(View.GONE);
                // The outer condition guarantees that the special amount is present, so the
                // subtraction is defined.
                tvMembershipDiscount.setText("$"+Utils.amountToString(selReservationPeriod.getAmount().subtract(selReservationPeriod.getSpecialAmount())));
            }else{

                llCashPromotions.setVisibility(View.VISIBLE);
            }
        }else{
            tvRoomSpecialPrice.setText("");
            llCashPromotions.setVisibility(View.GONE);
        }

        if(property.isMembership() && objAvailabilityOption.getMembership() != null){
            llMembershipCongrats.setVisibility(View.VISIBLE);
        }

        if(allowCouponTabCash && !property.isMembership() && selReservationPeriod.getSpecialAmount() != null){
            TextView tvReservePrice=(TextView) llCashCoupons.findViewById(R.id.tvReservePrice);
            TextView tvReserveSpecialPrice=(TextView) llCashCoupons.findViewById(R.id.tvReserveSpecialPrice);
            tvReservePrice.setPaintFlags(tvReservePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvReservePrice.setText("$"+Utils.amountToString(selReservationPeriod.getAmount()));
            tvReserveSpecialPrice.setText("$"+Utils.amountToString(selReservationPeriod.getSpecialAmount()));

            llCashCoupons.setVisibility(View.VISIBLE);
        }else{
            llCashCoupons.setVisibility(View.GONE);
        }

        cashPaymentMethod.removeAllViews();

        Account account = SessionManager.getAccount(context);

        String paymentMethodIdStr = ConfigParameter.getParameterValue(getResources(), "cash_payment_method_id");
        Integer paymentMethodId = Integer.valueOf(paymentMethodIdStr);
        PaymentMethod paymentMethod = account.getPaymentMethodById(paymentMethodId);

        // When the account lacks the configured cash method, it is parsed from the
        // "cash_payment_method" JSON parameter. It becomes principal only in an empty list, and is
        // appended and saved to the account, so later calls find it by id.
        if(paymentMethod == null){
            String paymentMethodStr = ConfigParameter.getParameterValue(getResources(), "cash_payment_method");

            Gson gson = new Gson();
            paymentMethod = gson.fromJson(paymentMethodStr, PaymentMethod.class);

            if(account.getPaymentMethods().size() == 0){
                paymentMethod.setPrincipal(true);
            }else{
                paymentMethod.setPrincipal(false);
            }

            account.getPaymentMethods().add(paymentMethod);

            SessionManager.setAccount(context, account);
        }

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.payment_payment_method, null);
        InputText etLastDigits = (InputText) row.findViewById(R.id.etLastDigits);

        etLastDigits.init();
        // Unlike the card rows, the cash row shows its text without the "****" prefix.
        etLastDigits.setText(paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
        etLastDigits.updateCompoundDrawablesAndType(paymentMethod.getType()==null?0:paymentMethod.getType());
        row.setTag(paymentMethod.getId());

        View llSelected = row.findViewById(R.id.llSelected);
        View llUnselected = row.findViewById(R.id.llUnSelected);

        // Booking on this tab always uses the cash method's id.
        paymentSelectedId = paymentMethod.getId();
        llSelected.setVisibility(View.VISIBLE);
        llUnselected.setVisibility(View.GONE);

        cashPaymentMethod.addView(row);
        llConfirmPayment.setVisibility(View.VISIBLE);

    }

    /**
     * Empty handler: taps routed here do nothing on this screen.
     */
    @Override
    public void clickOnSpace(View view) {

    }
}
