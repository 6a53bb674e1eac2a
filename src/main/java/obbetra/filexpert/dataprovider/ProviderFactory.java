package obbetra.filexpert.dataprovider;

import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloudViewProvider;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.TypeViewProvider;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemViewProvider;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.app.AppDataViewProvider;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClientDataProvider;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClientDataViewProvider;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClientListDataProvider;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClientListDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetDataProvider;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.dropbox.DropboxDataProvider;
import obbetra.filexpert.dataprovider.cloud.dropbox.DropboxDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriveDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.skydrive.SkyDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.skydrive.SkyDriveDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.ubuntu.UbuntuDataProvider;
import obbetra.filexpert.dataprovider.cloud.ubuntu.UbuntuDataViewProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataViewProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataViewProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkDataViewProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataViewProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataViewProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocDataViewProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataViewProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderViewProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookDataViewProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataViewProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicClassicDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicClassicViewProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicDataViewProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataViewProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryDataViewProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataViewProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataViewProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataViewProvider;
import obbetra.filexpert.dataprovider.fav.FavDataProvider;
import obbetra.filexpert.dataprovider.fav.FavDataViewProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataViewProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.local.LocalRootFileDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataViewProvider;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.dataprovider.offline.OfflineDataViewProvider;
import obbetra.filexpert.dataprovider.plugin.PluginDataProvider;
import obbetra.filexpert.dataprovider.plugin.PluginDataViewProvider;
import obbetra.filexpert.dataprovider.quicksend.QuickSendDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QuickSendDataViewProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataViewProvider;
import obbetra.filexpert.dataprovider.quicksend.recentemail.EmailListDataProvider;
import obbetra.filexpert.dataprovider.quicksend.recentemail.EmailListDataViewProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataViewProvider;
import obbetra.filexpert.dataprovider.rar.RarDataProvider;
import obbetra.filexpert.dataprovider.rar.RarDataViewProvider;
import obbetra.filexpert.dataprovider.recyclebin.RecycleBinDataProvider;
import obbetra.filexpert.dataprovider.recyclebin.RecycleBinViewProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxDataProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxDataViewProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataImageProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataImageViewProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataPhotosProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataPhotosViewProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicViewProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicsProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicsViewProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOtherProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOtherViewProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOthersProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOthersViewProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideoProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideoViewProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideosProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideosViewProvider;
import obbetra.filexpert.dataprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.dataprovider.search.AppSearchResultViewProvider;
import obbetra.filexpert.dataprovider.search.SearchResultDataProvider;
import obbetra.filexpert.dataprovider.search.SearchResultViewProvider;
import obbetra.filexpert.dataprovider.tag.TagDataProvider;
import obbetra.filexpert.dataprovider.tag.TagViewProvider;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataProvider;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataViewProvider;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.dataprovider.vfs.VFSDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;

/**
 * Static-only factory that maps an int page mode to a newly built data provider paired with its
 * matching view provider. Nothing is cached: every call constructs new objects, so a caller that
 * needs the same provider state again must keep the returned instance.
 */
public class ProviderFactory {

	/**
	 * Public entry point. It never returns null, because every switch branch, including default,
	 * assigns a provider. An exception thrown by a provider constructor passes straight to the
	 * caller.
	 */
	public static FeDataProvider getProvider(LegacyPageData<?> pageData, int mode) {
		// The private method takes mode first and pageData second, the reverse of this method's
		// parameter order, so take care when editing either signature.
		FeDataProvider provider =  getNewProviderInstance(mode, pageData);
		return provider;
	}
	
