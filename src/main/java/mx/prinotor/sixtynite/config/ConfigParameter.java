/*
 * Reads one key from the raw config properties resource, reopening and reparsing it on every call.
 * It returns null when the key is absent and an empty string when reading fails.
 */
package mx.prinotor.sixtynite.config;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import mx.prinotor.sixtynite.R;

public class ConfigParameter {
	
	public static String getParameterValue(Resources resources, String parameter) {
		
		InputStream inputStream = resources.openRawResource(R.raw.config);
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
			return properties.getProperty(parameter);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
