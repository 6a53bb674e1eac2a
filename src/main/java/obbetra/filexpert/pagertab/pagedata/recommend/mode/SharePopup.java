/*
 * Shows a share-target menu for a recommended app, using the IDs from SocialShareConstant. A
 * choice opens a share dialog with the APK URL and the app name wrapped in # marks, so "Foo"
 * becomes "#Foo#", or shows a failure toast when there is no URL.
 */
package obbetra.filexpert.pagertab.pagedata.recommend.mode;

import android.content.Context;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.socialshare.SocialShareConstant;

public class SharePopup implements FePopuMenuListener {
    

    private static int[] IDS = SocialShareConstant.IDS;
    
    private Recommend app;
    
    public SharePopup(Recommend app){
        this.app = app;
    }

    public static void popupMenu(Recommend app, Context context) {
        FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.share_to));
        dlg.registerOnClickListener(new SharePopup(app));
        dlg.popupShow();
    }
    
    @Override
    public void onClick(int id, Context context) {
        // The click context must be a FileLister, or the cast throws.
        FileLister lister = (FileLister) context;
        
        String fileLink = app.apkUrl;
        String name = '#' + app.name + '#';
        if (fileLink != null) {
            ShareCommentDlg dlg = new ShareCommentDlg(lister, name, fileLink, id, 1);
        }else {
            FeUtil.showToast(context, R.string.social_share_fail);
        }
    }
    
}
