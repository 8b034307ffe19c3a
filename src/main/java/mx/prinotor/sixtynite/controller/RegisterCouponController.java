/*
 * Registers a coupon code that can be tied to a specific reservation. The token and code are
 * always sent, and each of the four reservation fields is added only when it is present. The reply
 * from the inherited execute(params) is parsed into a RegisterCouponResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.RegisterCouponRequest;
import mx.prinotor.sixtynite.controller.response.RegisterCouponResponse;

public class RegisterCouponController extends AbstractController {

    public RegisterCouponController(String baseUrl) {
        super("coupon/register", baseUrl);
    }

    public RegisterCouponResponse execute(RegisterCouponRequest registerCouponRequest) throws ServerCommunicationFailureException {
        Log.v("RegisterCuponController","RegisterCuponController execute::: ");

        HashMap<String, String> params = new HashMap<>();

        params.put("token", registerCouponRequest.getConnection().getToken());
        params.put("code", registerCouponRequest.getCode());


        // Null fields are left out of the map entirely instead of being sent as empty strings. A
        // request with only a code therefore yields a map with just two keys, token and code.
        if(null != registerCouponRequest.getAvailabilityOptionId()){
            params.put("availabilityOptionId",  registerCouponRequest.getAvailabilityOptionId().toString());
        }
        if(null != registerCouponRequest.getRoomId()){
            params.put("roomId",  registerCouponRequest.getRoomId().toString());
        }
        if(null != registerCouponRequest.getReservationPeriodId()){
            params.put("reservationPeriodId",  registerCouponRequest.getReservationPeriodId().toString());
        }
        if(null != registerCouponRequest.getReservationType()){
            params.put("reservationType",  registerCouponRequest.getReservationType().toString());
        }

        String response = execute(params);

        return new Gson().fromJson(response, RegisterCouponResponse.class);
    }
}
