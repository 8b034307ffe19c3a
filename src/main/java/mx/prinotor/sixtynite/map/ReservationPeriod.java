/*
 * Holds the booked period of a stored reservation; most fields are set here and only amounts and
 * stay text can be read back, the rest reaching output when the reservation is serialized.
 */
package mx.prinotor.sixtynite.map;

import java.math.BigDecimal;

/**
 * The booked period of a stored reservation.
 */
public class ReservationPeriod {

    /**
     * id, hours, checkin and checkout have setters only, so Gson output is the one place they
     * appear.
     */
    private Integer id;
    private Integer hours;
    /**
     * Check-in and check-out are kept as text, not parsed times.
     */
    private String checkin;
    private String checkout;
    /**
     * BigDecimal keeps both amounts exact; either can be null until set.
     */
    private BigDecimal amount;
    private BigDecimal specialAmount;
    private String stay;
    private String stayDescription;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public void setCheckout(String checkout) {
        this.checkout = checkout;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSpecialAmount() {
        return specialAmount;
    }

    public void setSpecialAmount(BigDecimal specialAmount) {
        this.specialAmount = specialAmount;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }

    public String getStayDescription() {
        return stayDescription;
    }

    public void setStayDescription(String stayDescription) {
        this.stayDescription = stayDescription;
    }
}
