/*
 * Implements LibraryInterface by showing a short Android toast, keeping the passed Context in a
 * static field, and returning a fixed version string.
 */
package obbetra.filexpert.jar.lib;

import android.content.Context;
import android.widget.Toast;

import obbetra.filexpert.jar.LibraryInterface;

public class LibraryProvider implements LibraryInterface {
	private static Context sInstance;

	@Override
	public void showAwesomeToast(Context context, String toastText) {

		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getInstance(Context context) {
		sInstance = context;
	}
	
	@Override
	public String getJarVersion() {
		return "jar_version_1.0.1";
	}

}
