/*
 * Sends a rating and comment for the reservation stored in the app's session state. execute reads
 * the stored reservation and account through SessionManager, puts the account token, reservation
 * id, comment and rate into one request, and returns an empty result on success or one carrying
 * the server's error message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ReservationRateController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationRateRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.ReservationRateResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.service.result.ReservationResult;

public class RateReservationService extends ServiceTask {

    private Context mContext;
    private String comment;
    private Integer rate;

    public RateReservationService(Context context, String comment, Integer rate){
        this.mContext = context;
        this.comment = comment;
        this.rate = rate;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        String wsdl = ConfigParameter.getParameterValue(mContext.getResources(), "wsdl_location");
        ReservationRateController rateController = new ReservationRateController(wsdl);
        Account account;
        // Both the stored reservation and the stored account must exist; their fields are read
        // below without null checks.
        Reservation reservation = SessionManager.getReservation(mContext);
        ReservationRateRequest rateRequest = new ReservationRateRequest();
        account = SessionManager.getAccount(mContext);
        Connection connection = new Connection();
        connection.setToken(account.getToken());
        rateRequest.setConnection(connection);
        rateRequest.setReservationId(reservation.getId());
        rateRequest.setComment(comment);
        // Comment and rate go into the request exactly as given to the constructor, with no range
        // check here.
        rateRequest.setRate(rate);
        ReservationRateResponse response = rateController.execute(rateRequest);
        ReservationResult result = new ReservationResult();
        if(response.getSuccess()){
            // A successful rating returns a result with no error and no other data set.
            return result;
        }else{
            result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
            return result;
        }
    }

}
