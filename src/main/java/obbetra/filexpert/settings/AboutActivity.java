/*
 * Shows an about screen of four clickable rows. onCreate finds each row in the set_about_act
 * layout and registers this activity as its click listener. onClick switches on the clicked view's
 * id to show the change log dialog, open a chooser for composing a bug-report email, or open one
 * of two web pages in a viewer; any other id is ignored.
 */
package obbetra.filexpert.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.R;
import obbetra.filexpert.util.FeDialog;

public class AboutActivity extends Activity implements View.OnClickListener {
	private LinearLayout logItem;
	private LinearLayout bugItem;
	private LinearLayout webItem;
	private LinearLayout blogItem;
	public static String logText = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// log
		case R.id.log:
			FeDialog.showChangeLog(this, null);
			break;

		// Report bugs
		case R.id.bug:

			Uri uri = Uri.parse("mailto:support@vendor.example");

			// ACTION_SENDTO with a mailto uri limits the chooser to apps that handle that scheme.
			Intent newIntent = new Intent(Intent.ACTION_SENDTO, uri);

			startActivity(Intent.createChooser(newIntent,
					getString(R.string.choose_email)));
			break;

		// official website
		case R.id.web:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.vendor.example/")));

			break;

		// blog
		case R.id.blog:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://blog.vendor.example/")));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about_act);
		logItem = (LinearLayout) findViewById(R.id.log);
		logItem.setOnClickListener(this);
		bugItem = (LinearLayout) findViewById(R.id.bug);
		bugItem.setOnClickListener(this);
		webItem = (LinearLayout) findViewById(R.id.web);
		webItem.setOnClickListener(this);
		blogItem = (LinearLayout) findViewById(R.id.blog);
		blogItem.setOnClickListener(this);
	}

}
