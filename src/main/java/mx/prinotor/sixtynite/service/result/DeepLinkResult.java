/*
 * Result subclass holding one DeepLinkResponse through a plain getter and setter;
 * getDeepLinkResponse returns null until the setter has been called.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;

public class DeepLinkResult extends Result {

	private DeepLinkResponse deepLinkResponse;
	
	
	
	/**
	 * @return the deepLinkResponse
	 */
	public DeepLinkResponse getDeepLinkResponse() {
		return deepLinkResponse;
	}
	/**
	 * @param deepLinkResponse the deepLinkResponse to set
	 */
	public void setDeepLinkResponse(DeepLinkResponse deepLinkResponse) {
		this.deepLinkResponse = deepLinkResponse;
	}
	
	
}
