/*
 * Same shape as ReservationCancelRequest: a Connection plus one boxed reservation id, both null
 * until set.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class ReservationInfoRequest extends Request {

    private Connection connection;
    private Integer reservationId;

    public ReservationInfoRequest() {

    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Integer getReservationId() {
        return reservationId;
    }

    public void setReservationId(Integer reservationId) {
        this.reservationId = reservationId;
    }
}
