/*
 * Covers the home list and the screens its menu, footer and bottom navigator open. open() marks
 * the intro as seen and launches MainActivity, openList() waits until the list equals NEAR, and
 * names() reads hotel names in adapter order while skipping ad rows. Tests then drive sorting, the
 * radius panel, the map, the menu items and the two failure panels, one for location off and one
 * for the server stopped. Other test classes reuse open, openList, names and NEAR, so changing
 * NEAR or the seeded hotels affects them as well. Started screens are read back from Robolectric's
 * queue of started activities.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import mx.prinotor.sixtynite.map.Advertising;
import mx.prinotor.sixtynite.map.Property;

/** Job 1, the home list (with jobs 22 and 23, the screens its menu opens): the stand-in's hotels around Mexico City. */
public class MainListTest extends AppTest {

    /** Within 10 km of the device: the bookable hotels, membership hotels first (LoadPropertiesService's rule), each group nearest first; then the one with no free room. */
    static final List<String> NEAR = Arrays.asList("Hotel Reforma 69", "Hotel Coyoacán Jardín", "Hotel Zócalo Real", "Motel Tlalpan Azul", "Motel Vallejo Norte");

    /** A returning user (the intro seen) opens the app. */
    static MainActivity open() {
        // "first_intall" is the key as the app spells it; commit() writes at once, so MainActivity
        // reads the flag during its own setup.
        app().getSharedPreferences("MyConfig", 0).edit().putBoolean("first_intall", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The hotels the list shows, in its order. */
    static List<String> names(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listProperties)).getAdapter();
        List<String> names = new ArrayList<>();
        // A null adapter, before the list loads, gives an empty list instead of an exception, so
        // await can poll from the first moment.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Property) {
                names.add(((Property) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    static MainActivity openList() {
        final MainActivity main = open();
        // Equality checks both the set of hotels and their order before a test continues.
        await("the hotels near the device", () -> names(main).equals(NEAR));
        return main;
    }

    @Test
    public void listsHotelsNearestFirstSortsAndReloadsForTheRadius() {
        final MainActivity main = openList();
        // The section-1 ads: the banner row after the first hotel, the bubble and the membership banner.
        ListView list = main.findViewById(R.id.listProperties);
        // The row at index 1 must be an ad, which makes position 0 the first hotel.
        assertTrue(list.getAdapter().getItem(1) instanceof Advertising);
        assertEquals(View.VISIBLE, main.bubbleCmp.getVisibility());
        assertEquals(View.VISIBLE, main.bannerMembership.getVisibility());
        // A click on position 0 opens the first hotel of NEAR, whose availabilityOptionId is 102.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        Intent row = shadowOf(app()).getNextStartedActivity();
        assertEquals(PropertyActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(102, row.getIntExtra("availabilityOptionId", 0));

        // "Menor precio", then "Cercanía": the bookable hotels cheapest first, then nearest first.
        main.findViewById(R.id.llLowerDistance).performClick();
        // Under "Menor precio" the bookable hotels go cheapest first, while the hotel with no free
        // room stays last in both orders.
        assertEquals(Arrays.asList("Motel Tlalpan Azul", "Hotel Zócalo Real", "Hotel Reforma 69", "Hotel Coyoacán Jardín", "Motel Vallejo Norte"), names(main));
        main.findViewById(R.id.llOrderDistance).performClick();
        assertEquals(Arrays.asList("Hotel Zócalo Real", "Hotel Reforma 69", "Motel Tlalpan Azul", "Hotel Coyoacán Jardín", "Motel Vallejo Norte"), names(main));

        // The radius panel: a touch at the 5 km end of its bar, then "Aplicar".
        main.findViewById(R.id.btnChangeDistance).performClick();
        // A down event at (60, 10) on the bar's container is the position that sets the 5 km end;
        // no move or up event is needed.
        main.findViewById(R.id.rlDistanceContainer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 10, 0));
        main.findViewById(R.id.rlChangeDistance).performClick();
        // Applying reloads from the server, and only two hotels lie within 5 km.
        await("the hotels within 5 km", () -> names(main).equals(Arrays.asList("Hotel Reforma 69", "Hotel Zócalo Real")));
        // The button label shows the new radius with no space before the unit.
        assertEquals("5km", ((TextView) main.findViewById(R.id.btnChangeDistanceText)).getText().toString());
    }

    /** A tap on the radius panel's indicator, with no swipe, leaves the radius as it is. */
    @Test
    public void tappingTheRadiusIndicatorKeepsTheRadius() {
        MainActivity main = openList();
        main.findViewById(R.id.btnChangeDistance).performClick();
        View indicator = main.findViewById(R.id.fabDistance);
        // Down and up at the same point with no move between them, so the indicator must read this
        // as a tap and keep the default radius of 10.
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals("10", ((TextView) indicator.findViewById(R.id.tvDistance)).getText().toString());
    }

    /** The map view hears the map's gestures; "my location" before the map or a fix is there does nothing. */
    @Test
    public void theMapViewIsSetUpAndMyLocationWaitsForTheMap() {
        MainActivity main = openList();
        main.findViewById(R.id.llMap).performClick();
        // Reaches the map fragment's private mapWrapperLayout and its mOnDragListener by
        // reflection; a non-null listener shows that the drag hook was installed. Renaming either
        // field breaks this check.
        Object wrapper = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.map), "mapWrapperLayout");
        assertNotNull(ReflectionHelpers.getField(wrapper, "mOnDragListener"));
        main.findViewById(R.id.faMyLocationButton).performClick();
        // "My location" is tapped before the map or a fix exists; the only check is that the
        // activity did not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void locationOffShowsTheGpsPanelAndItsRetryLoads() {
        // The device is placed at LAT, LNG with the last argument false, so opening the app shows
        // the GPS panel.
        placeDevice(LAT, LNG, false);
        final MainActivity main = open();
        final View panel = main.findViewById(R.id.llGPSFail);
        await("the GPS panel", () -> panel.getVisibility() == View.VISIBLE);
        // The location is turned back on before the retry so that the retry can load the list.
        placeDevice(LAT, LNG, true);
        main.findViewById(R.id.tvGPSTryAgain).performClick();
        await("the hotels", () -> names(main).equals(NEAR));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The stand-in goes down for this test alone: stop() closes its ports, start() opens them again with its state. */
    @Test
    public void serverDownShowsTheNetworkPanelAndItsRetryLoads() {
        final MainActivity main;
        final View panel;
        // The server is stopped before the app opens and started again in finally, so a failing
        // await cannot leave it down for later tests.
        BackendServer.stop();
        try {
            main = open();
            panel = main.findViewById(R.id.llNetworkFail);
            await("the network panel", () -> panel.getVisibility() == View.VISIBLE);
        } finally {
            BackendServer.start();
        }
        // The retry runs after the restart and must fill the list and hide the panel.
        main.findViewById(R.id.tvTryAgain).performClick();
        await("the hotels", () -> names(main).equals(NEAR));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void menuFooterAndNavigatorOpenTheirScreens() throws Exception {
        MainActivity main = openList();
        // Drains every intent queued while the list opened, so each getNextStartedActivity below
        // returns only the start caused by that click.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        ViewGroup menu = main.findViewById(R.id.llMenuContainer);
        // labels and screens are parallel arrays: menu items are found by a tag equal to their
        // label text, and the item at index i must open screen i.
        int[] labels = {R.string.action_membership, R.string.action_promotions, R.string.action_categories, R.string.app_name, R.string.action_faqs};
        Class<?>[] screens = {PremiumActivity.class, PromotionsActivity.class, CategoriesActivity.class, SixtyniteInfoActivity.class, WebViewActivity.class};
        Intent started = null;
        for (int i = 0; i < labels.length; i++) {
            // The clickable part of each menu item is its fabItem child.
            menu.findViewWithTag(main.getString(labels[i])).findViewById(R.id.fabItem).performClick();
            started = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the last item's intent, so this builds the WebViewActivity
        // exactly as the menu opened it.
        WebView faqs = Robolectric.buildActivity(WebViewActivity.class, started).setup().get().findViewById(R.id.wvPage);
        String url = shadowOf(faqs).getLastLoadedUrl();
        assertEquals("https://127.0.0.1:8443/faqs", url);
        // Fetches the loaded page from the local server and reads the whole body at once through
        // Scanner's \A delimiter.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("Preguntas frecuentes"));

        ListView list = main.findViewById(R.id.listProperties);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        assertEquals(WhyTheseHotelsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        int[] buttons = {R.id.bnButton2, R.id.bnButton3, R.id.bnButton4};
        // With no account, the fourth tab opens registration rather than the account screen.
        screens = new Class<?>[] {DiscoverActivity.class, FavoritesActivity.class, RegisterAccountActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
