/*
 * Exercises buying and using a membership against BackendServer. account() registers a fresh user
 * through the app's own screen, offers open on MembershipInfoActivity, and payment goes through
 * the card tab or the cash tab. The payment service answers unpaid by default, so any test that
 * needs a paid answer calls BackendServer.paid(true) and sets it back to false in a finally block,
 * keeping that default for later tests. Outcomes are checked on both sides: the account
 * SessionManager keeps for the app and the account record BackendServer holds. storeCode gets a
 * code through the app's controller, so activation can be tested without the cash screen.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.RequestMembershipPaymentStoreController;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentStoreRequest;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.map.Property;

/** Jobs 17-21: buy a membership by card or at a store (with a validated phone), activate a code, a room's member price; the stand-in's payment service answers unpaid unless a test sets it paid. */
public class MembershipTest extends AppTest {

    @Test
    public void aCardPurchaseIsRefusedWhileThePaymentServiceAnswersUnpaid() {
        String email = account();
        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        // The offer fills the owner email in from the session account.
        assertEquals(email, text(offer, R.id.memebership_owner_email));
        payByCard(offer, tab(offer, 0));
        // The answer arrives asynchronously, so the dialog text is polled until it shows the
        // creation error.
        await("the refusal", () -> text(ShadowDialog.getLatestDialog(), R.id.description).equals(app().getString(R.string.membership_create_error)));
        assertNull(SessionManager.getAccount(app()).getMembership());
        // The server record must hold no membership either, so a refusal leaves nothing behind on
        // either side.
        assertEquals(0, BackendServer.account(email).getAsJsonArray("memberships").size());
    }

    @Test
    public void aUserWithASavedCardBuysWithATypedOneAndSeesTheMembershipCode() {
        String email = account();
        Account account = SessionManager.getAccount(app());
        // A card with id 1, type 1 and its last digits is added only to the local session account
        // and saved with setAccount, so the card tab offers it and shows the link for another
        // card.
        PaymentMethod saved = new PaymentMethod();
        saved.setId(1);
        saved.setType(1);
        saved.setLastDigits("1111");
        account.getPaymentMethods().add(saved);
        SessionManager.setAccount(app(), account);
        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        View cardTab = tab(offer, 0);
        View otherCard = cardTab.findViewById(R.id.llAddExistCreditCard);
        // The link shows only because a saved card exists.
        assertEquals(View.VISIBLE, otherCard.getVisibility());
        // Switches the card tab to entry of a new card.
        otherCard.performClick();
        // The payment service answers paid only for this purchase; finally restores unpaid even
        // when the await fails.
        BackendServer.paid(true);
        try {
            payByCard(offer, cardTab);
            await("the membership", () -> SessionManager.getAccount(app()).getMembership() != null);
        } finally {
            BackendServer.paid(false);
        }

        // The first membership on the server record holds the code that the card screen must show.
        String code = BackendServer.account(email).getAsJsonArray("memberships").get(0).getAsJsonObject().get("code").getAsString();
        MembershipCardTPActivity card = next(MembershipCardTPActivity.class);
        // The screen shows the code in groups of four, as spaced() builds it.
        assertEquals(spaced(code), text(card, R.id.membership_code));
        assertTrue(text(card, R.id.membership_payment_congrat).contains("Ana López"));
        assertTrue(text(card, R.id.membership_payment_congrat2).contains(email));
    }

    @Test
    public void aUserPaysWithTheSelectedSavedCard() {
        String email = account();
        // Saves a card through AddCreditCardActivity; the session's payment-method list must reach
        // two entries before the purchase begins.
        AddCreditCardActivity form = Robolectric.buildActivity(AddCreditCardActivity.class).setup().get();
        View fields = form.findViewById(R.id.icPayment);
        type(fields, R.id.itPaymentCard, "4242424242424242");
        type(fields, R.id.itDateCreditCard, "1230");
        type(fields, R.id.itCSVCreditCard, "123");
        form.findViewById(R.id.llConfirm).performClick();
        await("the saved card", () -> SessionManager.getAccount(app()).getPaymentMethods().size() == 2);

        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        View cardTab = tab(offer, 0);
        ((EditText) offer.findViewById(R.id.memebership_owner_name)).setText("Ana López");
        ((CheckBox) cardTab.findViewById(R.id.acceptTerm)).setChecked(true);
        BackendServer.paid(true);
        try {
            // With no card typed, the pay button uses the selected saved card, and the
            // confirmation dialog's OK sends the payment.
            cardTab.findViewById(R.id.membershipPaymentCard).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
            await("the membership", () -> SessionManager.getAccount(app()).getMembership() != null);
        } finally {
            BackendServer.paid(false);
        }
        assertEquals(1, BackendServer.account(email).getAsJsonArray("memberships").size());
        // The server keeps a single card, so paying with the saved card added no new one.
        assertEquals(1, BackendServer.account(email).getAsJsonArray("cards").size());
    }

