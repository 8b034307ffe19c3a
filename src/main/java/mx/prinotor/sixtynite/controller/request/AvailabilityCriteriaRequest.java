package mx.prinotor.sixtynite.controller.request;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Session;

/**
 * Search criteria for availability lookups, built empty and filled by setters. The id filters are
 * lists the caller fills in place. The numeric bounds are boxed Integers, so null can mean "not
 * given". Radius and coordinates are primitives that read 0.0 until set.
 */
public class AvailabilityCriteriaRequest extends Request {

    private Connection connection;

    /**
     * None of the four id lists has a setter. They stay null until their getter first runs.
     */
    private List<Integer> propertyIds;
    private List<Integer> roomIds;
    private List<Integer> amenityIds;
    private List<Integer> categoryIds;
    private Session session;
    /**
     * Each of these bounds has a setter that stores the value as given. No check ties the start
     * and end values together, so initHours may be set above endHours.
     */
    private Integer stayType;
    private Integer initHours;
    private Integer endHours;
    private Integer initPrice;
    private Integer endPrice;
    /**
     * As primitives these cannot be left unset. A request whose coordinates were never set reads
     * latitude 0.0, longitude 0.0 and radius 0.0.
     */
    private double radius;
    private double latitude;
    private double longitude;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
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

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public AvailabilityCriteriaRequest() {
    }

    /**
     * The first call creates an empty ArrayList and later calls return that same list, so adds
     * persist. For example, getPropertyIds().add(3) followed by getPropertyIds().add(3) leaves [3,
     * 3], because duplicates are kept.
     */
    public List<Integer> getPropertyIds() {
        if(this.propertyIds == null) {
            this.propertyIds = new ArrayList<>();
        }
        return this.propertyIds;
    }

    public List<Integer> getRoomIds() {
        if(this.roomIds == null){
            this.roomIds = new ArrayList<>();
        }
        return this.roomIds;
    }

    public List<Integer> getAmenityIds() {
        if(this.amenityIds == null) {
            this.amenityIds = new ArrayList<>();
        }
        return this.amenityIds;
    }

    public List<Integer> getCategoryIds() {
        if(this.categoryIds == null) {
            this.categoryIds = new ArrayList<>();
        }
        return this.categoryIds;
    }

    public Integer getStayType() {
        return stayType;
    }

    public void setStayType(Integer stayType) {
        this.stayType = stayType;
    }

    public Integer getInitHours() {
        return initHours;
    }

    public void setInitHours(Integer initHours) {
        this.initHours = initHours;
    }

    public Integer getEndHours() {
        return endHours;
    }

    public void setEndHours(Integer endHours) {
        this.endHours = endHours;
    }

    public Integer getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(Integer initPrice) {
        this.initPrice = initPrice;
    }

    public Integer getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(Integer endPrice) {
        this.endPrice = endPrice;
    }
}
