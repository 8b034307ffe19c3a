package mx.prinotor.sixtynite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import backend.BackendServer;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ReservationCancelController;
import mx.prinotor.sixtynite.controller.ReservationCreateController;
import mx.prinotor.sixtynite.controller.request.ReservationCancelRequest;
import mx.prinotor.sixtynite.controller.request.ReservationCreateRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;

import mx.prinotor.sixtynite.map.Property;

/** Jobs 5-8 and 24: a hotel, its gallery, a room and its periods, the reserve path, favourites. */
public class PropertyTest extends AppTest {

    @Test
    public void propertyShowsTheStandInsRoomsPricesAndPhotos() {
        // Option 101 serves several rooms; the first and third are checked by name and price.
        PropertyActivity hotel = open(101);
        assertEquals("República de Chile 12 Centro", text(hotel, R.id.tvAddress));
        assertEquals("Superior", text(hotel, R.id.tvCategory));
        assertEquals("(55) 51230001", text(hotel, R.id.tvMovil));
        ViewGroup rooms = hotel.findViewById(R.id.rooms);
        assertEquals("Sencilla", text(rooms.getChildAt(0), R.id.tvRoomName));
        assertEquals("$350", text(rooms.getChildAt(0), R.id.tvRoomPrice));
        assertEquals("Jacuzzi", text(rooms.getChildAt(2), R.id.tvRoomName));
        assertEquals("$690", text(rooms.getChildAt(2), R.id.tvRoomPrice));
        final ImageView roomPhoto = rooms.getChildAt(0).findViewById(R.id.ivRoom);
        // Room photos load asynchronously, so the drawable is polled.
        await("the room's photo", () -> roomPhoto.getDrawable() != null);

        ViewPager photos = hotel.findViewById(R.id.vpGallery);
        assertEquals(2, photos.getAdapter().getCount());
        // Position 1 is selected before the tap, and the full-screen gallery must open at the same
        // index.
        photos.setCurrentItem(1, false);
        photos.findViewById(R.id.ivGalleryElement).performClick();
        GalleryActivity gallery = next(GalleryActivity.class);
        final ViewPager full = gallery.findViewById(R.id.vpFullGallery);
        assertEquals(1, full.getCurrentItem());
        await("the photo full screen", () -> ((ImageView) full.findViewById(R.id.ivGalleryElement)).getDrawable() != null);
    }

    /** A room whose first period is priced with cents, as a server may price it, lists its periods with that one chosen. */
    @Test
    public void aRoomWhoseFirstPeriodHasCents() {
        JsonObject period = PaymentTest.servedFirstPeriod(6);
        period.addProperty("amount", new BigDecimal("600.50"));
        try {
            open(106).findViewById(R.id.rlReserveBtn).performClick();
            final ViewGroup periods = next(RoomActivity.class).findViewById(R.id.listReservationPeriods);
            await("the room's periods", () -> periods.getChildCount() > 0);
            // Unlike the guarantee tab, which shows $601, the period list keeps the cents.
            assertEquals("$600.50", text(periods.getChildAt(0), R.id.tvRoomRoomPrice));
            assertEquals(View.VISIBLE, periods.getChildAt(0).findViewById(R.id.llRoomReservationSelected).getVisibility());
        } finally {
            period.addProperty("amount", 600);
        }
    }

