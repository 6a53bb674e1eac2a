/*
 * Shows the file-operation popup (delete, copy, cut, rename, search, shortcut and, with root,
 * permissions) for one FeFile and performs the chosen action on the FileLister. showMenu first
 * rewrites the shared static id arrays through initMenuIds, hiding or restoring the shortcut entry
 * depending on FileLister.isInRemote. It then picks the file or folder array, including
 * set_permission only when root is enabled in settings. Copy and cut do no copying here: they only
 * store a WorkItem and a cut flag on the lister.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import obbetra.filexpert.batch.WorkItem;
import obbetra.filexpert.FeFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.FilePermissionDlg;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.Shortcut;
import obbetra.filexpert.VfsWrapper.FeFileObject;

public class FileOperMenuListener implements FePopuMenuListener {
    private FeFile file;

    /**
     * For files the permission entry is last; MENU_IDS_DIR puts it before the shortcut entry.
     */
    public static final int [] MENU_IDS = new int []{        
        R.string.delete,R.string.copy,R.string.cut,R.string.rename,R.string.search,R.string.create_shortcut,R.string.set_permission
    };
    public static final int [] MENU_IDS_NO_PER = new int []{        
        R.string.delete,R.string.copy,R.string.cut,R.string.rename,R.string.search,R.string.create_shortcut
    };
    public static final int [] MENU_IDS_DIR = new int[]{
        R.string.delete,R.string.copy,R.string.cut,R.string.rename,R.string.search,
        R.string.set_permission, R.string.create_shortcut
    };
    public static final int [] MENU_IDS_NO_PER_DIR = new int []{        
        R.string.delete,R.string.copy,R.string.cut,R.string.rename,R.string.search,R.string.create_shortcut
    };

    public static void showMenu(Context ctx, FeFile file){
        FePopupMenu dlg;
        FileLister lstr = (FileLister)ctx;
        initMenuIds(lstr);
        if(file.isFile()){
            if(lstr.mSettings.isRootEnabled())
                dlg = new FePopupMenu(MENU_IDS,ctx.getString(R.string.file_operation), ctx);
            else
                dlg = new FePopupMenu(MENU_IDS_NO_PER,ctx.getString(R.string.file_operation), ctx);
        }else{
            if(lstr.mSettings.isRootEnabled())
                dlg = new FePopupMenu(MENU_IDS_DIR,ctx.getString(R.string.file_operation), ctx);
            else
                dlg = new FePopupMenu(MENU_IDS_NO_PER_DIR,ctx.getString(R.string.file_operation), ctx);
        }
        dlg.registerOnClickListener(new FileOperMenuListener(file));
        dlg.popup();
    }
    
    /**
     * Value written into a slot to hide it, and the result of indexOf when nothing matches.
     */
    private static final int NO_ITEM = -1;
    private static void initMenuIds(FileLister lstr){
        // If a slot is not found, indexOf returns -1 and the write throws
        // ArrayIndexOutOfBoundsException. That is caught here, so the remaining arrays are left
        // unchanged.
        try{
            // Searching for either the shortcut id or NO_ITEM finds the slot whether it is shown
            // or hidden, so the toggle works in both directions.
            int [] id = new int[]{R.string.create_shortcut,NO_ITEM};
            if(FileLister.isInRemote()){
                MENU_IDS[indexOf(MENU_IDS,id)] = NO_ITEM;
                MENU_IDS_NO_PER[indexOf(MENU_IDS_NO_PER,id)] = NO_ITEM;
                MENU_IDS_DIR[indexOf(MENU_IDS_DIR,id)] = NO_ITEM;
                MENU_IDS_NO_PER_DIR[indexOf(MENU_IDS_NO_PER_DIR,id)] = NO_ITEM;
            }else{
                MENU_IDS[indexOf(MENU_IDS,id)] = R.string.create_shortcut;
                MENU_IDS_NO_PER[indexOf(MENU_IDS_NO_PER,id)] = R.string.create_shortcut;
                MENU_IDS_DIR[indexOf(MENU_IDS_DIR,id)] = R.string.create_shortcut;
                MENU_IDS_NO_PER_DIR[indexOf(MENU_IDS_NO_PER_DIR,id)] = R.string.create_shortcut;
            }
        }catch(ArrayIndexOutOfBoundsException ex){}
    }
    
    /**
     * Returns the last index in arr holding any value from items, or NO_ITEM; e.g. arr {5,7,-1}
     * with items {7,-1} gives 2.
     */
    private static int indexOf(int [] arr, int [] items){
        int index = NO_ITEM;
        for(int i=0;i<arr.length;++i){
            for(int j=0;j<items.length;++j){
                if(arr[i]==items[j])
                    index = i;
            }
        }
        return index;
    }

    public FileOperMenuListener(FeFile file) {
        this.file = file;
    }

    @Override
    public void onClick(int id, Context ctx) {
        FileLister lister = (FileLister)ctx;
        switch (id) {
        	case R.string.search:
		        	lister.searchProcess(file);
		        	break;
            case R.string.delete:
                // The pending work item is set before the prompt, so the confirmation acts on this
                // file.
                lister. wi = WorkItem.createFromFeFile(file);
                if(file instanceof FeFileObject){
                    // For a FeFileObject the prompt uses the name from getNameEncoding.
                    lister.ask4Delete (((FeFileObject)file).getNameEncoding());
                }else{
                    lister.ask4Delete(file.getName());
                }
                break;
            case R.string.copy:                                    
            case R.string.cut:
                // Records the choice in m_file_cut: true for cut, false for copy.
                if (id == R.string.copy)
                    lister.m_file_cut = false;
                else
                    lister.m_file_cut = true;
                if (lister.wi != null)
                    lister.wi = null;
                lister.wi = WorkItem.createFromFeFile(file);
                // m_sync is reset to 0 after the new work item is stored.
                lister.m_sync.set(0);
                break;
            case R.string.rename:
                new RenameDlg(lister,file);
                break;
            case R.string.set_permission:
                // Root is checked again at click time, so the dialog opens only if RootShell still
                // reports root.
                if(RootShell.isRootEnabled()){
                    FilePermissionDlg permDlg = new FilePermissionDlg(lister,file);
                    permDlg.show();
                }
                break;
            case R.string.create_shortcut:
                if(file.isDirectory()){
                    Shortcut.createFolderShortcut(lister, file);
                }else{
                    Shortcut.createFileShortcut(lister,file);
                }
                break;
        }
    }
}
