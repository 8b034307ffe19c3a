package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Property;

/** Jobs 17-21: buy a membership by card or at a store (with a validated phone), activate a code, a room's member price. */
public class MembershipTest extends AppTest {

    @Test
    public void buyingWithANewCardShowsTheMembershipCode() {
        String email = account();
        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        assertEquals(email, text(offer, R.id.memebership_owner_email));
        ((EditText) offer.findViewById(R.id.memebership_owner_name)).setText("Ana López");
        View cardTab = tab(offer, 0);
        type(cardTab, R.id.itPaymentCard, "4242424242424242");
        type(cardTab, R.id.itDateCreditCard, "1230");
        type(cardTab, R.id.itCSVCreditCard, "123");
        ((CheckBox) cardTab.findViewById(R.id.acceptTerm)).setChecked(true);
        cardTab.findViewById(R.id.membershipPaymentCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        await("the membership", () -> SessionManager.getAccount(app()).getMembership() != null);

        String code = BackendServer.account(email).getAsJsonArray("memberships").get(0).getAsJsonObject().get("code").getAsString();
        MembershipCardTPActivity card = next(MembershipCardTPActivity.class);
        assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " " + code.substring(12), text(card, R.id.membership_code));
        assertTrue(text(card, R.id.membership_payment_congrat).contains("Ana López"));
        assertTrue(text(card, R.id.membership_payment_congrat2).contains(email));
    }

    @Test
    public void buyingAtAStoreAsksForAValidatedPhoneAndShowsTheReferences() {
        account();
        MembershipInfoActivity offer = Robolectric.buildActivity(MembershipInfoActivity.class).setup().get();
        ((EditText) offer.findViewById(R.id.memebership_owner_name)).setText("Ana López");
        tab(offer, 1).findViewById(R.id.membershipPaymentCash).performClick();
        await("the phone screen", () -> shadowOf(offer).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(offer).peekNextStartedActivityForResult().intent;

        AddPhoneNumberActivity phone = next(AddPhoneNumberActivity.class);
        ((EditText) phone.findViewById(R.id.etPhoneNumber)).setText("55 1234 5678");
        phone.findViewById(R.id.btnSendPhoneNumber).performClick();
        await("the code field", () -> phone.findViewById(R.id.llPhoneCode).getVisibility() == View.VISIBLE);
        String issued = BackendServer.lastPhoneCode();
        ((EditText) phone.findViewById(R.id.etPhoneCode)).setText("000000".equals(issued) ? "111111" : "000000");
        phone.findViewById(R.id.btnValidatePhoneCode).performClick();
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("El código de verificación no es correcto.", text(ShadowDialog.getLatestDialog(), R.id.description));
        assertTrue(SessionManager.getAccount(app()).getPhoneNumbers().isEmpty());

        ((EditText) phone.findViewById(R.id.etPhoneCode)).setText(issued);
        phone.findViewById(R.id.btnValidatePhoneCode).performClick();
        await("the phone saved", phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        shadowOf(offer).receiveResult(asked, Activity.RESULT_OK, null);
        await("the store payment", () -> SessionManager.getAccount(app()).getName() != null);

        final MembershipStoreTPActivity store = next(MembershipStoreTPActivity.class);
        assertEquals(View.VISIBLE, store.findViewById(R.id.payment_paynet).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.payment_oxxopay).getVisibility());
        assertTrue(text(store, R.id.paynet_reference).matches("\\d{18}"));
        assertTrue(text(store, R.id.oxxopay_reference).matches("\\d{14}"));
        assertEquals("+ 52 55 1234 5678", text(store, R.id.tvPhoneNumber));
        await("both barcodes", () -> ((ImageView) store.findViewById(R.id.paynet_barcode)).getDrawable() != null
                && ((ImageView) store.findViewById(R.id.oxxopay_barcode)).getDrawable() != null);
    }

    @Test
    public void aCodeActivatedOnPremiumShowsTheMembershipHotels() {
        account();
        home();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        final ListView list = premium.findViewById(R.id.listProperties);
        await("the code entry", () -> list.getAdapter() != null && premium.findViewById(R.id.membership_code) != null);
        ((EditText) premium.findViewById(R.id.membership_code)).setText("6900555012345676");
        premium.findViewById(R.id.memebership_more_info_btn).performClick();
        assertEquals(app().getString(R.string.membership_input_valid_membership_code), text(ShadowDialog.getLatestDialog(), R.id.description));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();

        activate(premium, "6900555012345675");
        PremiumActivity member = next(PremiumActivity.class);
        final ListView hotels = member.findViewById(R.id.listProperties);
        await("the membership hotels", () -> hotels.getAdapter() != null);
        assertEquals(0, hotels.getHeaderViewsCount());
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < hotels.getAdapter().getCount(); i++) {
            ids.append(((Property) hotels.getAdapter().getItem(i)).getAvailabilityOptionId()).append(' ');
        }
        assertEquals("102 104 108 ", ids.toString());
    }

    @Test
    public void aMembershipHotelsRoomShowsTheMemberPrice() {
        account();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        await("the code entry", () -> premium.findViewById(R.id.membership_code) != null);
        activate(premium, "6900987654321013");
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 102);
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);

        intent = new Intent(app(), MembershipActivity.class).putExtra("roomId", 22).putExtra("availabilityOptionId", 102).putExtra("reservationPeriodId", 221);
        MembershipActivity room = Robolectric.buildActivity(MembershipActivity.class, intent).setup().get();
        assertEquals("$800", text(room, R.id.tvRoomPrice));
        assertEquals("$650", text(room, R.id.tvRoomSpecialPrice));
        assertTrue(text(room, R.id.memebership_description).contains("$150"));
        assertEquals("6900 9876 5432 1013", text(room, R.id.membership_code));
        assertEquals("Paseo de la Reforma 69 Juárez", text(room, R.id.tvAddress));
    }

    /** A new account, made on the app's own screen; its email. */
    private static String account() {
        String email = "m" + System.nanoTime() + "@example.com";
        final RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        EditText field = register.findViewById(R.id.etEmail);
        field.setText(email);
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        await("the account", register::isFinishing);
        return email;
    }

    /** Types a code into the Premium screen's code entry and confirms the success it answers. */
    private static void activate(final PremiumActivity premium, String code) {
        ((EditText) premium.findViewById(R.id.membership_code)).setText(code);
        premium.findViewById(R.id.memebership_more_info_btn).performClick();
        await("the activation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.membership_register_membership_code_success), text(ShadowDialog.getLatestDialog(), R.id.description));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
    }

    /** The launcher's first screen, which finds where the device is. */
    private static void home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        await("the device's location", () -> ((Globals) app()).getLocation() != null);
    }

    /** The payment tab shown after choosing it (Robolectric's TabHost keeps the content off the window). */
    private static View tab(MembershipInfoActivity offer, int index) {
        TabHost tabs = offer.findViewById(R.id.tabPaymentType);
        tabs.setCurrentTab(index);
        return tabs.getCurrentView();
    }

    /** Types the characters one by one, as a keyboard does. */
    private static void type(View screen, int id, String keys) {
        EditText field = screen.findViewById(id);
        for (char key : keys.toCharArray()) {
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
