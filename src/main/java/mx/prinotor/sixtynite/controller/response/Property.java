/*
 * Read-only description of one hotel property in a server reply: its place, flags, contact data,
 * photos, payment types, rooms and availability. Only favorite has a setter, so it is the one
 * value that code here can change after the object is built. Every other value is read through its
 * getter.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class Property {
    private Integer id;
    private String name;
    /**
     * The coordinates are strings, so any map or distance use has to parse them to numbers first.
     */
    private String latitude;
    private String longitude;
    private boolean membership;
    private boolean favorite;
    private Category category;
    private Address address;
    private Proximity proximity;
    private List<Photo> photos;
    private List<Phone> phones;
    /**
     * Uses the PaymentType nested in Reservation, whose ids are listed in the comment on that
     * class.
     */
    private List<Reservation.PaymentType> paymentTypes;
    private List<Room> rooms;
    private Deeplink deeplink;
    private AvailabilityDetail availabilityDetail;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isMembership() {
        return membership;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Category getCategory() {
        return category;
    }

    public Address getAddress() {
        return address;
    }

    public Proximity getProximity() {
        return proximity;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public List<Reservation.PaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public Deeplink getDeeplink() {
        return deeplink;
    }

    public AvailabilityDetail getAvailabilityDetail() {
        return availabilityDetail;
    }
}
