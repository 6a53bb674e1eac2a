package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsWrapper.FeFileObject;

public class FeDirListener implements FePopuMenuListener{
	/**
	 * Full paths, in the same order as the menu labels.
	 */
	List<String> mAbsolutePaths;
	public static void showMenu(FileLister lister){
		List<String> dirs = new ArrayList<String >();
		List<String> fullDirs = new ArrayList<String>();
    	String dir = lister.getCurrentPath();
    	// For example, /sdcard/music gives labels music, sdcard and / with matching full paths; an
    	// empty name means the path is already the root.
    	for(;;){
    		String t = DirTreeHelper.getNameFromPath(dir);
    		if(t.equals(""))
          	    {
          	    	dirs.add("/");
                    fullDirs.add(dir);
          	    	break;
          	    }
    		else{
    			dirs.add(t);
    			fullDirs.add(dir);
    		}
    		dir = DirTreeHelper.getPreviousDir(dir);
    		// SMB paths stop at the server-list root, labelled with the localized smb_servers
    		// string.
    		if(dir.equals("fe://smbservers")){    			
    			fullDirs.add(dir);
    			dirs.add(lister.getString(R.string.smb_servers));
    			break;
    		}
    		if(dir.equals("/")){
            	dirs.add("/");
            	fullDirs.add(dir);
            	break;
            }            
    	}
    	FePopupMenu menu = new FePopupMenu(dirs,lister.getString(R.string.directory), lister);
    	FeDirListener dirListener = new FeDirListener(fullDirs, lister);
    	menu.registerOnClickListener(dirListener);
    	menu.popup();
	}
	
	public static void showVfsMenu(FileLister lister) {
        List<String> dirs = new ArrayList<String>();
        List<String> fullDirs = new ArrayList<String>();
        String cpath = lister.getCurrentPath();
        FeFileObject cfile = new FeFileObject(cpath);
        if (cfile.isSupported()) {
				String item;
				while (true) {
						// The current directory itself is not listed; only its parents are, unless
						// it has no parent at all.
						String ppath = cfile.getParentPath();
						if (ppath == null) {
								// A starting object without a parent is shown alone, labelled with
								// the path separator.
								if (dirs.isEmpty()) {
										dirs.add(File.separator);
										fullDirs.add(cfile.getPath());
								}
								break;
						} else {
								cfile = new FeFileObject(ppath);
								if (cfile.isSupported()) {
									item = cfile.getNameEncoding();
									// An empty name marks the root, so the separator is shown
									// instead.
									if (item.length() == 0) {
										item = File.separator;
									}
								} else {
									// Any unsupported ancestor ends the method without showing a
									// menu.
									return;
								}
						}
						dirs.add(item);
						fullDirs.add(cfile.getPath());
				}
        } else {
        		return;
        }
        FePopupMenu menu = new FePopupMenu(dirs,lister.getString(R.string.directory), lister);
        FeDirListener dirListener = new FeDirListener(fullDirs, lister);
        menu.registerOnClickListener(dirListener);
        menu.popup();
	}
	
	public FeDirListener(List<String> absolutePaths,FileLister lister){
		mAbsolutePaths = absolutePaths;
	}

	@Override
	public void onClick(int id, Context ctx) {
		// The clicked index picks the matching full path, since both lists share one order.
		String path = mAbsolutePaths.get(id);
    	FileLister lister = (FileLister)ctx;    	
    	// When mRunningMode is 9 navigation goes through gotoDirUsingVfs, otherwise through
    	// gotoDir.
    	if(lister.mRunningMode == 9)
    		lister.gotoDirUsingVfs(path, 1);	
    	else
    		lister.gotoDir(path, 1);
    	// longPressDetector is cleared after the jump.
    	lister.longPressDetector = null;		
	}

}
