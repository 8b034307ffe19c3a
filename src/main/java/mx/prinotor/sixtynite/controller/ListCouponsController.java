/*
 * Lists the user's coupons. It posts only the connection token through the single-map execute and
 * parses the reply as ListCouponsResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ListCouponsRequest;
import mx.prinotor.sixtynite.controller.response.ListCouponsResponse;

public class ListCouponsController extends AbstractController {

	public ListCouponsController(String wsdlLocation) {
		super("coupon/list", wsdlLocation);
	}
	
	public ListCouponsResponse execute(ListCouponsRequest request)
		throws ServerCommunicationFailureException {
		Log.v("ListCouponsController", "ListCouponsController execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		String response = execute(data);
		Gson gson = new Gson();
		// This is null when the body is null or empty.
		return gson.fromJson(response, ListCouponsResponse.class);
	}
}
