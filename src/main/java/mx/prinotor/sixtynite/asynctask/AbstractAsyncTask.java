/*
 * Base background task that stores a Context and an AsyncTaskCallback for subclasses. As shown,
 * doInBackground returns null and the final onPostExecute has an empty body.
 */
package mx.prinotor.sixtynite.asynctask;

import android.content.Context;
import android.os.AsyncTask;

public class AbstractAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult> {

	public static final String ERROR_CODE_NULL = "100";
    public static final String ERROR_CODE_UNKNOWN = "500";

	protected Context context;
	protected AsyncTaskCallback asyncTaskCallback;

	public AbstractAsyncTask(Context pContext, AsyncTaskCallback pCallback) {
		context = pContext;
		asyncTaskCallback = pCallback;
	}

	/**
	 * Looks up a string resource by name in the app's own package; getIdentifier returns 0 for an
	 * unknown name, and getString then throws Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string",
				packageName);
		return context.getString(resId);
	}

	@Override
	protected final void onPostExecute(AsyncTaskResult result) {
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... arg0) {
		return null;
	}
}
