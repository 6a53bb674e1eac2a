package obbetra.filexpert.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

/**
 * The guide pages shown the first time a page is opened: full-screen pages, one after another,
 * each closed by a tap. Callable from any thread; the pages are shown on the lister's UI thread.
 */
public class FeShowBootPage {

	/** Shows the given layouts in turn. */
	public static void showBootPages(final int[] layoutIds) {
		final FileLister lister = FileLister.getInstance();
		if (lister == null) {
			return;
		}
		lister.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPage(lister, layoutIds, null, 0, 0);
			}
		});
	}

	/** Shows, in turn, layoutId filled with each {picture, text} pair. */
	public static void showBootPages(final int[][] pages, final int layoutId) {
		final FileLister lister = FileLister.getInstance();
		if (lister == null) {
			return;
		}
		lister.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPage(lister, null, pages, layoutId, 0);
			}
		});
	}

	private static void showPage(final FileLister lister, final int[] layoutIds, final int[][] pages,
			final int layoutId, final int index) {
		int count = layoutIds != null ? layoutIds.length : pages.length;
		if (index >= count || lister.isFinishing()) {
			return;
		}
		View v = LayoutInflater.from(lister).inflate(layoutIds != null ? layoutIds[index] : layoutId, null);
		if (pages != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.boot_page_image);
			TextView tv = (TextView) v.findViewById(R.id.boot_page_text);
			if (iv != null) {
				iv.setImageResource(pages[index][0]);
			}
			if (tv != null) {
				tv.setText(pages[index][1]);
			}
		}
		final Dialog dlg = new Dialog(lister, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dlg.setContentView(v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showPage(lister, layoutIds, pages, layoutId, index + 1);
			}
		});
		dlg.show();
	}
}
