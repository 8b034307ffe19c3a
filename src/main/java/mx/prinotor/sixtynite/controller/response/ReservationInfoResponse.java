/*
 * Reply to a reservation lookup: the Response envelope plus the reservation found.
 */
package mx.prinotor.sixtynite.controller.response;

public class ReservationInfoResponse extends Response {
    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }
}
