/*
 * Fetches availability of membership properties near the current position and maps each option to
 * a map property through the shared mapper. The configured service location is rewritten from v2
 * to v3 before the controller is built, and the call uses the user's token when a user session
 * exists, otherwise the anonymous session's token. Guaranteed options come first, then the others,
 * each in server order, and an unsuccessful response yields a result holding only the server's
 * error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AvailabilityMembershipController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.util.PropertyMapper;
import mx.prinotor.sixtynite.util.Utils;

public class PropertiesByMembershipService extends ServiceTask {

    private Context context;
    /**
     * Fallback token source used when userSession is null; it must be non-null in that case.
     */
    private Session session;
    private Session userSession;
    private Location location;

    public PropertiesByMembershipService(Context context, Session session, Session userSession, Location location){
        this.context = context;
        this.location = location;
        this.session = session;
        this.userSession = userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        //needed for WS calls
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        List<mx.prinotor.sixtynite.map.Property> properties = new ArrayList<>();
        // String.replace swaps every occurrence of "v2" in the configured value for "v3", wherever
        // it appears in the string.
        wsdlLocation =wsdlLocation.replace("v2", "v3");
        AvailabilityMembershipController availabilityMembershipController = new AvailabilityMembershipController(wsdlLocation);
        // This local Session shadows the field, so the fallback below reads the field explicitly
        // through this.session.
        Session session = new  Session();
        if(userSession != null)
            session.setConnectionToken(userSession.getConnectionToken());
        else
            session.setConnectionToken(this.session.getConnectionToken());
        AvailabilityRequest request = new AvailabilityRequest();
        request.setLatitude(this.location.getCurrentLat());
        request.setLongitude(this.location.getCurrentLong());
        AvailabilityResponse response = availabilityMembershipController.execute(session, request);
        AvailabilityResult result = new AvailabilityResult();
        if(response.getSuccess()){
            Log.v("MainActivity", "Availability Results:::::::");
            // Day or night is computed once, so every entry of one run gets the same image choice.
            boolean day = Utils.isDay();
            int n = 0;
            for(AvailabilityOption option : response.getGuaranteedAvailabilityOptions()){
                // n is passed before it is incremented, so the first option of each group gets
                // index 0; 1 and true go with the guaranteed group, 2 and false with the other
                // group.
                mx.prinotor.sixtynite.map.Property property = PropertyMapper.mapToProperty(option,day,n,1,true);
                n++;
                // Promotion is set after mapping, from the coupon list: true only when it is
                // non-null and non-empty.
                if(option.getCoupons() != null && !option.getCoupons().isEmpty()) property.setPromotion(true);
                else property.setPromotion(false);
                properties.add(property);
            }
            n=0;
            for(AvailabilityOption option : response.getAvailabilityOptions()){
                mx.prinotor.sixtynite.map.Property property = PropertyMapper.mapToProperty(option,day,n,2,false);
                n++;
                if(option.getCoupons() != null && !option.getCoupons().isEmpty()) property.setPromotion(true);
                else property.setPromotion(false);
                properties.add(property);
            }
            result.getProperties().addAll(properties);
            return result;
        }else{
            Log.v("MainActivity", "Availability Error: " + response.getError().getMessage());
            result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
            return result;
        }
    }

}