    @Test
    public void roomShowsItsPeriodsAndReservingAsksForAnAccount() {
        open(103).findViewById(R.id.rlReserveBtn).performClick();
        final RoomActivity room = next(RoomActivity.class);
        final ViewGroup periods = room.findViewById(R.id.listReservationPeriods);
        await("the room's periods", () -> periods.getChildCount() > 0);
        assertEquals("Garage", text(room, R.id.tvRoomRoomName));
        assertEquals("$280", text(periods.getChildAt(0), R.id.tvRoomRoomPrice));
        assertEquals(View.VISIBLE, periods.getChildAt(0).findViewById(R.id.llRoomReservationSelected).getVisibility());
        assertEquals("$450", text(periods.getChildAt(2), R.id.tvRoomRoomPrice));
        assertEquals("Estacionamiento", text(room.findViewById(R.id.listAmenities), R.id.tvAmenityName));
        assertEquals("Sillón tántrico", text(room.findViewById(R.id.listAttractions), R.id.tvAmenityName));

        // Reserving shows a dialog with the number of persons; confirming it with no account
        // starts the register screen for a result, which signUp answers.
        room.findViewById(R.id.rlReserveBtn).performClick();
        Dialog timeToGo = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) timeToGo.findViewById(R.id.persons)).getText().toString().contains("2 personas"));
        timeToGo.findViewById(R.id.buttonConfirmReservation).performClick();
        signUp(room);
        // Only after that result does the room start PaymentActivity, carrying period 311 and room
        // 31.
        Intent pay = shadowOf(room).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(311, pay.getSerializableExtra("reservationPeriodId"));
        assertEquals(31, pay.getSerializableExtra("roomId"));

        // Option 101 has several rooms, so reserving opens RoomSelectionActivity instead of a
        // single room's screen.
        open(101).findViewById(R.id.rlReserveBtn).performClick();
        RoomSelectionActivity selection = next(RoomSelectionActivity.class);
        final ViewGroup list = selection.findViewById(R.id.listReservationPeriods);
        await("every room's periods", () -> list.getChildCount() > 0);
        // header, divider, 3 periods of Sencilla; divider, header, divider, 2 periods of Jacuzzi
        assertEquals("Sencilla", text(list.getChildAt(0), R.id.tvPropertyName));
        assertEquals("Jacuzzi", text(list.getChildAt(6), R.id.tvPropertyName));
        // Counting the layout above gives 5 + 5 = 10 children, so index 6 is the Jacuzzi header
        // and index 9 its last period.
        assertEquals(10, list.getChildCount());
        list.getChildAt(9).performClick();
        // The price is formatted with a thousands separator.
        assertEquals("$1,100", text(selection, R.id.tvPrice));
    }

    @Test
    public void aFullHotelOffersTheRideThereInMapsOrWaze() {
        ShadowPackageManager apps = shadowOf(app().getPackageManager());
        // Registers two navigation apps that handle geo and google.navigation views, so the
        // chooser has two entries.
        for (String app : new String[] {"com.google.android.apps.maps", "com.waze"}) {
            ComponentName navigator = new ComponentName(app, app + ".Navigate");
            IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
            geo.addCategory(Intent.CATEGORY_DEFAULT);
            geo.addDataScheme("geo");
            geo.addDataScheme("google.navigation");
            apps.addActivityIfNotPresent(navigator);
            apps.addIntentFilterForActivity(navigator, geo);
        }
        PropertyActivity hotel = open(105);
        // Option 105 is full, so its reserve button is hidden and only the ride is offered.
        assertEquals(View.GONE, hotel.findViewById(R.id.rlReserveBtn).getVisibility());
        hotel.findViewById(R.id.rlRideMeBtn).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        Intent ride = shadowOf(hotel).getNextStartedActivity();
        // The first chooser item gets a google.navigation URI built from the hotel's coordinates
        // to four decimals.
        assertEquals("google.navigation:q=19.4900,-99.1600", ride.getDataString());
    }

    @Test
    public void aFavouriteIsListedUntilUnmarked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpIntro)).setCurrentItem(4, false);
        main.findViewById(R.id.llReady).performClick();
        final ListView nearby = main.findViewById(R.id.listProperties);
        await("the hotels near the device", () -> nearby.getAdapter() != null && nearby.getAdapter().getCount() > 1);
        // The nearby list mixes other items with Property rows, so the first Property row is
        // searched for.
        int row = 0;
        while (!(nearby.getAdapter().getItem(row) instanceof Property)) {
            row++;
        }
        String name = ((Property) nearby.getAdapter().getItem(row)).getName();
        nearby.performItemClick(null, row, 0);
        final PropertyActivity hotel = next(PropertyActivity.class);
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);

        // Marking a favourite asks for an account first, and after signUp the icon's tag reads
        // "1".
        hotel.findViewById(R.id.ivFavorite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        signUp(hotel);
        assertEquals("1", hotel.findViewById(R.id.ivFavorite).getTag());

        main.findViewById(R.id.bnButton3).performClick();
        final FavoritesActivity favourites = next(FavoritesActivity.class);
        final ListView listed = favourites.findViewById(R.id.listProperties);
        await("the favourite listed", () -> listed.getAdapter() != null && listed.getAdapter().getCount() > 0);
        assertEquals(name, ((Property) listed.getAdapter().getItem(0)).getName());

        // The favourite is unmarked on the hotel screen that is still open; refreshing the
        // favourites list then shows the empty panel.
        hotel.findViewById(R.id.ivFavorite).performClick();
        favourites.onRefresh();
        await("the favourite gone", () -> favourites.findViewById(R.id.rlNotFavorites).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnknownHotelShowsTheRetryPanel() {
        // Option 999 is not served, so loading the hotel fails.
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", 999);
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the retry panel", () -> hotel.findViewById(R.id.llNetworkFail).getVisibility() == View.VISIBLE);
        // The loader must be stopped once the retry panel shows.
        assertFalse(loader(hotel).isActive());
    }

    @Test
    public void aRoomOpenedWhileTheServerIsDownOffersARetry() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // open(103) loads the hotel before the server stops, so only the room's own request fails.
        open(103);
        Intent intent = new Intent(app(), RoomActivity.class).putExtra("roomId", 31).putExtra("availabilityOptionId", 103);
        RoomActivity room;
        BackendServer.stop();
        try {
            // room is assigned inside try, and the finally block restarts the server before the
            // retry button is pressed.
            room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
            await("the retry", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.start();
        }
        // With the server back, the retry loads the periods.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        final ViewGroup periods = room.findViewById(R.id.listReservationPeriods);
        await("the room's periods", () -> periods.getChildCount() > 0);
        assertFalse(loader(room).isActive());
    }

    @Test
    public void theFullScreenPhotoComesBackWhenTheSystemRebuildsTheGallery() {
        open(101).findViewById(R.id.ivGalleryElement).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Bundle saved = new Bundle();
        // Builds a gallery and saves its state the way the system does before stopping it; a new
        // gallery is then built from that bundle.
        Robolectric.buildActivity(GalleryActivity.class, intent).setup().pause().saveInstanceState(saved).stop();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup(saved).get();
        final ImageView photo = gallery.findViewById(R.id.vpFullGallery).findViewById(R.id.ivGalleryElement);
        await("the photo full screen", () -> photo.getDrawable() != null);
    }

    /** Another guest books both villas of the membership hotel 104; a visitor without an account asks about membership. */
    @Test
    public void aFullMembershipHotelsOfferLeavesTheScreenUsableWithoutAnAccount() throws Exception {
        // Another account books both villas directly through the controllers, and the stored
        // account is then cleared so the screens run without one.
        signUp();
        Account guest = SessionManager.getAccount(app());
        int[] villas = {book(guest), book(guest)};
        SessionManager.setAccount(app(), null);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            PropertyActivity hotel = open(104);
            hotel.findViewById(R.id.membershipInfo).performClick();
            RoomSelectionActivity selection = next(RoomSelectionActivity.class);
            await("the periods", () -> !loader(selection).isActive());
            selection.findViewById(R.id.membershipInfo).performClick();
            // Running the main looper to idle lets any work the tap posted finish before the
            // loader is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loader(selection).isActive());

            ((ViewGroup) hotel.findViewById(R.id.rooms)).getChildAt(0).performClick();
            RoomActivity room = next(RoomActivity.class);
            await("the room", () -> !loader(room).isActive());
            assertEquals(View.VISIBLE, room.findViewById(R.id.membershipInfo).getVisibility());
            room.findViewById(R.id.membershipInfo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loader(room).isActive());
        } finally {
            // The bookings are cancelled whatever the outcome, so hotel 104 has its villas free
            // again for other tests.
            for (int villa : villas) {
                ReservationCancelRequest cancel = new ReservationCancelRequest();
                cancel.setConnection(connection(guest));
                cancel.setReservationId(villa);
                new ReservationCancelController(wsdl()).execute(cancel);
            }
        }
    }

    /**
     * book() calls the create controller directly for option 104, room 41, period 411 and type 1,
     * and returns the new reservation id so it can be cancelled later.
     */
    private static int book(Account guest) throws Exception {
        ReservationCreateRequest request = new ReservationCreateRequest();
        request.setConnection(connection(guest));
        request.setAvailabilityOptionId(104);
        request.setRoomId(41);
        request.setReservationPeriodId(411);
        request.setReservationType(1);
        request.setSessionDeviceId("guest");
        return new ReservationCreateController(wsdl()).execute(request).getReservation().getId();
    }

    private static Connection connection(Account account) {
        Connection connection = new Connection();
        connection.setToken(account.getToken());
        return connection;
    }

    private static String wsdl() {
        // The service location is read from the app's config resources.
        return ConfigParameter.getParameterValue(app().getResources(), "wsdl_location");
    }

    /**
     * Registers through the editor's Go action and waits for the register screen to finish; unlike
     * signUp(Activity), no caller waits for a result.
     */
    private static void signUp() {
        final RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        EditText email = register.findViewById(R.id.etEmail);
        email.setText("g" + System.nanoTime() + "@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        await("the account", register::isFinishing);
    }

    private static Loader loader(Activity screen) {
        // Reads the screen's private loader field by reflection.
        return ReflectionHelpers.getField(screen, "loader");
    }

    private static PropertyActivity open(int availabilityOptionId) {
        Intent intent = new Intent(app(), PropertyActivity.class).putExtra("availabilityOptionId", availabilityOptionId);
        final PropertyActivity hotel = Robolectric.buildActivity(PropertyActivity.class, intent).setup().get();
        await("the hotel", () -> hotel.findViewById(R.id.vgProperHeader).getVisibility() == View.VISIBLE);
        return hotel;
    }

    /** The screen asked for an account: the user gives an email and comes back with one. */
    private static void signUp(Activity asker) {
        // The request is peeked before next() builds the register screen, so it can then be
        // answered with RESULT_OK and a null intent.
        Intent asked = shadowOf(asker).peekNextStartedActivityForResult().intent;
        final RegisterAccountActivity register = next(RegisterAccountActivity.class);
        EditText email = register.findViewById(R.id.etEmail);
        email.setText("p" + System.nanoTime() + "@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        await("the account", register::isFinishing);
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
