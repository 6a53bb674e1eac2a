/*
 * Shows a long-click menu for a listed app with one share entry, and choosing it opens a second
 * menu of share targets. Each menu gets a new listener that holds the app. The chosen target's id
 * goes to ShareCommentDlg together with the app's apk URL and its name wrapped in '#'.
 */
package obbetra.filexpert.DataSourceProvider.providers.NewApp;

import android.app.Activity;
import android.content.Context;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.SocialShare.SocialShareConstant;

public class NewAppLongClickListener implements FePopuMenuListener {

	private NewApp app;

	public static void popupMenu(NewApp nApp, Activity flister) {
		NewAppLongClickListener p = new NewAppLongClickListener();
		p.app = nApp;
		// IDS is an instance field set during construction, so it is already filled here.
		FePopupMenu dlg = new FePopupMenu(p.IDS, flister.getString(R.string.file_operation), flister);
		dlg.registerOnClickListener(p);
		dlg.popup();
	}

	private int[] IDS = new int[] { R.string.share, };

	@Override
	public void onClick(int id, Context context) {
		// Clicks from any context other than FileLister are ignored.
		if (context instanceof FileLister) {
			FileLister flister = (FileLister) context;

			switch (id) {

			case R.string.share:
				sharePopup.popupMenu(this.app, flister);
				break;

			default:
				break;
			}

		}
	}

	private static class sharePopup implements FePopuMenuListener {

		private NewApp app;
		private static int IDS[] = SocialShareConstant.IDS;

		public sharePopup(NewApp app) {
			this.app = app;
		}

		public static void popupMenu(NewApp app, Context flister) {
			FePopupMenu dlg = new FePopupMenu(IDS, flister.getString(R.string.share_to), flister);
			dlg.registerOnClickListener(new sharePopup(app));
			dlg.popup();
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister flister = (FileLister) context;
				String fileLink = app.apkUrl;
				String fileName = "#" + app.name + "#";

				// Without an apk URL there is no link to share, so a failure toast is shown
				// instead.
				if (fileLink != null) {
					new ShareCommentDlg(flister, fileName, fileLink, id, 1);

				} else {
					FeUtil.showToast(context, R.string.social_share_fail);
				}
			}
		}
	}
}
