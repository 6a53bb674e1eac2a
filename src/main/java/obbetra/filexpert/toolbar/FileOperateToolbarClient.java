/*
 * Maps toolbar menu ids from the file list's selection and paste toolbars to file actions on the
 * current data provider, such as copy, cut, paste, delete, zip, tags, cloud backup, quick send,
 * wallpaper, permissions and the safebox. onItemClick dispatches each id. Most branches record a
 * statistics click, read the current or selected items from mProvider, clear the selection,
 * refresh the lister, and then hand off to a helper, dialog, page or background task. Many
 * branches cast mProvider to FeLogicFileDataProvider, PasteboardDataProvider or
 * LegacyDataProviderBase, so the provider given at construction must support the casts that the
 * chosen action uses. The nested SendPopup builds a send-options dialog whose entries depend on
 * device features and on whether the selection holds folders, then dispatches the picked entry.
 */
package obbetra.filexpert.toolbar;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.java.L;
import com.valvolio.java.rijndael.AES;
import com.valvolio.java.task.FeAsyncTask;
import com.valvolio.mediaserver.ControlPointClient;
import com.valvolio.tag.TagManager;
import com.valvolio.tag.VOTagFiles;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.Bookmark.Bookmark;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.compressor.ZipCompressor;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.fav.FavDataProvider;
import obbetra.filexpert.dataprovider.local.LocalRootFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataProvider;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.PagerTabProvider;
import obbetra.filexpert.pagertab.pagedata.fileShredder.FileShredderPageData;
import obbetra.filexpert.popupmenu.Listeners.BtDeviceSelectListeners;
import obbetra.filexpert.popupmenu.Listeners.FileSharingMenuListener;
import obbetra.filexpert.popupmenu.Listeners.MusicSetRingtonesListener;
import obbetra.filexpert.popupmenu.Listeners.UnknowFileOpenListener;
import obbetra.filexpert.popupmenu.Listeners.WiFiSearchListener;
import obbetra.filexpert.popupmenu.Listeners.WifiDirectListener;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.task.SilentInstallProgressTask;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.FormatChecker;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.PhoneDevices;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.util.Shortcut;
import obbetra.filexpert.util.ShowFileDetail;

/**
 * Toolbar client for file views, built around the provider it is given, which supplies the
 * selection, the lister and the page data for every action.
 */
public class FileOperateToolbarClient extends AbstractLegacyToolbarClient {
    private static final int FTP_SHARING_SHORTCUT = 0;
    private static final int WEB_SHARING_SHORTCUT = 1;
    /**
     * When false, getPasteToolbarId returns 0 instead of a menu resource, so no paste toolbar is
     * offered. It defaults to true.
     */
    private boolean isSupportPaste = true;
    private ProgressDialog waitDialog = null;

    /**
     * Keeps paste support on, the field's default.
     */
    public FileOperateToolbarClient(final LegacyDataProviderBase provider) {
        super(provider);
    }

    /**
     * Lets a view turn the paste toolbar off by passing false.
     */
    public FileOperateToolbarClient(final LegacyDataProviderBase provider, final boolean isSupportPaste) {
        super(provider);
        this.isSupportPaste = isSupportPaste;
    }

    @Override
    public int getSelectedToolbarId() {
        // The single-selection and all-selected toolbars use the same menu resource, so the same
        // ids reach onItemClick in both cases.
        return R.menu.toolbar_file;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_file;
    }

    @Override
    public int getPasteToolbarId() {
        // 0 stands in place of a menu resource id when paste is not supported.
        return isSupportPaste ? R.menu.toolbar_paste : 0;
    }

