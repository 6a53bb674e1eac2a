/*
 * Builds the data provider for one tab from a mode number. getProvider picks a matching view
 * provider and data provider, and constructs both with the shared FileLister and the tab index. It
 * then links the two to each other and registers the data provider in that tab's mode handler map
 * under the requested mode. Some modes first log a menu click to StatisticsHelper, and unmatched
 * modes get the local file providers. The result is null when the tab has no mode handler map, so
 * callers must check it.
 */
package obbetra.filexpert.DataSourceProvider;

import obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClientListDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient.BtObextFtpClientListDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.APK.ApkDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.APK.ApkDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.ClassDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.ClassDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.CompressedPackage.CompressedPackageDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Document.DocDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Document.DocDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Music.MusicDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Music.MusicDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Pictures.PictureDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Pictures.PictureDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Video.VideoDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.Video.VideoDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Fav.FavDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.Fav.FavDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppViewDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchAppResultDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchAppResultViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.app.AppDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.app.AppDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.baidu.BaiduDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.boxnet.BoxnetDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.boxnet.BoxnetDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.dropbox.DropboxDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.dropbox.DropboxDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive.GDriveDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive.GDriveDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kanbox.KanboxDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive.KDriveDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk.VdiskDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.plugin.PluginDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.plugin.PluginDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.rar.RarDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.rar.RarDataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.vfs.VfsDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.vfs.VfsDataViewProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.statistics.StatisticsHelper;

/**
 * Has no state; all the work is done in the static getProvider.
 */
