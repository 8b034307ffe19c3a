/*
 * Base for the app's Robolectric tests. Once per class it starts BackendServer and fixes
 * Retrofit's platform. Before each test it resets a repository singleton, enters touch mode and
 * places the device with location on. After each test it tears down the screens next() opened.
 * Subclasses drive the app through await, which pumps the main looper until a condition holds, and
 * through next, which builds the first queued started activity of a given class.
 */
package mx.prinotor.sixtynite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import mx.prinotor.sixtynite.repository.CancelReasonsRepository;

/** The app as a user runs it: the backend stand-in up, a device in Mexico City, the main looper idled. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Default device position, placed before every test. DeepLinkTest measures a distance from it.
     */
    protected static final double LAT = 19.4326, LNG = -99.1332;

    /** The backend stand-in; Retrofit, whose platform is fixed once, answers on the main thread as on Android. */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
        // java.vm.name reads "Dalvik" only while Platform.get() runs, so Retrofit picks its
        // Android platform, which delivers callbacks on the main looper. The cached platform stays
        // after the old value is put back.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(AppTest.class.getClassLoader(), "retrofit2.Platform"), "get");
        System.setProperty("java.vm.name", vm);
    }

    /**
     * A phone the user touches, without Play services: the ad-id service doesn't bind (else Facebook's SDK waits on it for
     * ever in an AsyncTask thread); one application per process.
     */
    @Before
    public void placeDevice() {
        // Nulling the static instance makes each test build the repository afresh, instead of
        // reusing what an earlier test loaded.
        ReflectionHelpers.setStaticField(CancelReasonsRepository.class, "cancelReasonsRepository", null);
        // Touch mode, as on a phone being touched, so views behave as they do under a finger.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Every test starts with location on at LAT/LNG. A test can call placeDevice again to
        // change that.
        placeDevice(LAT, LNG, true);
    }

    /** The backend stand-in's state, for a test that shapes what the server answers. */
    protected static Object store() {
        // Looked up by class name through reflection; the caller casts the result.
        return ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppTest.class.getClassLoader(), "backend.Store"), "current");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone's id; grants the location permission and puts the device's fix at lat/lng, or turns location off. */
    protected static void placeDevice(double lat, double lng, boolean on) {
        // A fixed ANDROID_ID, so the app sees the same device id in every test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) app().getSystemService(LocationManager.class));
        shadow.setLocationEnabled(on);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // simulateLocation records the last known fix and notifies listeners, so a screen already
        // waiting for a fix goes on.
        if (on) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // Stamped with the current time, so the fix does not look old.
            fix.setTime(System.currentTimeMillis());
            shadow.simulateLocation(fix);
        } else {
            // Clearing both cached fixes keeps no position from an earlier call.
            shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        }
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        // Each round advances the main looper by 100 ms and then sleeps 20 ms of real time so
        // background threads can run. The wait gives up after 40 s of wall time.
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked after idling, so even a condition true at the start lets one round of queued
            // work run first.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the screen that the app started last, with the intent the app gave it. */
    protected static <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // dropped while searching.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        // setup takes the screen through create, start and resume with the app's own intent, as
        // the system would.
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(opened);
        return opened.get();
    }

    /** Screens that next() opened are closed after each test, so that no countdown of theirs ticks into the next test's start. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @After
    public void closeOpenedScreens() {
        for (ActivityController<?> opened : OPENED) {
            // Paused, stopped and destroyed in lifecycle order.
            opened.pause().stop().destroy();
        }
        OPENED.clear();
    }
}
