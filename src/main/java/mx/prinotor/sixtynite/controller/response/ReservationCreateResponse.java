/*
 * Reply to creating a reservation: the Response envelope plus the new reservation.
 */
package mx.prinotor.sixtynite.controller.response;

public class ReservationCreateResponse extends Response {
    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }
}
