/*
 * Plain holder of two coordinate pairs, as built by LocationService.getBestLocation; all four
 * values are 0 until set.
 */
package mx.prinotor.sixtynite.location;

/**
 * The point a search is made around (latitude, longitude) and the device's own fix (currentLat,
 * currentLong; 0 when unknown). In "my location" mode both hold the device's fix.
 */
public class Location {

    /**
     * getBestLocation always sets this pair when it returns a Location; it sets the current pair
     * only when a device fix exists.
     */
    private double latitude;
    private double longitude;
    /**
     * A device fix at exactly 0,0 can't be told apart from having no fix.
     */
    private double currentLat;
    private double currentLong;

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
