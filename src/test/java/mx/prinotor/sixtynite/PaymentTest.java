package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import backend.BackendServer;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.SessionManager;

/** Job 9: reserve a room and pay at the hotel, by a new card or with a card guarantee; a coupon on the way. */
public class PaymentTest extends AppTest {

    @Test
    public void payAtTheHotelStoresTheCancellationReasons() {
        PaymentActivity payment = payment(3, 31, 311);
        assertEquals("Garage", text(payment, R.id.tvRoomName));
        assertEquals("$280", text(payment, R.id.tvRoomPrice));
        ReservationActivity reservation = reserve(payment);
        JsonObject created = BackendServer.lastReservation();
        assertEquals(1, created.getAsJsonObject("type").get("id").getAsInt());
        assertEquals(created.get("code").getAsString(), text(reservation, R.id.tvReservationCode));
        assertEquals(reservation.getString(R.string.reservation_paid_onarrival), text(reservation, R.id.tvReservationPaid));
        assertEquals("tlalpan@hoteles.example", text(reservation, R.id.tvContactEmail));
        // The cancellation reasons arrive asynchronously, so the MyConfig preferences are polled
        // until the stored reasons version reaches 2 before their text is checked.
        await("the cancellation reasons", () -> app().getSharedPreferences("MyConfig", Context.MODE_PRIVATE).getInt("reasonsVersion", 0) == 2);
        assertTrue(app().getSharedPreferences("MyConfig", Context.MODE_PRIVATE).getString("reasons", "").contains("feedback"));
    }

    /** The payment service answers paid for this test alone. */
    @Test
    public void payByANewCardAfterARefusedOne() {
        BackendServer.paid(true);
        try {
            payByANewCard();
        } finally {
            BackendServer.paid(false);
        }
    }