    @Test
    public void buyingAtAStoreAsksForAValidatedPhoneAndShowsTheReferences() {
        account();
        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        ((EditText) offer.findViewById(R.id.memebership_owner_name)).setText("Ana López");
        // Tab 1 is the cash tab; it asks for a phone before any store payment.
        tab(offer, 1).findViewById(R.id.membershipPaymentCash).performClick();
        // The phone screen starts for a result; its intent is kept so the result can be handed
        // back by hand later.
        await("the phone screen", () -> shadowOf(offer).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(offer).peekNextStartedActivityForResult().intent;

        AddPhoneNumberActivity phone = next(AddPhoneNumberActivity.class);
        ((EditText) phone.findViewById(R.id.etPhoneNumber)).setText("55 1234 5678");
        phone.findViewById(R.id.btnSendPhoneNumber).performClick();
        await("the code field", () -> phone.findViewById(R.id.llPhoneCode).getVisibility() == View.VISIBLE);
        // Reads the code the server issued for this phone.
        String issued = BackendServer.lastPhoneCode();
        ((EditText) phone.findViewById(R.id.etPhoneCode)).setText("000000".equals(issued) ? "111111" : "000000");
        phone.findViewById(R.id.btnValidatePhoneCode).performClick();
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("El código de verificación no es correcto.", text(ShadowDialog.getLatestDialog(), R.id.description));
        // A refused code stores no phone on the session account.
        assertTrue(SessionManager.getAccount(app()).getPhoneNumbers().isEmpty());

        ((EditText) phone.findViewById(R.id.etPhoneCode)).setText(issued);
        phone.findViewById(R.id.btnValidatePhoneCode).performClick();
        await("the phone saved", phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // Robolectric does not deliver activity results, so RESULT_OK is passed to the offer by
        // hand, which resumes the store payment.
        shadowOf(offer).receiveResult(asked, Activity.RESULT_OK, null);
        // The wait ends once the session account holds a name, the point at which the test treats
        // the store payment as done.
        await("the store payment", () -> SessionManager.getAccount(app()).getName() != null);

        final MembershipStoreTPActivity store = next(MembershipStoreTPActivity.class);
        assertEquals(View.VISIBLE, store.findViewById(R.id.payment_paynet).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.payment_oxxopay).getVisibility());
        // The two references must be 18 and 14 digits long.
        assertTrue(text(store, R.id.paynet_reference).matches("\\d{18}"));
        assertTrue(text(store, R.id.oxxopay_reference).matches("\\d{14}"));
        // The phone shows with its country prefix and grouped digits.
        assertEquals("+ 52 55 1234 5678", text(store, R.id.tvPhoneNumber));
        // Both barcodes are drawn asynchronously, so the test waits for both drawables.
        await("both barcodes", () -> ((ImageView) store.findViewById(R.id.paynet_barcode)).getDrawable() != null
                && ((ImageView) store.findViewById(R.id.oxxopay_barcode)).getDrawable() != null);
    }

    @Test
    public void aStoreBoughtCodeActivatedOnPremiumShowsTheMembershipHotels() throws Exception {
        account();
        // Puts a device location into the globals before the Premium screen loads.
        home();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        final ListView list = premium.findViewById(R.id.listProperties);
        await("the code entry", () -> list.getAdapter() != null && premium.findViewById(R.id.membership_code) != null);
        ((EditText) premium.findViewById(R.id.membership_code)).setText("6900555012345676");
        premium.findViewById(R.id.memebership_more_info_btn).performClick();
        assertEquals(app().getString(R.string.membership_input_valid_membership_code), text(ShadowDialog.getLatestDialog(), R.id.description));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();

        activate(premium, storeCode(1));
        // A successful activation starts a new PremiumActivity for the member.
        PremiumActivity member = next(PremiumActivity.class);
        final ListView hotels = member.findViewById(R.id.listProperties);
        await("the membership hotels", () -> hotels.getAdapter() != null);
        // The member's view has no header row, so every adapter item is a Property.
        assertEquals(0, hotels.getHeaderViewsCount());
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < hotels.getAdapter().getCount(); i++) {
            ids.append(((Property) hotels.getAdapter().getItem(i)).getAvailabilityOptionId()).append(' ');
        }
        // The trailing space comes from the loop appending a space after every id.
        assertEquals("102 104 108 ", ids.toString());
    }

