/*
 * Reply to a cancellation: the Response envelope plus the affected reservation.
 */
package mx.prinotor.sixtynite.controller.response;

public class ReservationCancelResponse extends Response {
    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }
}
