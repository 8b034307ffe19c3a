package mx.prinotor.sixtynite.service;

import mx.prinotor.sixtynite.map.Reservation;

/**
 * Interface for handling cancel reservation  
 * of a future success and error.
 */
public interface CancelReservationCallBack  {   
	/**
	 * This method is invoked when a reservation is successfully canceled.
	 * @param reservation
	 *            The reservation
	 */
	public void onReservationCancelled(final Reservation reservation);

	/**
	 * This method is invoked when an error canceling a reservation ocurrs.
	 * @param error
	 *            The error
	 */
	public void onCancelReservationError(final mx.prinotor.sixtynite.map.Error error);
}
