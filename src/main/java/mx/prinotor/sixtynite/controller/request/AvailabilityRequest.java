/*
 * Request body for an availability search. The connection and session identify the caller, while a
 * centre point, a radius and a second coordinate pair describe the search. All coordinates are
 * primitive doubles, so any that are never set read as 0.0 rather than null.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Session;

public class AvailabilityRequest extends Request {
    private Connection connection;
    private Session session;
    /**
     * Kept apart from currentLat and currentLong, so the search centre and the other position can
     * be set independently.
     */
    private double latitude;
    private double longitude;
    private double radius;
    private double currentLat;
    private double currentLong;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(double currentLat) {
        this.currentLat = currentLat;
    }

    public double getCurrentLong() {
        return currentLong;
    }

    public void setCurrentLong(double currentLong) {
        this.currentLong = currentLong;
    }
}
