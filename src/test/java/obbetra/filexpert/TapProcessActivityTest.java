package obbetra.filexpert;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapProcessActivityTest {

	/** NFC tap-to-send on a device without NFC: the screen the file menu opens warns and closes. */
	@Test
	public void withoutNfcTheTapScreenWarnsAndCloses() {
		Intent tap = new Intent().setData(Uri.parse("/sdcard/note.txt"))
				.setClass(RuntimeEnvironment.getApplication(), TapProcessActivity.class);
		TapProcessActivity screen = Robolectric.buildActivity(TapProcessActivity.class, tap).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		warning.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
