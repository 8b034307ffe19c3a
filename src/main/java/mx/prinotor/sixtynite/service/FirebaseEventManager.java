/*
 * Builds Firebase Analytics parameter bundles from the app's property, room, reservation and
 * membership objects and logs them as standard e-commerce or custom events. Each static method
 * creates its own Bundle, fills it with standard Firebase parameter keys plus the custom keys held
 * in the constants, and calls logEvent one or more times in a fixed order. Every method wraps its
 * work in a try block that prints any exception, such as one from a null argument, to standard
 * output. A failure therefore never reaches the caller, but it does skip every event after the
 * failing line. Prices are always labelled MXN.
 */
package mx.prinotor.sixtynite.service;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.map.Reservation;

public class FirebaseEventManager {

    /**
     * Name of the custom event that both visit methods log in place of a standard Firebase event.
     */
    public static String CUSTOMER_VISIT = "customer_visit";
    public static String SOURCE = "source";
    /**
     * Custom parameter key for the property name, paired with the standard GROUP_ID that carries
     * the property id.
     */
    public static String GROUP_NAME = "group_name";
    /**
     * Custom parameter key for how a purchase was paid. The reservation and membership flows put
     * it on the purchase bundle and also on a separate payment-info bundle.
     */
    public static String PAYMENT_TYPE = "payment_type";

    /**
     * Logs an arbitrary event whose parameters are all strings copied from custom. A null map logs
     * the event with an empty bundle. A null firebaseAnalytics throws, is caught and is only
     * printed.
     */
    public static void setTrackerEvent(FirebaseAnalytics firebaseAnalytics, String eventAction, HashMap<String, String> custom) {
        try {
            Bundle bundle= new Bundle();

            if (custom != null) {
                // Values stay strings in the bundle, so numbers must be formatted before they go
                // into the map; a null value is stored under its key as null.
                for (Map.Entry<String, String> entry : custom.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }

            firebaseAnalytics.logEvent(eventAction, bundle);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Logs one begin-checkout event for a single room at a property. The quantity is fixed at 1,
     * so the room's fare is used for both price and value.
     */
    public static void addBeginCheckout(FirebaseAnalytics firebaseAnalytics,Property property, Room room){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PROPERTY_ROOM");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, room.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, room.getName());
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
            // Follows room, then price, then fare, then amount. A null at any step throws, is
            // caught below, and no event is logged.
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, room.getPrice().getFare().getAmount().doubleValue());
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, room.getPrice().getFare().getAmount().doubleValue());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MXN");
            bundle.putInt(FirebaseAnalytics.Param.GROUP_ID, property.getId());
            bundle.putString(GROUP_NAME, property.getName());
            // Coordinates are joined as text, so latitude 10.5 and longitude -20.25 give "10.5,
            // -20.25".
            bundle.putString(FirebaseAnalytics.Param.LOCATION, property.getLatitude() +", "+property.getLongitude());

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

        }catch (Exception e){
            System.out.println(e);
        }

    }

