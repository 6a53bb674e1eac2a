/*
 * Runs a two-level popup for a long-pressed app. The first menu offers only Share, and choosing it
 * opens a second menu of social-share targets from SocialShareConstant.IDS. Each listener keeps
 * the app it was built for. The chosen target id is passed to ShareCommentDlg together with the
 * app's name wrapped in '#' and its APK URL. Both click handlers act only when the context is a
 * FileLister.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

import android.app.Activity;
import android.content.Context;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.socialshare.SocialShareConstant;

public class NewAppLongClickListener implements FePopuMenuListener {
    private NewApp app;
    /**
     * Button ids are string resource ids, which is why onClick switches on R.string.share.
     */
    private int[] IDS = {R.string.share};

    public static void popupMenu(NewApp theapp, Activity act) {
        // A fresh listener per popup keeps each menu bound to its own app.
        NewAppLongClickListener p = new NewAppLongClickListener();
        p.app = theapp;
        FePopupMenu dlg = new FePopupMenu(p.IDS, act.getString(R.string.file_operation), act);
        dlg.registerOnClickListener(p);
        dlg.popup();
    }

    @Override
    public void onClick(int btnId, Context con) {
        // Any other context type is ignored.
        if (con instanceof FileLister) {
            FileLister lister = (FileLister) con;
            switch (btnId) {
                case R.string.share:
                    sharePopup.popupMenu(this.app, lister);
                    return;
                default:
                    return;
            }
        }
    }

    private static class sharePopup implements FePopuMenuListener {
        private static int[] IDS = SocialShareConstant.IDS;
        private NewApp app;

        public sharePopup(NewApp theapp) {
            this.app = theapp;
        }

        public static void popupMenu(NewApp theapp, Context con) {
            FePopupMenu dlg = new FePopupMenu(IDS, con.getString(R.string.share_to), con);
            dlg.registerOnClickListener(new sharePopup(theapp));
            dlg.popup();
        }

        @Override
        public void onClick(int btnId, Context con) {
            if (con instanceof FileLister) {
                FileLister lister = (FileLister) con;
                String url = this.app.apkUrl;
                // An app named "Foo" becomes the tag text "#Foo#".
                String str = "#" + this.app.name + "#";
                // Without an APK URL there is nothing to share, so a failure toast is shown
                // instead.
                if (url != null) {
                    new ShareCommentDlg(lister, str, url, btnId, 1);
                } else {
                    FeUtil.showToast(con, R.string.social_share_fail);
                }
            }
        }
    }
}
