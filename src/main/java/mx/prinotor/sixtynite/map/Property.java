/*
 * Holds one hotel for lists, the map and the stored reservation: the full constructor sets
 * location, price and category, and the setters add the flags, section data and contact details
 * later. The coupon list is created on first use, so it is never null.
 */
package mx.prinotor.sixtynite.map;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.controller.response.Membership;

/**
 * A hotel as the lists, the map and the stored reservation show it. sectionType: 1 available,
 * 2 not available, 3 hidden on the map.
 */
public class Property extends ElementList {

    /**
     * Boxed, so the no-argument constructor leaves it null.
     */
    private Integer id;
    private Integer availabilityOptionId;
    private String name;
    private String imageUrl;
    private String imageNUrl;
    /**
     * Primitive, so it reads 0.0 when the no-argument constructor built the object.
     */
    private double distance;
    /**
     * Latitude and longitude are strings; anything that needs numbers must parse them.
     */
    private String latitude;
    private String longitude;
    private Category category;
    /**
     * BigDecimal keeps the price exact; specialPrice is not taken by the constructor and stays
     * null until setSpecialPrice.
     */
    private BigDecimal price;
    private BigDecimal specialPrice;
    private String zone;
    /**
     * Set only by the full constructor; there is no setter, so it stays false after the
     * no-argument one.
     */
    private boolean available;
    private boolean membership;
    private Membership userMembership;
    private boolean promotion;
    private boolean favorite;
    private boolean section;
    /**
     * Boxed, so it stays null until setSectionType, separate from the section flag.
     */
    private Integer sectionType;
    private String time;
    private String address;
    private String phoneNumber;
    private List<Coupon> couponList;

    /**
     * Leaves every field at its default: null for objects, false for the flags, 0.0 for distance.
     */
    public Property() {
    }

    /**
     * Does not take specialPrice, the membership, promotion, favorite or section flags, or the
     * contact fields; those stay null or false until their setters run.
     */
    public Property(Integer id, Integer availabilityOptionId, String name, String imageUrl, String imageNUrl,
                    double distance, String latitude, String longitude, Category category, BigDecimal price,
                    String zone, boolean available) {
        this.id = id;
        this.availabilityOptionId = availabilityOptionId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.imageNUrl = imageNUrl;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.price = price;
        this.zone = zone;
        this.available = available;
    }

    /**
     * Immutable id and name pair; it has no setters.
     */
    public static class Category {

        private Integer id;
        private String name;

        public Category(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAvailabilityOptionId() {
        return availabilityOptionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageNUrl() {
        return imageNUrl;
    }

    public double getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Category getCategory() {
        return category;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(BigDecimal specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Named get rather than is, like getSection.
     */
    public boolean getAvailable() {
        return available;
    }

    public boolean isMembership() {
        return membership;
    }

    public void setMembership(boolean membership) {
        this.membership = membership;
    }

    public Membership getUserMembership() {
        return userMembership;
    }

    public void setUserMembership(Membership userMembership) {
        this.userMembership = userMembership;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public void setPromotion(boolean promotion) {
        this.promotion = promotion;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public Integer getSectionType() {
        return sectionType;
    }

    public void setSectionType(Integer sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * The travel time text to the hotel; null until setTime caches one.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Builds and stores an empty list on first call and returns that same instance after, so items
     * the caller adds stay on the property.
     */
    public List<Coupon> getCouponList() {
        if (couponList == null)
            couponList = new ArrayList<>();
        return couponList;
    }
}
