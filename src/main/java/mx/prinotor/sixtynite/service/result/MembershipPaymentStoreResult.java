/*
 * Result subclass carrying one MembershipPaymentStoreResponse through a plain getter and setter;
 * the value is null until set.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentStoreResponse;

public class MembershipPaymentStoreResult extends Result {

	private MembershipPaymentStoreResponse response;

	public MembershipPaymentStoreResponse getResponse() {
		return response;
	}

	public void setResponse(MembershipPaymentStoreResponse response) {
		this.response = response;
	}
	
}
