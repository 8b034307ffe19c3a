/*
 * Drives the account screens end to end under Robolectric on top of AppTest. Tests register
 * through the register screen, read the stored account from SessionManager and compare it with
 * what BackendServer keeps. Helpers build saved payment methods and put them straight into the
 * stored account, type card data key by key into the card form, and read text from dialogs or
 * views. Results that need requests to finish are awaited rather than read at once.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.PaymentMethod;

/** Jobs 14 and 15: register by email, add a card through ploutos, my account, log out. */
public class AccountTest extends AppTest {

    @Test
    public void registerByEmail() {
        // Each registration uses a fresh email, so tests never meet an account left by another.
        String email = register();
        Account account = SessionManager.getAccount(app());
        assertEquals(email, account.getEmail());
        assertEquals(email, BackendServer.account(email).get("email").getAsString());
        // A new account comes with a principal payment method of type 4.
        assertEquals(4, account.getPrincipalPaymentMethod().getType().intValue());
    }

    @Test
    public void malformedEmailIsRefusedOnScreen() {
        RegisterAccountActivity screen = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.etEmail);
        // This address has no dot after the @; the test expects the screen to refuse it.
        email.setText("ana@example");
        screen.findViewById(R.id.container_register_button).performClick();
        // Idles the looper so that any posted validation has run before the color is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getResources().getColor(R.color.red), email.getCurrentTextColor());
        assertFalse(screen.isFinishing());
        // A refused email leaves no account in the session.
        assertNull(SessionManager.getAccount(app()));
    }

    @Test
    public void addCardShowsInMyAccountAndOnTheServer() {
        String email = register();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        AddCreditCardActivity form = enterCard(mine, "4242424242424242");
        // text() gives "" while no dialog exists yet, so the wait keeps polling instead of
        // throwing.
        await("the card saved", () -> text(ShadowDialog.getLatestDialog(), R.id.description).equals(form.getString(R.string.dialog_method_payment)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not route the form's result back to My account, so it is delivered here
        // with the form's intent.
        shadowOf(mine).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        final ViewGroup list = mine.findViewById(R.id.listPaymentMethods);
        // Two rows: the method that came with registration and the new card.
        await("the card in my account", () -> list.getChildCount() == 2);
        // Index 1 is read on the basis that the stored list is in the same order as the rows
        // shown.
        PaymentMethod card = SessionManager.getAccount(app()).getPaymentMethods().get(1);
        assertEquals("****4242", text(list.getChildAt(1), R.id.etLastDigits));
        assertEquals(1, card.getType().intValue());
        // The server's first card for this email must carry the id the app stored.
        JsonObject held = BackendServer.account(email).getAsJsonArray("cards").get(0).getAsJsonObject();
        assertEquals(card.getId().intValue(), held.get("id").getAsInt());
    }

    @Test
    public void refusedCardShowsTheMappedError() {
        register();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // This number makes the flow end in the declined-card message, not in a saved card.
        AddCreditCardActivity form = enterCard(mine, "4000000000300105");
        await("the refusal", () -> text(ShadowDialog.getLatestDialog(), R.id.description).equals(form.getString(mx.prinotor.ploutos.R.string.error_declined)));
        // Still only the registration's method, so the refused card was not added.
        assertEquals(1, SessionManager.getAccount(app()).getPaymentMethods().size());
    }

    @Test
    public void aStoredMethodWithoutATypeIsListed() {
        register();
        // A null type must still get its own row, next to the registration's method.
        store(card(7, null, false));
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ViewGroup list = mine.findViewById(R.id.listPaymentMethods);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void deletingThePrincipalOfFiveMethodsShowsTheAddButtonAgain() {
        register();
        // With the registration's method these make five. Card 11 takes over as principal, so the
        // registration's method loses its flag.
        store(card(11, 1, true), card(12, 1, false), card(13, 1, false), card(14, 1, false));
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        View add = mine.findViewById(R.id.llNewCreditCardBtn);
        // At five methods the add button is hidden.
        assertEquals(View.GONE, add.getVisibility());
        // Row 0 is taken as the principal, card 11.
        EditText principal = ((ViewGroup) mine.findViewById(R.id.listPaymentMethods)).getChildAt(0).findViewById(R.id.etLastDigits);
        long now = SystemClock.uptimeMillis();
        // An UP event at x = getRight() − 1, y = 5 stands for a tap at the field's right end,
        // where its icon sits. That tap asks to delete the method, and OK confirms.
        principal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, principal.getRight() - 1, 5, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // Five less the deleted one.
        assertEquals(4, SessionManager.getAccount(app()).getPaymentMethods().size());
        // Below five methods the add button shows again.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void editEmailThroughTheFieldsIcon() {
        register();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        EditText email = mine.findViewById(R.id.itEmail);
        long now = SystemClock.uptimeMillis();
        // The same right-end tap on the email field opens it for editing and shows the save
        // button.
        email.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, email.getRight() - 1, 5, 0));
        View save = mine.findViewById(R.id.llSaveEmail);
        assertEquals(View.VISIBLE, save.getVisibility());
        final String changed = "edit" + System.nanoTime() + "@example.com";
        email.setText(changed);
        save.performClick();
        // Saving finishes after requests, so the wait polls until the session holds the new
        // address.
        await("the new email kept", () -> changed.equals(SessionManager.getAccount(app()).getEmail()));
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void logOutClearsTheAccount() {
        register();
        MyAccountActivity mine = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Called directly with a null view, as a click handler would be. It asks for confirmation
        // before clearing.
        mine.clearAccount(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        assertNull(SessionManager.getAccount(app()));
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        assertTrue(mine.isFinishing());
    }

    /** A saved card of this id and type. */
    private static PaymentMethod card(int id, Integer type, boolean principal) {
        PaymentMethod card = new PaymentMethod();
        card.setId(id);
        card.setType(type);
        card.setLastDigits(String.valueOf(1000 + id));
        card.setPrincipal(principal);
        return card;
    }

    /** Keeps these cards on the stored account; a principal one takes over from the account's principal. */
    private static void store(PaymentMethod... cards) {
        Account account = SessionManager.getAccount(app());
        for (PaymentMethod card : cards) {
            // Only one principal is kept: the method holding the flag loses it before a principal
            // card is added.
            if (card.getPrincipal()) {
                account.getPrincipalPaymentMethod().setPrincipal(false);
            }
            account.getPaymentMethods().add(card);
        }
        // Written back through SessionManager, so screens built afterwards read the changed
        // account.
        SessionManager.setAccount(app(), account);
    }

    /** Registers a fresh email on the register screen as a user does, and returns it. */
    private static String register() {
        // nanoTime keeps the address unique across tests and runs.
        String email = "acct" + System.nanoTime() + "@example.com";
        final RegisterAccountActivity screen = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        screen.findViewById(R.id.container_register_button).performClick();
        // The register screen finishes once the account is created, which is what the wait
        // watches.
        await("the account registered", screen::isFinishing);
        return email;
    }

    /** From My account, opens the card form, types the card key by key and confirms. */
    private static AddCreditCardActivity enterCard(MyAccountActivity mine, String number) {
        mine.findViewById(R.id.llNewCreditCardBtn).performClick();
        // next() picks the card form out of the intents My account started.
        AddCreditCardActivity form = next(AddCreditCardActivity.class);
        // Typing one key at a time lets the form's text watchers react to each character, as for a
        // user. The date field is only checked as shown after the number is in.
        type(form.findViewById(R.id.itPaymentCard), number);
        assertTrue(form.findViewById(R.id.itDateCreditCard).isShown());
        // Month 12 and a two-digit year three past the current one, so the date is ahead of today.
        type(form.findViewById(R.id.itDateCreditCard), "12" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 3));
        type(form.findViewById(R.id.itCSVCreditCard), "123");
        View confirm = form.findViewById(R.id.llConfirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        return form;
    }

    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // append rather than setText, so each key is a separate change and the cursor stays at
            // the end.
            field.append(String.valueOf(key));
        }
    }

    private static String text(Object root, int id) {
        // Accepts a Dialog, a View or null. A null root or a missing id gives "", so await
        // conditions never throw before the view exists.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : root == null ? null : ((View) root).findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
