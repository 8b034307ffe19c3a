/*
 * Opens links the way the phone would and follows the screens that start. open builds MainActivity
 * with a VIEW intent for the link host and takes the DeepLinkActivity it launches. opened waits
 * until a given screen is at the head of the started queue and builds it. The tests check that
 * known tokens reach a property or a room, and that an unknown one shows the invalid-link dialog
 * and leads home. They also check that a link waits for a first fix, that credentials answer only
 * the link host, and that the manifest sends only that host to the app.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.Authenticator;
import java.net.URL;

import mx.prinotor.sixtynite.controller.response.AvailabilityOption;

/** Job 25: a link opened on the phone reaches the property or room it names, or the error and home. */
public class DeepLinkTest extends AppTest {

    /** The phone opens https://links.example/<token>: the launcher hands the link on. */
    private static DeepLinkActivity open(String token) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/" + token));
        // MainActivity is only set up. next() then picks the DeepLinkActivity it started from the
        // queued intents.
        Robolectric.buildActivity(MainActivity.class, view).setup();
        return next(DeepLinkActivity.class);
    }

    private static <T extends android.app.Activity> T opened(final Class<T> screen) {
        // peek leaves the intent queued so next() can still take it. The wait ends only when the
        // head of the queue is the requested screen.
        await(screen.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
        return next(screen);
    }

    @Test
    public void propertyLinkOpensItsPropertyFromWhereTheDeviceIs() {
        open("zocalo");
        final PropertyActivity property = opened(PropertyActivity.class);
        // The title turns to the property's name only after its data has loaded, hence the wait.
        await("the property's name", () -> "Hotel Zócalo Real".contentEquals(property.getTitle()));
        // The property screen's intent carries the option id, and that option's property holds its
        // distance from the device.
        AvailabilityOption option = property.getGlobals().getAvailabilityOption(property.getIntent().getIntExtra("availabilityOptionId", 0));
        // 1.27 km within 0.05, measured from the LAT/LNG placed before the test.
        assertEquals("km from the device", 1.27, option.getProperty().getProximity().getDistance(), 0.05);
    }

    /** The link check's credentials answer a challenge from its own host, and from no other the app reaches later. */
    @Test
    public void linkCheckCredentialsGoToItsHostAlone() throws Exception {
        open("zocalo");
        opened(PropertyActivity.class);
        // requestPasswordAuthentication asks the default Authenticator; non-null means credentials
        // were handed out for this host.
        assertNotNull(Authenticator.requestPasswordAuthentication("links.example", null, 443, "https", "links", "basic",
                new URL("https://links.example/v1/validate"), Authenticator.RequestorType.SERVER));
        // For another host the same authenticator gives null.
        assertNull(Authenticator.requestPasswordAuthentication("es.wikipedia.org", null, 443, "https", "wiki", "basic",
                new URL("https://es.wikipedia.org/wiki/Ciudad_de_M%C3%A9xico"), Authenticator.RequestorType.SERVER));
    }

    @Test
    public void aLinkOpenedBeforeTheFirstFixGoesOnWhenItComes() {
        ShadowLocationManager device = shadowOf((LocationManager) app().getSystemService(LocationManager.class));
        // With both cached fixes cleared, the link screen has no position and must wait for one.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        final DeepLinkActivity link = open("zocalo");
        // The field is read by reflection; it turns non-null once the screen starts waiting for a
        // fix.
        await("the wait for a fix", () -> ReflectionHelpers.getField(link, "asyncTimerLocation") != null);
        // This new fix is what lets the link go on to the property.
        placeDevice(LAT, LNG, true);
        opened(PropertyActivity.class);
    }

    @Test
    public void onlyTheValidatedHostsLinksOpenTheApp() {
        // BROWSABLE, as a browser sends it; no activity may claim a link to another host.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://es.wikipedia.org/wiki/Ciudad_de_M%C3%A9xico")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertTrue(app().getPackageManager().queryIntentActivities(other, 0).isEmpty());
        Intent ours = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/zocalo")).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link goes to MainActivity, not straight to DeepLinkActivity.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().queryIntentActivities(ours, 0).get(0).activityInfo.name);
    }

    @Test
    public void roomLinkOpensItsRoom() {
        open("suite-reforma");
        final RoomActivity room = opened(RoomActivity.class);
        await("the room's name", () -> "Suite Reforma".contentEquals(((TextView) room.findViewById(R.id.tvRoomRoomName)).getText()));
        // The room screen's title is the name of its property.
        assertEquals("Hotel Reforma 69", room.getTitle().toString());
    }

    @Test
    public void unknownLinkShowsTheErrorAndLeadsHome() {
        open("nowhere");
        // A showing dialog alone is not enough: the wait also needs an OK button in it, which the
        // error dialog has.
        await("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.deep_link_invalid), ((TextView) error.findViewById(R.id.description)).getText().toString());
        error.findViewById(R.id.buttonOK).performClick();
        // OK starts MainActivity again.
        opened(MainActivity.class);
    }
}
