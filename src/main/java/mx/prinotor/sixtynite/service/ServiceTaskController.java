/*
 * Runs a ServiceTask in the background and delivers its outcome to a callback on the UI thread.
 * execute wraps the task and callback in an AsyncTask; doInBackground calls the task and turns its
 * Result or thrown exception into an AsyncTaskResult, and onPostExecute picks one callback method
 * from that.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.os.AsyncTask;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.AsyncTaskResult;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;

public class ServiceTaskController {

    protected Context context;

    public ServiceTaskController(Context context) {
        this.context = context;
    }

    public void execute(ServiceTask serviceTask, AsyncTaskCallback asyncTaskCallback) {
        Task task = new Task(this.context, serviceTask, asyncTaskCallback);
        // Each call starts a new AsyncTask, so several service tasks can run at once;
        // AsyncTask.execute has to be called from the main thread.
        task.execute();
    }

    private class Task extends AsyncTask<Void, Void, AsyncTaskResult> {

        private ServiceTask serviceTask;
        private AsyncTaskCallback asyncTaskCallback;
        protected Context context;

        public Task (Context context, ServiceTask serviceTask, AsyncTaskCallback asyncTaskCallback) {
            this.serviceTask = serviceTask;
            this.asyncTaskCallback = asyncTaskCallback;
            this.context = context;
        }

        @Override
        protected AsyncTaskResult doInBackground(Void... params) {
            Result result = null;
            AsyncTaskResult asyncTaskResult = null;

            try {
                result = serviceTask.execute();
            } catch (ServerCommunicationFailureException e) {
                // Communication failures are kept as that exception type so onPostExecute can tell
                // them apart; the next catch takes any other exception, runtime ones included.
                asyncTaskResult = new AsyncTaskResult(e);
            } catch (Exception e) {
                asyncTaskResult = new AsyncTaskResult(e);
            }

            // A task that returns null without throwing leaves asyncTaskResult null, which
            // onPostExecute reports as a NullPointerException.
            if (result != null) {
                asyncTaskResult = new AsyncTaskResult(result);
            }

            return asyncTaskResult;
        }

        @Override
        protected final void onPostExecute(AsyncTaskResult result) {
            // With a null callback the outcome is dropped silently.
            if (asyncTaskCallback != null) {
                if(result == null) {
                    asyncTaskCallback.onTaskException(
                            new NullPointerException("AsyncTaskResult is null"));
                } else {
                    if (result.getError() != null) {
                        // Communication failures get a call without the exception object; every
                        // other error is passed to onTaskException.
                        if (result.getError() instanceof ServerCommunicationFailureException) {
                            asyncTaskCallback.onCommunicationFailureException();
                        } else {
                            asyncTaskCallback.onTaskException(result.getError());
                        }
                    } else {
                        asyncTaskCallback.onTaskSuccess(result.getResult());
                    }
                }
            }
        }
    }

}
