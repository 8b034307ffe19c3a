/*
 * Registers a coupon code for the signed-in account, optionally tied to one room booking, and
 * returns the coupons the server reports. Either constructor sets the code, and the longer one
 * also sets availability option, room, reservation period and payment type. execute takes the
 * connection token from the stored account, adds the booking fields when present, calls the
 * controller and copies the coupon list or the error message into a RegisterCouponResult.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.RegisterCouponController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.RegisterCouponRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.RegisterCouponResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.service.result.RegisterCouponResult;

public class RegisterCouponService extends ServiceTask {

    private Context context;
    private String cuponCode;

    /**
     * These four stay null when the two-argument constructor is used.
     */
    private Integer availabilityOptionId;
    private Integer roomId;
    private Integer reservationPeriodId;
    private Integer paymentType;

    public RegisterCouponService(Context context, String cuponCode) {
        this.context = context;
        this.cuponCode = cuponCode;
    }

    public RegisterCouponService(Context context, String cuponCode, Integer availabilityOptionId,
                                 Integer roomId, Integer reservationPeriodId, Integer paymentType) {
        this.context = context;
        this.cuponCode = cuponCode;

        this.availabilityOptionId = availabilityOptionId;
        this.roomId = roomId;
        this.reservationPeriodId = reservationPeriodId;
        this.paymentType = paymentType;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Get parametro location web service
        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
        // Invoke web service
        RegisterCouponController registerCouponController = new RegisterCouponController(endPointWSDL);

        RegisterCouponRequest request = new RegisterCouponRequest();
        Connection connection = new Connection();
        // The token is read from the account stored by SessionManager at call time; a missing
        // stored account throws NullPointerException here.
        connection.setToken(SessionManager.getAccount(context).getToken());
        request.setConnection(connection);
        request.setCode(cuponCode);

        // Only availabilityOptionId is checked: once it is set, the other three are sent as given
        // even if null, and paymentType becomes the request's reservation type.
        if (this.availabilityOptionId != null) {
            request.setAvailabilityOptionId(this.availabilityOptionId);
            request.setRoomId(this.roomId);
            request.setReservationPeriodId(this.reservationPeriodId);
            request.setReservationType(this.paymentType);
        }

        RegisterCouponResponse response = registerCouponController.execute(request);

        // Build result
        RegisterCouponResult result = new RegisterCouponResult();
        // On success only the coupon list is copied; on error only the message text is kept.
        if (response.getError() == null) {
            result.setCoupons(response.getCoupons());
        } else {
            result.setError(new Error(response.getError().getMessage()));
        }

        return result;
    }

}