    /**
     * Logs three events in order: add-to-cart, add-payment-info, then purchase. An exception
     * partway through, such as a null room or property, skips every event after it.
     */
    public static void addReservationCheckout(FirebaseAnalytics firebaseAnalytics, Reservation reservation){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PROPERTY_ROOM");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, reservation.getRoom().getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, reservation.getRoom().getName());
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
            // The price comes from the fare actually paid on the reservation, not from the room's
            // listed fare as in addBeginCheckout.
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, reservation.getPaidFare().getAmount().doubleValue());
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, reservation.getPaidFare().getAmount().doubleValue());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MXN");
            bundle.putInt(FirebaseAnalytics.Param.GROUP_ID, reservation.getProperty().getId());
            bundle.putString(GROUP_NAME, reservation.getProperty().getName());
            bundle.putString(FirebaseAnalytics.Param.LOCATION, reservation.getProperty().getLatitude() +", "+reservation.getProperty().getLongitude());

            // The add-to-cart event is sent before the payment fields below are added to this same
            // bundle.
            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.ADD_TO_CART, bundle);

            String paymentType ="";
            // Type id 2 takes priority over a membership, so a reservation with type 2 and a
            // membership is still reported as "card". Any other type id gives "membership" when a
            // membership is present and "cash" otherwise.
            if(reservation.getTypeId() == 2 ){
                paymentType = "card";
            }else if(reservation.getMembership()!= null){
                paymentType = "membership";
            }else{
                paymentType = "cash";
            }

            // The payment type, medium and transaction code are added to the bundle that already
            // holds the item fields, so the purchase event carries both sets.
            bundle.putString(PAYMENT_TYPE, paymentType);
            bundle.putString(FirebaseAnalytics.Param.MEDIUM, "app");
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID,reservation.getCode());

            // The payment-info event gets a separate bundle that holds only the payment type.
            Bundle bundlePayment= new Bundle();
            bundlePayment.putString(PAYMENT_TYPE, paymentType);
            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundlePayment);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

        }catch (Exception e){
            System.out.println(e);
        }

    }

    /**
     * Logs the four-step checkout for a membership purchase: add to cart, begin checkout with no
     * parameters, payment info, then purchase. The given value is used as both price and value.
     * Payment is always card and the variant is always annual. The bundle has no item id or name.
     */
    public static void addMembershipCheckout(FirebaseAnalytics firebaseAnalytics, Membership membership, double value){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MEMBERSHIP");
            bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
            bundle.putDouble(FirebaseAnalytics.Param.PRICE,value);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MXN");
            String paymentType = "card";
            bundle.putString(PAYMENT_TYPE, paymentType);
            bundle.putString(FirebaseAnalytics.Param.MEDIUM, "app");
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "annual");

            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            // Begin-checkout is sent with a null bundle, that is, with no parameters.
            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.BEGIN_CHECKOUT, null);
            Bundle bundle2= new Bundle();
            bundle2.putString(PAYMENT_TYPE, paymentType);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle2);
            // Purchase reuses the bundle from add-to-cart, which is not changed in between, so
            // both events carry identical parameters.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

        }catch (Exception e){
            System.out.println(e);
        }

    }

    /**
     * Logs a select-content event that identifies a property by id and name, with the content type
     * "PROPERTY".
     */
    public static void addViewProperty(FirebaseAnalytics firebaseAnalytics,Property property){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PROPERTY");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, property.getId());

            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, property.getName());
            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        }catch (Exception ex){
            System.out.println(ex);
        }
    }

    /**
     * Logs a view-item event for a room. It carries the room's id and name, plus its property's id
     * and name under the group keys.
     */
    public static void addViewRoom(FirebaseAnalytics firebaseAnalytics, Property property, Room room){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PROPERTY_ROOM");
            bundle.putInt(FirebaseAnalytics.Param.GROUP_ID, property.getId());
            bundle.putString(GROUP_NAME, property.getName());
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, room.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, room.getName());

            firebaseAnalytics.logEvent( FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        }catch (Exception ex){
            System.out.println(ex);
        }
    }

    /**
     * Logs the custom visit event for a property, with its id, its name and its coordinates as
     * text.
     */
    public static void addGoProperty(FirebaseAnalytics firebaseAnalytics,Property property){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PROPERTY");
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, property.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, property.getName());
            bundle.putString(FirebaseAnalytics.Param.LOCATION, property.getLatitude() +", "+property.getLongitude());
            firebaseAnalytics.logEvent(CUSTOMER_VISIT, bundle);

        }catch (Exception ex){
            System.out.println(ex);
        }
    }

    /**
     * Logs the same custom visit event for a room and adds the property as group id and name. The
     * two visit methods differ only in category and in the room fields.
     */
    public static void addGoRoom(FirebaseAnalytics firebaseAnalytics, Property property, Room room){

        try {
            Bundle bundle= new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PROPERTY_ROOM");
            bundle.putInt(FirebaseAnalytics.Param.GROUP_ID, property.getId());
            bundle.putString(GROUP_NAME, property.getName());
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, room.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, room.getName());
            bundle.putString(FirebaseAnalytics.Param.LOCATION, property.getLatitude() +", "+property.getLongitude());
            firebaseAnalytics.logEvent(CUSTOMER_VISIT, bundle);

        }catch (Exception ex){
            System.out.println(ex);
        }
    }
}
