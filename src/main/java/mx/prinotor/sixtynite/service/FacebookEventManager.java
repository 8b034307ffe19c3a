/*
 * Turns app events into Facebook app events through AppEventsLogger. Each method fills an Android
 * Bundle with a content type, id and description and, where relevant, a location, an item count
 * and a currency, then calls logEvent or logPurchase. Every method wraps its work in a catch of
 * Exception that prints to standard output. A missing property, room, price or logger therefore
 * never reaches the caller: the event is simply not logged, or only partly logged when the failure
 * comes after an earlier call. The class holds no state.
 */
package mx.prinotor.sixtynite.service;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.map.Reservation;

public class FacebookEventManager {
    /**
     * Copies every map entry into the bundle as a string; a null map sends the event with an empty
     * bundle.
     */
    public static void setTrackerEvent(final AppEventsLogger appEventsLogger, final String event, final HashMap<String, String> params) {
        try {
            final Bundle bundle = new Bundle();
            if(params != null)
                for (Map.Entry<String, String> entry : params.entrySet())
                    bundle.putString(entry.getKey(), entry.getValue());
            appEventsLogger.logEvent(event, bundle);
        }catch(final Exception e){
            System.out.println(e);
        }
    }

    /**
     * Shares the fb_mobile_content_view event with addViewRoom; the PROPERTY content type tells
     * the two apart.
     */
    public static void addViewProperty(final AppEventsLogger appEventsLogger, final Property property){
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY");
            bundle.putInt("fb_content_id", property.getId());
            bundle.putString("fb_description", property.getName());
            appEventsLogger.logEvent("fb_mobile_content_view", bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    /**
     * The id and description come from the room, not from the property.
     */
    public static void addViewRoom(final AppEventsLogger appEventsLogger, final Property property, final Room room){
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY_ROOM");
            bundle.putInt("fb_content_id", room.getId());
            bundle.putString("fb_description", room.getName());
            appEventsLogger.logEvent("fb_mobile_content_view", bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    public static void addGoProperty(final AppEventsLogger appEventsLogger, final Property property){
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY");
            bundle.putInt("fb_content_id", property.getId());
            bundle.putString("fb_description", property.getName());
            // The location is the latitude and longitude joined by a comma and a space; for
            // example, 19.43 and -99.13 give "19.43, -99.13".
            bundle.putString("LOCATION", property.getLatitude() + ", " + property.getLongitude());
            appEventsLogger.logEvent("FindLocation", bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Logs the same FindLocation event as addGoProperty, but the id and description come from the
     * room while the location still comes from the property.
     */
    public static void addGoRoom(final AppEventsLogger appEventsLogger, final Property property, final Room room){
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY_ROOM");
            bundle.putInt("fb_content_id", room.getId());
            bundle.putString("fb_description", room.getName());
            bundle.putString("LOCATION", property.getLatitude() + ", " + property.getLongitude());
            appEventsLogger.logEvent("FindLocation", bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    public static void addBeginCheckout(final AppEventsLogger appEventsLogger, final Property property, final Room room) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY_ROOM");
            bundle.putInt("fb_content_id", room.getId());
            bundle.putString("fb_description", room.getName());
            // The count is fixed at one room and the currency at MXN.
            bundle.putInt("fb_num_items", 1);
            bundle.putInt("fb_payment_info_available", 1);
            bundle.putString("fb_currency", "MXN");
            bundle.putString("LOCATION", property.getLatitude() + ", " + property.getLongitude());
            // The room's fare amount is converted to a double and logged as the event's value to
            // sum; for example, a fare of 1250.50 logs 1250.5.
            appEventsLogger.logEvent("fb_mobile_initiated_checkout", room.getPrice().getFare().getAmount().doubleValue(), bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Logs three events in order: add to cart with the paid fare as its value, payment info marked
     * successful, then a purchase of the same amount. If an earlier step throws, the later ones
     * are skipped.
     */
    public static void addReservationCheckout(final AppEventsLogger appEventsLogger, final Reservation reservation) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "PROPERTY_ROOM");
            bundle.putInt("fb_content_id", reservation.getRoom().getId());
            bundle.putString("fb_description", reservation.getRoom().getName());
            bundle.putInt("fb_num_items", 1);
            bundle.putInt("fb_payment_info_available", 1);
            bundle.putString("fb_currency", "MXN");
            bundle.putString("LOCATION", reservation.getProperty().getLatitude() + ", " + reservation.getProperty().getLongitude());
            appEventsLogger.logEvent("fb_mobile_add_to_cart", reservation.getPaidFare().getAmount().doubleValue(), bundle);

            final Bundle bundlePaymentInfo = new Bundle();
            bundlePaymentInfo.putString("fb_success", "Yes");
            appEventsLogger.logEvent("fb_mobile_add_payment_info", bundlePaymentInfo);

            // The Spanish-Mexico locale resolves to the Mexican peso, which matches the
            // fb_currency string set above.
            final Currency mexico = Currency.getInstance(new Locale("es", "MX"));
            // The purchase reuses the add-to-cart bundle, so it carries the same room, count and
            // location parameters.
            appEventsLogger.logPurchase(reservation.getPaidFare().getAmount(), mexico, bundle);
        } catch (final Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Follows the same three-step sequence as addReservationCheckout. Here the content comes from
     * the membership type, the value is the fare argument rather than a stored price, and no
     * location is sent.
     */
    public static void addMembershipCheckout(final AppEventsLogger appEventsLogger, final Membership membership, double fare) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", "MEMBERSHIP");
            bundle.putInt("fb_content_id", membership.getMembershipType().getId());
            bundle.putString("fb_description", membership.getMembershipType().getName());
            bundle.putInt("fb_num_items", 1);
            bundle.putInt("fb_payment_info_available", 1);
            bundle.putString("fb_currency", "MXN");
            appEventsLogger.logEvent("fb_mobile_add_to_cart", fare, bundle);

            final Bundle bundlePaymentInfo = new Bundle();
            bundlePaymentInfo.putString("fb_success", "Yes");
            appEventsLogger.logEvent("fb_mobile_add_payment_info", bundlePaymentInfo);

            final Currency mexico = Currency.getInstance(new Locale("es", "MX"));
            // BigDecimal.valueOf uses the double's shortest string form, so a fare of 499.99 is
            // logged as exactly 499.99 rather than its binary expansion.
            appEventsLogger.logPurchase(BigDecimal.valueOf(fare), mexico, bundle);

        } catch (final Exception e) {
            System.out.println(e);
        }
    }

}
