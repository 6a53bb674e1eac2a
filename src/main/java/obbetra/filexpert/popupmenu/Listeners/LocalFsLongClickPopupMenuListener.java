/*
 * Builds the long-press popup for a local file or folder and performs the chosen action. The
 * constructor adapts the id arrays to the target: folders get enable or disable media pictures
 * from the presence of .nomedia, files get unzip for archive extensions and zip otherwise, and the
 * Bluetooth slot is set to -1 when the device has no adapter. showMenu then pops the folder or
 * file array with this same object as listener, so the constructor must run first. onClick casts
 * the context to FileLister and treats VFS-backed FeFileObject targets separately where their
 * paths differ.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.FeFile;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsWrapper.FeFileObject;

public class LocalFsLongClickPopupMenuListener implements FePopuMenuListener {


    /**
     * Instance array rebuilt by the initializer for each listener, so a change to slot 7 stays
     * within that listener.
     */
    public int[] MENU_IDS_DIR_LOCAL;
    /**
     * Static and shared across instances: slots 1 and 6 are rewritten by every constructor call.
     */
    public static final int[] MENU_IDS_FILE_LOCAL = new int[]{
        R.string.file_operation, 0, R.string.add_bookmark,
        R.string.detail, R.string.openwith, R.string.share, R.string.send_via_bt
    };//index 1 is set to zip or unzip

    private FeFile mFeFile;

    {
        MENU_IDS_DIR_LOCAL = new int[]{
            R.string.file_operation, R.string.network_share, R.string.install_all_apk,
            R.string.zip, R.string.add_bookmark, R.string.default_sharing_dir, 
            R.string.start_dir, 0, R.string.detail
        };
    }

    public LocalFsLongClickPopupMenuListener(FeFile file) {
        mFeFile = file;
        if (file.isDirectory()) {
            File media_file = new File(file.getPath(), ".nomedia");
            if (media_file.exists())
                MENU_IDS_DIR_LOCAL[7] = R.string.enable_media_pic;
            else
                MENU_IDS_DIR_LOCAL[7] = R.string.disable_media_pic;
        } else {
            // The extensions zip, rar, apk, jar, war and ear get unzip; any other file gets zip.
            if (FileOperator.extendFileNameCompare(file, "zip")
                || FileOperator.extendFileNameCompare(file, "rar")
                || FileOperator.extendFileNameCompare(file, "apk")
                || FileOperator.extendFileNameCompare(file, "jar")
                || FileOperator.extendFileNameCompare(file, "war")
                || FileOperator.extendFileNameCompare(file, "ear"))
                MENU_IDS_FILE_LOCAL[1] = R.string.unzip;
            else
                MENU_IDS_FILE_LOCAL[1] = R.string.zip;
        }
        if (BluetoothAdapter.getDefaultAdapter() != null) {//in case there is no bt adapter at all device
            // Slot 6 is set on every call because the shared array may still hold -1 from an
            // earlier call.
            MENU_IDS_FILE_LOCAL[6] = R.string.send_via_bt;
        } else {
            MENU_IDS_FILE_LOCAL[6] = -1;
        }
    }

    public void showMenu(Context ctx) {
        FePopupMenu dlg;
        if (mFeFile.isDirectory()) {
            dlg = new FePopupMenu(MENU_IDS_DIR_LOCAL, ctx.getString(R.string.operation), ctx);
        } else {
            dlg = new FePopupMenu(MENU_IDS_FILE_LOCAL, ctx.getString(R.string.operation), ctx);
        }
        dlg.registerOnClickListener(this);
        dlg.popup();
    }

    @Override
    public void onClick(int id, Context ctx) {

        FileLister lister = (FileLister)ctx;
        switch (id) {
            case R.string.enable_media_pic:
            case R.string.disable_media_pic: {                
                // For a FeFileObject the .nomedia path is built from getPath4FeFile, otherwise
                // from getPath.
                FeFile media_file =(mFeFile instanceof FeFileObject)?
                        new FeFile(((FeFileObject)mFeFile).getPath4FeFile(),".nomedia"):
                            new FeFile(mFeFile.getPath(),".nomedia");                    
                // Whether .nomedia exists decides the action: delete it, or create an empty one
                // and show a success or error toast.
                if (media_file.exists())
                    media_file.delete();
                else {                        
                    try {
                        media_file.getFile().createNewFile();
                        FeUtil.showToast(ctx, R.string.success);
                    } catch (IOException e) {
                        FeUtil.showToast(ctx, R.string.error);
                    }
                }
                // The info message is shown after either branch, including when creation failed.
                lister.showInfo(lister.getString(R.string.reboot_requ), lister.getString(R.string.info), false);
            }
                break;
            case R.string.default_sharing_dir:
                lister.mSettings.setDefaultSharingDir(mFeFile.getPath());
                break;
            case R.string.start_dir:
                // Automatic SD card start is switched off before this folder is saved as the start
                // directory.
                lister.mSettings.setAutoSdCard(false);
                lister.mSettings.setStartDir(mFeFile.getPath());
                break;
            case R.string.install_all_apk:
                if (!lister.installAllApk(mFeFile)) {
                    lister.showInfo(ctx.getString(R.string.install_error),
                            ctx.getString(R.string.error), false);
                }
                break;
            case R.string.file_operation:
                FileOperMenuListener.showMenu(ctx, mFeFile);
                break;
            case R.string.add_bookmark:
                // Duplicates are detected by name together with the path that would be stored.
                if (lister.mBookmarkMgr.isAdded(mFeFile.getName(), (mFeFile instanceof FeFileObject)
                        ? lister.getCurrentPath().substring(7) : lister.getCurrentPath())) {
                    lister.showInfo(lister.getString(R.string.already_bookmark), lister
                            .getString(R.string.error), false);
                } else {
                    // The bookmark stores the item's name with the directory being listed, not the
                    // item's own full path; for a FeFileObject the first seven characters of that
                    // path are dropped, matching the isAdded check.
                    if(mFeFile instanceof FeFileObject)
                        lister.mBookmarkMgr.add(mFeFile.getName(), lister.getCurrentPath().substring(7));
                    else
                        lister.mBookmarkMgr.add(mFeFile.getName(), lister.getCurrentPath());
                }
                break;
            case R.string.network_share:
                FileSharingMenuListener.showMenu(ctx, mFeFile);
                break;
            case R.string.zip:
                // A false result from zipUnzip is reported with the next_version_support message.
                if (!lister.zipUnzip(mFeFile, "UTF8"))
                    lister.showInfo(lister.getString(R.string.next_version_support), lister
                            .getString(R.string.error), false);
                break;
            case R.string.unzip: {
                lister.decompressProcess(mFeFile);
            }
                break;
            case R.string.openwith:
                FileOperator.open_file_with_type(mFeFile, "*/*", lister);
                break;
            case R.string.detail:
                lister.detailProcess(mFeFile.getPath());
                break;
            case R.string.send_via_bt:                
                // Sending goes through a Bluetooth device-selection menu first.
                BtDeviceSelectListeners.showMenu(lister, mFeFile);                
                break;
            case R.string.share:{
                // A FeFileObject is passed to its own startShareMediaActivity overload; other
                // files pass their File.
                if(mFeFile instanceof FeFileObject)
                    FeUtil.startShareMediaActivity((FeFileObject)mFeFile, lister,false);
                else
                    FeUtil.startShareMediaActivity(mFeFile.getFile(), lister,false);
            }
                break;
        }
    }
}
