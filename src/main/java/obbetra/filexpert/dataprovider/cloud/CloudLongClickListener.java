/*
 * Shows the long-press menu for a cloud file and carries out the choice. Copy, cut and delete go
 * to FileOperator at the page's item position, rename and detail use the given file, and share
 * opens a second menu of share targets. Picking a target starts CloudShareLinkThread, which
 * fetches the item's link off the UI thread and posts the result to the static handler here. The
 * handler opens a comment dialog for the link or shows a failure toast.
 */
package obbetra.filexpert.dataprovider.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.dialog.ShareCommentDlg;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.socialshare.SocialSaveDatabase;
import obbetra.filexpert.socialshare.SocialShareConstant;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ShowFileDetail;

public class CloudLongClickListener {
    private int[] IDS = { R.string.copy, R.string.cut, R.string.delete,
            R.string.rename, R.string.detail, R.string.share };
    private FeLogicFile file;
    /**
     * Same as IDS without share, so the first five positions match in both arrays.
     */
    private int[] IDS_NOSHARE = { R.string.copy, R.string.cut, R.string.delete,
            R.string.rename, R.string.detail };
    private LegacyPageData mPageData;

    public CloudLongClickListener(LegacyPageData pageData) {
        super();
        mPageData = pageData;
    }

    public static void popupMenu(final FeLogicFile file, final Activity act,
            final LegacyPageData pageData) {
        final CloudLongClickListener p = new CloudLongClickListener(pageData);
        p.file = file;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read again at click time. It must pick the same array the items were
                // built from, or which would resolve against the wrong list.
                if (pageData.getCurrentMode() == Mode.SEVENCBOX_MODE) {
                    p.onMenuClick(act, ArrayToArrayList.toList(p.IDS_NOSHARE),
                            which);
                } else {
                    p.onMenuClick(act, ArrayToArrayList.toList(p.IDS), which);
                }

            }
        };

        // mode 24 offers no share entry
        if (pageData.getCurrentMode() == Mode.SEVENCBOX_MODE) {
            new AlertDialog.Builder(act).setTitle(R.string.file_operation)
                    .setItems(MenuIds.toList(act, p.IDS_NOSHARE), listener)
                    .show();
        } else {
            new AlertDialog.Builder(act).setTitle(R.string.file_operation)
                    .setItems(MenuIds.toList(act, p.IDS), listener).show();
        }
    }

    /**
     * Ignores any context that is not a FileLister. The provider cast runs before the branch, so a
     * provider that is not a FeLogicFileDataProvider throws ClassCastException for every entry.
     */
    public void onMenuClick(Context context, ArrayList<Integer> menuIds,
            int which) {
        if (context instanceof FileLister) {
            FileLister lister = (FileLister) context;
            FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData
                    .getCurrentProvider();
            if (menuIds.get(which) == R.string.copy) {
                FileOperator.CopyCutProcess((FeDataProvider) provider,
                        mPageData.getItemPosition(), false);
            } else if (menuIds.get(which) == R.string.cut) {
                FileOperator.CopyCutProcess((FeDataProvider) provider,
                        mPageData.getItemPosition(), true);

            } else if (menuIds.get(which) == R.string.delete) {
                FileOperator.deleteProcessFirstStep((FeDataProvider) provider,
                        mPageData.getItemPosition());

            } else if (menuIds.get(which) == R.string.rename) {
                new RenameDlg(lister, file);

            } else if (menuIds.get(which) == R.string.detail) {
                ShowFileDetail.showDetail(file, lister);
            } else if (menuIds.get(which) == R.string.share) {
                // The file and page data are passed explicitly because the nested class is static
                // and has no outer instance.
                sharePopup.popupMenu(file, lister, mPageData);
            }

        }
    }

    /**
     * Each click on a share target creates a new instance holding the page data and file, which
     * the link thread then reads.
     */
    static class sharePopup {
        private static int[] IDS = SocialShareConstant.IDS;
        LegacyPageData mPageData;
        FeLogicFile file;

        public sharePopup(LegacyPageData pageData, FeLogicFile file) {
            super();
            this.file = file;
            this.mPageData = pageData;
        }

        /**
         * ids is copied from IDS in array order, so which on click indexes the same order as the
         * array the items came from.
         */
        public static void popupMenu(final FeLogicFile file,
                final Context context, final LegacyPageData pageData) {
            final ArrayList<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < IDS.length; i++) {
                ids.add(IDS[i]);
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new sharePopup(pageData, file).onMenuClick(context, ids,
                            which);
                }
            };

            new AlertDialog.Builder(context).setTitle(R.string.share_to)
                    .setItems(MenuIds.toList(context, IDS), listener).show();
        }

        /**
         * Opens a new SocialSaveDatabase on each call and returns what insertInfo returns. The
         * link thread sends info to the server only when this is false.
         */
        public boolean hasSharedBefore(Context context, String name,
                String fileLink) {
            SocialSaveDatabase db = new SocialSaveDatabase(context);
            return db.insertInfo(name, fileLink);

        }

        /**
         * The thread is started and not joined, so its errors never reach the caller.
         */
        public void sendFileInfoToGeekServer(Context context, String fileName,
                String shareLink, long filesize) {
            Thread t = new CloudShareInfoThread(this,context, fileName, shareLink, filesize);
            t.start();
        }

        public void onMenuClick(Context context, ArrayList<Integer> menuIds,
                int which) {

            if (context instanceof FileLister) {
                // The provider is read at click time and must implement CloudFileLink. Otherwise a
                // not-supported toast is shown and no thread starts.
                FeDataProvider fedataprovider = mPageData.getCurrentProvider();
                if (!(fedataprovider instanceof CloudFileLink)) {
                    FeUtil.showToast(FileLister.getInstance(),
                            R.string.donot_support);
                } else {
                    Thread t = new CloudShareLinkThread(this,context, menuIds,
                            which);
                    t.start();
                }
            }

        }
    }

    /**
     * Created when the class is initialized, so it is bound to that thread's looper, and
     * link-thread messages are handled there. A message carries fileLink, name and the chosen
     * target id. A message without fileLink ends in the failure toast.
     */
    static public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String fileLink = data.getString("fileLink");
            String name = data.getString("name");
            int id = data.getInt("id");
            if (fileLink != null) {
                // The share target's string id chosen in sharePopup is passed to the dialog
                // together with the name and link.
                new ShareCommentDlg(FileLister.getInstance(), name, fileLink,
                        id, 2);
            } else {
                FeUtil.showToast(FileLister.getInstance(),
                        R.string.get_share_link_fail);
            }

        };
    };
}
