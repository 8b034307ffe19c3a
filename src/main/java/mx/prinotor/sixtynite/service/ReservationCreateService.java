/*
 * Creates a reservation for the signed-in account and returns the server's reservation record. The
 * constructor collects availability option, room, reservation period, payment type, an optional
 * payment card and a device id; execute reads the endpoint, takes the connection token from the
 * account stored by SessionManager, fills a ReservationCreateRequest from those fields and calls
 * the controller. On success the reservation goes into a ReservationCreateResult; otherwise both
 * the error's code and its message do.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ReservationCreateController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ReservationCreateRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.ReservationCreateResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.service.result.ReservationCreateResult;

public class ReservationCreateService extends ServiceTask {

    /**
     * Sent as the request's session device id; set from the constructor's sessionDeviceId
     * argument.
     */
    private String deviceIdString;
    private Context context;

    private Integer availabilityOptionId;
    private Integer roomId;
    private Integer reservationPeriodId;
    private Integer paymentType;
    /**
     * May be null; only its id is sent, as the payment card id.
     */
    private PaymentMethod paymentMethod;

    public ReservationCreateService(
        Context context,
        Integer availabilityOptionId,
        Integer roomId,
        Integer reservationPeriodId,
        Integer paymentType,
        PaymentMethod paymentMethod,
        String sessionDeviceId
    ) {
        this.context = context;

        this.availabilityOptionId = availabilityOptionId;
        this.roomId = roomId;
        this.reservationPeriodId = reservationPeriodId;
        this.paymentType = paymentType;
        this.paymentMethod = paymentMethod;

        this.deviceIdString = sessionDeviceId;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Get parameter location web service
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        // Invoke web service
        ReservationCreateController reservationCreateController = new ReservationCreateController(endPointWSDL);

        ReservationCreateRequest request = new ReservationCreateRequest();
        // The stored account is used without a null check, so a missing account throws
        // NullPointerException, which ServiceTaskController reports through onTaskException.
        Account account = SessionManager.getAccount(context);

        Connection connection = new Connection();
        connection.setToken(account.getToken());
        request.setConnection(connection);
        request.setAvailabilityOptionId(this.availabilityOptionId);

        // Without a payment method the card id is left unset on the request.
        if (this.paymentMethod != null)
            request.setPaymentCardId(this.paymentMethod.getId());

        request.setReservationPeriodId(this.reservationPeriodId);
        request.setRoomId(this.roomId);
        request.setSessionDeviceId(this.deviceIdString);
        // paymentType is sent as the reservation type, as in RegisterCouponService.
        request.setReservationType(this.paymentType);

        // Invoke web service
        ReservationCreateResponse reservationCreateResponse = reservationCreateController.execute(request);

        // Build result
        ReservationCreateResult result = new ReservationCreateResult();
        if (reservationCreateResponse.getSuccess()) {
            result.setReservation(reservationCreateResponse.getReservation());
        } else {
            // Unlike the other services here, the error code is kept too, turned into text by
            // String.valueOf, so callers can branch on it.
            result.setError(
                new Error(
                    String.valueOf(reservationCreateResponse.getError().getCode()),
                    reservationCreateResponse.getError().getMessage())
            );
        }

        return result;
    }

}
