package obbetra.filexpert.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.util2.FileUtils;

/**
 * The intent that opens a file in the app that views its type.
 */
public class OpenFiles {

	public static Intent getOpenFileIntent(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file.getName()));
		return intent;
	}
}
