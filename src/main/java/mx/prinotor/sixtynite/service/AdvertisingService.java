/*
 * Fetches the advertising entries for one app section and returns them in an AdvertisingResult.
 * execute takes the connection token from the user session when one was given, and otherwise from
 * the fallback session. It points the configured service location at the v3 endpoint and sends the
 * section through AdvertisingController. Only a successful reply with a non-null list adds
 * entries; any other reply leaves the result with nothing added.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.StrictMode;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AdvertisingController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AdvertisingRequest;
import mx.prinotor.sixtynite.controller.response.AdvertisingResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.AdvertisingResult;

@SuppressWarnings("rawtypes")
public class AdvertisingService extends ServiceTask {

	/**
	 * Preferred source of the connection token; when it is null, the token comes from session
	 * instead.
	 */
	private Session userSession;
	private Session session;
	private Context context;
	private Integer section;
	
	public AdvertisingService(final Session userSession, final Session session, final Context context
	                        , final Integer section) {
    	
		this.userSession = userSession;
		this.session = session;
		this.context = context;
		this.section = section;
	}
	
    @Override
	protected Result execute() throws ServerCommunicationFailureException {
    	// Replaces this thread's StrictMode policy with one that permits everything, so the
    	// network call made below on the same thread is not flagged by StrictMode.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);    
    	String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
		context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
		// A fresh Session carries only the chosen token to the controller; this local variable
		// shadows the session field.
		Session session = new Session();
		if(this.userSession != null)
			session.setConnectionToken(this.userSession.getConnectionToken());
		else
			session.setConnectionToken(this.session.getConnectionToken());		

		// Advertising is served by the v3 endpoint
		wsdlLocation = wsdlLocation.replace("v2", "v3");
		
    	AdvertisingController advertisingController = new AdvertisingController(wsdlLocation);
    	AdvertisingRequest advertisingRequest = new AdvertisingRequest();
    	advertisingRequest.setSection(section);
		AdvertisingResponse advertisingResponse = advertisingController.execute(session, advertisingRequest);
    	
    	AdvertisingResult result = new AdvertisingResult();
    	if(advertisingResponse.getSuccess())
    		if(advertisingResponse.getAdvertisingList() != null)
    			result.getAdvertisingList().addAll(advertisingResponse.getAdvertisingList());

		return result;
	}
}
