package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

/**
 * Pairs a coupon code with the same four booking identifiers used by
 * PriceAvailabilityOptionRequest: option, room, reservation period and type. It also carries a
 * Connection. Every field starts null and the setters perform no validation, so an empty or
 * missing code passes through unchanged.
 */
public class RegisterCouponRequest extends Request {

    /**
     * The coupon text as supplied. It is neither trimmed nor checked for length here.
     */
    private String code;

    private Integer availabilityOptionId;

    private Integer roomId;

    private Integer reservationPeriodId;

    private Integer reservationType;

    private Connection connection;

    public RegisterCouponRequest() {

    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Integer getReservationType() {
        return reservationType;
    }

    public void setReservationType(Integer reservationType) {
        this.reservationType = reservationType;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