    @Override
    public void onItemClick(final int id) {
        // The handle mode is passed to every statistics call, so clicks are counted per view mode
        // together with the action number in the second argument.
        final int curMode = mProvider.getHandleMode();
        final FileLister lister = mProvider.getLister();
        // Shared by the branches that act on the single current item returned by getCurrentId().
        FeLogicFile file;
        switch (id) {
            case R.id.toolbar_tag_remove:
                StatisticsHelper.recordActionIdClick(curMode, 64, 1);
                // Only tag item views can remove tags. In any other view the click is counted and
                // nothing else happens.
                if (mProvider instanceof TagItemDataProvider) {
                    final TagItemDataProvider tagItemDataProvider = (TagItemDataProvider) mProvider;
                    // The selected tag files are captured before deselectAll, because clearing the
                    // selection first would leave nothing to pass to the delete dialog.
                    final ArrayList<VOTagFiles> VOTagFiles = tagItemDataProvider.getSelectedVOTagFiles();
                    mProvider.deselectAll();
                    mProvider.getLister().refresh();
                    TagManager.showDeleteTagFilesDialog(lister, VOTagFiles);
                }
                break;
            case R.id.toolbar_fav_delete:
                StatisticsHelper.recordActionIdClick(curMode, 40, 1);
                removeFav();
                break;
            case R.id.toolbar_apk_install:
                StatisticsHelper.recordActionIdClick(curMode, 39, 1);
                // Before installing, the APK view checks for a backup. If its data list holds this
                // file's path with ".apk" replaced by ".bak" (for example "/sdcard/a.apk" gives
                // "/sdcard/a.bak") and that file exists on disk, a restore dialog is shown and the
                // inner break skips the install.
                if (mProvider instanceof ApkItemDataProvider) {
                    final ApkItemDataProvider pr = (ApkItemDataProvider) mProvider;
                    file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                    // String.replace swaps every occurrence of ".apk" in the path, not only the
                    // suffix.
                    if ((pr.getDataList() != null) && pr.getDataList().contains(file.getPath().replace(".apk", ".bak"))) {
                        if (new File(file.getPath().replace(".apk", ".bak")).exists()) {
                            pr.showRestoreDialog(mProvider.getLister(), file);
                            break;
                        }
                    }
                }
                // The silent-install setting sends the selected files to a background task.
                // Otherwise FileOperator.batchExecuteProcess handles the whole selection. Either
                // way the selection is cleared afterwards.
                if (FeApp.getSettings().isSlientInstallApk()) {
                    new SilentInstallProgressTask(mProvider.getLister(), FileOperator.getSelecteFiles(mProvider)).execute();
                } else {
                    FileOperator.batchExecuteProcess(mProvider);
                }
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_delete:
                StatisticsHelper.recordActionIdClick(curMode, 3, 1);
                // The selection is left intact here, because deleteProcessFirstStep receives the
                // provider and works from its current selection.
                FileOperator.deleteProcessFirstStep(mProvider);
                break;
            case R.id.toolbar_file_copy:
                StatisticsHelper.recordActionIdClick(curMode, 1, 1);
                // The boolean passed to CopyCutProcess is false for copy and true for cut. The
                // selection is cleared after the items are captured.
                FileOperator.CopyCutProcess(mProvider, false);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_cut:
                StatisticsHelper.recordActionIdClick(curMode, 2, 1);
                FileOperator.CopyCutProcess(mProvider, true);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_favorite:
                StatisticsHelper.recordActionIdClick(curMode, 21, 1);
                FileOperator.addFileToFavour(mProvider);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_selectall:
                // if select all, deselect
                if (mProvider.getMulResult().size() == mProvider.getDataCount())
                    mProvider.deselectAll();
                else
                    mProvider.selectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_quicksend:
                StatisticsHelper.recordActionIdClick(curMode, 22, 1);
                quicksend();
                break;
            case R.id.toolbar_file_send_to_cloud:
                StatisticsHelper.recordActionIdClick(curMode, 65, 1);
                sendFileToCloud();
                break;
            case R.id.toolbar_file_copy_to:
                StatisticsHelper.recordActionIdClick(curMode, 5, 1);
                // Captures the selection as a copy and then opens the destination dialog at once.
                // The selection is not cleared in this branch.
                FileOperator.CopyCutProcess(mProvider, false);
                FileOperator.openandroidDialog(lister);
                break;
            case R.id.toolbar_file_cut_to:
                StatisticsHelper.recordActionIdClick(curMode, 6, 1);
                // Same as copy-to but captured as a cut, so the dialog's paste moves the items.
                FileOperator.CopyCutProcess(mProvider, true);
                FileOperator.openandroidDialog(lister);
                break;
            case R.id.save_to_pdf:
                StatisticsHelper.recordActionIdClick(curMode, 75, 1);
                // Captures the selection for PDF output and then shows the save dialog.
                FileOperator.CopyToPdfProcess(mProvider);
                FileOperator.save_to_pdf_dialog(lister);
                break;
            case R.id.toolbar_image_set_as_wallpaper:
                StatisticsHelper.recordActionIdClick(curMode, 16, 1);
                setAsWallpaper(lister);
                break;
            case R.id.toolbar_music_set_ringtone:
                StatisticsHelper.recordActionIdClick(curMode, 76, 1);
                // In this and the other single-item branches the file is fetched before
                // deselectAll, so the lookup through getCurrentId runs while the selection still
                // exists.
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                MusicSetRingtonesListener.showMenu(lister, file);
                break;
            case R.id.toolbar_file_detail:
                StatisticsHelper.recordActionIdClick(curMode, 7, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                // With more than one item selected, the provider-wide detail is shown and the file
                // fetched above goes unused. Otherwise the detail of that single file is shown.
                if (mProvider.getMulResult().size() > 1)
                    ShowFileDetail.showDetail(mProvider, lister);
                else
                    ShowFileDetail.showDetail(file, lister);
                break;
            case R.id.toolbar_file_set_permission:
                // Records no statistics click. editPermission only opens its dialog for local root
                // files.
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                editPermission(lister, file);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_rename:
                StatisticsHelper.recordActionIdClick(curMode, 4, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                new RenameDlg(lister, file);
                break;
            case R.id.toolbar_file_unzip: {
                StatisticsHelper.recordActionIdClick(curMode, 9, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                // The current file's path is wrapped in a File, and the lister performs the
                // decompression.
                final String paths = file.getPath().toString();
                final File files = new File(paths);
                lister.decompressProcess(files);
                break;
            }
            case R.id.toolbar_file_zip: {
                StatisticsHelper.recordActionIdClick(curMode, 8, 1);
                final ZipCompressor zipCompressor = new ZipCompressor(lister, true, mProvider);
                // The zip mode depends on the selection size. Three selected items give mode 1,
                // and a single item gives mode 2. The each-zip branch below always uses mode 0.
                if (mProvider.getMulResult().size() > 1)
                    zipCompressor.setBatchZipMode(1);
                else {
                    zipCompressor.setBatchZipMode(2);
                }
                zipCompressor.showBatchZipDialog();
            }
            break;
            case R.id.toolbar_file_batch_each_zip: {
                StatisticsHelper.recordActionIdClick(curMode, 48, 1);
                final ZipCompressor zipCompressor = new ZipCompressor(lister, true, mProvider);
                zipCompressor.setBatchZipMode(0);
                zipCompressor.showBatchZipDialog();
            }
            break;
            case R.id.toolbar_file_send:
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                // Opens the send-options dialog for the current item. The selection is cleared
                // later by SendPopup.onMenuClick once an entry is picked.
                SendPopup.showMenu(lister, file);
                break;
            case R.id.toolbar_file_tag:
                StatisticsHelper.recordActionIdClick(curMode, 63, 1);
                // Collects the path of each selected index. The selection is then cleared and the
                // tag dialog opens on the FileLister singleton with those paths.
                if (mProvider instanceof FeLogicFileDataProvider) {
                    final FeLogicFileDataProvider feLogicFileDataProvider = (FeLogicFileDataProvider) mProvider;
                    final ArrayList<String> paths = new ArrayList<String>();
                    for (final Integer index : mProvider.getMulResult()) {
                        paths.add(feLogicFileDataProvider.getPath(index));
                    }
                    mProvider.deselectAll();
                    mProvider.getLister().refresh();
                    TagManager.showAddFileToTagDialog(FileLister.getInstance(), paths);
                }
                break;
            case R.id.toolbar_file_shrreder:
                StatisticsHelper.recordActionIdClick(curMode, 74, 1);
                // Function 5 is gated. If showGoPurchaseDialog returns true, the branch ends with
                // the selection untouched. Otherwise a purchase dialog is shown and the selection
                // is still cleared. When the function is available, the shredder page opens.
                if (!FeFunctionSwitch.checkFunctionAvailable(mProvider.mLister, 5)) {
                    if (FeFunctionSwitch.showGoPurchaseDialog(mProvider.mLister, 5)) {
                        break;
                    }
                    FeDialog.showPurchaseDialog(((LegacyDataProviderBase) mProvider).mPageData,
                            mProvider.mLister,
                            R.string.tip, R.string.fe_shop_normal_tip, -1);
                } else
                    fileSherrederOpea();
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_add_safebox:
                // Operation Safebox
                StatisticsHelper.recordActionIdClick(curMode, 38, 1);
                // The same gating as the shredder, using function 0. When it is available, the
                // selected items are moved into the safebox.
                if (!FeFunctionSwitch.checkFunctionAvailable(mProvider.mLister, 0)) {
                    if (FeFunctionSwitch.showGoPurchaseDialog(mProvider.mLister, 0)) {
                        break;
                    }
                    FeDialog.showPurchaseDialog(((LegacyDataProviderBase) mProvider).mPageData,
                            mProvider.mLister,
                            R.string.tip, R.string.fe_shop_normal_tip, -1);
                } else
                    movetoSafebox();
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_class_dlna_play:
                // Operate DLNA play
                StatisticsHelper.recordActionIdClick(curMode, 10, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                // Hands the current file to the media control point for playback on another
                // device.
                ControlPointClient.binderServer(lister, file);
                break;
            case R.id.toolbar_file_network_share:
                StatisticsHelper.recordActionIdClick(curMode, 38, 1);
                // Shows the sharing menu for the current file and then clears the selection.
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                FileSharingMenuListener.showMenu(lister, file);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_install_all_apk:
                StatisticsHelper.recordActionIdClick(curMode, 53, 1);
                // Installs every selected APK one by one through the lister.
                installAllApk(lister);
                break;
            case R.id.toolbar_file_disable_media_pic:
                StatisticsHelper.recordActionIdClick(curMode, 51, 1);
                // The current item's path is treated as a folder by mediaPic, which toggles a
                // ".nomedia" marker inside it.
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                mediaPic(file, lister);
                break;
            case R.id.toolbar_file_openwith:
                StatisticsHelper.recordActionIdClick(curMode, 19, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                UnknowFileOpenListener.showMenu(lister, file);
                break;
            case R.id.toolbar_file_search_handler:
                // find a handler app for the file extension
                StatisticsHelper.recordActionIdClick(curMode, 17, 1);
                // Looks up an app that handles the current file's extension.
                FormatChecker.startFindHandler(FileOperator.getExtendFileName(((FeLogicFileDataProvider) mProvider)
                        .getWritableLogicFile(getCurrentId())), lister);
                break;
            case R.id.toolbar_file_create_shortcut:
                // Operate create shortcut
                StatisticsHelper.recordActionIdClick(curMode, 20, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                Shortcut.createFolderShortcut(lister, file);
                break;
            case R.id.toolbar_file_open_in_new_tab:
                // Operate open new tab
                StatisticsHelper.recordActionIdClick(curMode, 35, 1);
                // Opens the current item as a folder in a new tab and leaves the selection as it
                // is.
                PagerTabProvider.createNewFolderTab(((FeLogicFileDataProvider) mProvider)
                        .getWritableLogicFile(getCurrentId()));
                break;
            case R.id.toolbar_file_create_ftp_short:
                StatisticsHelper.recordActionIdClick(curMode, 54, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                // Creates a home-screen shortcut for FTP sharing of the current item.
                Shortcut.createFtpSharingShortcut(lister, file);
                break;
            case R.id.toolbar_file_cancel:
                // Clears the selection without any other action and records no statistics.
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;
            case R.id.toolbar_file_send_via_bt:
                StatisticsHelper.recordActionIdClick(curMode, 12, 1);
                file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                BtDeviceSelectListeners.showMenu(lister, file);
                break;
            case R.id.toolbar_paste_paste:
                StatisticsHelper.recordActionIdClick(curMode, 50, 1);
                // Pastes whatever an earlier copy or cut captured into this provider's location.
                FileOperator.PasteProcess(mProvider);
                break;
            case R.id.toolbar_paste_cancel:
                // Cancelling a paste empties the clipboard and refreshes through the FileLister
                // singleton rather than mProvider's lister.
                FileOperator.releaseClipboard();
                mProvider.deselectAll();
                FileLister.getInstance().refresh();
                break;
        }
    }

    /**
     * With no network, only a warning is shown and the selection stays. Otherwise the selected
     * data is snapshotted and backed up: APK views go through cloudBackUpApk, and other views
     * first resolve a target folder from the provider. Afterwards the selection is cleared and the
     * page toolbar, not the lister, is refreshed.
     */
    private void sendFileToCloud() {
        if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
            NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(),
                    mProvider.getLister().getString(R.string.network_no_connection), null, null);
        } else {
            final PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) mProvider;
            // The snapshot is taken before deselectAll, so the backup keeps its items after the
            // selection is cleared.
            final Set<Object> list = pasteboardDataProvider.getSelectedDataSnapshot();
            if (mProvider instanceof ApkItemDataProvider) {
                GCloud.cloudBackUpApk(null, null, false, list);
            } else {
                final String folder = GCloud.getFolder(mProvider);
                GCloud.cloudBackUpFile(mProvider, list, folder);
            }
            mProvider.deselectAll();
            ((LegacyDataProviderBase) mProvider).mPageData.refreshToolbar();
        }
    }

    /**
     * Opens the shredder page with the path of each selected item. A null or empty snapshot does
     * nothing. Each snapshot element must be a FeLogicFile for the cast to succeed.
     */
    public void fileSherrederOpea() {
        final PasteboardDataProvider pasteProvider = (PasteboardDataProvider) mProvider;
        final Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
        if (objs != null && objs.size() > 0) {
            List<String> files = new ArrayList<>();
            for (Object object : objs) {
                files.add(((FeLogicFile) object).getPath());
            }
            ((LegacyDataProviderBase) mProvider).mPageData.getFragment().pushPageData(new FileShredderPageData(files));
        }
    }

    /**
     * Opens a nine-checkbox permission editor for files from LocalRootFileDataProvider and
     * silently ignores files from any other provider. The current permission string is read
     * through RootShell. On apply, the string is rebuilt from the boxes and written back.
     */
    public static void editPermission(final FileLister lister, final FeLogicFile file) {
        if (file.getAttachedDataProvider() instanceof LocalRootFileDataProvider) {
            final LinearLayout ll = (LinearLayout) lister.getLayoutInflater().inflate(R.layout.file_permission, null);
            CheckBox cbUserR = (CheckBox) ll.findViewById(R.id.user_r);
            CheckBox cbUserW = (CheckBox) ll.findViewById(R.id.user_w);
            CheckBox cbUserX = (CheckBox) ll.findViewById(R.id.user_x);
            CheckBox cbGroupR = (CheckBox) ll.findViewById(R.id.group_r);
            CheckBox cbGroupW = (CheckBox) ll.findViewById(R.id.group_w);
            CheckBox cbGroupX = (CheckBox) ll.findViewById(R.id.group_x);
            CheckBox cbAllR = (CheckBox) ll.findViewById(R.id.all_r);
            CheckBox cbAllW = (CheckBox) ll.findViewById(R.id.all_w);
            CheckBox cbAllX = (CheckBox) ll.findViewById(R.id.all_x);

            // The string must have at least nine characters in user, group, other order, each as
            // read, write, execute. Any character other than '-' counts as set.
            final String perm = RootShell.getPermission(new File(file.getPath()));
            L.dFrank(file.getPath() + " perm: " + perm);
            // For example, "rwxr-x---" checks all three user boxes and group read and execute, and
            // leaves every other box unchecked.
            final byte[] rwx = perm.getBytes();
            cbUserR.setChecked(rwx[0] != '-');
            cbUserW.setChecked(rwx[1] != '-');
            cbUserX.setChecked(rwx[2] != '-');

            cbGroupR.setChecked(rwx[3] != '-');
            cbGroupW.setChecked(rwx[4] != '-');
            cbGroupX.setChecked(rwx[5] != '-');

            cbAllR.setChecked(rwx[6] != '-');
            cbAllW.setChecked(rwx[7] != '-');
            cbAllX.setChecked(rwx[8] != '-');

            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilds the string in the same nine-slot order using the letters r, w and
                    // x. Unchecking group execute in the example above gives "rwxr-----".
                    byte[] perms = new byte[9];
                    perms[0] = (byte) (cbUserR.isChecked() ? 'r' : '-');
                    perms[1] = (byte) (cbUserW.isChecked() ? 'w' : '-');
                    perms[2] = (byte) (cbUserX.isChecked() ? 'x' : '-');

                    perms[3] = (byte) (cbGroupR.isChecked() ? 'r' : '-');
                    perms[4] = (byte) (cbGroupW.isChecked() ? 'w' : '-');
                    perms[5] = (byte) (cbGroupX.isChecked() ? 'x' : '-');

                    perms[6] = (byte) (cbAllR.isChecked() ? 'r' : '-');
                    perms[7] = (byte) (cbAllW.isChecked() ? 'w' : '-');
                    perms[8] = (byte) (cbAllX.isChecked() ? 'x' : '-');
                    RootShell.setPermission(new File(file.getPath()), new String(perms));
                }
            };
            // The cancel button has no listener, so the dialog just closes and nothing is written.
            new AlertDialog.Builder(lister).setTitle(file.getName()).setView(ll)
                    .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.apply, listener).show();
        }
    }

    /**
     * The snapshot comes from the lister's current provider, while the selection cleared is
     * mProvider's.
     */
    private void installAllApk(final FileLister lister) {
        final PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) lister.getCurrentProvider();
        final Set<Object> set = pasteboardDataProvider.getSelectedDataSnapshot();
        mProvider.deselectAll();
        mProvider.getLister().refresh();
        // Iterates the snapshot taken before deselectAll, so clearing the selection does not empty
        // the loop. Null entries are skipped.
        for (final Object obj : set) {
            final FeLogicFile file = (FeLogicFile) obj;
            if (file != null) {
                lister.installAllApk(new File(file.getPath()));
            }
        }
    }

