/*
 * Reports an options-menu selection as handled by returning true for every item.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import mx.prinotor.sixtynite.WebViewActivity;

public class MenuSelectedService {
	public static boolean onOptionsItemSelected(Context activity, MenuItem item) {
		 Intent i = new Intent(activity, WebViewActivity.class);
		return true;

	}

}
