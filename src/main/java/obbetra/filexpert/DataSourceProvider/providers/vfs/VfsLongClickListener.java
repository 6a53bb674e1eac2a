/*
 * Routes a long press on a logic file to a context menu: remote files get
 * RemoteFileLongClickListener's menu, other VFS files the compressed-view menu, and files whose
 * provider is not a VfsDataProvider are ignored.
 */
package obbetra.filexpert.DataSourceProvider.providers.vfs;

import android.content.Context;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;

public class VfsLongClickListener {

	public VfsLongClickListener() {

	}

	public static void showMenu( Context context, FeLogicFile logicFile ) {
		FeDataProvider dataProvider = logicFile.getAttachedDataProvider();
		if( !(dataProvider instanceof VfsDataProvider) )
			return;

		VfsDataProvider vp = (VfsDataProvider)dataProvider;
		if (vp.isRemoteFile(logicFile)){
			new RemoteFileLongClickListener(logicFile).showMenu(context);
		}
		else{
			CompressViewLongClick.showMenu(context, logicFile);
		}

	}

}
