/*
 * Base result type carrying an optional Error, null unless setError is called.
 */
package mx.prinotor.sixtynite.asynctask.result;

import mx.prinotor.sixtynite.map.Error;

public class Result {
	private Error error;

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
	
}
