/*
 * Draws a straight-line route on the map and fills text views with the distance and an estimated
 * time. setRoute and setTimeBetweenPoints both call distanceKm and then travelTime, which formats
 * the minutes and stores the text on the property.
 */
package mx.prinotor.sixtynite.location;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Locale;

import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.util.Point;

/**
 * Distance and travel time between two points, worked out here with no directions server: the
 * great-circle (haversine) distance driven at an average city speed. The time is kept on the
 * property, so a list row asks only once.
 */
public class DirectionsService {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double AVERAGE_SPEED_KMH = 30.0;

    /**
     * The only line this instance draws; each setRoute removes the previous one first.
     */
    private Polyline route;

    /**
     * Draws a straight line from one point to the other (replacing the previous one) and writes
     * distance and time into the snippet.
     */
    public void setRoute(Property property, Point from, Point to, GoogleMap map, TextView tvSnippet) {
        if (route != null)
            route.remove();
        route = map.addPolyline(new PolylineOptions()
                .add(new LatLng(from.getLatitude(), from.getLongitude()), new LatLng(to.getLatitude(), to.getLongitude())));
        double km = distanceKm(from, to);
        // The default locale formats the number, so the decimal separator may be a comma.
        tvSnippet.setText(String.format(Locale.getDefault(), "Distancia: %.2f KM - %s", km, travelTime(property, km)));
    }

    public void setTimeBetweenPoints(Property property, Point from, Point to, TextView tvTime) {
        tvTime.setText(travelTime(property, distanceKm(from, to)));
    }

    private String travelTime(Property property, double km) {
        // Example: 5 km gives 10 min, and 45 km gives 90 min, shown as 1 hr 30 min. Identical
        // points give 0, which is raised to 1 min.
        long minutes = Math.max(1, Math.round(km / AVERAGE_SPEED_KMH * 60));
        String time = minutes < 60 ? minutes + " min" : (minutes / 60) + " hr " + (minutes % 60) + " min";
        property.setTime(time);
        return time;
    }

    private static double distanceKm(Point from, Point to) {
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLong = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude()))
                * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        // Example: points one degree of latitude apart give about 111.19 km, which travelTime
        // turns into 222 min, shown as 3 hr 42 min.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
