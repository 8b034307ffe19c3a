/*
 * Refreshes a reservation's state and times from the server and stores the updated copy. execute
 * queries the reservation saved by SessionManager, writes the returned state id and any non-null
 * check-in, check-out and current times onto the reservation passed to the constructor, and saves
 * that object back through SessionManager. The same object goes into the ReservationResult whether
 * or not the call succeeded.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ReservationInfoController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationInfoRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.ReservationInfoResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.service.result.ReservationResult;

public class ReservationService extends ServiceTask {

    /**
     * Changed in place by execute and also returned, so the caller's own instance sees the new
     * state.
     */
    private Reservation reservation;
    private Context mContext;

    public ReservationService (Reservation reservation, Context mContext)  {
        this.reservation = reservation;
        this.mContext = mContext;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Get parametro location web service
        String endPointWSDL = ConfigParameter.getParameterValue(mContext.getResources(), "wsdl_location");
        // Invoke web service
        ReservationInfoController reservationController = new ReservationInfoController(endPointWSDL);
        // The id queried comes from the stored reservation, not from the one passed in; if they
        // differ, the passed object receives the stored reservation's state.
        Reservation storedReservation = SessionManager.getReservation(mContext);
        ReservationInfoRequest reservationInfoRequest = new ReservationInfoRequest();
        Account account = SessionManager.getAccount(mContext);

        Connection connection = new Connection();
        connection.setToken(account.getToken());
        reservationInfoRequest.setConnection(connection);
        reservationInfoRequest.setReservationId(storedReservation.getId());
        // controller
        ReservationInfoResponse reservationResponse = reservationController.execute(reservationInfoRequest);

        if (reservationResponse.getSuccess()) {
            mx.prinotor.sixtynite.controller.response.Reservation reservationWS = reservationResponse.getReservation();
            // The update runs only when the server returns a reservation with a current state;
            // otherwise nothing is changed or saved.
            if (reservationWS != null && reservationWS.getCurrentState() != null) {
                this.reservation.setCurrentStateId(reservationWS.getCurrentState().getId());
                // Each time field is overwritten only when the server sends it, so a missing value
                // keeps the previous one.
                if(reservationWS.getCheckinTime()!=null)
                    this.reservation.setCheckinTime(reservationWS.getCheckinTime());
                if(reservationWS.getCheckoutTime()!=null)
                    this.reservation.setCheckoutTime(reservationWS.getCheckoutTime());
                if(reservationWS.getCurrentTime()!=null)
                    this.reservation.setCurrentTime(reservationWS.getCurrentTime());
                // Saving the passed object replaces the stored reservation.
                SessionManager.setReservation(mContext, this.reservation);
            }
        }

        // Build result
        ReservationResult result = new ReservationResult();
        // No error is set on any path, so the result alone does not show whether the refresh took
        // place.
        result.setReservation(this.reservation);
        return result;
    }

}