    @Test
    public void aMembershipHotelsRoomShowsTheMemberPriceAndNoOfferToTheMember() throws Exception {
        account();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        await("the code entry", () -> premium.findViewById(R.id.membership_code) != null);
        // A type 2 membership, bought through the controller.
        String code = storeCode(2);
        activate(premium, code);
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 102);
        // Loading the hotel puts option 102 into the globals, where the room screen reads it.
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);

        // Room 22 in reservation period 221 of option 102.
        intent = new Intent(app(), MembershipActivity.class).putExtra("roomId", 22).putExtra("availabilityOptionId", 102).putExtra("reservationPeriodId", 221);
        final MembershipActivity room = Robolectric.buildActivity(MembershipActivity.class, intent).setup().get();
        await("the room's prices", () -> !text(room, R.id.tvRoomPrice).isEmpty());
        // Regular price 800, member price 650; the description must name the difference, 800 - 650
        // = 150.
        assertEquals("$800", text(room, R.id.tvRoomPrice));
        assertEquals("$650", text(room, R.id.tvRoomSpecialPrice));
        assertTrue(text(room, R.id.memebership_description).contains("$150"));
        assertEquals(spaced(code), text(room, R.id.membership_code));
        assertEquals("Paseo de la Reforma 69 Juárez", text(room, R.id.tvAddress));

        // No bubble opens the membership offer for a member: the ad row opens its banner.
        MainActivity main = MainListTest.openList();
        // For a member the bubble is either never created or not visible.
        assertTrue(main.bubbleCmp == null || main.bubbleCmp.getVisibility() != View.VISIBLE);
        ((ListView) main.findViewById(R.id.listProperties)).performItemClick(null, 1, 0);
    }

    @Test
    public void aSilentServerNeitherFreezesTheMemberPriceScreenNorEmptiesItsPaymentTypes() throws Exception {
        account();
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 102);
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);
        // Keeps a reference to the globals' payment-type list so the end of the test can check
        // that the failure did not empty it.
        List<?> paymentTypes = ((Globals) app()).getAvailabilityOption(102).getProperty().getPaymentTypes();
        int known = paymentTypes.size();
        assertTrue(known > 0);
        final AtomicBoolean drained = new AtomicBoolean();
        // A marker task on AsyncTask's serial executor runs only after every task queued before
        // it, so the hotel's photo loads are done before the server goes silent.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        await("the hotel's photos", drained::get);

        intent = new Intent(app(), MembershipActivity.class).putExtra("roomId", 22).putExtra("availabilityOptionId", 102).putExtra("reservationPeriodId", 221);
        BackendServer.stop();
        // After the server stops, a plain ServerSocket on the same address and port accepts
        // connections into its backlog but never answers.
        ServerSocket silent = new ServerSocket(8443, 50, InetAddress.getByName("127.0.0.1"));
        try {
            final long start = System.currentTimeMillis();
            Robolectric.buildActivity(MembershipActivity.class, intent).setup();
            // Building the screen must return, and the test's clock must pass one second while the
            // request hangs.
            await("a second on the screen", () -> System.currentTimeMillis() - start > 1000);
            // Less than ten seconds in total shows that setup did not block on the silent request.
            assertTrue("the screen froze", System.currentTimeMillis() - start < 10000);
            // Closing the socket drops the pending connection, so the request fails and the
            // connection error dialog appears.
            silent.close();
            await("the connection error", () -> ShadowDialog.getLatestDialog() != null
                    && text(ShadowDialog.getLatestDialog(), R.id.description).equals(app().getString(R.string.connection_error)));
        } finally {
            // Runs again in finally so the port is free for start(); a second close of a
            // ServerSocket does nothing.
            silent.close();
            BackendServer.start();
        }
        // Same list, same size: the failed request must not clear the payment types.
        assertEquals(known, paymentTypes.size());
    }

    /** A new account, made on the app's own screen; its email. */
    private static String account() {
        // nanoTime keeps each address unique across tests that share one server state.
        String email = "m" + System.nanoTime() + "@example.com";
        final RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        EditText field = register.findViewById(R.id.etEmail);
        field.setText(email);
        // IME_ACTION_GO submits the form as the keyboard's Go key would.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        await("the account", register::isFinishing);
        return email;
    }

    /** Types a code into the Premium screen's code entry, the payment service answering paid, and confirms the success it answers. */
    private static void activate(final PremiumActivity premium, String code) {
        ((EditText) premium.findViewById(R.id.membership_code)).setText(code);
        // The paid answer covers only the click; finally restores unpaid even if the dialog never
        // appears.
        BackendServer.paid(true);
        try {
            premium.findViewById(R.id.memebership_more_info_btn).performClick();
            await("the activation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.paid(false);
        }
        assertEquals(app().getString(R.string.membership_register_membership_code_success), text(ShadowDialog.getLatestDialog(), R.id.description));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
    }

    /** A membership of this type bought at a store as the cash tab asks for it, through the app's own controller; its code. */
    private static String storeCode(int type) throws Exception {
        Account account = SessionManager.getAccount(app());
        MembershipPaymentStoreRequest request = new MembershipPaymentStoreRequest();
        request.setCustomerName("Ana López");
        // The request carries the session account's email and its token, as the cash tab would
        // send them.
        request.setCustomerEmail(account.getEmail());
        request.setMembershipType(type);
        Session session = new Session();
        session.setConnectionToken(account.getToken());
        String wsdlLocation = ConfigParameter.getParameterValue(app().getResources(), "wsdl_location");
        // Runs the controller on the test thread against the configured "wsdl_location" and
        // returns the new membership's code.
        return new RequestMembershipPaymentStoreController(wsdlLocation).execute(session, request).getMembership().getCode();
    }

    /** Names the owner, types a new card into the card tab, accepts the terms, pays and confirms. */
    private static void payByCard(MembershipInfoActivity offer, View cardTab) {
        ((EditText) offer.findViewById(R.id.memebership_owner_name)).setText("Ana López");
        type(cardTab, R.id.itPaymentCard, "4242424242424242");
        type(cardTab, R.id.itDateCreditCard, "1230");
        type(cardTab, R.id.itCSVCreditCard, "123");
        ((CheckBox) cardTab.findViewById(R.id.acceptTerm)).setChecked(true);
        cardTab.findViewById(R.id.membershipPaymentCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
    }

    /** A code as the app shows it, in groups of four. */
    private static String spaced(String code) {
        // A 16-character code becomes four groups of four joined by spaces; anything past the
        // twelfth character goes into the last group, and a code shorter than 12 characters
        // throws.
        return code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " " + code.substring(12);
    }

    /** The launcher's first screen, which finds where the device is. */
    private static void home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        // Waits only until the globals hold a location, not for the hotel list.
        await("the device's location", () -> ((Globals) app()).getLocation() != null);
    }

    /** The payment tab shown after choosing it (Robolectric's TabHost keeps the content off the window). */
    private static View tab(MembershipInfoActivity offer, int index) {
        TabHost tabs = offer.findViewById(R.id.tabPaymentType);
        tabs.setCurrentTab(index);
        // Robolectric keeps the TabHost's content off the window, so the tab's view is taken from
        // getCurrentView after the switch.
        return tabs.getCurrentView();
    }

    /** Types the characters one by one, as a keyboard does. */
    private static void type(View screen, int id, String keys) {
        EditText field = screen.findViewById(id);
        for (char key : keys.toCharArray()) {
            // Appending one character at a time lets the field's text watchers see each keystroke,
            // as they would from a keyboard.
            field.append(String.valueOf(key));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
