/*
 * Sends a long-press on a VFS entry to the right menu, using the provider attached to the file
 * itself. Remote files get the full remote menu, other VFS entries get the archive-view menu, and
 * a file whose provider is not a VFSDataProvider gets no menu.
 */
package obbetra.filexpert.dataprovider.vfs;

import android.content.Context;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class VFSLongClickListener {
	public static void showMenu(final Context context, final LegacyPageData<?> pageData, final FeLogicFile logicFile){
		FeDataProvider provider = logicFile.getAttachedDataProvider();
		
		if(provider instanceof VFSDataProvider){
			VFSDataProvider vp = (VFSDataProvider) provider;
			if(vp.isRemoteFile(logicFile)){
				new RemoteFileLongClickListener(pageData, logicFile).showMenu(context);
			}
			else{
				CompressViewLongClick.showMenu(context, pageData, logicFile);
			}
		}
	}
}
