/*
 * Read-only view of one reservation as the server sends it: identifiers, contact data, its
 * timestamps, type, state, paid fare and a version number. There are no setters, so code can only
 * read it. The nested PaymentType describes one accepted way of paying and is used by Property's
 * list of payment types.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.Date;

public class Reservation {
    private Integer id;
    private String code;
    private String email;
    private Date arrivalTime;
    private Date checkinTime;
    private Date checkoutTime;
    private Date currentTime;
    private Date reservationTime;
    private ReservationType type;
    private State currentState;
    private Fare paidFare;
    private ContactInfo contactInfo;
    /**
     * A boxed Integer like the ids, so it may be null.
     */
    private Integer version;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public Date getCheckinTime() {
        return checkinTime;
    }

    public Date getCheckoutTime() {
        return checkoutTime;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public ReservationType getType() {
        return type;
    }

    public State getCurrentState() {
        return currentState;
    }

    public Fare getPaidFare() {
        return paidFare;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public Integer getVersion() {
        return version;
    }

    /** id 1: cash at the hotel, 2: prepaid card, 3: cash with card guarantee. */
    public static class PaymentType {
        private Integer id;
        /**
         * A plain boolean, so it reads false when never set.
         */
        private boolean applyCoupons;

        public Integer getId() {
            return id;
        }

        public boolean isApplyCoupons() {
            return applyCoupons;
        }
    }
}
