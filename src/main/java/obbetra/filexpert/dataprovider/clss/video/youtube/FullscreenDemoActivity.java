package obbetra.filexpert.dataprovider.clss.video.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Plays the YouTube video named by the "videoId" extra. The YouTube player service is not part of
 * this build, so the video's page is handed to the app that views it, and this screen closes.
 */
public class FullscreenDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoId = getIntent().getStringExtra("videoId");
		if (videoId != null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
			} catch (ActivityNotFoundException e) {
			}
		}
		finish();
	}
}
