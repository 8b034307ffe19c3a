package mx.prinotor.sixtynite.controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

/**
 * Abstract class to work with the Rest API
 */
public abstract class AbstractController {
	
	/**
	 * The host of the server
	 */
	protected String wsdlLocation;
	
	/**
	 * The name of the service
	 */
	protected String serviceName;
	
	/**
	 * Constructor for base http controller. It requires the name of the service.
	 * @param serviceName The name of the service for run this controller
	 */
	protected AbstractController(String serviceName, String wsdlLocation) {
		this.serviceName = serviceName;
		this.wsdlLocation = wsdlLocation;
	}
	
	/**
	 * Executes the RESTful method, it sets the underlying codes for the call.
	 * @param parameters The parameters to send by HTTP POST
	 * @throws ServerCommunicationFailureException
	 */
	protected String execute(HashMap<String, String> parameters) throws ServerCommunicationFailureException {
		// The URL is a plain join of host and service name, so wsdlLocation must end with the
		// separator. For example, "host/" + "favorites/add" gives "host/favorites/add".
		RestClient client = new RestClient(wsdlLocation + serviceName);
		// HashMap order is unspecified, so parameters reach the client in no fixed order.
		Iterator it = parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			client.addParam((String)pairs.getKey(), (String)pairs.getValue());
		}
		
		try {
			client.executePost();
		} catch(ServerCommunicationFailureException e) {
			throw e; 
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServerCommunicationFailureException(e);
		}
		// The response is read only after the post returned without throwing.
		return client.getResponse();
	}
	
	/**
	 * Executes the RESTful method, it sets the underlying codes for the call. Used to send Headers Params
	 * and Post Params
	 * @param headerParameters The headers parameters to send by HTTP POST 
	 * @param postParameters The parameters to send by HTTP POST 
	 * @throws ServerCommunicationFailureException
	 */
	protected String execute(HashMap<String, String> headerParameters, HashMap<String, String> postParameters) throws ServerCommunicationFailureException {
		RestClient client = new RestClient(wsdlLocation + serviceName);
		
		// Headers are added before body parameters. headerParameters must be non-null, or
		// entrySet() throws NullPointerException.
		Iterator it = headerParameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			client.addHeaderParam((String)pairs.getKey(), (String)pairs.getValue());
		}
		
		it = postParameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			client.addParam((String) pairs.getKey(), (String) pairs.getValue());
		}
		
		try {
			// This overload posts through executePostJson, while the single-map execute uses
			// executePost.
			client.executePostJson();
		} catch(ServerCommunicationFailureException e) {
			throw e; 
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServerCommunicationFailureException(e);
		}
		return client.getResponse();
	}
	
	/**
	 * Executes the RESTful method, it sets the underlying codes for the call. Used to send Headers Params and Json Body.
	 * @param headerParameters The headers parameters to send by HTTP POST 
	 * @param jsonBody The json request body.
	 * @throws ServerCommunicationFailureException
	 */
	protected String execute(HashMap<String, String> headerParameters, String jsonBody) throws ServerCommunicationFailureException {
		RestClient client = new RestClient(wsdlLocation + serviceName);
		Iterator it = headerParameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			client.addHeaderParam((String)pairs.getKey(), (String)pairs.getValue());
		}
		
		try {
			// The body string goes to executePost unchanged. Only the headers map is iterated, and
			// it must be non-null.
			client.executePost(jsonBody);
		} catch(ServerCommunicationFailureException e) {
			throw e; 
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServerCommunicationFailureException(e);
		}
		return client.getResponse();
	}
	
	/**
	 * Executes the RESTful method, it sets the underlying codes for the call. Used to send Headers Params
	 * and GET Params
	 * @param headerParameters The headers parameters to send by HTTP GET 
	 * @param getParameters The parameters to send by HTTP GET 
	 * @throws ServerCommunicationFailureException
	 */
	protected String executeGET(HashMap<String, String> headerParameters, HashMap<String, String> getParameters) throws ServerCommunicationFailureException {
		RestClient client = new RestClient(wsdlLocation + serviceName);
		
		// Here too, only getParameters may be null. A null headerParameters throws
		// NullPointerException.
		Iterator it = headerParameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			client.addHeaderParam((String)pairs.getKey(), (String)pairs.getValue());
		}
		// A null map sends no query parameters, which lets header-only calls pass null.
		if (getParameters != null) {
			it = getParameters.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				client.addParam((String) pairs.getKey(), (String) pairs.getValue());
			}
		}
		
		try {
			// GET parameters use the same addParam as POST parameters. How they end up in the
			// request is left to executeGetJson.
			client.executeGetJson();
		} catch(ServerCommunicationFailureException e) {
			throw e; 
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServerCommunicationFailureException(e);
		}
		return client.getResponse();
	}
}