public class ProviderFactory {
      /**
       * Returns a linked and registered provider for dataMode in tab tabIndex, or null. Example:
       * DROPBOX_MODE with tab 1 records click 3 and builds the Dropbox view and data providers for
       * tab 1. It then links them, attaches the data provider to tab 1's map under key 22, and
       * returns it.
       */
      static public FeDataProvider getProvider(int dataMode,int tabIndex) {
    	  // Both start as null; every case below, the default included, assigns both of them.
    	  FeDataProvider dp = null;
    	  DataViewProvider dvp = null;
    	  // This one FileLister instance is passed to every provider and also supplies the tab's
    	  // mode handler map further down.
    	  FileLister fl = FileLister.getInstance();
    	  // Fetched before the switch for every mode, even for modes that record no click.
    	  StatisticsHelper sh = StatisticsHelper.getInstance(fl);
    	  
    	  // In each mode that calls recordMenuClick, the click is logged before any provider is
    	  // constructed. Local, new app, SkyDrive, GDrive, SugarSync, both Bluetooth OBEX modes,
    	  // network server, app search, class and VFS log nothing.
    	  switch (dataMode) {
    	  case Mode.LOCAL_DIR_MODE:
    		  // The view provider is built first in every case because each data provider
    		  // constructor takes it as an argument.
    		  dvp = new LocalFileDataViewProvider();
			  dp = new LocalFileDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.APP_MODE:
			  sh.recordMenuClick(17);
			  dvp = new AppDataViewProvider();
			  dp = new AppDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.NEW_APP_MODE:
			  dvp = new NewAppViewDataProvider();
			  dp = new NewAppDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.BOOKMARK_MODE:
			  sh.recordMenuClick(28);
			  dvp = new FavDataViewProvider();
			  dp = new FavDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.BOXNET_MODE:
			  sh.recordMenuClick(4);
			  dvp = new BoxnetDataViewProvider();
			  dp = new BoxnetDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.DROPBOX_MODE:
			  sh.recordMenuClick(3);
			  dvp = new DropboxDataViewProvider();
			  dp = new DropboxDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.KDRIVE_MODE:
			  sh.recordMenuClick(7);
			  dvp = new KDriveDataViewProvider();
			  dp = new KDriveDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.KANBOX_MODE:
			  sh.recordMenuClick(6);
			  dvp = new KanboxDataViewProvider();
			  dp = new KanboxDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.VDISK_MODE:
			  sh.recordMenuClick(5);
			  dvp = new VdiskDataViewProvider();
			  dp = new VdiskDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.BAIDU_CLOUD_DISK:
			  sh.recordMenuClick(8);
			  dvp = new BaiduDataViewProvider();
			  dp = new BaiduDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.PLUGIN_MANAGER:
			  sh.recordMenuClick(31);
			  dvp = new PluginDataViewProvider();
			  dp = new PluginDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.SKYDRIVE_MODE:
			  dvp = new SkyDriveDataViewProvider();
			  dp = new SkyDriveDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.GDRIVE_MODE:
			  dvp = new GDriveDataViewProvider();
			  dp = new GDriveDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.SugarSyncMode:
			  dvp = new SugarSyncDataViewProvider();
			  dp = new SugarSyncDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.BT_OBEX_CLIENT_MODE:
			  dvp = new BtObexFtpClientDataViewProvider();
			  dp = new BtObexFtpDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.BT_OBEX_CLIENT_SEARCH_MODE:
			  dvp = new BtObextFtpClientListDataViewProvider();
			  dp = new BtObexFtpClientListDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.RAR_MODE:
			  sh.recordMenuClick(33);
			  dvp = new RarDataViewProvider();
			  dp = new RarDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_MUSIC_MODE:
			  sh.recordMenuClick(13);
			  dvp = new MusicDataViewProvider();
			  dp = new MusicDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_APK_MODE:
			  sh.recordMenuClick(15);
			  dvp = new ApkDataViewProvider();
			  dp = new ApkDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_COMPRESS_PACK_MODE:
			  sh.recordMenuClick(16);
			  dvp = new CompressedPackageDataViewProvider();
			  dp = new CompressedPackageDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_DOC_MODE:
			  sh.recordMenuClick(14);
			  dvp = new DocDataViewProvider();
			  dp = new DocDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_VIDEO_MODE:
			  sh.recordMenuClick(12);
			  dvp = new VideoDataViewProvider();
			  dp = new VideoDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_IMAGE_MODE:
			  sh.recordMenuClick(11);
			  dvp = new PictureDataViewProvider();
			  dp = new PictureDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.NETWORK_SERVER_MODE:
			  dvp = new  NetworkServerDataViewProvider();
			  dp = new NetworkServerDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.SEARCH_RESULT_MODE:
			  sh.recordMenuClick(32);
			  dvp = new SearchResultViewProvider();
			  dp = new SearchResultDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.APP_SEARCH_MODE:
			  dvp = new SearchAppResultViewProvider();
			  dp = new SearchAppResultDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.CLASS_MODE:
			  dvp = new ClassDataViewProvider();
			  dp = new ClassDataProvider(fl, dvp, tabIndex);
			  break;
		  case Mode.VFS_MODE:
			  dvp = new VfsDataViewProvider();
			  dp = new VfsDataProvider(fl, dvp, tabIndex);
			  break;
		  // Mode numbers with no case, such as REMOTE_DIR_MODE, TASK_MODE, CLOUD_MODE or 8, arrive
		  // here. attachProvider below still uses the original dataMode as the key.
		  default:// any other mode falls back to the local file provider
			  dvp = new LocalFileDataViewProvider();
			  dp = new LocalFileDataProvider(fl, dvp, tabIndex);
    	  }
    	  
    	  // Linking and registration happen once here for whichever pair the switch built, so no
    	  // case repeats them.
    	  if(dvp!=null && dp!=null)
    	  {
    		  // The links run both ways: the view provider gets its data source and the data
    		  // provider gets its view provider. After return, each can reach the other.
    		  dvp.setDataSource(dp);
    		  dp.attachViewProvider(dvp);
    		  // The map is looked up by tab index; when the tab has none, the method returns null.
    		  FileLister.FeModeHandlerManager map = fl.getModeHandlerMap(tabIndex);
    		  if(map != null)
    		  {
    			  // The key is the requested dataMode, not the mode whose providers were built.
    			  // For example, getProvider(8, 0) stores local file providers under 8 in tab 0's
    			  // map.
    			  map.attachProvider(dataMode, dp);
    		  }
    		  else
    		  {
    			  // The pair is already constructed and linked to each other, but it is dropped
    			  // here. The caller gets null and nothing is registered for this tab.
    			  dp = null;
    		  }
    	  }
    	  else
    	  {
    		  dp = null;
    	  }
    	  // A non-null result is already attached to the tab's map under dataMode; null means
    	  // nothing was registered.
    	  return dp;
      }
}
