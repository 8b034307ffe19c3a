/*
 * Searches availability with filters. It flattens the request's id lists and numeric ranges into
 * string form parameters, posts them through execute, and parses the reply as
 * AvailabilityResponse. Optional filters are left out unless set, so the server only sees the
 * criteria the user chose.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityCriteriaRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityResponse;

public class AvailabilityCriteriaController extends AbstractController {
	
	public AvailabilityCriteriaController(String wsdlLocation) {
		super("availabilityCriteria", wsdlLocation);
	}
	
	public AvailabilityResponse execute(AvailabilityCriteriaRequest request)
		throws ServerCommunicationFailureException {	
		
		Log.v("AvailabilityCriteriaCtl", "AvailabilityCriteriaCtl execute::: ");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		data.put("latitude", Double.toString(request.getLatitude()));
		data.put("longitude", Double.toString(request.getLongitude()));
		if (request.getSession() != null)
			data.put("session", request.getSession().getToken());
		
		if (request.getPropertyIds() != null) {
			// The ids are joined with a trailing comma, so [3, 7] becomes "3,7,". A null list
			// leaves out the propertyIds key, and an empty list sends "".
			String propertyIds = "";
			Iterator<Integer> iterator = request.getPropertyIds().iterator();
			while (iterator.hasNext()) {		
				propertyIds = propertyIds + iterator.next().toString() + ",";
			}
			data.put("propertyIds", propertyIds);
		}
		
		// Room ids follow the same trailing-comma rule as property ids.
		if (request.getRoomIds() != null) {
			String roomIds = "";
			Iterator<Integer> iterator = request.getRoomIds().iterator();
			while (iterator.hasNext()) {		
				roomIds = roomIds + iterator.next().toString() + ",";
			}
			data.put("roomIds", roomIds);
		}
		
		// Category ids follow the same rule: they are sent only when the list is non-null.
		if (request.getCategoryIds() != null) {
			String categoryIds = "";
			Iterator<Integer> iterator = request.getCategoryIds().iterator();
			while (iterator.hasNext()) {		
				categoryIds = categoryIds + iterator.next().toString() + ",";
			}
			data.put("categoryIds", categoryIds);
		}
		
		// Unlike the other lists, amenityIds is always sent, as "" when the list is null or empty.
		String amenityIds = "";
		if (request.getAmenityIds() != null) {
			Iterator<Integer> iterator = request.getAmenityIds().iterator();
			while (iterator.hasNext()) {					
				amenityIds = amenityIds + iterator.next().toString() + ",";			
			}
		}
		data.put("amenityIds", amenityIds);

			
		
		// Each numeric filter here is sent only when non-null and greater than zero, so 0 means
		// "no filter" and is never transmitted.
		if (request.getStayType() != null && request.getStayType().intValue() > 0)
			data.put("stayType", request.getStayType().toString());
		
		if (request.getInitHours() != null && request.getInitHours().intValue() > 0)
			data.put("initHours", request.getInitHours().toString());
		
		if (request.getEndHours() != null && request.getEndHours().intValue() > 0)
			data.put("endHours", request.getEndHours().toString());
		
		if (request.getInitPrice() != null && request.getInitPrice().intValue() > 0)
			data.put("initPrice", request.getInitPrice().toString());
		
		if (request.getEndPrice() != null && request.getEndPrice().intValue() > 0)
			data.put("endPrice", request.getEndPrice().toString());
		
		// The radius is always sent. String.valueOf keeps the decimal form, for example "2.5".
		data.put("radius", String.valueOf(request.getRadius()));
		
		// Failures other than ServerCommunicationFailureException are wrapped into it by the base
		// execute.
		String response = execute(data);
		Gson gson = new Gson();
        return gson.fromJson(response, AvailabilityResponse.class);
		
	}
}
