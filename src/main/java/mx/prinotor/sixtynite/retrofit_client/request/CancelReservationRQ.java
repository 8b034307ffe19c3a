/*
 * Request body for cancelling a reservation: the reservation id, a reason id and free-text
 * feedback. The fields are boxed, so any that are never set stay null.
 */
package mx.prinotor.sixtynite.retrofit_client.request;

import mx.prinotor.sixtynite.controller.request.Request;

public class CancelReservationRQ extends Request {
	
	private Integer reservationId;
	private Integer reasonId;
	private String  feedback;

	public Integer getReservationId() {
		return reservationId;
	}

	public void setReservationId(Integer reservationId) {
		this.reservationId = reservationId;
	}

	public Integer getReasonId() {
		return reasonId;
	}

	public void setReasonId(Integer reasonId) {
		this.reasonId = reasonId;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	
	
}
