/*
 * Builds the long-press popup for one file in a category listing, picking one of four string-id
 * arrays by whether root is enabled and whether the file is an image, video or audio file.
 * resetMenu first writes -1 into slots of those arrays. The string id chosen in the popup comes
 * back to onClick. onClick handles opening in a new tab, opening the location and DLNA play
 * itself, and passes every other id to LocalFileLongClickListener.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import valvolio.mediaserver.ControlPointClient;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileLongClickListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

public class ClassLocalFileLongClickListener extends LocalFileLongClickListener {

    /**
     * Entries are string resource ids, and onClick switches on these same ids. Index 5 is unzip in
     * all four arrays, which resetMenu relies on.
     */
    private int[] FILE_OPE = new int[]{
            R.string.copy, R.string.cut, R.string.delete, R.string.detail,
            R.string.zip, R.string.unzip, R.string.open_location,
            R.string.open_in_new_tab, R.string.send_to_1190, R.string.send, R.string.add_bookmark,
            R.string.search_handler, R.string.more
    };

    /**
     * Same as FILE_OPE with set_permission added before more.
     */
    private int[] FILE_OPE_ROOT = new int[]{
            R.string.copy, R.string.cut, R.string.delete, R.string.detail,
            R.string.zip, R.string.unzip, R.string.open_location,
            R.string.open_in_new_tab, R.string.send_to_1190, R.string.send, R.string.add_bookmark,
            R.string.search_handler, R.string.set_permission, R.string.more
    };

    /**
     * The media variant adds dlna_play after unzip and set_as_wallpaper near the end.
     */
    private int[] IMG_FILE_OPE = new int[]{
            R.string.copy, R.string.cut, R.string.delete, R.string.detail,
            R.string.zip, R.string.unzip, R.string.dlna_play, R.string.open_location,
            R.string.open_in_new_tab, R.string.send_to_1190, R.string.send, R.string.add_bookmark,
            R.string.set_as_wallpaper, R.string.search_handler, R.string.more
    };
    private int[] IMG_FILE_OPE_ROOT = new int[]{
            R.string.copy, R.string.cut, R.string.delete, R.string.detail,
            R.string.zip, R.string.unzip, R.string.dlna_play, R.string.open_location,
            R.string.open_in_new_tab, R.string.send_to_1190, R.string.send, R.string.add_bookmark,
            R.string.set_permission, R.string.set_as_wallpaper, R.string.search_handler, R.string.more
    };

    public ClassLocalFileLongClickListener(LegacyPageData pageData, FeLogicFile file) {
        super(pageData, file);
    }

    @Override
    public void showMenu(Context context) {
        // resetMenu runs before an array is chosen, so whichever array is used already has its
        // blanked slots. The arrays are instance fields, so these writes persist for the lifetime
        // of this listener.
        resetMenu(file);
        FePopupMenu dlg;
        // Video and audio files share the image array; resetMenu has already blanked its wallpaper
        // slot for them.
        if (RootShell.isRootEnabled()) {
            if (FileOperator.isImageFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation));
            } else if (FileOperator.isVideoFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation));
            } else if (FileOperator.isAudioFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation));
            } else {
                dlg = new FePopupMenu(context, FILE_OPE_ROOT, context.getString(R.string.file_operation));
            }
        } else {
            if (FileOperator.isImageFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE, context.getString(R.string.file_operation));
            } else if (FileOperator.isVideoFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE, context.getString(R.string.file_operation));
            } else if (FileOperator.isAudioFile(file.getName())) {
                dlg = new FePopupMenu(context, IMG_FILE_OPE, context.getString(R.string.file_operation));
            } else {
                dlg = new FePopupMenu(context, FILE_OPE, context.getString(R.string.file_operation));
            }

        }

        // The listener is registered before the popup is shown, so that selections reach onClick.
        dlg.registerOnClickListener(this);
        dlg.popupShow();
    }

    // Hide entries that do not apply to the given file (unzip, and the image-only set_as_wallpaper for media)
    private void resetMenu(FeLogicFile file) {
        // isCompressFile is inherited; every non-archive file loses the unzip slot in all four
        // arrays.
        if (!isCompressFile(file)) {
            FILE_OPE[5] = -1;
            FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE[5] = -1;
        }

        // set_as_wallpaper is index 13 in IMG_FILE_OPE_ROOT and index 12 in IMG_FILE_OPE as
        // declared above; editing either array shifts what gets blanked here.
        if (FileOperator.isVideoFile(file.getName())
                || FileOperator.isAudioFile(file.getName())) {
            IMG_FILE_OPE_ROOT[13] = -1;
            IMG_FILE_OPE[12] = -1;
        }
    }

    @Override
    public void onClick(int which, Context context) {
        // Selections are ignored unless the context is the FileLister activity, including the ids
        // that would otherwise go to super.
        if (!(context instanceof FileLister)) {
            return;
        }
        switch (which) {
            case R.string.open_in_new_tab: {
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 0);
                // The file's parent directory opens in a new DIR tab with mode 0, and the id
                // returned by addNewTab is used to switch to that tab.
                bundle.putString("path", file.getParentLogicFile().getPath());
                int id = FileLister.getInstance().addNewTab(FileLister.TabType.DIR, new Intent().putExtras(bundle));
                FileLister.getInstance().setCurrentTabById(id);
            }
            break;
            case R.string.open_location: {
                String path;
                // Type 0 is treated as a file, so its parent directory is opened; any other type
                // opens its own path.
                if (file.getType() == 0) {
                    path = ((FeLogicFile) file).getParentLogicFile().getPath();
                } else {
                    path = file.getPath();
                }
                // Navigation uses the handle mode of the provider the file is attached to, not
                // this page's mode.
                mPageData.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, file.getAttachedDataProvider().getHandleMode());
            }
            break;
            case R.string.dlna_play:
                ControlPointClient.binderServer(FileLister.getInstance(), file);
                break;
            default:
                // Every id not handled above, such as copy, delete or send, goes to the local-file
                // listener.
                super.onClick(which, context);
                return;
        }
    }
}
