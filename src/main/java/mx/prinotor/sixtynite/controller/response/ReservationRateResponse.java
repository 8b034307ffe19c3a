/*
 * Reply to rating a reservation, carrying only the common Response envelope.
 */
package mx.prinotor.sixtynite.controller.response;

public class ReservationRateResponse extends Response {
}
