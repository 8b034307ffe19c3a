package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mx.prinotor.sixtynite.management.SessionManager;

/** Job 16: promotions, adding a coupon code, and its campaign's terms. */
public class PromotionsTest extends AppTest {

    @Test
    public void aSeededCodeAddedWithoutAnAccountIsListedWithItsValueAndItsTermsOpen() {
        // No account exists yet, so addCode must pass through the register screen.
        PromotionsActivity promotions = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        addCode(promotions, "BIENVENIDA");
        final ViewGroup list = promotions.findViewById(R.id.listPromotions);
        await("the list reloaded", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Bienvenida", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("$ 100.00", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        // Tapping the row expands it, and its terms link becomes visible.
        row.performClick();
        View terms = row.findViewById(R.id.llDescription);
        assertEquals(View.VISIBLE, terms.getVisibility());
        terms.performClick();
        await("the terms", () -> shadowOf(app()).peekNextStartedActivity() != null);
        WebView page = next(WebViewActivity.class).findViewById(R.id.wvPage);
        // The terms are loaded into the WebView as data with a base URL, so the shadow's last load
        // holds the campaign text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Un cupón por usuario"));
    }

    @Test
    public void aCodeAlreadyUsedShowsTheServersMessage() {
        register(Robolectric.buildActivity(RegisterAccountActivity.class).setup().get());
        PromotionsActivity promotions = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        addCode(promotions, "FINDE20");
        final ViewGroup list = promotions.findViewById(R.id.listPromotions);
        await("the list reloaded", () -> list.getChildCount() > 0);
        assertEquals("20%", ((TextView) list.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());
        // Adding the same code a second time produces a dialog instead of finishing the screen.
        addCode(promotions, "FINDE20");
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Ya usaste este código de promoción.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
    }

    /** Taps "add promotion", registers first if the app asks, types the code and applies it; the list gets the result. */
    private static void addCode(PromotionsActivity promotions, String code) {
        ((ViewGroup) promotions.findViewById(R.id.listPromotions).getParent().getParent()).getChildAt(2).performClick();
        // The intent is peeked so next() can still build the screen, and it is kept to pair the
        // result with its request.
        Intent opened = shadowOf(app()).peekNextStartedActivity();
        final AddPromotionActivity add = next(AddPromotionActivity.class);
        // With no stored account, the add screen has started the register screen, which must be
        // completed before the code is typed.
        if (SessionManager.getAccount(app()) == null) {
            register(next(RegisterAccountActivity.class));
        }
        EditText etCoupon = add.findViewById(R.id.etCoupon);
        etCoupon.setText(code);
        ((ViewGroup) etCoupon.getParent()).getChildAt(1).performClick();
        // An accepted code finishes the screen, and a refused one shows a dialog.
        await("the answer", () -> add.isFinishing() || ShadowDialog.getLatestDialog() != null);
        if (add.isFinishing()) {
            // Only an accepted code returns a result, and the list reloads from it.
            shadowOf(promotions).receiveResult(opened, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        }
    }

    private static void register(Activity register) {
        ((EditText) register.findViewById(R.id.etEmail)).setText("p" + System.nanoTime() + "@example.com");
        register.findViewById(R.id.container_register_button).performClick();
        await("the account", () -> SessionManager.getAccount(app()) != null);
    }
}
