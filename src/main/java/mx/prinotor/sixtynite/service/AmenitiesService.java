/*
 * Loads the amenity catalogue of one type from the server and converts it into app model objects.
 * execute takes the connection token stored in the private "MyConfig" preferences and calls
 * AmenitiesController with it and the type. On success it maps the reply into an AmenitiesVersion
 * through three chained mappers: the version, then the list, then each amenity. A failed reply
 * yields a result that carries only an Error.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AmenitiesController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.AmenitiesResponse;
import mx.prinotor.sixtynite.map.AmenitiesVersion;
import mx.prinotor.sixtynite.map.Amenity;
import mx.prinotor.sixtynite.service.result.AmenitiesResult;

@SuppressWarnings("rawtypes")
public class AmenitiesService extends ServiceTask {
	
	private Context context;
	/**
	 * Amenity type requested from the server, and also stamped onto every mapped Amenity.
	 */
	private int type;
	
	public AmenitiesService(final Context context, int type) {
		this.context = context;
		this.type = type;
	}

	@Override
	protected AmenitiesResult execute() throws ServerCommunicationFailureException {
		String wsdl_location = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
		
		SharedPreferences sharedPref = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
		// With no stored token, the call goes out with an empty string rather than stopping here.
		String token = sharedPref.getString("connection_token", "");
				
		AmenitiesController amenitiesController = new AmenitiesController(wsdl_location);
		AmenitiesResponse amenitiesResponse = amenitiesController.execute(token, type);
		AmenitiesResult amenitiesResult = new AmenitiesResult();
		// Either an error object or a false success flag marks the reply as failed. Then only the
		// error message (a generic one when the reply has no error object) is kept and no version
		// is set.
		if (amenitiesResponse.getError() != null || !amenitiesResponse.getSuccess()) {
			amenitiesResult.setError(new mx.prinotor.sixtynite.map.Error(amenitiesResponse.getError() != null
					? amenitiesResponse.getError().getMessage() : context.getResources().getString(R.string.general_error)));
			
		} else {
			amenitiesResult.setAmenitiesVersion(mapToAmenitiesVersion(amenitiesResponse));
		}
				
		return amenitiesResult;
	}

	/**
	 * Copies the reply's version number. When the reply has an amenities list, its mapped entries
	 * are appended to the version's own list; a reply without a list gives a version with nothing
	 * added.
	 */
	private AmenitiesVersion mapToAmenitiesVersion(AmenitiesResponse amenitiesResponse) {
		if (amenitiesResponse == null) {
            return null;
        }

		AmenitiesVersion amenitiesVersion = new AmenitiesVersion();
		amenitiesVersion.setVersion(amenitiesResponse.getVersion());
		List<Amenity> amenities = mapToAmenities(amenitiesResponse.getAmenities());
		if(amenities != null)
			amenitiesVersion.getAmenities().addAll(amenities);

		return amenitiesVersion;
	}

	/**
	 * Maps each response amenity in order, keeping every entry including duplicates. A null list
	 * returns null so the caller can skip it, while an empty list returns an empty one.
	 */
	private List<Amenity> mapToAmenities(List<mx.prinotor.sixtynite.controller.response.Amenity> amenitiesResponse) {
		if (amenitiesResponse == null) {
            return null;
        }

		List<Amenity> amenities = new ArrayList<>();
		
		for (mx.prinotor.sixtynite.controller.response.Amenity amenityResponse : amenitiesResponse) {
			amenities.add(mapToAmenity(amenityResponse));
		}

		return amenities;
	}

	private Amenity mapToAmenity(mx.prinotor.sixtynite.controller.response.Amenity amenityResponse) {
		Amenity amenity = new Amenity();
		amenity.setId(amenityResponse.getId());
		amenity.setIcon(amenityResponse.getIcon());
		amenity.setName(amenityResponse.getName());
		// The type comes from this service, not from the reply, so with type 2 every mapped
		// amenity gets type 2.
		amenity.setType(type);
		amenity.setUrl(amenityResponse.getUrl());
        return amenity;
	}
}
