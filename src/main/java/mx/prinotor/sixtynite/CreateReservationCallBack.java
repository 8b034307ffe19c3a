/*
 * Callback receiving either the created Reservation or the Error of a reservation attempt.
 */
package mx.prinotor.sixtynite;

import mx.prinotor.sixtynite.map.Reservation;

public interface CreateReservationCallBack {
	
	public void onReservationCreated(Reservation reservation);
	
	public void onCreateReservationError(mx.prinotor.sixtynite.map.Error error);
	
}
