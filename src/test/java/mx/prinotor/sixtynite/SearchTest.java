/*
 * Checks the home search box. Typing part of a hotel's name lists that hotel, and tapping the row
 * opens its property screen. Picking a place that Android's Geocoder finds reloads the list around
 * that place, and a tap at the box's right edge goes back to the device's position. The static
 * helpers type into the box, wait for a result row by its text and tap it, and read private fields
 * by reflection.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.toolbar.InputText;
import mx.prinotor.sixtynite.toolbar.SearchResult;

/** Job 3, the search box of the home screen: a hotel by its name, or a place the geocoder finds. */
public class SearchTest extends AppTest {

    /** Types into the search box as a user does: a tap gives the box the focus, then the text. */
    static ListView type(MainActivity main, String text) {
        InputText input = main.getToolbar().getInputText();
        input.requestFocus();
        input.setText(text);
        return main.findViewById(R.id.listResultsSearch);
    }

    /** Taps the result row with this text once it is listed. */
    static void pick(final ListView results, final String text) {
        // The position is looked up again at click time, because the list fills asynchronously and
        // may have changed since the wait.
        await(text + " among the results", () -> position(results, text) >= 0);
        results.performItemClick(null, position(results, text), 0);
    }

    /**
     * Scans for the first SearchResult row whose address equals the text exactly, skipping rows of
     * other types. It returns -1 when the text is not listed yet, which is what pick waits on.
     */
    static int position(ListView results, String text) {
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object item = results.getAdapter().getItem(i);
            if (item instanceof SearchResult && ((SearchResult) item).getAddress().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void hotelByNameOpensItsProperty() {
        final MainActivity main = MainListTest.openList();
        // Typing waits for the loaded hotels. The lower-case "zócalo" must still find the hotel
        // whose name has a capital Z.
        await("the hotels' names", () -> main.getGlobals().getProperties() != null);
        ListView results = type(main, "zócalo");
        assertEquals(View.VISIBLE, main.findViewById(R.id.llResultSearch).getVisibility());
        pick(results, "Hotel Zócalo Real");
        await("the property", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent property = shadowOf(app()).getNextStartedActivity();
        assertEquals(PropertyActivity.class.getName(), property.getComponent().getClassName());
        assertEquals(101, property.getIntExtra("availabilityOptionId", 0));
    }

    @Test
    public void placeReloadsAroundItAndTheLocationIconGoesBack() throws Exception {
        final MainActivity main = MainListTest.openList();
        Address place = new Address(new Locale("es", "MX"));
        place.setAddressLine(0, "Ciudad Satélite, Naucalpan, Méx.");
        place.setLatitude(19.5100);
        place.setLongitude(-99.2350);
        // Reaches MainActivity's locationService and then its geocoder by reflection. The shadow
        // Geocoder is made to answer with this single address, so typing "Satélite" lists it.
        shadowOf((Geocoder) field(field(main, "locationService"), "geocoder")).setFromLocation(Collections.singletonList(place));
        pick(type(main, "Satélite"), "Ciudad Satélite, Naucalpan, Méx.");
        await("the hotels around the place", () -> MainListTest.names(main).equals(Arrays.asList("Hotel Satélite Luna", "Motel Vallejo Norte")));
        ListAdapter list = ((ListView) main.findViewById(R.id.listProperties)).getAdapter();
        // The distance is under 3 km only if it is measured from the picked place rather than from
        // the device's position.
        assertTrue("measured from the place", ((Property) list.getItem(0)).getDistance() < 3);

        InputText input = main.getToolbar().getInputText();
        assertEquals("Ciudad Satélite, Naucalpan, Méx.", input.getText().toString());
        // An ACTION_UP at the box's right edge, where the location icon is tapped. The event's
        // down and event times are both 0.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getRight(), 1, 0));
        await("the hotels near the device again", () -> MainListTest.names(main).equals(MainListTest.NEAR));
    }
}
