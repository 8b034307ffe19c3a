/*
 * Cancels on the server the reservation that SessionManager currently holds, and returns the
 * outcome in a ReservationResult. execute reads the stored reservation for its id, pairs the id
 * with the stored account's token in a ReservationCancelRequest, and sends it through
 * ReservationCancelController. On success, the reply's reservation is converted with MapperService
 * into the app model; otherwise the reply's error message becomes the result's Error.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ReservationCancelController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationCancelRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Reservation;
import mx.prinotor.sixtynite.controller.response.ReservationCancelResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.MapperService;
import mx.prinotor.sixtynite.service.result.ReservationResult;

/**
 * Implementation of cancel reservation service.
 */
@SuppressWarnings("rawtypes")
public class CancelReservationService extends ServiceTask {

	private Context context;
	/**
	 * Holds the reservation from the latest successful reply; it is overwritten on each success
	 * and left untouched on failure.
	 */
	private Reservation reservation;
	
	public CancelReservationService(final Context context) {
		this.context = context;
	}

	@Override
	protected Result execute() throws ServerCommunicationFailureException {

		// Get the WSDL
		String wsdl_location = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");

		ReservationCancelController reservationCancelController = new ReservationCancelController(wsdl_location);
		
		// Both the stored reservation and the stored account must exist before this runs, because
		// their fields are read without null checks.
		mx.prinotor.sixtynite.map.Reservation storedReservation = SessionManager.getReservation(context);
		ReservationCancelRequest reservationRequest = new ReservationCancelRequest();
		Account account = SessionManager.getAccount(this.context);
		Connection connection = new Connection();
		connection.setToken(account.getToken());
		reservationRequest.setConnection(connection);
		reservationRequest.setReservationId(storedReservation.getId());
		ReservationResult reservationResult = new ReservationResult();
		ReservationCancelResponse reservationCancelResponse = reservationCancelController.execute(reservationRequest);
		// The success flag alone picks the branch, so a failed reply is expected to carry an error
		// object.
		if (reservationCancelResponse.getSuccess()) {
			this.reservation = reservationCancelResponse.getReservation();
			reservationResult.setReservation(MapperService.mapToReservation(this.reservation));
			
		} else {
			reservationResult.setError(new mx.prinotor.sixtynite.map.Error(reservationCancelResponse.getError().getMessage()));
		}
		
		return reservationResult;
	}

}
