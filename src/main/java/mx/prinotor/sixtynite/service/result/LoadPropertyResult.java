/*
 * Result subclass carrying one AvailabilityOption through a plain getter and setter;
 * getAvailabilityOption returns null until the setter has run.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;

public class LoadPropertyResult extends Result{
	private AvailabilityOption availabilityOption;

	
	
	/**
	 * @return the availabilityOption
	 */
	public AvailabilityOption getAvailabilityOption() {
		return availabilityOption;
	}

	/**
	 * @param availabilityOption the availabilityOption to set
	 */
	public void setAvailabilityOption(AvailabilityOption availabilityOption) {
		this.availabilityOption = availabilityOption;
	}
	
	
}
