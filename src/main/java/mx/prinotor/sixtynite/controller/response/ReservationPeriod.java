/*
 * One bookable period of a room, with its price. Identity, type, hours and times are read-only.
 * Amount, specialAmount, stay and stayDescription have setters, so code can rewrite the price and
 * the stay text after the reply arrives.
 */
package mx.prinotor.sixtynite.controller.response;

import java.math.BigDecimal;

/** type 1: by hours, 2: one night (checkout), 3: night with checkin and checkout. */
public class ReservationPeriod {
    private Integer id;
    private Integer type;
    private Integer hours;
    /**
     * Checkin and checkout are strings, not dates, so any time arithmetic needs parsing first.
     */
    private String checkin;
    private String checkout;
    private boolean toDay;
    /**
     * Money is held as BigDecimal, which keeps decimal amounts exact.
     */
    private BigDecimal amount;
    private BigDecimal specialAmount;
    private String stay;
    private String stayDescription;

    public Integer getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public Integer getHours() {
        return hours;
    }

    public String getCheckin() {
        return checkin;
    }

    public String getCheckout() {
        return checkout;
    }

    public boolean isToDay() {
        return toDay;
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