    /**
     * The current file is read and the selection cleared before the task starts. The wallpaper is
     * set in doInBackground, off the main thread, and a toast reports the outcome.
     */
    private void setAsWallpaper(final FileLister lister) {
        final FeLogicFile file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(getCurrentId());
        mProvider.deselectAll();
        mProvider.getLister().refresh();

        final File target = new File(file.getPath());
        new FeAsyncTask<File, Void, Boolean>(lister) {

            @Override
            protected Boolean doInBackground(final File... params) {
                // params[0] is the single target passed to execute below.
                return FeUtil.setSystemWallpaper(params[0], getActivity());
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    FeUtil.showToastSafeWay(R.string.operate_ok);
                } else {
                    FeUtil.showToastSafeWay(R.string.operate_failed);
                }
            }

        }.setShowProgress(true).execute(target);
    }

    /**
     * Only favourites views can remove bookmarks. Any other provider gets no dialog.
     */
    private void removeFav() {
        if (mProvider instanceof FavDataProvider) {
            new AlertDialog.Builder(mProvider.getLister()).setTitle(R.string.tip)
                    .setMessage(R.string.alert_remove_bookmar_msg).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The selection is read when OK is pressed, not when the dialog opens.
                            // An empty selection returns without clearing or refreshing.
                            final Set<Integer> indexs = mProvider.getMulResult();
                            if (indexs == null || indexs.isEmpty())
                                return;
                            final List<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());
                            final Iterator<Integer> ite = indexs.iterator();
                            while (ite.hasNext()) {
                                // Each selected index is mapped to its bookmark, and indexes with
                                // no bookmark are skipped, so bms may hold fewer entries than the
                                // selection.
                                final Bookmark fb = FeBookmarkMgr.getBookmark(ite.next());
                                if (fb != null) {
                                    bms.add(fb);
                                }
                            }
                            // All found bookmarks are removed in one call before the selection is
                            // cleared.
                            FeBookmarkMgr.remove(bms);
                            mProvider.deselectAll();
                            mProvider.getLister().refresh();
                        }
                    }).show();
        }
    }

    /**
     * The checks run in this order: first-use dialog, then sign-in, then network. Only when all
     * three pass are the selected items sent, so a first-time user sees the intro dialog even when
     * signed out or offline.
     */
    public void quicksend() {
        if (FeApp.getSettings().isQkFirstUse()) {
            FeDialog.isShowQkFirstDialog(((LegacyDataProviderBase) mProvider).mPageData, mProvider.getLister());
        } else if (!FeLoginProcess.isUserSignIn(mProvider.getLister())) {
            FeDialog.showQkLoginDialog(mProvider.getLister());
        } else if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
            NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(),
                    mProvider.getLister().getString(R.string.network_no_connection), null, null);
        } else {
            final PasteboardDataProvider pasteProvider = (PasteboardDataProvider) mProvider;
            final Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
            // A null or empty snapshot shows the failure toast and keeps the selection.
            if (objs != null && objs.size() > 0) {
                if (mProvider instanceof PasteboardDataProvider) {
                    List<FeLogicFile> files = new ArrayList<FeLogicFile>();
                    for (Object object : objs) {
                        // Only entries of type 0 are queued. For example, with 3 items selected
                        // and one of another type, the folder warning toast is shown and 2 files
                        // are sent.
                        if (((FeLogicFile) object).getType() == 0) {
                            files.add((FeLogicFile) object);
                        }
                    }
                    if (files.size() < objs.size()) {
                        FeUtil.showToastSafeWay(R.string.qk_folder_warning);
                    }
                    // If no entry is of type 0, nothing is pushed and the selection stays.
                    if (files.size() != 0) {
                        try {
                            // The selection is cleared before the quick-send page is pushed. If
                            // pushing throws, the selection is cleared again and the lister
                            // refreshed, so the view does not keep a stale selection.
                            mProvider.deselectAll();
                            ((LegacyDataProviderBase) mProvider).mPageData.getFragment().pushPageData(
                                    new QkHandleSendPageData(files, 0));
                        } catch (Exception e) {
                            mProvider.deselectAll();
                            mProvider.getLister().refresh();
                        }
                    }
                } else {
                    FeUtil.showToastSafeWay(R.string.operate_failed);
                }
            } else {
                FeUtil.showToastSafeWay(R.string.operate_failed);
            }
        }
    }

    /**
     * Toggles a ".nomedia" file inside the given folder path. An existing marker is deleted
     * without a toast. A missing one is created, with a success or error toast. In both cases an
     * info dialog asking for a reboot follows.
     */
    public void mediaPic(FeLogicFile file, final FileLister lister) {
        final File media_file = new File(file.getPath(), ".nomedia");
        if (media_file.exists())// enable media pic
        {
            media_file.delete();
        } else// disable media pic
        {
            try {
                media_file.createNewFile();
                FeUtil.showToast(lister, R.string.success);
            } catch (IOException e) {
                FeUtil.showToast(lister, R.string.error);
            }
        }
        new AlertDialog.Builder(lister).setTitle(R.string.info).setMessage(R.string.reboot_requ).show();
    }

    /**
     * Decodes the stored safebox password with AES.decode. Any exception is printed and yields
     * null, which movetoSafebox treats the same as an empty password.
     */
    public String getSafeboxPassword() {
        String safeBoxPassword = null;
        try {
            safeBoxPassword = AES.decode("FileXpert", FeApp.getSettings()
                    .getSafeBoxPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return safeBoxPassword;
    }

    /**
     * Moves each selected item into safeboxPath under an encrypted name. If that rename fails, the
     * item is retried in the alternate directory paired with that safebox directory. If that also
     * fails, a toast is shown and the item is skipped. Music moves update the media records. APK,
     * ebook and doc moves are collected and reported to the provider at the end. Everything inside
     * a moved folder is renamed too.
     */
    public void movetoSafeboxState(Set<Object> objectFiles, String safeboxPath) {
        List<FeLogicFile> removeFiles = new ArrayList<FeLogicFile>();
        for (Object objectFile : objectFiles) {
            // Each snapshot object is resolved back to a writable logic file through the provider.
            FeLogicFile file = ((FeLogicFileDataProvider) mProvider).getWritableLogicFile(objectFile);
            String dstName;
            // Type-0 names keep their extension. For example, "song.mp3" becomes the encoded
            // "song" plus ".mp3", and "a.tar.gz" encodes the base "a.tar". Names without a dot,
            // and entries of any other type, are encoded whole.
            if (file.getType() == 0) {
                if (file.getName().contains(".")) {
                    String dstNamsSafebox = file.getName().substring(0, file.getName().lastIndexOf("."));
                    String dstType = "." + FileOperator.getExtendFileName(file.getName());
                    dstName = AES.encode4Filename("FileXpert", dstNamsSafebox) + dstType;
                } else {
                    String dstNamsSafebox = file.getName();
                    dstName = AES.encode4Filename("FileXpert", dstNamsSafebox);
                }
            } else {
                dstName = AES.encode4Filename("FileXpert", file.getName());
            }
            File newFile = new File(safeboxPath + "/" + dstName);
            boolean res = file.renameTo(safeboxPath + "/" + dstName);
            if (!res) {
                String path = "";
                // movetoSafebox passes one of these four directory names. Each is paired with its
                // alternate directory, and the same encoded name is kept.
                if (safeboxPath.equals(FeUtil.getSafeBoxOtherDirName())) {
                    path = FeUtil.getSafeBoxOtherExeDirName() + "/" + dstName;
                } else if (safeboxPath.equals(FeUtil.getSafeBoxVideoName())) {
                    path = FeUtil.getSafeBoxVideoExeDirName() + "/" + dstName;
                } else if (safeboxPath.equals(FeUtil.getSafeBoxMusicName())) {
                    path = FeUtil.getSafeBoxMusicExeDirName() + "/" + dstName;
                } else if (safeboxPath.equals(FeUtil.getSafeBoxImagesDirName())) {
                    path = FeUtil.getSafeBoxImagesExeDirName() + "/" + dstName;
                }
                newFile = new File(path);
                res = file.renameTo(path);
                if (!res) {
                    FeUtil.showToast(FileLister.getInstance(), R.string.cannot_moveto_safebox);
                    continue;
                }
            }
            // Music moves pass the original music object and the new location to updateMusic. APK,
            // ebook and doc moves only collect the moved file for the onMoveOutDone call after the
            // loop.
            if (mProvider instanceof MusicItemDataProvider && res) {
                CopyProgressTask.updateMusic(FileLister.getInstance(),
                        (MusicItemDataProvider.LogicMusicFile) objectFile, newFile);
            } else if ((mProvider instanceof ApkItemDataProvider
                    || mProvider instanceof EbookItemDataProvider         // ebook move out
                    || mProvider instanceof DocItemDataProvider)          // doc move out
                    && res) {
                removeFiles.add(file);
            }
            // encrypt the names of everything below the moved entry
            LinkedList<String> linkedList = new LinkedList<String>();
            linkedList.addFirst(newFile.getPath());
            while (!linkedList.isEmpty()) {
                String parent = linkedList.remove();
                File[] files = new File(parent).listFiles();
                if (files != null) {
                    // Children are visited from last to first. A directory is renamed before its
                    // new path is pushed, so listFiles on that path later finds the contents under
                    // the new name.
                    for (int i = files.length - 1; i >= 0; i--) {
                        File f = files[i];
                        // The parent path is given a trailing separator so that the encoded name
                        // can be appended directly.
                        String curPath = f.getParentFile().getPath();
                        if (!curPath.endsWith(File.separator)) {
                            curPath = curPath + File.separator;
                        }
                        if (f.isDirectory()) {
                            String dstNamsSafebox = f.getName();
                            dstName = AES.encode4Filename("FileXpert", dstNamsSafebox);
                            File renameFile = new File(curPath + dstName);
                            // The results of inner renames are not checked. An entry that fails to
                            // rename keeps its plain name, and a folder is still pushed under its
                            // encoded path.
                            f.renameTo(renameFile);
                            linkedList.addFirst(renameFile.getPath());
                        } else {
                            if (f.getName().contains(".")) {
                                String dstNamsSafebox = f.getName().substring(0, f.getName().lastIndexOf("."));
                                String dstType = "." + FileOperator.getExtendFileName(f.getName());
                                dstName = AES.encode4Filename("FileXpert", dstNamsSafebox) + dstType;
                            } else {
                                String dstNamsSafebox = f.getName();
                                dstName = AES.encode4Filename("FileXpert", dstNamsSafebox);
                            }
                            f.renameTo(new File(curPath + dstName));
                        }
                    }
                }
            }
            // One success toast is shown per moved item, after its subtree has been walked.
            FeUtil.showToast(FileLister.getInstance(), R.string.moveto_safebox_success);
        }
        // removeFiles is never null, so the provider type alone picks which onMoveOutDone runs. It
        // can receive an empty list when every move failed.
        if (mProvider instanceof ApkItemDataProvider
                && removeFiles != null) {
            ((ApkItemDataProvider) mProvider).onMoveOutDone(removeFiles);
        } else if (mProvider instanceof EbookItemDataProvider
                && removeFiles != null) {
            ((EbookItemDataProvider) mProvider).onMoveOutDone(removeFiles);
        } else if (mProvider instanceof DocItemDataProvider
                && removeFiles != null) {
            ((DocItemDataProvider) mProvider).onMoveOutDone(removeFiles);
        }
    }

    /**
     * Requires a non-empty decoded password. Without one, only a prompt toast is shown. The target
     * directory follows the provider type: music, gallery images, video, or the other directory
     * for every remaining view.
     */
    public void movetoSafebox() {
        String safeBoxPassword = getSafeboxPassword();
        if (safeBoxPassword != null && !safeBoxPassword.isEmpty()) {
            Set<Object> objectFiles = ((PasteboardDataProvider) mProvider)
                    .getSelectedDataSnapshot();
            if (mProvider instanceof MusicItemDataProvider) {
                movetoSafeboxState(objectFiles, FeUtil.getSafeBoxMusicName());
            } else if (mProvider instanceof GalleryItemDataProvider) {
                movetoSafeboxState(objectFiles, FeUtil.getSafeBoxImagesDirName());
            } else if (mProvider instanceof VideoItemDataProvider) {
                movetoSafeboxState(objectFiles, FeUtil.getSafeBoxVideoName());
            } else {
                movetoSafeboxState(objectFiles, FeUtil.getSafeBoxOtherDirName());
            }
        } else {
            FeUtil.showToast(FileLister.getInstance(), R.string.login_safebox_prompt_message);
        }
    }

    /**
     * send options dialog
     */
    public static class SendPopup {

        /**
         * String resource ids for the send entries, in dialog order. resetIds overwrites slots 0,
         * 4 and 5 with -1 to mark unavailable entries. The array is static, so every showMenu call
         * changes the same shared state.
         */
        static int[] IDS = {R.string.send_via_bt, R.string.nfc_tapping, R.string.sendWifi,
                R.string.send_wifi_below_5_0_2, R.string.wifi_direct, R.string.share};

        /**
         * The file that the picked entry acts on. Bluetooth, NFC, share and Wi-Fi Direct use only
         * this file.
         */
        FeLogicFile file;

        SendPopup(FeLogicFile file) {
            this.file = file;
        }

        /**
         * resetIds must run before the item list is built, so the dialog reflects the current
         * device and selection. Each click creates a fresh SendPopup for the file and passes it
         * the ids as they stand.
         */
        static void showMenu(final Context context, final FeLogicFile file) {
            resetIds(context);
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new SendPopup(file).onMenuClick(context, ArrayToArrayList.toList(IDS), which);
                }
            };

            new AlertDialog.Builder(context).setTitle(R.string.send).setItems(MenuIds.toList(context, IDS), listener)
                    .show();
        }

        @SuppressLint({"NewApi", "NewApi"})
        static void resetIds(final Context context) {
            // Slot 4 holds Wi-Fi Direct only when peer-to-peer Wi-Fi is supported.
            if (FeApp.isWifiP2pSupported()) {
                IDS[4] = R.string.wifi_direct;
            } else {
                IDS[4] = -1;
            }
            if (PhoneDevices.isSupportNFC(context)) {
                IDS[5] = R.string.share;
            } else {
                IDS[5] = -1;
            }
            // Slot 0 holds Bluetooth only when a default adapter exists.
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                IDS[0] = R.string.send_via_bt;
            } else {
                IDS[0] = -1;
            }
            // Slot 5 is decided last by the folder check. With no folder selected, share is
            // offered whatever the NFC check gave. Any selected folder hides both share and
            // Bluetooth.
            boolean hasDir = false;
            final Set<File> files = getFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isDirectory())
                        hasDir = true;
                }
            }
            if (hasDir) {
                IDS[0] = -1;
                IDS[5] = -1;
            } else {
                IDS[5] = R.string.share;
            }
        }

        /**
         * Acts only when context is a FileLister. which indexes the id list to find the picked
         * resource id, and after any case the current provider's selection is cleared and the view
         * refreshed.
         */
        public void onMenuClick(final Context context, final ArrayList<Integer> menuIds, final int which) {
            if (context instanceof FileLister) {
                final FileLister lister = (FileLister) context;
                final int curMode = lister.getCurrentProvider().getHandleMode();
                switch (menuIds.get(which)) {
                    case R.string.share: {
                        StatisticsHelper.recordActionIdClick(curMode, 15, 2);
                        FeUtil.startShareMediaActivity(new File(file.getPath()), lister, false);
                    }
                    break;
                    case R.string.send_via_bt:
                        StatisticsHelper.recordActionIdClick(curMode, 12, 1);
                        BtDeviceSelectListeners.showMenu(lister, file);
                        break;
                    case R.string.nfc_tapping:
                        Intent i = new Intent();
                        // The NFC tap activity receives the file's path as the intent data.
                        i.setData(Uri.parse(file.getPath()));
                        i.setClass(lister, TapProcessActivity.class);
                        lister.startActivity(i);
                        break;
                    case R.string.sendWifi:
                        StatisticsHelper.recordActionIdClick(curMode, 13, 1);
                        // Wi-Fi sending works on the whole selection from getFiles, not just this
                        // popup's file, and needs a network connection first.
                        if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
                            NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(),
                                    FileLister.getInstance().getString(R.string.network_no_connection), null, null);
                        } else
                            WiFiSearchListener.showMenu(FileLister.getInstance(), getFiles());
                        break;
                    case R.string.wifi_direct: {
                        StatisticsHelper.recordActionIdClick(curMode, 11, 1);
                        // If building the Uri throws NullPointerException, a toast is shown and
                        // uri stays null. The dialog is still opened with it, after the receiver's
                        // send-app flag is set to false.
                        Uri uri = null;
                        try {
                            uri = Uri.fromFile(new File(file.getPath()));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            FeUtil.showToastSafeWay(R.string.wifi_p2p_file_not_exists);
                        }
                        FeApp.getWifiP2p().getWifiP2pReceiver().setSendApp(false);
                        WifiDirectListener.showDialog(lister, uri);
                    }
                    break;
                    case R.string.send_wifi_below_5_0_2:
                        StatisticsHelper.recordActionIdClick(curMode, 33, 1);
                        // The finder gets the whole selection and also serves as the task's second
                        // argument while it searches for a receiving service.
                        final WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(getFiles(), lister);
                        new FindServerProgressTask(lister, wifiFinder, wifiFinder).execute();
                        break;

                }

                FileLister.getInstance().getCurrentProvider().deselectAll();
                FileLister.getInstance().getCurrentProvider().getLister().refresh();
            }
        }

        /**
         * Reads the selection from the current fragment's provider. It returns null when that
         * provider is not a FeLogicFileDataProvider, and an empty set for an empty selection.
         * Otherwise it builds one File per selected index whose logic file is not null, and the
         * HashSet collapses duplicate paths.
         */
        private static Set<File> getFiles() {
            final LegacyDataProviderBase dp = (LegacyDataProviderBase) FileLister.getInstance()
                    .getCurrentFragment().getCurrentProvider();
            final Set<File> files;
            if (!(dp instanceof FeLogicFileDataProvider))
                files = null;
            else {
                final FeLogicFileDataProvider fdp = (FeLogicFileDataProvider) dp;
                final Set<Integer> sels = dp.getMulResult();
                files = new HashSet<File>();
                final Iterator<Integer> ite = sels.iterator();
                while (ite.hasNext()) {
                    final FeLogicFile ff = fdp.getWritableLogicFile((int) ite.next());
                    if (ff != null) {
                        files.add(new File(ff.getPath()));
                    }
                }
            }
            return files;
        }

    }

}
