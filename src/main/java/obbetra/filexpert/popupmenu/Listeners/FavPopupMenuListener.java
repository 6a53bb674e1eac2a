/*
 * Shows a popup for a bookmarked entry and carries out the picked action. showMenu chooses one of
 * three static id arrays: a short list for non-local entries, a file list whose slot 2 becomes
 * unzip or zip by extension, or a folder list whose slot 5 becomes enable or disable media
 * pictures depending on a .nomedia file. Those slots are written into the shared static arrays on
 * every call, so the most recent call decides their contents. onClick casts the context to
 * FileLister and routes to sub-menus, bookmark removal, zip tools, sharing or the .nomedia toggle.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import obbetra.filexpert.FeFile;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.R;

public class FavPopupMenuListener implements FePopuMenuListener{
    /**
     * Bookmark index passed to mBookmarkMgr.remove.
     */
    private int mPosition;
    private FeFile file;
    /**
     * Slot 5 starts as 0 and is overwritten by showMenu before the array is shown.
     */
    public static final int [] MENU_IDS_LOCAL_DIR = new int[]{        
        R.string.file_operation,R.string.network_share,R.string.install_all_apk, 
        R.string.zip,R.string.remove_bookmark,0,       
        R.string.detail
    };    

    public static final int [] MENU_IDS_SMB = new int[]{
        R.string.file_operation,R.string.remove_bookmark,R.string.detail        
    };
    /**
     * Slot 2 starts as 0 and is overwritten with unzip or zip by showMenu before the array is
     * shown.
     */
    public static final int [] MENU_IDS_LOCAL_FILE = new int[]{        
        R.string.file_operation,R.string.remove_bookmark,
        0,R.string.openwith,R.string.share,R.string.detail        
    };

    public static void showMenu(Context ctx, int position, FeFile file){
        FePopupMenu dlg;

        // Entries that are not local files get only file operations, bookmark removal and details.
        if(!file.isLocalFile())
            dlg = new FePopupMenu(MENU_IDS_SMB,ctx.getString(R.string.package_oper), ctx);
        else{
            if(file.isFile()){
                //1. set unzip or zip
                if(FileOperator.extendFileNameCompare(file, "zip"))
                    MENU_IDS_LOCAL_FILE[2]= R.string.unzip;
                else
                    MENU_IDS_LOCAL_FILE[2]= R.string.zip;
                
                dlg = new FePopupMenu(MENU_IDS_LOCAL_FILE,ctx.getString(R.string.package_oper), ctx);
            }else{
                //1. switch media picture
                File media_file = new File(file.getPath(), ".nomedia");
                // An existing .nomedia file makes the item offer enabling; otherwise it offers
                // disabling.
                if (media_file.exists())
                    MENU_IDS_LOCAL_DIR[5] = R.string.enable_media_pic;
                else
                    MENU_IDS_LOCAL_DIR[5] = R.string.disable_media_pic;
                
                dlg = new FePopupMenu(MENU_IDS_LOCAL_DIR,ctx.getString(R.string.package_oper), ctx);
            }            
        }
        dlg.registerOnClickListener(new FavPopupMenuListener(file, position));
        dlg.popup();
    }
    
    public FavPopupMenuListener(FeFile file,int position){
        mPosition = position;
        this.file = file;
    }
    
    @Override
    public void onClick(int id, Context ctx) {
        FileLister lister = (FileLister)ctx;
        switch(id){
            case R.string.file_operation:
                FileOperMenuListener.showMenu(ctx,file);
                break;
            case R.string.remove_bookmark:
                // The list is refreshed right after removal so its positions match the bookmark
                // manager again.
                lister.mBookmarkMgr.remove(mPosition);
                lister.refresh();
                break;
            case R.string.network_share:
                FileSharingMenuListener.showMenu(ctx,file);
                break;
            case R.string.install_all_apk:{
                if(!lister.installAllApk(file))
                    lister.showInfo(ctx.getString(R.string.install_error), ctx.getString(R.string.error), false);
            }                    
                break; 
            case R.string.zip:                    
                // A false result from zipUnzip is reported with the next_version_support message.
                if(!lister.zipUnzip(file,"UTF8"))
                    lister.showInfo(lister.getString(R.string.next_version_support), lister.getString(R.string.error), false);
                break;            
            case R.string.unzip:{
                lister.decompressProcess(file);
            }
                break;
            case R.string.disable_media_pic:
            // Both labels share one toggle: whether .nomedia exists now, not which label was
            // clicked, decides between delete and create.
            case R.string.enable_media_pic:{
                FeFile media_file = new FeFile (file.getPath(),".nomedia");
                // the folder must be writable to create or delete .nomedia
                if (media_file.getFile().getParentFile().canWrite()) {
                    if (media_file.exists()) {
                        media_file.delete();
                    } else {
                        // Opening and closing an empty stream creates an empty .nomedia file; an
                        // IOException on flush or close is ignored.
                        OutputStream os = media_file.getOutputStream();
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                    // Shown only when the folder was writable, so a read-only folder gives no
                    // message at all.
                    lister.showInfo(lister.getString(R.string.reboot_requ), lister.getString(R.string.info), false);
                }
            }                
                break;
            case R.string.openwith:
                FileOperator.open_file_with_type(file, "*/*",lister);
                break;
            case R.string.detail:
                lister.detailProcess(file.getPath());
                break;
            case R.string.share:
                FeUtil.startShareMediaActivity(file.getFile(), lister,false);
                break;

        }       
    }
}
