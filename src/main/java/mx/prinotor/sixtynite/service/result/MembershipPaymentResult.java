/*
 * Result subclass carrying one MembershipPaymentCardResponse through a plain getter and setter;
 * the value is null until set.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.MembershipPaymentCardResponse;

public class MembershipPaymentResult extends Result {

	private MembershipPaymentCardResponse response;

	public MembershipPaymentCardResponse getResponse() {
		return response;
	}

	public void setResponse(MembershipPaymentCardResponse response) {
		this.response = response;
	}
	
}
