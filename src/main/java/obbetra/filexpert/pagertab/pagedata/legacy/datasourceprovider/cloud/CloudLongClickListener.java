/*
 * Long-press handling for cloud files, built as a two-level popup menu. popupMenu builds a
 * listener bound to the file and page data, and onClick sends the chosen entry to detail, delete,
 * copy, cut, rename or a second share menu. Choosing a share target starts a worker thread. It
 * asks the current provider for the item's link, records the share locally, may post file info to
 * a server on yet another thread, and hands the result to the static handler. The handler then
 * opens ShareCommentDlg or shows a failure toast.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShareCommentDlg;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.socialshare.SocialSaveDatabase;
import obbetra.filexpert.socialshare.SocialShareConstant;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class CloudLongClickListener implements FePopuMenuListener {
    /**
     * Menu entries in display order; each string resource id also serves as the click id that
     * onClick switches on.
     */
    private int[] IDS = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, R.string.share};

    private LegacyPageData mPageData;

    private FeLogicFile file;

    /**
     * Receives share results from the worker thread in sharePopup.onClick, so the dialog or toast
     * is created on this handler's thread. The keys "fileLink", "name" and "id" must match the
     * ones written there. The failure path sends an empty message; getData() then yields an empty
     * Bundle, fileLink reads as null, and the toast is shown.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String fileLink = data.getString("fileLink");
            String name = data.getString("name");
            int id = data.getInt("id");
            if (fileLink != null) {
                // The id is the chosen share target from SocialShareConstant.IDS; the trailing 2
                // is passed through as is.
                new ShareCommentDlg(FileLister.getInstance(), name, fileLink, id, 2);
            } else {
                FeUtil.showToast(FileLister.getInstance(), R.string.get_share_link_fail);
            }
        }
    };

    public CloudLongClickListener(LegacyPageData pageData) {
        mPageData = pageData;
    }

    /**
     * A fresh listener is made for each popup, and file is set before the menu is shown so onClick
     * can read it.
     */
    public static void popupMenu(FeLogicFile file, Activity act, LegacyPageData pageData) {
        CloudLongClickListener p = new CloudLongClickListener(pageData);
        p.file = file;
        FePopupMenu dlg = new FePopupMenu(act, p.IDS,
                act.getString(R.string.file_operation));
        dlg.registerOnClickListener(p);
        dlg.popupShow();
    }

    @Override
    public void onClick(int id, Context context) {
        // Clicks from any context other than FileLister are ignored.
        if (context instanceof FileLister) {
            FileLister lister = (FileLister) context;
            // Assumes the current provider implements FeLogicFileDataProvider and FeDataProvider;
            // any other provider fails these casts with ClassCastException.
            FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
            switch (id) {
                case R.string.detail:
                    ShowFileDetail.showDetail(file, lister);
                    break;
                case R.string.delete:
                    // Delete, copy and cut act on the page's current item position rather than on
                    // the file field; only the final argument separates cut (true) from copy
                    // (false).
                    FileOperator.deleteProcessFirstStep((FeDataProvider) provider, mPageData.getItemPosition());
                    break;
                case R.string.copy:
                    FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), false);
                    break;
                case R.string.cut:
                    FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), true);
                    break;
                case R.string.rename:
                    new RenameDlg(lister, file);
                    break;
                case R.string.share:
                    // Share does not act directly; it opens a second menu of targets, handled by
                    // sharePopup.
                    sharePopup.popupMenu(file, lister, mPageData);
                    break;
            }
        }
    }

    static class sharePopup implements FePopuMenuListener {
        /**
         * Static, so every share menu shows the same target list.
         */
        private static int[] IDS = SocialShareConstant.IDS;

        LegacyPageData mPageData;

        FeLogicFile file;

        public sharePopup(LegacyPageData pageData, FeLogicFile file) {
            this.file = file;
            this.mPageData = pageData;

        }

        public static void popupMenu(FeLogicFile file, Context context, LegacyPageData pageData) {
            FePopupMenu dlg = new FePopupMenu(context, IDS,
                    context.getString(R.string.share_to));
            dlg.registerOnClickListener(new sharePopup(pageData, file));
            dlg.popupShow();
        }

        /**
         * Opens a new database helper on each call and returns whatever insertInfo reports;
         * onClick posts to the server only when this returns false.
         */
        public boolean hasSharedBefore(Context context, String name, String fileLink) {
            SocialSaveDatabase db = new SocialSaveDatabase(context);
            return db.insertInfo(name, fileLink);
        }

        /**
         * Runs on its own thread so the caller is not blocked; any exception is only logged, and
         * no result reaches the caller.
         */
        public void sendFileInfoToGeekServer(final Context context, final String fileName, final String shareLink, final long filesize) {

            new Thread() {
                public void run() {
                    try {

                        final String server = ServerAddress.getServiceAddress(context);
                        final DES mydes = new DES("FileXpert");
                        final String mDeviceId = FeUtil.getUniqueDeviceId(context);
                        // The device id is sent twice: encrypted as the envelope's Code and in
                        // plain form as Data.Name.
                        final String mDesCode = mydes.encrypt(mDeviceId);

                        JSONObject data = new JSONObject();
                        // Re-reads the platform-default bytes as UTF-8; on Android, whose default
                        // charset is UTF-8, this gives back the same text.
                        String fileNameUTF8 = new String(fileName.getBytes(), "UTF-8");
                        FeUtil.FeLog("hha", fileNameUTF8);
                        data.put("FileName", fileNameUTF8);
                        data.put("ShareLink", shareLink);
                        data.put("Name", mDeviceId);
                        // Size is sent as the human-readable display string, not as a raw byte
                        // count.
                        data.put("Size", FeUtil.getFileSizeShowStr(filesize));
                        data.put("Language", context.getString(R.string.language));
                        data.put("Version", String.valueOf(FePackage.getVersionCode("obbetra.filexpert", context.getPackageManager())));

                        // Envelope layout: Type names the message kind, Code carries the encrypted
                        // device id, and Data holds the file fields built above.
                        JSONObject json = new JSONObject();
                        json.put("Type", "FileShare");
                        json.put("Code", mDesCode);
                        json.put("Data", data);

                        // The whole JSON text travels in one form field named "Msg".
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("Msg", json.toString()));
                        NetworkUtil.post(server, nameValuePairs, false);

                    } catch (Exception e) {
                        FeUtil.FeLog("FE", "send file info error - " + e.toString());
                    }
                }
            }.start();

        }

        @Override
        public void onClick(final int id, final Context context) {

            if (context instanceof FileLister) {
                FileLister lister = (FileLister) context;

                // Providers without link support get an immediate toast, and no thread is started.
                if (!(mPageData.getCurrentProvider() instanceof CloudFileLink)) {
                    FeUtil.showToast(FileLister.getInstance(), R.string.donot_support);
                } else {
                    new Thread() {
                        public void run() {
                            super.run();
                            String fileLink = null;
                            // Provider and item position are read when the thread runs, not when
                            // the menu was clicked.
                            fileLink = ((CloudFileLink) mPageData.getCurrentProvider()).getFileLink(mPageData.getItemPosition());
                            if (fileLink != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("fileLink", fileLink);
                                bundle.putString("name", file.getName());

                                // The local record and the server post happen only after a link
                                // has been obtained.
                                if (!hasSharedBefore(context, file.getName(), fileLink)) {
                                    sendFileInfoToGeekServer(context, file.getName(), fileLink, file.getSize());
                                }

                                // The chosen share target id travels with the link so the handler
                                // can pass it on to ShareCommentDlg.
                                bundle.putInt("id", id);
                                Message msg = handler.obtainMessage();
                                msg.setData(bundle);
                                handler.sendMessage(msg);

                            } else {
                                // No link: message 0 carries no data, which the handler treats as
                                // failure.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }

            }
        }

    }
}
