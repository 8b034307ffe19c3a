/*
 * Searches for available properties around a location and turns the server's options into the
 * app's Property list. The request is built from the connection session, the target coordinates,
 * the device position when known, a saved search radius and, if present, the user's session token.
 * The controller is then called synchronously. On success the code decides whether the current
 * local time falls within membership hours, sorts both option lists, and maps the guaranteed
 * options before the regular ones. On failure the result carries the server's error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AvailabilityController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.util.PropertyMapper;

public class LoadPropertiesService extends ServiceTask {

    private Context context;
    /**
     * Supplies the connection token for the request and must be non-null.
     */
    private Session session;
    /**
     * Optional. When non-null, its token is also sent as the request's user session.
     */
    private Session userSession;
    private Location location;

    public LoadPropertiesService(Context context, Session session, Session userSession, Location location) {
        this.context= context;
        this.session= session;
        this.location=location;
        this.userSession= userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");
        List<Property> properties= new ArrayList<>();

        AvailabilityController availabilityController= new AvailabilityController(wsdlLocation);

        AvailabilityRequest availabilityRequest= new AvailabilityRequest();
        Connection connection= new Connection();
        connection.setToken(session.getConnectionToken());
        availabilityRequest.setConnection(connection);
        availabilityRequest.setLatitude(location.getLatitude());
        availabilityRequest.setLongitude(location.getLongitude());
        // The device position is sent only when both coordinates are nonzero, so a reading of
        // latitude 10.5 with longitude 0 sends neither.
        if(location.getCurrentLat() != 0 && location.getCurrentLong() != 0) {
            availabilityRequest.setCurrentLat(location.getCurrentLat());
            availabilityRequest.setCurrentLong(location.getCurrentLong());
        }
        SharedPreferences settings = context.getSharedPreferences("MyConfig",Context.MODE_PRIVATE);
        // The radius comes from the "searchRatio" entry in the private "MyConfig" preferences, and
        // is 10 when that entry has never been saved.
        int searchRatio= settings.getInt( "searchRatio", 10);
        availabilityRequest.setRadius(searchRatio);

        if(userSession != null) {
            // This local Session is the response-model type, and it shadows the session field
            // inside this block.
            mx.prinotor.sixtynite.controller.response.Session session = new mx.prinotor.sixtynite.controller.response.Session();
            session.setToken(userSession.getConnectionToken());
            availabilityRequest.setSession(session);
        }
        
        AvailabilityResponse availabilityResponse= availabilityController.execute(availabilityRequest);

        AvailabilityResult availabilityResult= new AvailabilityResult();


        if(availabilityResponse.getSuccess()){

            // Membership hours run from 6:00 until 18:30
            Calendar cal = Calendar.getInstance();
            Integer hour = cal.get(Calendar.HOUR_OF_DAY);
            Integer minute = cal.get(Calendar.MINUTE);
            Boolean isMembershipHour= true;

            // Some worked times: 05:59 gives false, while 06:00 and 17:59 stay true. From 18:00 to
            // 18:29 the value is set false here and back to true below, and from 18:30 onward it
            // stays false. The time comes from the device's default time zone through
            // Calendar.getInstance().
            if((hour >= 18) || (hour < 6)){
                isMembershipHour = false;
            }

            if(hour == 18 && minute<30 ){
                isMembershipHour = true;
            }
            Log.v("MainActivity","Availability Results:::::::");

            // Membership properties first, then by distance
            Collections.sort(availabilityResponse.getAvailabilityOptions(), new Comparator<AvailabilityOption>() {
                @Override
                public int compare(AvailabilityOption o1, AvailabilityOption o2) {

                    // The arguments are reversed so that true sorts before false. Ties then go by
                    // ascending distance, so two non-membership options at 3.2 and 1.5 are ordered
                    // 1.5 first. Collections.sort is stable, so equal entries keep the server's
                    // order, and it reorders the response's own list in place.
                    int res = Boolean.compare(o2.getProperty().isMembership(), o1.getProperty().isMembership());
                    if (res != 0)
                        return res;

                    return Double.compare(o1.getProperty().getProximity().getDistance(), o2.getProperty().getProximity().getDistance());
                }
            });

            // The guaranteed list is sorted with the same rule.
            Collections.sort(availabilityResponse.getGuaranteedAvailabilityOptions(), new Comparator<AvailabilityOption>() {
                @Override
                public int compare(AvailabilityOption o1, AvailabilityOption o2) {

                    int res = Boolean.compare(o2.getProperty().isMembership(), o1.getProperty().isMembership());
                    if (res != 0)
                        return res;

                    return Double.compare(o1.getProperty().getProximity().getDistance(), o2.getProperty().getProximity().getDistance());
                }
            });

            // The index restarts at 0 for each list, so it is a position within its own sorted
            // list, not within properties. Guaranteed options are added first and pass 1 and true;
            // regular ones pass 2 and false.
            Integer index=0;
            for (AvailabilityOption option: availabilityResponse.getGuaranteedAvailabilityOptions()){
                mx.prinotor.sixtynite.map.Property property= PropertyMapper.mapToProperty(option, isMembershipHour, index, 1, true);
                index++;
                properties.add(property);
            }

            index=0;
            for (AvailabilityOption option: availabilityResponse.getAvailabilityOptions()){
                mx.prinotor.sixtynite.map.Property property= PropertyMapper.mapToProperty(option, isMembershipHour, index, 2, false);
                index++;
                properties.add(property);
            }
            
            availabilityResult.getProperties().addAll(properties);
        }else{
            // The failure path expects getError() to be non-null. Its message is both logged and
            // stored as the result's error.
            Log.v("MainActivity","Availability Error :"+ availabilityResponse.getError().getMessage() );
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(availabilityResponse.getError().getMessage());
            availabilityResult.setError(error);
        }
        return availabilityResult;
    }


}
