/*
 * Fetches availability for the user's favorite properties near the current position and converts
 * the answer into map property entries. execute copies the user's token into a fresh Session,
 * sends it with a request holding only the coordinates, and on success builds one list: guaranteed
 * options first, then the others, each in the order the server returned them. Image names are
 * chosen by a day-or-night check on the local clock. An unsuccessful response yields a result
 * holding only the server's error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AvailabilityFavoritesController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;

public class PropertiesByFavoritesService extends ServiceTask {

    private Context context;
    /**
     * Required: execute reads its token without a null check, so this service needs a signed-in
     * user.
     */
    private Session userSession;
    private Location location;

    public PropertiesByFavoritesService(Context context, Session userSession, Location location){
        this.context = context;
        this.location = location;
        this.userSession = userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        //needed for WS calls
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        List<mx.prinotor.sixtynite.map.Property> properties = new ArrayList<>();
        AvailabilityFavoritesController availabilityController = new AvailabilityFavoritesController(wsdlLocation);
        // The user's token is copied into a new Session passed beside the request rather than set
        // on it; no radius and no anonymous connection token are sent.
        Session session = new Session();
        session.setConnectionToken(userSession.getConnectionToken());
        AvailabilityRequest request = new AvailabilityRequest();
        request.setLatitude(this.location.getCurrentLat());
        request.setLongitude(this.location.getCurrentLong());
        AvailabilityResponse response = availabilityController.execute(session, request);
        AvailabilityResult result = new AvailabilityResult();
        if(response.getSuccess()){
            Calendar cal = Calendar.getInstance();
            Integer hour = cal.get(Calendar.HOUR_OF_DAY);
            Integer minute = cal.get(Calendar.MINUTE);
            // Day is 06:00 through 18:29: at 18:29 the minute check inside the evening branch
            // restores true, while 18:30 and 05:00 stay night.
            Boolean isDay = true;
            if (hour < 18 && hour >= 6) isDay = true;
            else if (hour >= 18 || hour < 6){
                isDay = false;
                if(hour == 18 && minute < 30) isDay = true;
            }
            Log.v("MainActivity", "Availability Results:::::::");
            // Section counter: only index 0 of each group is flagged as a section header.
            int n = 0;
            // Neither list is sorted here, unlike the criteria search, so entries keep the
            // server's order.
            for(AvailabilityOption option : response.getGuaranteedAvailabilityOptions()){
                String url = "";
                String altUrl = "";
                // A primary photo with prefix p and suffix png gives url p_n-home.png and altUrl
                // p-home.png at night, the reverse by day; with no primary photo, url is the last
                // photo's p.png-style plain name and altUrl stays empty.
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
                // The last argument true flags entries from the guaranteed list.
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
                // Special price is set only when a special fare is present.
                if(option.getPrice().getSpecialFare() != null)
                    property.setSpecialPrice(option.getPrice().getSpecialFare().getAmount());
                // Promotion is true only for a non-null, non-empty coupon list.
                if(option.getCoupons() != null && !option.getCoupons().isEmpty()) property.setPromotion(true);
                else property.setPromotion(false);
                property.setUserMembership(option.getMembership());
                property.setMembership(option.getProperty().isMembership());
                property.setFavorite(option.getProperty().isFavorite());
                if(n==0){
                    property.setSection(true);
                    // Section type 1 marks the first guaranteed entry.
                    property.setSectionType(1);
                }else{
                    property.setSection(false);
                }
                n++;
                properties.add(property);
            }
            // Reset so the first non-guaranteed option also opens a section.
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
                // The last argument false flags entries from the non-guaranteed list.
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
                    // Section type 2 marks the first non-guaranteed entry.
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
            // Guaranteed entries come first in the returned list, followed by the others.
            result.getProperties().addAll(properties);
            return result;
        }else{
            // The error message comes from response.getError(), so an unsuccessful response is
            // expected to carry an error object.
            Log.v("MainActivity", "Availability Error: " + response.getError().getMessage());
            result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
            return result;
        }
    }

}