    /**
     * Two card reservations share one account: the first saves a card after a refusal, and the
     * second must reuse that saved card without typing one.
     */
    private void payByANewCard() {
        PaymentActivity payment = payment(1, 11, 111);
        // Index 2 is this hotel's card tab, and its form fields are found through the returned
        // view.
        View card = tab(payment, 2);
        assertEquals("no special price without a discount", "", text(payment, R.id.tvRoomSpecialPrice));
        ((EditText) card.findViewById(R.id.memebership_owner_name)).setText("Ana Pérez");
        ((CheckBox) card.findViewById(R.id.rememberCard)).setChecked(true);
        // This first number is refused: after the confirm dialog is accepted, the test waits for
        // the declined message in the latest dialog.
        type(card.findViewById(R.id.icPayment), "4000000000300105");
        payment.findViewById(R.id.llConfirmPayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        await("the refusal", () -> text(ShadowDialog.getLatestDialog(), R.id.description).equals(payment.getString(R.string.error_declined)));
        // type() clears the field before appending, so the second number replaces the refused one
        // instead of extending it.
        type(card.findViewById(R.id.icPayment), "4242424242424242");
        ReservationActivity paid = reserve(payment);
        assertEquals(paid.getString(R.string.reservation_paid), text(paid, R.id.tvReservationPaid));
        JsonObject created = BackendServer.lastReservation();
        assertEquals(2, created.getAsJsonObject("type").get("id").getAsInt());
        String email = SessionManager.getAccount(app()).getEmail();
        // Because rememberCard was checked, the card id the reservation used matches the first
        // card stored on the backend account.
        assertEquals(created.get("paymentCardId").getAsString(),
                BackendServer.account(email).getAsJsonArray("cards").get(0).getAsJsonObject().get("id").getAsString());
        // Two payment methods after remembering a card; compare the guarantee test, where a card
        // that is not remembered leaves the count at 1.
        assertEquals(2, SessionManager.getAccount(app()).getPaymentMethods().size());

        // Same account, a different room and period: with nothing typed on the card tab, the
        // reservation reuses the saved card's id.
        PaymentActivity again = payment(1, 12, 121);
        tab(again, 2);
        reserve(again);
        assertEquals(2, BackendServer.lastReservation().getAsJsonObject("type").get("id").getAsInt());
        assertEquals(created.get("paymentCardId"), BackendServer.lastReservation().get("paymentCardId"));
    }

    @Test
    public void aMembershipHotelShowsANonMemberNoSaving() {
        PaymentActivity payment = payment(2, 22, 221);
        // On option 102, an account without membership sees neither congratulation panel and no
        // special price.
        assertEquals(View.GONE, tab(payment, 1).findViewById(R.id.llMembershipCongrats).getVisibility());
        assertEquals(View.GONE, tab(payment, 0).findViewById(R.id.llCashMembershipCongrats).getVisibility());
        assertEquals("", text(payment, R.id.tvRoomSpecialPrice));
    }

    @Test
    public void payAtTheHotelWithACardGuarantee() {
        PaymentActivity payment = payment(6, 61, 611);
        // Index 0 holds the guarantee card form, and rememberWarrantyCard is left unchecked here.
        type(tab(payment, 0).findViewById(R.id.icWarranty), "4242424242424242");
        reserve(payment);
        JsonObject created = BackendServer.lastReservation();
        assertEquals(3, created.getAsJsonObject("type").get("id").getAsInt());
        // The count stays at 1, so the guarantee card was not added to the account's payment
        // methods.
        assertEquals("a card not remembered stays off the account", 1, SessionManager.getAccount(app()).getPaymentMethods().size());
    }

    @Test
    public void aCouponFromThePaymentScreenLowersThePriceAndTheFare() {
        PaymentActivity payment = payment(7, 71, 711);
        payment.findViewById(R.id.llAddPromotions).performClick();
        // The request is peeked, not consumed, so next() can still build AddPromotionActivity; the
        // kept intent is later used to hand a result back.
        Intent intent = shadowOf(payment).peekNextStartedActivityForResult().intent;
        AddPromotionActivity coupon = next(AddPromotionActivity.class);
        ((EditText) coupon.findViewById(R.id.etCoupon)).setText("VERANO2019");
        coupon.applyCoupon(null);
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog(), R.id.description).equals("La promoción ya terminó."));
        ((EditText) coupon.findViewById(R.id.etCoupon)).setText("FINDE20");
        coupon.applyCoupon(null);
        await("the coupon", coupon::isFinishing);
        // Robolectric does not deliver the coupon screen's result by itself, so an OK result is
        // fed to the payment screen for the kept request.
        shadowOf(payment).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // After the coupon, the price request yields $320, and that is also the amount in the
        // reservation's paidFare.
        await("the new price", () -> text(payment, R.id.tvRoomSpecialPrice).equals("$320"));
        reserve(payment);
        assertEquals(320, BackendServer.lastReservation().getAsJsonObject("paidFare").get("amount").getAsInt());
    }

    /** A period priced with cents, as a server may price it: the guarantee shows it in whole pesos and the booking goes through. */
    @Test
    public void aGuaranteeForAPeriodPricedWithCents() {
        JsonObject period = servedFirstPeriod(6);
        period.addProperty("amount", new BigDecimal("600.50"));
        try {
            PaymentActivity payment = payment(6, 61, 611);
            // The period costs 600.50, and the guarantee tab shows it rounded to $601 while the
            // booking still succeeds as type 3.
            assertEquals("$601", ((TextView) tab(payment, 0).findViewById(R.id.tvGuaranteePrice)).getText().toString());
            type(tab(payment, 0).findViewById(R.id.icWarranty), "4242424242424242");
            reserve(payment);
            assertEquals(3, BackendServer.lastReservation().getAsJsonObject("type").get("id").getAsInt());
        } finally {
            period.addProperty("amount", 600);
        }
    }

    /** A card kept from a guarantee; on another hotel the card tab's new-card form is opened, then that card is picked on the guarantee tab. */
    @Test
    public void aSavedCardPickedOnTheGuaranteeTabAfterTheCardTab() {
        // A first booking on option 106 with rememberWarrantyCard checked keeps the guarantee card
        // on the account.
        PaymentActivity first = payment(6, 61, 611);
        ((CheckBox) tab(first, 0).findViewById(R.id.rememberWarrantyCard)).setChecked(true);
        type(tab(first, 0).findViewById(R.id.icWarranty), "4242424242424242");
        reserve(first);
        String card = BackendServer.lastReservation().get("paymentCardId").getAsString();

        PaymentActivity payment = payment(1, 11, 111);
        // The order under test: first the new-card form on the card tab, then the saved card,
        // which is the first child of the guarantee tab's cashPaymentMethod list.
        tab(payment, 2).findViewById(R.id.llAddExistCreditCard).performClick();
        ((ViewGroup) tab(payment, 0).findViewById(R.id.cashPaymentMethod)).getChildAt(0).performClick();
        reserve(payment);
        assertEquals(3, BackendServer.lastReservation().getAsJsonObject("type").get("id").getAsInt());
        assertEquals(card, BackendServer.lastReservation().get("paymentCardId").getAsString());
    }

    /** A price request that the server leaves unanswered keeps the screen free; the failure is told and the tabs stay. */
    @Test
    public void aPriceRequestCutOffIsReportedAndTheTabsStay() throws Exception {
        PaymentActivity payment = payment(3, 31, 311);
        payment.findViewById(R.id.llAddPromotions).performClick();
        // The intent is consumed here, so the promotion screen is never built; only its request is
        // needed to return a result.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        BackendServer.stop();
        // With the backend stopped, this socket listens but never calls accept, so connections
        // wait in its backlog of 50 and requests hang instead of being refused.
        ServerSocket silent = new ServerSocket(8443, 50, InetAddress.getByName("127.0.0.1"));
        try {
            final long start = System.currentTimeMillis();
            // Delivering the result sends a price request that hangs on the silent socket.
            shadowOf(payment).receiveResult(intent, Activity.RESULT_OK, new Intent());
            // The test keeps polling for more than a second while the request is pending;
            // finishing well under ten seconds shows receiveResult returned without waiting on the
            // network.
            await("a second on the screen", () -> System.currentTimeMillis() - start > 1000);
            assertTrue("the screen froze", System.currentTimeMillis() - start < 10000);
            // Closing the socket ends the hang, so the app reports a connection error.
            silent.close();
            await("the error", () -> ShadowDialog.getLatestDialog() != null
                    && text(ShadowDialog.getLatestDialog(), R.id.description).equals(payment.getString(R.string.connection_error)));
        } finally {
            // A second close of a ServerSocket has no effect; this one covers an exception before
            // the first close, and the backend restarts for the reservation below and for later
            // tests.
            silent.close();
            BackendServer.start();
        }
        // The tabs still work after the failure, and the default tab books as type 1.
        reserve(payment);
        assertEquals(1, BackendServer.lastReservation().getAsJsonObject("type").get("id").getAsInt());
    }

    @Test
    public void aHotelWithOnePaymentTypeOpensThePaymentScreenWithIt() {
        // Called only for its side effects: an account exists and hotel 103 is cached in Globals.
        payment(3, 31, 311);
        Robolectric.buildActivity(PaymentTypeActivity.class, new Intent(app(), PaymentTypeActivity.class).putExtra("roomId", 31)
                .putExtra("availabilityOptionId", 103).putExtra("reservationPeriodId", 311)).setup();
        // Hotel 103 offers a single payment type, so PaymentTypeActivity opens PaymentActivity
        // straight away with paymentType 1.
        await("the payment screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(1, next(PaymentActivity.class).getIntent().getIntExtra("paymentType", 0));
    }

    /** An account (a fresh one through the register screen), the hotel loaded, then the payment screen for a room and period. */
    static PaymentActivity payment(int property, int room, int period) {
        // The stored account lasts for the rest of the test, so a second payment() reuses it; an
        // email built from nanoTime keeps each registration distinct.
        if (SessionManager.getAccount(app()) == null) {
            RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
            ((EditText) register.findViewById(R.id.etEmail)).setText("p" + System.nanoTime() + "@example.com");
            register.registerAccount();
            await("the account", () -> SessionManager.getAccount(app()) != null);
        }
        // The availability option id is 100 plus the property number, so property 6 gives 106.
        Intent hotel = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 100 + property);
        Robolectric.buildActivity(PropertyActivity.class, hotel).setup();
        // The payment screen is opened only after Globals holds the option that PropertyActivity
        // loaded.
        await("the hotel", () -> ((Globals) app()).getAvailabilityOption(100 + property) != null);
        Intent intent = new Intent(app(), PaymentActivity.class).putExtra("roomId", room)
                .putExtra("availabilityOptionId", 100 + property).putExtra("reservationPeriodId", period);
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // An empty room name means the room and its payment types have not arrived yet.
        await("the room and its payment types", () -> !text(payment, R.id.tvRoomName).isEmpty());
        return payment;
    }

    /** The first period of a hotel's first room as the backend stand-in serves it, to be priced by a test. */
    static JsonObject servedFirstPeriod(int hotel) {
        Map<?, ?> hotels = ReflectionHelpers.getField(store(), "properties");
        return ((JsonObject) hotels.get(hotel)).getAsJsonArray("rooms").get(0).getAsJsonObject()
                .getAsJsonArray("reservationPeriods").get(0).getAsJsonObject();
    }

    /** Picks a payment tab (Robolectric's TabHost builds every tab's content at once and lists a tab per type). */
    static View tab(PaymentActivity payment, int index) {
        TabHost tabs = payment.findViewById(R.id.tabPaymentType);
        tabs.setCurrentTab(index);
        return tabs.getCurrentView();
    }

    /** Types a card number key by key, then an expiry and the CVV. */
    static void type(View card, String number) {
        // Appending one character at a time gives the field's text listeners one change per key,
        // as typing would, where setText would deliver the whole number at once.
        EditText digits = card.findViewById(R.id.itPaymentCard);
        digits.setText("");
        for (char digit : number.toCharArray()) {
            digits.append(String.valueOf(digit));
        }
        ((EditText) card.findViewById(R.id.itDateCreditCard)).setText("12/39");
        ((EditText) card.findViewById(R.id.itCSVCreditCard)).setText("123");
    }

    static ReservationActivity reserve(PaymentActivity payment) {
        // reserve() assumes the confirmation dialog is the latest one shown, then waits for the
        // started activity and builds it with next().
        payment.findViewById(R.id.llConfirmPayment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        await("the reservation", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(ReservationActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
