/*
 * Requests the coupon list for the account stored on the device and returns it in a
 * ListCouponsResult. Unlike the session-based services, it takes the token from SessionManager's
 * saved account. It uses the configured location without rewriting it and does not change the
 * thread policy. The result holds either the coupons or an error made from the server's message.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.ListCouponsController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ListCouponsRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.ListCouponsResponse;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.service.result.ListCouponsResult;

public class ListCouponsService extends ServiceTask {

    private Context context;

    public ListCouponsService(Context context) {
        this.context= context;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        Resources resources= context.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        ListCouponsController listCouponsController= new ListCouponsController(wsdlLocation);
        ListCouponsRequest listCouponsRequest = new ListCouponsRequest();

        Connection connection= new Connection();
        // A null account from SessionManager would throw here, before any request is sent.
        connection.setToken(SessionManager.getAccount(context).getToken());
        listCouponsRequest.setConnection(connection);

        ListCouponsResponse listCouponsResponse=listCouponsController.execute(listCouponsRequest);

        ListCouponsResult listCouponsResult= new ListCouponsResult();

        // Success is judged by a null error rather than a success flag, and the coupon list is
        // passed through as the result's list.
        if(listCouponsResponse.getError() == null) {

            listCouponsResult.setCoupons(listCouponsResponse.getCoupons());

        }else{
            mx.prinotor.sixtynite.map.Error error = new mx.prinotor.sixtynite.map.Error(listCouponsResponse.getError().getMessage());
            listCouponsResult.setError(error);
        }

        return listCouponsResult;
    }


}
