/*
 * Identifies one priced booking choice by availability option, room, reservation period and
 * reservation type, alongside a Connection. All five fields start null and the setters store
 * values without checks. The same four identifiers reappear in RegisterCouponRequest and
 * ReservationCreateRequest as separate copies, not through inheritance.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class PriceAvailabilityOptionRequest extends Request {

    private Connection connection;

    private Integer availabilityOptionId;

    private Integer roomId;

    private Integer reservationPeriodId;

    /**
     * Stored as a boxed Integer code, and this class does not restrict which values it accepts.
     */
    private Integer reservationType;

    public PriceAvailabilityOptionRequest() {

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

    public Integer getReservationType() {
        return reservationType;
    }

    public void setReservationType(Integer reservationType) {
        this.reservationType = reservationType;
    }
}
