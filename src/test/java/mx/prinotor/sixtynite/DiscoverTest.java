/*
 * Drives the search tab end to end under Robolectric. discover() walks the launcher past its
 * intro, waits for nearby hotels and opens DiscoverActivity. Each test then sets filters, and
 * search() taps the discover button. Results are read either from the DiscoverResultActivity the
 * search starts or from the globals the search fills. Searches finish asynchronously, so every
 * step that depends on a server answer polls with await before it asserts. The "MyConfig"
 * preferences hold the connection token that the refused-search test uses to find the server's
 * connection.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mx.prinotor.sixtynite.map.Property;

/** Job 4: filtered discovery from the bottom navigator's "search" tab. */
public class DiscoverTest extends AppTest {

    @Test
    public void oneCategoryAndAPriceRangeListOnlyItsHotelsWithAPeriodInRange() {
        DiscoverActivity discover = discover();
        // btnCategory3 chooses the single category; the expected names below depend on which
        // hotels carry it.
        discover.findViewById(R.id.btnCategory3).performClick();
        // Opening the price panel shows the slider at its default range, which is pinned here
        // before any search so the filter sent is known.
        discover.findViewById(R.id.llSCPrice).performClick();
        assertEquals("$500 - $1,000", ((TextView) discover.findViewById(R.id.rlSliderPrice).findViewById(R.id.tvSliderText)).getText().toString());
        search(discover);
        // The result screen is started only when the search answer arrives, so the test polls for
        // a started activity instead of asserting at once.
        await("the results", () -> shadowOf(app()).peekNextStartedActivity() != null);
        DiscoverResultActivity result = next(DiscoverResultActivity.class);
        ListView list = result.findViewById(R.id.listProperties);
        List<String> names = new ArrayList<>();
        // The adapter mixes Property rows with other row kinds, so only Property items are counted
        // as hotels.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Property)
                names.add(((Property) list.getAdapter().getItem(i)).getName());
        }
        // Superior hotels within 10 km: only the Zócalo one (Satélite Luna is 13 km away).
        assertEquals("[Hotel Zócalo Real]", names.toString());
        // tvResults counts hotels, not adapter rows, so it must agree with the single name
        // collected above.
        assertEquals("1", ((TextView) result.findViewById(R.id.tvResults)).getText().toString());
    }

    @Test
    public void anAttractionNoHotelOfTheCategoryHasShowsTheEmptyDialog() {
        final DiscoverActivity discover = discover();
        discover.findViewById(R.id.btnCategory3).performClick();
        discover.findViewById(R.id.tvAttractions).performClick();
        // The intent is peeked, not consumed, before next(), because receiveResult below must be
        // given the same intent the search screen started.
        Intent opened = shadowOf(app()).peekNextStartedActivity();
        final AmenitiesActivity amenities = next(AmenitiesActivity.class);
        final ViewGroup rows = amenities.findViewById(R.id.listAttractions);
        // The attraction rows arrive asynchronously; four is the number of rows the server
        // returns.
        await("the attractions", () -> rows.getChildCount() == 4);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares the label's CharSequence directly, and a click on the
            // matching row selects it.
            if ("Alberca".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tvAmenityName)).getText()))
                rows.getChildAt(i).performClick();
        }
        ((ViewGroup) rows.getParent().getParent()).getChildAt(2).performClick();
        // Robolectric does not pass results between activities, so the amenities screen's result
        // code and data are handed to the search screen by hand.
        shadowOf(discover).receiveResult(opened, shadowOf(amenities).getResultCode(), shadowOf(amenities).getResultIntent());
        assertEquals("Alberca...", ((TextView) discover.findViewById(R.id.tvAttractions)).getText().toString());
        search(discover);
        // With no hotel meeting both filters, the search shows a dialog instead of starting a
        // result screen.
        await("the empty result", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(discover.getString(R.string.dialog_not_availability_criteria),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
    }

    /** A tap on either price thumb, with no drag, leaves the range as it was. */
    @Test
    public void tappingAThumbKeepsTheRange() {
        DiscoverActivity discover = discover();
        discover.findViewById(R.id.llSCPrice).performClick();
        View slider = discover.findViewById(R.id.rlSliderPrice);
        for (int thumb : new int[] {R.id.rlSlideLeft, R.id.rlSlideRight}) {
            // Down at time 0 and up at time 10, both at (5, 5), with no ACTION_MOVE in between, so
            // the slider sees a tap and not a drag.
            slider.findViewById(thumb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            slider.findViewById(thumb).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Checked once, after both thumbs have been tapped, so a change made by either thumb fails
        // the test.
        assertEquals("$500 - $1,000", ((TextView) slider.findViewById(R.id.tvSliderText)).getText().toString());
    }

    /** A hotel whose price has cents, as a server may send it, is listed rounded to whole pesos. */
    @Test
    public void aPriceWithCentsIsShownInWholePesos() {
        DiscoverActivity discover = discover();
        discover.findViewById(R.id.btnCategory3).performClick();
        search(discover);
        await("the results", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // The raw cast lets the test replace an entry of the search's own property list; the
        // result screen built below reads that same list from the globals.
        List<Object> found = (List) discover.getGlobals().getResultAvailabilityDiscover().getProperties();
        Property hotel = (Property) found.get(0);
        // The copy keeps the first hotel's identity, distance, position, category and zone, blanks
        // two string fields and sets the price to 349.50.
        found.set(0, new Property(hotel.getId(), hotel.getAvailabilityOptionId(), hotel.getName(), "", "", hotel.getDistance(),
                hotel.getLatitude(), hotel.getLongitude(), hotel.getCategory(), new BigDecimal("349.50"), hotel.getZone(), true));
        ListView list = next(DiscoverResultActivity.class).findViewById(R.id.listProperties);
        // A price of 349.50 must show as $350; truncating would give $349. Calling getView with no
        // convertView binds a fresh row off screen.
        assertEquals("$350", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrice)).getText().toString());
    }

    /** The server refuses the search (its connection lapsed after the session check): an error, not "no hotels". */
    @Test
    public void aRefusedSearchShowsTheServersError() {
        DiscoverActivity discover = discover();
        discover.findViewById(R.id.btnCategory3).performClick();
        List<Runnable> tasks = new ArrayList<>();
        // Sends Robolectric's paused AsyncTask work into this list, so each background step runs
        // only when the test takes it out, in queue order.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        search(discover);
        // Runs the first queued task, the session check, then idles the main looper so its
        // callback runs and queues the search.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The connection is removed by reflection on the store's private "connections" map, keyed
        // by the token the app saved under "connection_token"; renaming that field breaks the
        // test.
        Map<?, ?> connections = ReflectionHelpers.getField(store(), "connections");
        connections.remove(app().getSharedPreferences("MyConfig", 0).getString("connection_token", ""));
        // The second task is the search itself, and it now meets a connection the server no longer
        // holds.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must carry the server's own message, not the empty-result text.
        assertEquals("La conexión no es válida.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
    }

    /** Signed up with a favourite, the user searches, logs out from the account tab and searches again. */
    @Test
    public void aSearchAfterLoggingOutNoLongerCarriesTheAccount() {
        final DiscoverActivity discover = discover();
        // With no account yet, the account tab opens registration.
        discover.findViewById(R.id.bnButton4).performClick();
        RegisterAccountActivity register = next(RegisterAccountActivity.class);
        ((EditText) register.findViewById(R.id.etEmail)).setText("d" + System.nanoTime() + "@example.com");
        register.findViewById(R.id.container_register_button).performClick();
        await("the account", register::isFinishing);
        // The hotel screen is built directly for option 101, so the favourite is set there rather
        // than from a list.
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class,
                new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 101)).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);
        hotel.findViewById(R.id.ivFavorite).performClick();
        // The wait ends only when the globals' copy of option 101 shows the favourite, which means
        // the server's answer has been applied.
        await("the favourite", () -> hotel.getGlobals().getAvailabilityOption(101).getProperty().isFavorite());

        // Setting a category makes the discover button visible, which search() requires.
        discover.findViewById(R.id.btnCategory3).performClick();
        assertTrue(zocaloIsFavourite(discover));
        discover.findViewById(R.id.bnButton4).performClick();
        MyAccountActivity mine = next(MyAccountActivity.class);
        // clearAccount is called with a null View, as its click handler would be; the logout
        // happens only after the confirmation dialog's OK.
        mine.clearAccount(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // After the logout the same search must no longer mark the hotel a favourite.
        assertFalse(zocaloIsFavourite(discover));
    }

    /** Searches, and tells whether the results mark the Zócalo hotel a favourite. */
    private static boolean zocaloIsFavourite(DiscoverActivity discover) {
        search(discover);
        await("the results", () -> shadowOf(app()).peekNextStartedActivity() != null);
        // Builds the screen the search started; the favourite flag is then read from the globals
        // the search filled.
        next(DiscoverResultActivity.class);
        for (Object item : discover.getGlobals().getResultAvailabilityDiscover().getProperties()) {
            if (item instanceof Property && "Hotel Zócalo Real".equals(((Property) item).getName()))
                return ((Property) item).isFavorite();
        }
        // Throwing instead of returning false stops a missing hotel from passing the logged-out
        // assertion by accident.
        throw new AssertionError("the Zócalo hotel was not listed");
    }

    /** The launcher past its intro, its hotels loaded, then the "search" tab. */
    private static DiscoverActivity discover() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        final ListView list = main.findViewById(R.id.listProperties);
        // More than one row is required, so a list holding a single row does not count as loaded.
        await("the hotels near the device", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        main.findViewById(R.id.bnButton2).performClick();
        return next(DiscoverActivity.class);
    }

    /** The discover button, shown once a filter is set. */
    private static void search(Activity discover) {
        ViewGroup bar = discover.findViewById(R.id.rlBtnDiscover);
        // The bar shows only once a filter is set, so a test that searches with no filter fails
        // here.
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
    }
}
