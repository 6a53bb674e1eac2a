/*
 * Shows or hides the main title bar from any thread by posting the work to the activity's UI
 * thread. When shown, it colours the title button from the current skin and sets its text. A click
 * on the button passes the same title to the page data of the fragment that is current in the file
 * list.
 */
package obbetra.filexpert.painter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.skin.SkinUtil;

public class TitlePainter {

	public static void setTitle(final String title, final Activity app,
			final boolean show) {
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout rl = (RelativeLayout) app
						.findViewById(R.id.main_title_bar);

				if (show) {
					rl.setVisibility(View.VISIBLE);
					Button btn = (Button) app.findViewById(R.id.btn_title);
					if (btn != null) {
						btn.setTextColor(Color.parseColor(SkinUtil
								.getColor("addBarText")));
						btn.setText(title);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The fragment is looked up at click time, not when the title is
								// set, so the click reaches whichever page is current then.
								PageData pd = FileLister.getInstance()
										.getCurrentFragment().getPageData();
								pd.onTitleBarClickListener(title);
							}
						});
					}
				} else {
					rl.setVisibility(View.GONE);
				}
			}
		});
	}
}