	/**
	 * Takes pageData as a raw type, so the caller's generic parameter is not checked from here on.
	 * Each data provider gets its own new view provider, and no view instance is shared between
	 * two providers. The compiler rejects duplicate case labels, so a new mode must use a number
	 * not already listed.
	 */
	private static FeDataProvider getNewProviderInstance(int mode, LegacyPageData pageData) { 
		// This null is overwritten on every path through the switch, so it is never the value
		// returned.
		FeDataProvider provider = null;
		// page type -> data/view provider pair; unknown types fall back to local files
		switch (mode) {
			// Mode 81 uses the same LocalFileDataViewProvider as the default branch but pairs it
			// with LocalRootFileDataProvider. It is the only mode that yields the root provider;
			// every other unlisted value gets the normal one.
			case 81:
			{
				// Each case body has its own braces so the local name view can be declared again
				// in every case without a clash.
				DataViewProvider view = new LocalFileDataViewProvider();
				provider = new LocalRootFileDataProvider(pageData, view);
			}
				break;
			case 3:
			{
				DataViewProvider view = new NetworkServerDataViewProvider();
				provider = new NetworkServerDataProvider(pageData, view);
			}
				break;
				
			case 18:
			{
				DataViewProvider view = new BtObexFtpClientDataViewProvider();
				provider = new BtObexFtpClientDataProvider(pageData, view);
			}
			// Every case ends with break. A new case without one would fall through into the next
			// case and replace provider with that case's pair.
			break;
			case 19:
			{
				DataViewProvider view = new BtObexFtpClientListDataViewProvider();
				provider = new BtObexFtpClientListDataProvider(pageData, view);
			}
			break;
			case 13:
			{
				DataViewProvider view = new GalleryDataViewProvider();
				provider = new GalleryDataProvider(pageData, view);
			}
			break;
			case 15:
			{
				DataViewProvider view = new MusicDataViewProvider();
				provider = new MusicDataProvider(pageData, view);
			}
			break;
			case 17:
			{
				DataViewProvider view = new ApkDataViewProvider();
				provider = new ApkDataProvider(pageData, view);
			}
			break;
			case 16:
			{
				DataViewProvider view = new DocDataViewProvider();
				provider = new DocDataProvider(pageData, view);
			}
			break;
			case 4:
			{
				DataViewProvider view = new AppDataViewProvider();
				provider = new AppDataProvider(pageData, view);
			}
			break;
			case 31:
			{
				DataViewProvider view = new AppSearchResultViewProvider();
				provider = new AppSearchResultDataProvider(pageData, view);
			}
			break;	
			case 11:
			{
				DataViewProvider view = new SearchResultViewProvider();
				provider = new SearchResultDataProvider(pageData, view);
			}
			break;
			case 20:
			{
				DataViewProvider view = new CompressedPackageDataViewProvider();
				provider = new CompressedPackageDataProvider(pageData, view);
			}
			break;
			// dropbox
			case 22:
			{
				DataViewProvider view = new DropboxDataViewProvider();
				provider = new DropboxDataProvider(pageData, view);
			}
			break;
			case 33:
			{
				DataViewProvider view = new GDriveDataViewProvider();
				provider = new GDriveDataProvider(pageData, view);
			}
			break;
			case 2:
			{
				//fav
				DataViewProvider view = new FavDataViewProvider();
				provider = new FavDataProvider(pageData, view);
			}
			break;
			case 21:
			{
				//box.net
				DataViewProvider view = new BoxnetDataViewProvider();
				provider = new BoxnetDataProvider(pageData, view);
			}
			break;
			
			case 23:
			{
				//rar
				StatisticsHelper.recordMenuClick(33);
				DataViewProvider view = new RarDataViewProvider();
				provider = new RarDataProvider(pageData, view);
			}
			break;
			
			case 36:
			{
				DataViewProvider view = new EbookDataViewProvider();
				provider = new EbookDataProvider(pageData, view);
			}
			break;
			
			case 50:
			{
				//ubuntu one
				DataViewProvider view = new UbuntuDataViewProvider();
				provider = new UbuntuDataProvider(pageData, view);
			}
			break;
			
			case 26:
			{
				DataViewProvider view = new SugarSyncDataViewProvider();
				provider = new SugarSyncDataProvider(pageData, view);
			}
			break;
			case 32:
			{
				DataViewProvider view = new SkyDriveDataViewProvider();
				provider = new SkyDriveDataProvider(pageData, view);
			}
			break;
			case 30:
			{
				DataViewProvider view = new PluginDataViewProvider();
				provider = new PluginDataProvider(pageData, view);
			}
			break;
			case 9:
			{
				DataViewProvider view = new VFSDataViewProvider();
				provider = new VFSDataProvider(pageData, view);
			}
			break;
			case 27:
			{
				DataViewProvider view = new VdiskDataViewProvider();
				provider = new VdiskDataProvider(pageData, view);
			}
			break;
			case 28:
			{
				DataViewProvider view = new KDriveDataViewProvider();
				provider = new KDriveDataProvider(pageData, view);
			}
			break;
			case 12:
			{
				DataViewProvider view = new ClassDataViewProvider();
				provider = new ClassDataProvider(pageData, view);
			}
			break;
			case 38:
			{
				DataViewProvider view = new SafeBoxDataViewProvider();
				provider = new SafeBoxDataProvider(pageData, view);
			}
			break;
			// Modes 38 and 42 to 49 each build a different SafeBox pair. Keep every data class
			// matched with the view class from the same package, because the view is handed to the
			// constructor without any type check here.
			case 42:
			{
				DataViewProvider view = new SafeBoxDataImageViewProvider();
				provider = new SafeBoxDataImageProvider(pageData, view);
			}
			break;
			case 43:
			{
				DataViewProvider view = new SafeBoxDataMusicViewProvider();
				provider = new SafeBoxDataMusicProvider(pageData, view);
			}
			break;
			case 44:
			{
				DataViewProvider view = new SafeBoxDataVideoViewProvider();
				provider = new SafeBoxDataVideoProvider(pageData, view);
			}
			break;
			case 45:
			{
				DataViewProvider view = new SafeBoxDataOtherViewProvider();
				provider = new SafeBoxDataOtherProvider(pageData, view);
			}
			break;
			case 46:
			{
				DataViewProvider view = new SafeBoxDataPhotosViewProvider();
				provider = new SafeBoxDataPhotosProvider(pageData, view);
			}
			break;
			case 47:
			{
				DataViewProvider view = new SafeBoxDataMusicsViewProvider();
				provider = new SafeBoxDataMusicsProvider(pageData, view);
			}
			break;
			case 48:
			{
				DataViewProvider view = new SafeBoxDataVideosViewProvider();
				provider = new SafeBoxDataVideosProvider(pageData, view);
			}
			break;
			case 49:
			{
				DataViewProvider view = new SafeBoxDataOthersViewProvider();
				provider = new SafeBoxDataOthersProvider(pageData, view);
			}
			break;
			case 53:
			{
				DataViewProvider view = new QuickSendDataViewProvider();
				provider = new QuickSendDataProvider(pageData, view);
			}
			break;
			case 54:
			{
				DataViewProvider view = new QkSendFilesDataViewProvider();
				provider = new QkSendFilesDataProvider(pageData, view);
			}
			break;
			case 55:
			{
				DataViewProvider view = new QkReciveFileDataViewProvider();
				provider = new QkReciveFileDataProvider(pageData, view);
			}
			break;
			case 56:
			{
				DataViewProvider view = new EmailListDataViewProvider();
				provider = new EmailListDataProvider(pageData, view);
			}
			break;			
			case 77:
			{
				DataViewProvider view = new FileDownloaderViewProvider();
				provider = new FileDownloaderProvider(pageData, view);
			}
			break;
			case 78:
			{
				DataViewProvider view = new TagViewProvider();
				provider = new TagDataProvider(pageData, view);
			}
			break;
			case 79:
			{
				DataViewProvider view = new TagItemDataViewProvider();
				provider = new TagItemDataProvider(pageData, view);
			}
			break;
			case 80:
			{
				DataViewProvider view = new RecycleBinViewProvider();
				provider = new RecycleBinDataProvider(pageData, view);
			}
			break;
			case 82:
			{
				DataViewProvider view = new GCloudViewProvider();
				provider = new GCloudDataProvider(pageData, view);
			}
			break;
			
			case 83:
			{
				DataViewProvider view = new TypeItemViewProvider();
				provider = new TypeItemDataProvider(pageData, view);
			}
			break;
			case 84:
			{
				DataViewProvider view = new TypeViewProvider();
				provider = new TypeDataProvider(pageData, view);
			}
			break;
			case 86:
			{
				DataViewProvider view = new OfflineDataViewProvider();
				provider = new OfflineDataProvider(pageData, view);
			}
			break;
			
			// Modes 88 to 95 build the item-level counterparts of the gallery, music, video, apk,
			// ebook and doc providers that other modes build. Check both numbers before swapping a
			// pair, since the list and item classes differ only by name.
			case 88:
			{
				DataViewProvider view = new GalleryItemDataViewProvider();
				provider = new GalleryItemDataProvider(pageData, view);
			}
			break;
			
			case 89:
			{
				DataViewProvider view = new MusicClassicViewProvider();
				provider = new MusicClassicDataProvider(pageData, view);
			}
			break;
			
			case 90:
			{
				DataViewProvider view = new MusicItemDataViewProvider();
				provider = new MusicItemDataProvider(pageData, view);
			}
			break;
			
			case 91:
			{
				DataViewProvider view = new VideoClassicDataViewProvider();
				provider = new VideoClassicDataProvider(pageData, view);
			}
			break;
			case 92:
			{
				DataViewProvider view = new VideoItemDataViewProvider();
				provider = new VideoItemDataProvider(pageData, view);
			}
			break;
			
			case 93:
			{
				DataViewProvider view = new ApkItemDataViewProvider();
				provider = new ApkItemDataProvider(pageData, view);
			}
			break;
			
			case 94:
			{
				DataViewProvider view = new EbookItemDataViewProvider();
				provider = new EbookItemDataProvider(pageData, view);
			}
			break;
			
			case 95:
			{
				DataViewProvider view = new DocItemDataViewProvider();
				provider = new DocItemDataProvider(pageData, view);
			}
			break;
			// Any mode not listed above, including gaps in the numbering and negative values,
			// lands here and shows normal local files instead of failing. A wrong mode number
			// therefore shows up as an unexpected local listing, not as an error.
			default:
			{
				DataViewProvider view = new LocalFileDataViewProvider();
				provider = new LocalNormalFileDataProvider(pageData, view);
			}
				break;
		}	
	
		// At this point provider is always non-null unless a constructor threw before the
		// assignment.
		return provider;
	}
}
