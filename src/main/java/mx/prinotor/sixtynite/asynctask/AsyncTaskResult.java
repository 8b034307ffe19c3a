/*
 * Holds either a Result or an Exception from a background task; each constructor sets one field
 * and leaves the other null, so a non-null getError() marks the failure case.
 */
package mx.prinotor.sixtynite.asynctask;

import mx.prinotor.sixtynite.asynctask.result.Result;

public class AsyncTaskResult {
    private Result result;
    private Exception error;

    public Result getResult() {
        return result;
    }
		
    public Exception getError() {
        return error;
    }

    public AsyncTaskResult(Result result) {
        super();
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        super();
        this.error = error;
    }
}
