/*
 * Starts the app as on a first launch, with no stored settings, so MainActivity shows its intro.
 * The test jumps to intro page index 4 without animation and taps llReady. It then waits for the
 * nearby hotels and prints each one's name, zone, distance, price and flags instead of asserting
 * anything.
 */
package mx.prinotor.sixtynite;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import mx.prinotor.sixtynite.map.Property;

/** The README's start command: the launcher on a first launch, then what its first screen shows. */
public class StartApp extends AppTest {

    @Test
    public void start() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View intro = main.findViewById(R.id.llIntro);
        System.out.println("First launch: the intro shows: " + (intro.getVisibility() == View.VISIBLE));
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        final ListView list = main.findViewById(R.id.listProperties);
        await("the hotels near the device", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("Hotels near you (" + LAT + ", " + LNG + "), membership hotels first, then nearest first:");
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Property) {
                Property p = (Property) item;
                // A special price is printed beside the normal one when present. Hotels whose
                // getAvailable() is false are marked as having no free room.
                System.out.printf("  %-28s %-18s %5.1f km  $%s%s%s%s%n", p.getName(), p.getZone(), p.getDistance(), p.getPrice(),
                        p.getSpecialPrice() != null ? " (now $" + p.getSpecialPrice() + ")" : "",
                        p.isMembership() ? "  [membership hotel]" : "", p.getAvailable() ? "" : "  [no free room]");
            }
        }
    }
}
