/*
 * Request body rating one reservation. It carries the reservation id, a numeric rate and a
 * free-text comment, together with the connection token holder.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class ReservationRateRequest extends Request {
    private Connection connection;
    private Integer reservationId;
    /**
     * A boxed Integer with no range check here, so any value or null can be set.
     */
    private Integer rate;
    private String comment;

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

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
