/*
 * Shows the file-operations popup for one file in a category listing, then acts on the chosen
 * entry. showMenu picks one of four menu id arrays by two tests: whether root is enabled and
 * whether the file name counts as an image. Before that, resetMenu blanks the unzip entry when the
 * file is not an archive. The popup reports the chosen string id back to onClick, which handles
 * "open location" and "open in new tab" itself and passes every other id to the local-file
 * listener it extends.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.content.Context;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileLongClickListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;

public class ClassLocalFileLongClickListener extends LocalFileLongClickListener {

    /**
     * Menu for non-image files when root is off; index 5 is the unzip entry here and in the other
     * three arrays, which resetMenu depends on.
     */
    private int[] FILE_OPE = {R.string.copy,R.string.cut,R.string.delete,R.string.detail,R.string.zip,R.string.unzip,R.string.open_location,R.string.open_in_new_tab,
            R.string.send_to_1190,R.string.send,R.string.add_bookmark,R.string.search_handler,R.string.more};

    /**
     * Same as FILE_OPE with set_permission inserted before "more", shown only when root is
     * enabled.
     */
    private int[] FILE_OPE_ROOT = {R.string.copy,R.string.cut,R.string.delete,R.string.detail,R.string.zip,R.string.unzip,R.string.open_location,R.string.open_in_new_tab,
            R.string.send_to_1190,R.string.send,R.string.add_bookmark,R.string.search_handler,R.string.set_permission,R.string.more};

    /**
     * Image-file menu, adding set_as_wallpaper before search_handler.
     */
    private int[] IMG_FILE_OPE = {R.string.copy,R.string.cut,R.string.delete,R.string.detail,R.string.zip,R.string.unzip,R.string.open_location,R.string.open_in_new_tab,
            R.string.send_to_1190,R.string.send,R.string.add_bookmark,R.string.set_as_wallpaper,R.string.search_handler,R.string.more};

    /**
     * Image-file menu with root, carrying both set_permission and set_as_wallpaper.
     */
    private int[] IMG_FILE_OPE_ROOT = {R.string.copy,R.string.cut,R.string.delete,R.string.detail,R.string.zip,R.string.unzip,R.string.open_location,R.string.open_in_new_tab,
            R.string.send_to_1190,R.string.send,R.string.add_bookmark,R.string.set_permission,R.string.set_as_wallpaper,R.string.search_handler,R.string.more};

    public ClassLocalFileLongClickListener(FeLogicFile _file) {
        super(_file);
    }

    @Override
    public void showMenu(Context ctx) {
        FePopupMenu dlg;
        resetMenu(file);
        // The first else pairs with the inner image test and the second with the root test, so the
        // four combinations map to the four arrays.
        if(RootShell.isRootEnabled())
            if(FileOperator.isImageFile(this.file.getName()))
                dlg = new FePopupMenu(IMG_FILE_OPE_ROOT,ctx.getString(R.string.file_operation),ctx);
            else
                dlg = new FePopupMenu(FILE_OPE_ROOT,ctx.getString(R.string.file_operation),ctx);
        else
        if(FileOperator.isImageFile(this.file.getName()))
            dlg = new FePopupMenu(IMG_FILE_OPE,ctx.getString(R.string.file_operation),ctx);
        else
            dlg = new FePopupMenu(FILE_OPE,ctx.getString(R.string.file_operation),ctx);
        // Registering this listener is what routes the selected entry's string id into onClick
        // below.
        dlg.registerOnClickListener(this);
        dlg.popup();
    }


    /**
     *  hide the decompress menu item for files that are not archives
     */
    private void resetMenu(FeLogicFile file){

        if(!isCompressFile(file)){
            // The entry is overwritten in the instance arrays and nothing here restores it, so it
            // stays -1 for later showMenu calls on this listener.
            FILE_OPE[5] = -1;
            FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE[5] = -1;
        }
    }

    @Override
    public void onClick(int functionId, Context ctx) {
        // When ctx is not a FileLister, nothing happens, not even the base handling in the default
        // branch.
        if(ctx instanceof FileLister){
            FileLister lister = (FileLister) ctx;
            switch(functionId){
                case R.string.open_location:
                    String path;
                    // Type 0 is the kind handed to this listener for plain files, so its parent
                    // folder is opened; any other type opens its own path.
                    if(file.getType() == 0)
                        path = file.getParentLogicFile().getPath();
                    else
                        path = file.getPath();
                    // The file's own provider supplies the handle mode, so the listing opens in
                    // that provider's mode rather than this one's.
                    lister.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD,file.getAttachedDataProvider().getHandleMode());
                    break;
                case R.string.open_in_new_tab:
                    // Unlike open_location, the new tab always uses the parent path, whatever the
                    // type.
                    int old = lister.addNewTab(0,file.getParentLogicFile().getPath());
                    lister.switch2Tab(old);
                    break;

                default:
                    super.onClick(functionId,ctx);
            }
        }
    }
}
