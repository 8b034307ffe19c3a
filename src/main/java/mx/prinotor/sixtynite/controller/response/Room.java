/*
 * Read-only description of one room in a property: capacity, price, photos, availability, bookable
 * periods, amenities, attractions, deep link and week stay. It has no setters, so code only reads
 * it.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class Room {
    private Integer id;
    private String name;
    private Integer occupancy;
    /**
     * Occupancy and maxOccupancy are separate boxed counts, and either may be null.
     */
    private Integer maxOccupancy;
    private Price price;
    private List<Photo> photos;
    private AvailabilityDetail availabilityDetail;
    private List<ReservationPeriod> reservationPeriods;
    private List<Amenity> amenities;
    /**
     * Attractions reuse the Amenity type of this package, not the Amenity of the map package.
     */
    private List<Amenity> attractions;
    private Deeplink deeplink;
    private WeekStay weekStay;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOccupancy() {
        return occupancy;
    }

    public Integer getMaxOccupancy() {
        return maxOccupancy;
    }

    public Price getPrice() {
        return price;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public AvailabilityDetail getAvailabilityDetail() {
        return availabilityDetail;
    }

    public List<ReservationPeriod> getReservationPeriods() {
        return reservationPeriods;
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }

    public List<Amenity> getAttractions() {
        return attractions;
    }

    public Deeplink getDeeplink() {
        return deeplink;
    }

    public WeekStay getWeekStay() {
        return weekStay;
    }
}
