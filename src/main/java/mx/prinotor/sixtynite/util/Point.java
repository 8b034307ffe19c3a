/*
 * Holds a latitude and a longitude as doubles. The String constructor parses both with
 * Double.valueOf, so a null string throws NullPointerException and a non-numeric one throws
 * NumberFormatException.
 */
package mx.prinotor.sixtynite.util;

/**
 * A latitude/longitude pair. The String form takes coordinates as the models keep them.
 */
public class Point {

    private double latitude;
    private double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Point(String latitude, String longitude) {
        this(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
