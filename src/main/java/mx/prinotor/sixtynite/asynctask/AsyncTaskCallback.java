/*
 * Callback for task outcomes: a Result on success, the thrown Exception, or a communication
 * failure with no detail.
 */
package mx.prinotor.sixtynite.asynctask;

import mx.prinotor.sixtynite.asynctask.result.Result;

public interface AsyncTaskCallback {
	void onTaskSuccess(Result result);
	void onTaskException(Exception exception);
    void onCommunicationFailureException();
}
