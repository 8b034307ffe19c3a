/*
 * Keeps the user's current reservation with its hotel, room, period, fare and membership, and
 * turns the whole graph into JSON through toJson. Every field is mutable and set through setters.
 */
package mx.prinotor.sixtynite.map;

import com.google.gson.Gson;

import java.util.Date;

import mx.prinotor.sixtynite.controller.response.Fare;
import mx.prinotor.sixtynite.controller.response.Membership;

/**
 * The user's current reservation as stored in the preferences (key "reservation", Gson).
 * currentStateId takes the server's state ids, the STATE_* values.
 */
public class Reservation implements Jsonable {

    /**
     * The state values are not checked here; setCurrentStateId stores any Integer, null included.
     */
    public static final int STATE_CREATED = 1;
    public static final int STATE_ASSIGNED = 2;
    public static final int STATE_CHECKIN = 3;
    public static final int STATE_CHECKOUT = 4;
    public static final int STATE_CANCELLED = 5;

    private Integer id;
    private String code;
    /**
     * Boxed like the other ids, so it reads null until set.
     */
    private Integer typeId;
    private Integer currentStateId;
    /**
     * Write-only here, separate from contactEmail, which has a getter.
     */
    private String email;
    /**
     * The getters return the stored Date itself, so changing a returned Date changes this
     * reservation.
     */
    private Date arrivalTime;
    private Date checkinTime;
    private Date checkoutTime;
    private Date currentTime;
    private Date reservationTime;
    private String contactEmail;
    private String contactPhone;
    private Fare paidFare;
    private Membership membership;
    private Property property;
    private Room room;
    private ReservationPeriod reservationPeriod;

    /**
     * Builds a new Gson each call and writes the nested Property, Room, ReservationPeriod, Fare
     * and Membership along with this object; Gson leaves out null fields by default, so unset
     * parts are absent rather than null.
     */
    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getCurrentStateId() {
        return currentStateId;
    }

    public void setCurrentStateId(Integer currentStateId) {
        this.currentStateId = currentStateId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * checkinTime, like reservationTime and email, has no getter, so it is only read back through
     * toJson.
     */
    public void setCheckinTime(Date checkinTime) {
        this.checkinTime = checkinTime;
    }

    public Date getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(Date checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public Fare getPaidFare() {
        return paidFare;
    }

    public void setPaidFare(Fare paidFare) {
        this.paidFare = paidFare;
    }

    public Membership getMembership() {
        return membership;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public ReservationPeriod getReservationPeriod() {
        return reservationPeriod;
    }

    public void setReservationPeriod(ReservationPeriod reservationPeriod) {
        this.reservationPeriod = reservationPeriod;
    }
}
