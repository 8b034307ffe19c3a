/*
 * Drives a paid reservation through what follows the booking: cancelling with and without a
 * written reason, checking in and out through BackendServer's desk calls, rating the stay, and a
 * cancellation the server refuses. Each test books through PaymentTest's helpers and then checks
 * the result twice: on screen through views and Robolectric's dialog and activity shadows, and on
 * the server through BackendServer.reservation. The two helpers at the end open the reasons dialog
 * once the app has its reasons, and submit one reason by its row index.
 */
package mx.prinotor.sixtynite;

import static mx.prinotor.sixtynite.PaymentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Reservation;

/** Jobs 10-13: the reservation's arrival countdown, cancelling it with a reason, the stay and the rating. */
public class ReservationTest extends AppTest {

    @Test
    public void cancelWithAReasonThatAsksForFeedback() {
        final ReservationActivity reservation = PaymentTest.reserve(PaymentTest.payment(3, 31, 311));
        // The id is kept here because the session forgets the reservation once it is cancelled or
        // rated, which is also how the tests know those calls have finished.
        int id = SessionManager.getReservation(app()).getId();
        // Any seconds value passes, e.g. "59 min 42 secs", but the check fails if a full minute
        // goes by before the countdown is read.
        await("the countdown to the arrival deadline", () -> text(reservation, R.id.tvTime).matches("59 min \\d+ secs"));

        // Row index 2 is the reason that opens the feedback page. The server records it as
        // reasonId 3, just as row 0 is recorded as reasonId 1 further down.
        Dialog reasons = pick(reasons(reservation), 2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue("the reasons stay behind the feedback page", reasons.isShowing());
        ((EditText) feedback.findViewById(R.id.comment_reasons)).setText("Cambié de planes");
        feedback.findViewById(R.id.buttonConfirmCancelation).performClick();
        await("the cancellation", () -> SessionManager.getReservation(app()) == null);

        JsonObject cancelled = BackendServer.reservation(id);
        assertEquals(5, cancelled.getAsJsonObject("currentState").get("id").getAsInt());
        assertEquals(3, cancelled.get("reasonId").getAsInt());
        assertEquals("Cambié de planes", cancelled.get("feedback").getAsString());
        // The same confirm button, pressed again after the cancellation, leaves for the home
        // screen.
        feedback.findViewById(R.id.buttonConfirmCancelation).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInStayCheckOutAndRate() {
        PaymentTest.reserve(PaymentTest.payment(3, 31, 311));
        int id = SessionManager.getReservation(app()).getId();
        BackendServer.desk("checkin", id);
        Robolectric.buildActivity(ReservationActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so next() can still take it.
        await("the stay screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        final ReservationActiveActivity stay = next(ReservationActiveActivity.class);
        // Unlike the arrival countdown, this one shows no seconds. "3 hr 59 min" right after
        // check-in means just under four hours remain, and a minute's delay would break the exact
        // match.
        await("the countdown to the checkout", () -> text(stay, R.id.tvTime).equals("3 hr 59 min"));
        assertEquals(View.GONE, stay.findViewById(R.id.llRateReservation).getVisibility());

        BackendServer.desk("checkout", id);
        // A new screen is built after the checkout instead of waiting on the old one.
        final ReservationActiveActivity reopened = Robolectric.buildActivity(ReservationActiveActivity.class).setup().get();
        await("the rate panel", () -> reopened.findViewById(R.id.llRateReservation).getVisibility() == View.VISIBLE);
        reopened.findViewById(R.id.llRateReservation).performClick();
        ReservationRateActivity rate = next(ReservationRateActivity.class);
        ViewGroup stars = rate.findViewById(R.id.llStars);
        // The second star, at index 1, is what the server later stores as rate 2.
        stars.getChildAt(1).performClick();
        // The click handler is called directly with a null view. With stars set but no comment,
        // the app shows the error dialog and sends nothing, so the server's rate stays JSON null.
        rate.sendReservationRate(null);
        assertEquals(rate.getString(R.string.dialog_rate_message_error), text(ShadowDialog.getLatestDialog(), R.id.description));
        assertTrue(BackendServer.reservation(id).get("rate").isJsonNull());

        ((EditText) rate.findViewById(R.id.etComments)).setText("Faltaban toallas");
        rate.sendReservationRate(null);
        await("the rating", () -> SessionManager.getReservation(app()) == null);
        assertEquals(2, BackendServer.reservation(id).get("rate").getAsInt());
        assertEquals("Faltaban toallas", BackendServer.reservation(id).get("comment").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the rated stay is left behind", rate.isFinishing());
    }

    @Test
    public void cancelAfterLeavingTheFeedbackPageThenReopen() {
        final ReservationActivity reservation = PaymentTest.reserve(PaymentTest.payment(3, 31, 311));
        int id = SessionManager.getReservation(app()).getId();
        Dialog reasons = pick(reasons(reservation), 2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.comment_reasons)).setText("No");
        feedback.findViewById(R.id.return_reasons).performClick();
        // Going back from the feedback page and choosing row 0 cancels at once. The server keeps
        // reasonId 1, the reason picked last.
        pick(reasons, 0);
        await("the cancellation", () -> SessionManager.getReservation(app()) == null);
        assertEquals(1, BackendServer.reservation(id).get("reasonId").getAsInt());

        ViewGroup content = reservation.findViewById(android.R.id.content);
        // Takes the loader to be the last child added to the content view.
        assertEquals("the loader is gone", View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        assertTrue(feedback.isShowing());
        assertTrue("continue can be tapped", feedback.findViewById(R.id.buttonConfirmCancelation).isClickable());
        feedback.findViewById(R.id.buttonConfirmCancelation).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Reopening the reservation screen after the cancellation must show the cancelled notice.
        Robolectric.buildActivity(ReservationActivity.class).setup();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled.isShowing());
        assertEquals(reservation.getString(R.string.reservation_canceled_success), text(cancelled, R.id.cancelation_copy));
    }

    @Test
    public void aRefusedCancellationIsShownAndAClosedScreenStopsCounting() {
        final ReservationActivity reservation = PaymentTest.reserve(PaymentTest.payment(3, 31, 311));
        int id = SessionManager.getReservation(app()).getId();
        // A second screen for the same reservation, built through a controller so the test can
        // drive its lifecycle.
        ActivityController<ReservationActivity> other = Robolectric.buildActivity(ReservationActivity.class).setup();
        await("the countdown", () -> text(other.get(), R.id.tvTime).matches("59 min \\d+ secs"));
        other.pause().stop().destroy();
        // A one-element array, because the lambdas below need an effectively final variable while
        // the deadline is reset.
        long[] end = {System.currentTimeMillis() + 1500};
        await("a second", () -> System.currentTimeMillis() > end[0]);
        // The countdown is read 1.5 s after destroy, so a tick already pending has landed. Within
        // the next 2.5 s, a countdown that is still running would show different seconds.
        String left = text(other.get(), R.id.tvTime);
        end[0] = System.currentTimeMillis() + 2500;
        await("two seconds", () -> System.currentTimeMillis() > end[0]);
        assertEquals("a closed screen's countdown stands still", left, text(other.get(), R.id.tvTime));

        // Checking in on the server while this screen still offers cancellation makes the server
        // refuse the request.
        BackendServer.desk("checkin", id);
        Dialog reasons = pick(reasons(reservation), 0);
        // Dialogs are compared by identity, so the wait ends when any dialog other than the
        // reasons dialog has opened.
        await("the refusal", () -> ShadowDialog.getLatestDialog() != reasons);
        assertEquals(reservation.getString(R.string.general_error), text(ShadowDialog.getLatestDialog(), R.id.description));
        assertEquals(Reservation.STATE_CHECKIN, BackendServer.reservation(id).getAsJsonObject("currentState").get("id").getAsInt());
    }

    /** Opens the cancellation reasons once the app has them. */
    private static Dialog reasons(ReservationActivity reservation) {
        // 0 is the default for a missing key, so a positive reasonsVersion means the app has
        // stored its reasons.
        await("the cancellation reasons", () -> app().getSharedPreferences("MyConfig", Context.MODE_PRIVATE).getInt("reasonsVersion", 0) > 0);
        reservation.findViewById(R.id.cancel_btn).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The tests use row indexes 0 and 2, which rely on these three rows.
        await("the reasons", () -> ((ViewGroup) reasons.findViewById(R.id.recycler_reasons)).getChildCount() == 3);
        return reasons;
    }

    /** Picks a reason and presses the button. */
    private static Dialog pick(Dialog reasons, int index) {
        ((ViewGroup) reasons.findViewById(R.id.recycler_reasons)).getChildAt(index).performClick();
        reasons.findViewById(R.id.buttonCancelReservation).performClick();
        // The same dialog is returned so that callers can tell it apart from the next
        // getLatestDialog.
        return reasons;
    }
}
