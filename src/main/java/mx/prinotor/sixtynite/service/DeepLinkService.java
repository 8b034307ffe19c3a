/*
 * Validates a deep-link token against a remote REST endpoint and returns the parsed reply in a
 * DeepLinkResult. execute posts the token as a JSON parameter with fixed client credentials, then
 * reads the status code from the same RestClient. A body that came with status 200 is parsed with
 * Gson into a DeepLinkResponse.
 */
package mx.prinotor.sixtynite.service;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.RestClient;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.service.result.DeepLinkResponse;
import mx.prinotor.sixtynite.service.result.DeepLinkResult;

/**
 * Deep link service.
 */
@SuppressWarnings("rawtypes")
public class DeepLinkService extends ServiceTask {
	/**
	 * The constructor always replaces this initial value with its argument.
	 */
	private String token = "abc";

	public DeepLinkService(final String token) {
		this.token = token;
	}

    @Override
	protected Result execute() throws ServerCommunicationFailureException {

    	final RestClient client = new RestClient("https://links.example/v1/validate");
    	client.addParam("token", this.token);
    	client.setUserCredentials("CLIENT_USER_PLACEHOLDER", "CLIENT_PASSWORD_PLACEHOLDER");
        try {
        	// A failure from the post is only printed here; the status check below then decides
        	// whether to throw.
        	client.executePostJson();
		} catch (final ServerCommunicationFailureException e) {
			e.printStackTrace();
		}
        
        final DeepLinkResult deepLinkerResult = new DeepLinkResult();
        
        // Only 200 is accepted, and any other code throws. A 200 reply is kept whatever its success
        // flag, which the caller reads.
        if(client.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	String response = client.getResponse();
            Gson gson = new Gson();
            DeepLinkResponse deepLinkResponse = gson.fromJson(response, DeepLinkResponse.class);
            deepLinkerResult.setDeepLinkResponse(deepLinkResponse);
            
        } else {
        	throw new ServerCommunicationFailureException();
        }
        
		return deepLinkerResult;
	}
}
