/*
 * Sends a long press on a virtual-file-system entry to the matching menu: the full remote-file
 * menu for remote files, otherwise the compressed-archive menu.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs;

import android.content.Context;

import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;

public class VFSLongClickListener {

	public static void showMenu(Context context, LegacyPageData pageData, FeLogicFile logicFile) {
		FeDataProvider p = logicFile.getAttachedDataProvider();
		
		// Files attached to any other provider get no menu at all.
		if(p instanceof VFSDataProvider) {
			VFSDataProvider vp = (VFSDataProvider) p;
			
			if(vp.isRemoteFile(logicFile)) {
				new RemoteFileLongClickListener(pageData, logicFile).showMenu(context);
			} else {
				CompressViewLongClick.showMenu(context, pageData, logicFile);
			}
		}
	}
	

}
