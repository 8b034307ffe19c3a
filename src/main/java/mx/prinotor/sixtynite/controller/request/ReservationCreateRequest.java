package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

/**
 * Gathers the data for creating one reservation. It takes the option, period, type and room
 * identifiers that the price and coupon requests also carry, and adds a payment card id and a
 * session device id. Each field is independently settable and starts null, and nothing here checks
 * that they are consistent with one another.
 */
public class ReservationCreateRequest extends Request {

    private Connection connection;

    private Integer availabilityOptionId;

    private Integer reservationPeriodId;

    private Integer reservationType;

    private Integer roomId;

    /**
     * A numeric id for a payment card. This differs from RegisterCardRequest, which carries a
     * string card token instead.
     */
    private Integer paymentCardId;

    /**
     * Kept as a String, the same type RegisterCardRequest uses for its device id.
     */
    private String sessionDeviceId;

    public ReservationCreateRequest() {

    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Integer getAvailabilityOptionId() {
        return availabilityOptionId;
    }

    public void setAvailabilityOptionId(Integer availabilityOptionId) {
        this.availabilityOptionId = availabilityOptionId;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Integer getReservationPeriodId() {
        return reservationPeriodId;
    }

    public void setReservationPeriodId(Integer reservationPeriodId) {
        this.reservationPeriodId = reservationPeriodId;
    }

    public Integer getPaymentCardId() {
        return paymentCardId;
    }

    public void setPaymentCardId(Integer paymentCardId) {
        this.paymentCardId = paymentCardId;
    }

    public String getSessionDeviceId() {
        return sessionDeviceId;
    }

    public void setSessionDeviceId(String sessionDeviceId) {
        this.sessionDeviceId = sessionDeviceId;
    }

    public Integer getReservationType() {
        return reservationType;
    }

    public void setReservationType(Integer reservationType) {
        this.reservationType = reservationType;
    }
}
