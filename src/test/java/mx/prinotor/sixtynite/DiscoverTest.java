package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.map.Property;

/** Job 4: filtered discovery from the bottom navigator's "search" tab. */
public class DiscoverTest extends AppTest {

    @Test
    public void oneCategoryAndAPriceRangeListOnlyItsHotelsWithAPeriodInRange() {
        DiscoverActivity discover = discover();
        discover.findViewById(R.id.btnCategory3).performClick();
        discover.findViewById(R.id.llSCPrice).performClick();
        assertEquals("$500 - $1,000", ((TextView) discover.findViewById(R.id.rlSliderPrice).findViewById(R.id.tvSliderText)).getText().toString());
        search(discover);
        await("the results", () -> shadowOf(app()).peekNextStartedActivity() != null);
        DiscoverResultActivity result = next(DiscoverResultActivity.class);
        ListView list = result.findViewById(R.id.listProperties);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Property)
                names.add(((Property) list.getAdapter().getItem(i)).getName());
        }
        // Superior hotels within 10 km: only the Zócalo one (Satélite Luna is 13 km away).
        assertEquals("[Hotel Zócalo Real]", names.toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.tvResults)).getText().toString());
    }

    @Test
    public void anAttractionNoHotelOfTheCategoryHasShowsTheEmptyDialog() {
        final DiscoverActivity discover = discover();
        discover.findViewById(R.id.btnCategory3).performClick();
        discover.findViewById(R.id.tvAttractions).performClick();
        Intent opened = shadowOf(app()).peekNextStartedActivity();
        final AmenitiesActivity amenities = next(AmenitiesActivity.class);
        final ViewGroup rows = amenities.findViewById(R.id.listAttractions);
        await("the attractions", () -> rows.getChildCount() == 4);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Alberca".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tvAmenityName)).getText()))
                rows.getChildAt(i).performClick();
        }
        ((ViewGroup) rows.getParent().getParent()).getChildAt(2).performClick();
        shadowOf(discover).receiveResult(opened, shadowOf(amenities).getResultCode(), shadowOf(amenities).getResultIntent());
        assertEquals("Alberca...", ((TextView) discover.findViewById(R.id.tvAttractions)).getText().toString());
        search(discover);
        await("the empty result", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(discover.getString(R.string.dialog_not_availability_criteria),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
    }

    /** The launcher past its intro, its hotels loaded, then the "search" tab. */
    private static DiscoverActivity discover() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        final ListView list = main.findViewById(R.id.listProperties);
        await("the hotels near the device", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        main.findViewById(R.id.bnButton2).performClick();
        return next(DiscoverActivity.class);
    }

    /** The discover button, shown once a filter is set. */
    private static void search(Activity discover) {
        ViewGroup bar = discover.findViewById(R.id.rlBtnDiscover);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
    }
}
