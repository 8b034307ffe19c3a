/*
 * Runs an availability search around the device's current position and turns the server's answer
 * into map property entries. execute fills the caller-supplied request with the connection token,
 * coordinates, stored search radius and, when present, the user's session token, then sends it
 * through the availability controller. On success it decides day or night from the local clock,
 * sorts each of the two option lists and converts guaranteed options first, then the rest, into
 * one ordered list. On failure the server's error message is logged and carried in the result
 * instead of any properties.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AvailabilityCriteriaController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityCriteriaRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;

/**
 * Each instance holds one request object and writes into it during execute, so running the same
 * instance again overwrites the values set the first time.
 */
public class PropertiesByCriteriaService extends ServiceTask {

    private Context context;
    /**
     * Anonymous connection session; its token always goes into the request's connection field,
     * whether or not a user is signed in.
     */
    private Session session;
    private Location location;
    /**
     * Caller-built criteria; execute adds connection, position, radius and session to this same
     * object rather than to a copy.
     */
    private AvailabilityCriteriaRequest request;
    /**
     * User session; may be null, in which case the request carries no session object and the
     * search runs with the connection token alone.
     */
    private Session userSession;

    public PropertiesByCriteriaService(Context context, Session session, Session userSession, Location location,
                                       AvailabilityCriteriaRequest request){
        this.context = context;
        this.session = session;
        this.location = location;
        this.userSession = userSession;
        this.request = request;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        //needed for WS calls
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll turns off every StrictMode thread check for the calling thread from here on,
        // so the blocking controller call below is not flagged on whatever thread runs execute.
        StrictMode.setThreadPolicy(policy);
        String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        List<mx.prinotor.sixtynite.map.Property> properties = new ArrayList<>();
        AvailabilityCriteriaController availabilityCriteriaController = new AvailabilityCriteriaController(wsdlLocation);
        Connection connection = new Connection();
        connection.setToken(session.getConnectionToken());
        request.setConnection(connection);
        request.setLatitude(this.location.getCurrentLat());
        request.setLongitude(this.location.getCurrentLong());
        // The radius comes from the app's private "MyConfig" preferences; if "searchRatio" was
        // never stored, 10 is used, and the stored int is widened to double before it is sent.
        SharedPreferences preferences = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        double searchRadius = preferences.getInt("searchRatio", 10);
        request.setRadius(searchRadius);
        if(userSession != null) {
            // The local variable shadows the session field and is a response-model Session, a
            // different type from the management Session held in the fields.
            mx.prinotor.sixtynite.controller.response.Session session = new mx.prinotor.sixtynite.controller.response.Session();
            session.setToken(userSession.getConnectionToken());
            request.setSession(session);
        }
        // A ServerCommunicationFailureException from this call is not caught and leaves execute;
        // only an unsuccessful response object is turned into an error result below.
        AvailabilityResponse response = availabilityCriteriaController.execute(request);
        AvailabilityResult result = new AvailabilityResult();
        if(response.getSuccess()){
            Calendar cal = Calendar.getInstance();
            Integer hour = cal.get(Calendar.HOUR_OF_DAY);
            Integer minute = cal.get(Calendar.MINUTE);
            // Day runs from 06:00 up to 18:29 local time. At 18:15 the first test fails, the
            // second branch sets false, then minute 15 < 30 flips it back to true; at 18:45 and at
            // 05:59 it stays false.
            Boolean isDay = true;
            if (hour < 18 && hour >= 6) isDay = true;
            else if (hour >= 18 || hour < 6){
                isDay = false;
                if(hour == 18 && minute < 30) isDay = true;
            }
            Log.v("MainActivity", "Availability Results:::::::");
            if (!response.getGuaranteedAvailabilityOptions().isEmpty()) {
                // Sorts the response's own list in place: options whose property has membership
                // come first, then ascending distance. Boolean.compare(o2, o1) reverses the
                // natural false-before-true order, so a member at distance 3.0 precedes a
                // non-member at 1.0, and two members at 2.5 and 0.8 end up as 0.8 then 2.5.
                Collections.sort(response.getGuaranteedAvailabilityOptions(), new Comparator<AvailabilityOption>() {
                    @Override
                    public int compare(AvailabilityOption o1, AvailabilityOption o2) {
                        int c;
                        c = Boolean.compare(o2.getProperty().isMembership(), o1.getProperty().isMembership());
                        if (c != 0) return c;

                        c = Double.compare(o1.getProperty().getProximity().getDistance(), o2.getProperty().getProximity().getDistance());
                        return c;
                    }
                });
            }
            // n counts options within one group so that only the first entry of each group is
            // marked as a section start.
            int n = 0;
            for(AvailabilityOption option : response.getGuaranteedAvailabilityOptions()){
                String url = "";
                String altUrl = "";
                // Each photo overwrites url with its plain prefix.suffix name, so without a
                // primary photo url ends as the last photo's plain name and altUrl stays empty;
                // with no photos both stay empty. The first primary photo ends the loop with the
                // home variants: prefix a and suffix jpg give a-home.jpg and a_n-home.jpg by day,
                // swapped at night.
                for(Photo photo : option.getProperty().getPhotos()){
                    url = photo.getPrefix() + "." + photo.getSuffix();
                    if (photo.isPrimary()) {
                        if(isDay) {
                            url = photo.getPrefix() + "-home." + photo.getSuffix();
                            altUrl = photo.getPrefix() + "_n-home." + photo.getSuffix();
                        }
                        else {
                            url = photo.getPrefix() + "_n-home." + photo.getSuffix();
                            altUrl = photo.getPrefix() + "-home." + photo.getSuffix();
                        }
                        break;
                    }
                }
                // The final true marks the entry as coming from the guaranteed list; the second
                // loop passes false for the same argument.
                mx.prinotor.sixtynite.map.Property property = new mx.prinotor.sixtynite.map.Property(
                        option.getProperty().getId(),
                        option.getId(),
                        option.getProperty().getName(),
                        url,
                        altUrl,
                        option.getProperty().getProximity().getDistance(),
                        option.getProperty().getLatitude(),
                        option.getProperty().getLongitude(),
                        new mx.prinotor.sixtynite.map.Property.Category(
                                option.getProperty().getCategory().getId(),
                                option.getProperty().getCategory().getName()),
                        option.getPrice().getFare().getAmount(),
                        option.getProperty().getAddress().getZone(),
                        true);
                // A special price is set only when the server sent a special fare; otherwise it is
                // left unset here.
                if(option.getPrice().getSpecialFare() != null)
                    property.setSpecialPrice(option.getPrice().getSpecialFare().getAmount());
                // Promotion is true only for a coupon list that is both non-null and non-empty.
                if(option.getCoupons() != null && !option.getCoupons().isEmpty()) property.setPromotion(true);
                else property.setPromotion(false);
                property.setUserMembership(option.getMembership());
                property.setMembership(option.getProperty().isMembership());
                property.setFavorite(option.getProperty().isFavorite());
                // The first guaranteed entry opens section type 1; the other loop uses type 2 for
                // its first entry, and later entries in either group are plain rows.
                if(n==0){
                    property.setSection(true);
                    property.setSectionType(1);
                }else{
                    property.setSection(false);
                }
                n++;
                properties.add(property);
            }
            // Same membership-then-distance ordering as above, applied in place to the
            // non-guaranteed list.
            if (!response.getAvailabilityOptions().isEmpty()) {
                Collections.sort(response.getAvailabilityOptions(), new Comparator<AvailabilityOption>() {
                    @Override
                    public int compare(AvailabilityOption o1, AvailabilityOption o2) {
                        int c;
                        c = Boolean.compare(o2.getProperty().isMembership(), o1.getProperty().isMembership());
                        if (c != 0) return c;

                        c = Double.compare(o1.getProperty().getProximity().getDistance(), o2.getProperty().getProximity().getDistance());
                        return c;
                    }
                });
            }
            // Reset so the first non-guaranteed option also starts a section.
            n = 0;
            for(AvailabilityOption option : response.getAvailabilityOptions()){
                String url = "";
                String altUrl = "";
                for(Photo photo : option.getProperty().getPhotos()){
                    url = photo.getPrefix() + "." + photo.getSuffix();
                    if (photo.isPrimary()) {
                        if(isDay) {
                            url = photo.getPrefix() + "-home." + photo.getSuffix();
                            altUrl = photo.getPrefix() + "_n-home." + photo.getSuffix();
                        }
                        else {
                            url = photo.getPrefix() + "_n-home." + photo.getSuffix();
                            altUrl = photo.getPrefix() + "-home." + photo.getSuffix();
                        }
                        break;
                    }
                }
                mx.prinotor.sixtynite.map.Property property = new mx.prinotor.sixtynite.map.Property(
                        option.getProperty().getId(),
                        option.getId(),
                        option.getProperty().getName(),
                        url,
                        altUrl,
                        option.getProperty().getProximity().getDistance(),
                        option.getProperty().getLatitude(),
                        option.getProperty().getLongitude(),
                        new mx.prinotor.sixtynite.map.Property.Category(
                                option.getProperty().getCategory().getId(),
                                option.getProperty().getCategory().getName()),
                        option.getPrice().getFare().getAmount(),
                        option.getProperty().getAddress().getZone(),
                        false);
                if(option.getPrice().getSpecialFare() != null)
                    property.setSpecialPrice(option.getPrice().getSpecialFare().getAmount());
                if(option.getCoupons() != null && !option.getCoupons().isEmpty()) property.setPromotion(true);
                else property.setPromotion(false);
                if(n==0){
                    property.setSection(true);
                    property.setSectionType(2);
                }else{
                    property.setSection(false);
                }
                property.setUserMembership(option.getMembership());
                property.setMembership(option.getProperty().isMembership());
                property.setFavorite(option.getProperty().isFavorite());
                n++;
                properties.add(property);
            }
            // Guaranteed entries come before the other options in the returned list, each group in
            // its sorted order.
            result.getProperties().addAll(properties);
            return result;
        }else{
            // Both the log line and the error result read response.getError(), so an unsuccessful
            // response is expected to carry an error object.
            Log.v("MainActivity", "Availability Error :" + response.getError().getMessage());
            result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
            return result;
        }
    }
}
