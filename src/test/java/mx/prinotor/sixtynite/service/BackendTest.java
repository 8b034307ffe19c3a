/*
 * Calls the app's session, availability, account and coupon services directly against
 * BackendServer. It checks their results and what they store in the MyConfig preferences.
 * session() runs SessionService synchronously with execute(), and the other tests use it to get
 * the session their services need.
 */
package mx.prinotor.sixtynite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import java.util.List;

import mx.prinotor.sixtynite.AppTest;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.ElementList;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.service.result.RegisterAccountResult;
import mx.prinotor.sixtynite.service.result.RegisterCouponResult;
import mx.prinotor.sixtynite.service.result.SessionResult;

/** The app's own services against the backend stand-in. */
public class BackendTest extends AppTest {

    private SharedPreferences prefs() {
        return app().getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
    }

    private Session session() throws Exception {
        return ((SessionResult) new SessionService(app()).execute()).getSession();
    }

    @Test
    public void connectionTokenIsIssuedThenReusedAndAnInvalidOneReplaced() throws Exception {
        String token = session().getConnectionToken();
        assertEquals(token, prefs().getString("connection_token", ""));
        // A second session call must reuse the stored token instead of asking for another one.
        assertEquals(token, session().getConnectionToken());

        // A token the server never issued must be replaced, and the new token must be stored.
        prefs().edit().putString("connection_token", "expired-token").commit();
        String fresh = session().getConnectionToken();
        assertNotEquals("expired-token", fresh);
        assertEquals(fresh, prefs().getString("connection_token", ""));
    }

    @Test
    public void availabilityListsTheHotelsWithinTheRadiusNearestFirst() throws Exception {
        Location location = new Location();
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setCurrentLat(LAT);
        location.setCurrentLong(LNG);
        List<ElementList> found = ((AvailabilityResult) new LoadPropertiesService(app(), session(), null, location).execute()).getProperties();
        assertFalse(found.isEmpty());
        // Guaranteed options first, in each of the two sections membership hotels first, then nearest first.
        double last = -1;
        for (ElementList element : found) {
            Property property = (Property) element;
            assertTrue(property.getName(), property.getDistance() <= 10);
            // Sort key: available hotels add 0 and others 200, membership hotels add 0 and others
            // 100, and the distance comes last. For example, an available membership hotel at 2.5
            // km gives 2.5, an available non-member at 1.0 km gives 101.0, and an unavailable
            // member at 0.5 km gives 200.5. Every distance is at most 10, so a non-decreasing key
            // means section first, then membership, then distance.
            double key = (property.getAvailable() ? 0 : 200) + (property.isMembership() ? 0 : 100) + property.getDistance();
            assertTrue(property.getName() + " is out of order", key >= last);
            last = key;
        }
    }

    @Test
    public void anAccountGetsATokenAndAnUnknownCouponIsRefused() throws Exception {
        // nanoTime gives a new address on each run, so the registration never reuses an email the
        // server may already hold.
        RegisterAccountResult registered = (RegisterAccountResult) new RegisterAccountService(app(), "b" + System.nanoTime() + "@example.com", session()).execute();
        assertNull(registered.getError());
        assertNotNull(registered.getSession().getToken());
        Account account = new Account();
        account.setToken(registered.getSession().getToken());
        // RegisterCouponService is given no session, so the account with its token is stored
        // through SessionManager first.
        SessionManager.setAccount(app(), account);

        RegisterCouponResult refused = (RegisterCouponResult) new RegisterCouponService(app(), "NOEXISTE").execute();
        assertNotNull(refused.getError());
        assertNull(refused.getCoupons());
    }
}
