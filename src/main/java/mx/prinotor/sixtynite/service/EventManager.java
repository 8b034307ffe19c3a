/*
 * Records each analytics event in two services at once, Firebase Analytics and the Facebook app
 * events logger. The first three methods build a separate parameter map for each service, because
 * the two use different event and key names, and pass the maps to each helper's generic
 * setTrackerEvent. The remaining methods forward their model objects to matching methods on
 * FirebaseEventManager and FacebookEventManager. Each pair of calls runs Firebase first, so if the
 * Firebase call throws, the Facebook call is not reached. The class keeps no state apart from the
 * advertising type names.
 */
package mx.prinotor.sixtynite.service;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.map.Reservation;

public class EventManager {
    /**
     * Advertising type names passed to addAdvertisingClick; only ADVERTISING_GIFT changes the
     * Firebase event name.
     */
    public static String ADVERTISING_BANNER = "ADVERTISING_BANNER";
    public static String ADVERTISING_GIFT = "ADVERTISING_GIFT";
    public static String ADVERTISING_SPLASH = "ADVERTISING_SPLASH";

    /**
     * Logs a coupon share. Firebase gets the "share" event with the code as item_id, and Facebook
     * gets SHARE_CONTENT with the code as fb_content_id; both are typed as COUPON.
     */
    public static void addShareCouponEvent(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger,final String couponCode) {
        final HashMap<String, String> firebaseParams = new HashMap<String, String>();
        firebaseParams.put("content_type", "COUPON");
        firebaseParams.put("item_id", couponCode);
        FirebaseEventManager.setTrackerEvent(firebaseAnalytics, "share", firebaseParams);

        final HashMap<String, String> facebookParams = new HashMap<String, String>();
        facebookParams.put("fb_content_type", "COUPON");
        facebookParams.put("fb_content_id", couponCode);
        FacebookEventManager.setTrackerEvent(appEventsLogger, "SHARE_CONTENT", facebookParams);
    }

    /**
     * The type goes to Firebase under FirebaseEventManager.SOURCE and to Facebook as ad_type.
     * Facebook always gets AdClick, whatever the type.
     */
    public static void addAdvertisingClick(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger,final String advertisingType) {
        final HashMap<String, String> firebaseParams = new HashMap<String, String>();
        firebaseParams.put(FirebaseEventManager.SOURCE, advertisingType);
        // The event name is chosen by value: ADVERTISING_GIFT yields advertising_gift_click, while
        // ADVERTISING_BANNER or ADVERTISING_SPLASH yields advertising_click. A null type throws
        // here, before any event is logged.
        FirebaseEventManager.setTrackerEvent(firebaseAnalytics,
                advertisingType.equals(ADVERTISING_GIFT)? "advertising_gift_click" : "advertising_click",
                firebaseParams);

        final HashMap<String, String> facebookParams = new HashMap<String, String>();
        facebookParams.put("ad_type", advertisingType);
        FacebookEventManager.setTrackerEvent(appEventsLogger, "AdClick", facebookParams);
    }

    /**
     * The same method string is sent as method to Firebase's sign_up event and as
     * fb_registration_method to Facebook's registration event.
     */
    public static void signUp(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger,final String method) {
        final HashMap<String, String> firebaseParams = new HashMap<String, String>();
        firebaseParams.put("method", method);
        FirebaseEventManager.setTrackerEvent(firebaseAnalytics, "sign_up", firebaseParams);

        final HashMap<String, String> facebookParams = new HashMap<String, String>();
        facebookParams.put("fb_registration_method", method);
        FacebookEventManager.setTrackerEvent(appEventsLogger, "fb_mobile_complete_registration", facebookParams);
    }

    /**
     * Both helpers receive the same property and room; the Facebook helper catches its own
     * exceptions.
     */
    public static void addViewRoom(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger,final Property property, final Room room) {
        FirebaseEventManager.addViewRoom(firebaseAnalytics, property, room);
        FacebookEventManager.addViewRoom(appEventsLogger, property, room);
    }

	public static void addViewProperty(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger,final Property property) {
        FirebaseEventManager.addViewProperty(firebaseAnalytics, property);
	    FacebookEventManager.addViewProperty(appEventsLogger, property);
	}

	public static void addGoProperty(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger, final Property property) {
        FirebaseEventManager.addGoProperty(firebaseAnalytics, property);
        FacebookEventManager.addGoProperty(appEventsLogger, property);
	}

    public static void addGoRoom(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger, final Property property, final Room room) {
        FirebaseEventManager.addGoRoom(firebaseAnalytics, property, room);
        FacebookEventManager.addGoRoom(appEventsLogger, property, room);
    }

    public static void addBeginCheckout(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger, final Property property, final Room room) {
        FirebaseEventManager.addBeginCheckout(firebaseAnalytics, property, room);
        FacebookEventManager.addBeginCheckout(appEventsLogger, property, room);
    }

    public static void addReservationCheckout(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger ,final Reservation reservation) {
        FirebaseEventManager.addReservationCheckout(firebaseAnalytics, reservation);
        FacebookEventManager.addReservationCheckout(appEventsLogger, reservation);
    }

    /**
     * The fare is passed separately from the membership and reaches both services as a double.
     */
    public static void addMembershipCheckout(final FirebaseAnalytics firebaseAnalytics, final AppEventsLogger appEventsLogger ,final Membership membership, double fare) {
        FirebaseEventManager.addMembershipCheckout(firebaseAnalytics, membership, fare);
        FacebookEventManager.addMembershipCheckout(appEventsLogger, membership, fare);
    }
}
