/*
 * Shows a long-press operation menu for one file and carries out the chosen entry. Copy, cut and
 * delete go to FileOperator using the page's current item position, rename and detail act on the
 * stored file, search starts a search, and send opens a second menu of transfer channels.
 * popupMenu is the entry point: it fills the file and act fields that the rest of the class reads,
 * so an instance made only through the constructor has both null.
 */
package obbetra.filexpert.dataprovider.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.WiFiSearchListener;
import obbetra.filexpert.popupmenu.Listeners.WifiDirectListener;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.PhoneDevices;
import obbetra.filexpert.util.ShowFileDetail;

public class ObexLongClickListener {
    /**
     * Menu order. The dialog's which index is resolved against this same array, so items and
     * actions stay in step only while both use it.
     */
    private int[] IDS = { R.string.copy, R.string.cut, R.string.delete,
            R.string.rename, R.string.detail, R.string.send, R.string.search };
    private Activity act;
    private FeLogicFile file;
    private LegacyPageData mPageData;

    public ObexLongClickListener(LegacyPageData pageData) {
        super();
        mPageData = pageData;
    }

    public static void popupMenu(final FeLogicFile file, final Activity act,
            LegacyPageData pageData) {
        final ObexLongClickListener p = new ObexLongClickListener(pageData);
        p.file = file;
        p.act = act;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                p.onMenuClick(act, ArrayToArrayList.toList(p.IDS), which);
            }
        };

        new AlertDialog.Builder(act).setTitle(R.string.file_operation)
                .setItems(MenuIds.toList(act, p.IDS), listener).show();

    }

    /**
     * Acts only when context is a FileLister; any other context is ignored. The provider cast runs
     * before any branch, so the current provider must be a FeLogicFileDataProvider even for rename
     * or detail, or a ClassCastException is thrown. Copy and cut share one call, with true
     * selecting cut.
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
                // Rename and detail use the file given to popupMenu, while the branches above use
                // the page's item position instead.
                new RenameDlg(lister, file);

            } else if (menuIds.get(which) == R.string.detail) {
                ShowFileDetail.showDetail(file, lister);
            } else if (menuIds.get(which) == R.string.send) {
                new SendPopup().showMenu();
            } else if (menuIds.get(which) == R.string.search) {
                SearchProcess.startSearchIfPossibile(lister);
            }

        }
    }

    /**
     * Inner class, so it reads the outer act and file. A new instance is made for each send click,
     * so its IDS starts from the full list before resetIds edits it.
     */
    private class SendPopup {
        int[] IDS = { R.string.wifi_direct, R.string.nfc_tapping,
                R.string.sendWifi, R.string.send_wifi_below_5_0_2 };

        void showMenu() {
            // Must run before ids is copied below, so that the list used to resolve clicks carries
            // the same -1 entries as the array the items are built from.
            resetIds(act, file);
            final ArrayList<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < IDS.length; i++) {
                ids.add(IDS[i]);
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onMenuClick(act, ids, which);
                }
            };

            new AlertDialog.Builder(act).setTitle(R.string.send)
                    .setItems(MenuIds.toList(act, IDS), listener).show();

        }

        /**
         * Only the first two slots change: slot 0 becomes -1 without Wi-Fi P2P support, and slot 1
         * becomes -1 without NFC support. Both Wi-Fi send entries stay in every case, and the file
         * parameter is not read.
         */
        void resetIds(Context context, FeLogicFile file) {
            if (FeApp.isWifiP2pSupported()) {
                IDS[0] = R.string.wifi_direct;
            } else {
                IDS[0] = -1;
            }

            if (PhoneDevices.isSupportNFC(context)) {
                IDS[1] = R.string.nfc_tapping;
            } else {
                IDS[1] = -1;
            }

        }

        public void onMenuClick(Context context, ArrayList<Integer> menuIds,
                int which) {
            if (context instanceof FileLister) {
                FileLister lister = (FileLister) context;
                // Wi-Fi Direct: if building the URI throws NullPointerException, a toast reports
                // that the file is missing. The dialog is still opened, with a null uri.
                if (menuIds.get(which) == R.string.wifi_direct) {
                    Uri uri = null;
                    try {
                        uri = Uri.fromFile(new File(file.getPath()));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        FeUtil.showToastSafeWay(R.string.wifi_p2p_file_not_exists);
                    }
                    FeApp.getWifiP2p().getWifiP2pReceiver().setSendApp(false);
                    WifiDirectListener.showDialog(lister, uri);

                } else if (menuIds.get(which) == R.string.nfc_tapping) {
                    // NFC: the path is parsed as the intent data, and TapProcessActivity is
                    // started from the lister.
                    Intent i = new Intent();
                    i.setData(Uri.parse(file.getPath()));
                    i.setClass(lister, TapProcessActivity.class);
                    lister.startActivity(i);

                } else if (menuIds.get(which) == R.string.sendWifi) {
                    // Both Wi-Fi branches wrap the single file in a set. This one hands the set to
                    // the search menu on the FileLister singleton rather than on lister.
                    HashSet<File> files = new HashSet<File>();
                    files.add(new File(file.getPath()));
                    WiFiSearchListener.showMenu(FileLister.getInstance(), files);
                } else if (menuIds.get(which) == R.string.send_wifi_below_5_0_2) {

                    Set<File> files = new HashSet<File>();
                    files.add(new File(file.getPath()));
                    // The finder is passed as both the second and third task arguments, and the
                    // task starts at once.
                    WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(
                            files, lister);
                    new FindServerProgressTask(lister, wifiFinder, wifiFinder)
                            .execute();
                }

            }

        }
    }

}
