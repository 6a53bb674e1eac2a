/*
 * Maps an integer page mode to a newly built pair of objects: a view provider, and a data provider
 * that is constructed with the page data and that view. Callers use the public getProvider, which
 * only reorders its arguments and forwards them to the private builder. The builder's switch picks
 * exactly one case, creates the view first, passes it to the data provider's constructor and
 * returns the data provider. The factory keeps no state between calls, so every call yields fresh
 * instances and nothing is cached or shared through this class.
 */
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
 * Has only static members and no fields, so it is never instantiated for use and holds nothing
 * from one call to the next.
 */
public class ProviderFactory {

	/**
	 * Public entry point. It takes the page data first and the mode second, the reverse of the
	 * builder's order. Because the two types differ, swapping them by mistake fails to compile.
	 * The wildcard-typed page data is passed on to the builder's raw parameter, so any
	 * parameterization of LegacyPageData is accepted. Any exception thrown while building, such as
	 * one from a provider constructor, reaches the caller unchanged.
	 */
	public static FeDataProvider getProvider(LegacyPageData<?> pageData, int mode) {
		return getNewProviderInstance(mode, pageData);
	}
	
	/**
	 * Builds the pair for one mode and returns only the data provider. The view provider stays
	 * reachable only through whatever the data provider keeps from its constructor argument. There
	 * is a default branch, and every branch assigns a newly constructed object. So when this
	 * method returns normally, the result is never null.
	 */
	private static FeDataProvider getNewProviderInstance(int mode, LegacyPageData pageData) { 
		// The null start value never survives to the return. The default branch makes the switch
		// cover every int, and each branch assigns before its break.
		FeDataProvider provider = null;
		// page type -> data/view provider pair; unknown types fall back to local files
		switch (mode) {
			// Each case wraps its statements in braces so the local name view is scoped to that
			// case alone. Without the braces, the repeated declarations of view would clash inside
			// the single switch block. Root browsing uses the same view provider class as the
			// default branch but a different data provider class.
			case Mode.LOCAL_ROOT_MODE:
			{
				// In every branch the view is created before the data provider, because the data
				// provider's constructor takes it as its second argument.
				DataViewProvider view = new LocalFileDataViewProvider();
				provider = new LocalRootFileDataProvider(pageData, view);
			}
				break;
			case Mode.NETWORK_SERVER_MODE:
			{
				DataViewProvider view = new NetworkServerDataViewProvider();
				provider = new NetworkServerDataProvider(pageData, view);
			}
				break;
				
			case Mode.BT_OBEX_CLIENT_MODE:
			{
				DataViewProvider view = new BtObexFtpClientDataViewProvider();
				provider = new BtObexFtpClientDataProvider(pageData, view);
			}
			break;
			// The Bluetooth search mode uses the list classes rather than the client classes of
			// the previous case, so the two Bluetooth modes never share a provider class.
			case Mode.BT_OBEX_CLIENT_SEARCH_MODE:
			{
				DataViewProvider view = new BtObexFtpClientListDataViewProvider();
				provider = new BtObexFtpClientListDataProvider(pageData, view);
			}
			break;
			// Several class modes starting here have a matching item mode further down. For
			// example, CLASS_DOC_MODE here pairs with CLASS_DOC_ITEM_MODE near the end. Each of
			// the two is served by its own provider classes.
			case Mode.CLASS_IMAGE_MODE:
			{
				DataViewProvider view = new GalleryDataViewProvider();
				provider = new GalleryDataProvider(pageData, view);
			}
			break;
			case Mode.CLASS_MUSIC_MODE:
			{
				DataViewProvider view = new MusicDataViewProvider();
				provider = new MusicDataProvider(pageData, view);
			}
			break;
			case Mode.CLASS_APK_MODE:
			{
				DataViewProvider view = new ApkDataViewProvider();
				provider = new ApkDataProvider(pageData, view);
			}
			break;
			case Mode.CLASS_DOC_MODE:
			{
				DataViewProvider view = new DocDataViewProvider();
				provider = new DocDataProvider(pageData, view);
			}
			break;
			case Mode.APP_MODE:
			{
				DataViewProvider view = new AppDataViewProvider();
				provider = new AppDataProvider(pageData, view);
			}
			break;
			// App search results get their own pair, separate from both APP_MODE above and the
			// general SEARCH_RESULT_MODE that follows.
			case Mode.APP_SEARCH_MODE:
			{
				DataViewProvider view = new AppSearchResultViewProvider();
				provider = new AppSearchResultDataProvider(pageData, view);
			}
			break;	
			case Mode.SEARCH_RESULT_MODE:
			{
				DataViewProvider view = new SearchResultViewProvider();
				provider = new SearchResultDataProvider(pageData, view);
			}
			break;
			case Mode.CLASS_COMPRESS_PACK_MODE:
			{
				DataViewProvider view = new CompressedPackageDataViewProvider();
				provider = new CompressedPackageDataProvider(pageData, view);
			}
			break;
			// dropbox
			case Mode.DROPBOX_MODE:
			{
				DataViewProvider view = new DropboxDataViewProvider();
				provider = new DropboxDataProvider(pageData, view);
			}
			break;
			case Mode.GDRIVE_MODE:
			{
				DataViewProvider view = new GDriveDataViewProvider();
				provider = new GDriveDataProvider(pageData, view);
			}
			break;
			// Bookmarks are served by the Fav classes, so searching for a bookmark-named provider
			// class will not find this pairing.
			case Mode.BOOKMARK_MODE:
			{
				//fav
				DataViewProvider view = new FavDataViewProvider();
				provider = new FavDataProvider(pageData, view);
			}
			break;
			case Mode.BOXNET_MODE:
			{
				//box.net
				DataViewProvider view = new BoxnetDataViewProvider();
				provider = new BoxnetDataProvider(pageData, view);
			}
			break;
			
			case Mode.RAR_MODE:
			{
				//rar
				StatisticsHelper.recordMenuClick(33);
				DataViewProvider view = new RarDataViewProvider();
				provider = new RarDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLASS_EBOOK:
			{
				DataViewProvider view = new EbookDataViewProvider();
				provider = new EbookDataProvider(pageData, view);
			}
			break;
			
			case Mode.UBUNTU_ONE_MODE:
			{
				//ubuntu one
				DataViewProvider view = new UbuntuDataViewProvider();
				provider = new UbuntuDataProvider(pageData, view);
			}
			break;
			
			case Mode.SugarSyncMode:
			{
				DataViewProvider view = new SugarSyncDataViewProvider();
				provider = new SugarSyncDataProvider(pageData, view);
			}
			break;
			case Mode.SKYDRIVE_MODE:
			{
				DataViewProvider view = new SkyDriveDataViewProvider();
				provider = new SkyDriveDataProvider(pageData, view);
			}
			break;
			case Mode.PLUGIN_MANAGER:
			{
				DataViewProvider view = new PluginDataViewProvider();
				provider = new PluginDataProvider(pageData, view);
			}
			break;
			case Mode.VFS_MODE:
			{
				DataViewProvider view = new VFSDataViewProvider();
				provider = new VFSDataProvider(pageData, view);
			}
			break;
			case Mode.VDISK_MODE:
			{
				DataViewProvider view = new VdiskDataViewProvider();
				provider = new VdiskDataProvider(pageData, view);
			}
			break;
			case Mode.KDRIVE_MODE:
			{
				DataViewProvider view = new KDriveDataViewProvider();
				provider = new KDriveDataProvider(pageData, view);
			}
			break;
			case Mode.CLASS_MODE:
			{
				DataViewProvider view = new ClassDataViewProvider();
				provider = new ClassDataProvider(pageData, view);
			}
			break;
			// The safe box spans nine modes: the box itself, four singular category modes (image,
			// music, video, other) and four plural category modes. Each has its own pair of
			// classes.
			case Mode.SAFE_BOX_MODE:
			{
				DataViewProvider view = new SafeBoxDataViewProvider();
				provider = new SafeBoxDataProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_IMAGE_MODE:
			{
				DataViewProvider view = new SafeBoxDataImageViewProvider();
				provider = new SafeBoxDataImageProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_MUSIC_MODE:
			{
				DataViewProvider view = new SafeBoxDataMusicViewProvider();
				provider = new SafeBoxDataMusicProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_VIDEO_MODE:
			{
				DataViewProvider view = new SafeBoxDataVideoViewProvider();
				provider = new SafeBoxDataVideoProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_OTHER_MODE:
			{
				DataViewProvider view = new SafeBoxDataOtherViewProvider();
				provider = new SafeBoxDataOtherProvider(pageData, view);
			}
			break;
			// The plural category modes start here. The plural image mode is built from the Photos
			// classes, not classes with Images in their name, so a name search for it will miss.
			case Mode.SAFE_BOX_IMAGES_MODE:
			{
				DataViewProvider view = new SafeBoxDataPhotosViewProvider();
				provider = new SafeBoxDataPhotosProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_MUSICS_MODE:
			{
				DataViewProvider view = new SafeBoxDataMusicsViewProvider();
				provider = new SafeBoxDataMusicsProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_VIDEOS_MODE:
			{
				DataViewProvider view = new SafeBoxDataVideosViewProvider();
				provider = new SafeBoxDataVideosProvider(pageData, view);
			}
			break;
			case Mode.SAFE_BOX_OTHERS_MODE:
			{
				DataViewProvider view = new SafeBoxDataOthersViewProvider();
				provider = new SafeBoxDataOthersProvider(pageData, view);
			}
			break;
			// Quick send has four modes. The base pair comes from the quicksend package, while the
			// sent, receive and email-list pairs each come from their own subpackage.
			case Mode.QUICK_SEND_MODE:
			{
				DataViewProvider view = new QuickSendDataViewProvider();
				provider = new QuickSendDataProvider(pageData, view);
			}
			break;
			case Mode.QUICK_SEND_SENT_MODE:
			{
				DataViewProvider view = new QkSendFilesDataViewProvider();
				provider = new QkSendFilesDataProvider(pageData, view);
			}
			break;
			case Mode.QUICK_SEND_RECIVE_MODE:
			{
				DataViewProvider view = new QkReciveFileDataViewProvider();
				provider = new QkReciveFileDataProvider(pageData, view);
			}
			break;
			case Mode.QUICK_SEND_EMAIL_LIST_MODE:
			{
				DataViewProvider view = new EmailListDataViewProvider();
				provider = new EmailListDataProvider(pageData, view);
			}
			break;			
			case Mode.FILE_DOWNLOADER:
			{
				DataViewProvider view = new FileDownloaderViewProvider();
				provider = new FileDownloaderProvider(pageData, view);
			}
			break;
			// The tag and tag item modes use separate classes, and the item pair lives in the
			// tagitem subpackage.
			case Mode.TAG:
			{
				DataViewProvider view = new TagViewProvider();
				provider = new TagDataProvider(pageData, view);
			}
			break;
			case Mode.TAGITEM:
			{
				DataViewProvider view = new TagItemDataViewProvider();
				provider = new TagItemDataProvider(pageData, view);
			}
			break;
			case Mode.RECYCLEBIN:
			{
				DataViewProvider view = new RecycleBinViewProvider();
				provider = new RecycleBinDataProvider(pageData, view);
			}
			break;
			// The three cloud backup cases appear in the order backup, type item, type. The item
			// case therefore comes before the type case it sits under in the package tree. Order
			// does not affect a switch, but it is easy to misread the pairing.
			case Mode.CLOUDBACKUP:
			{
				DataViewProvider view = new GCloudViewProvider();
				provider = new GCloudDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLOUDBACKUPTypeITEM:
			{
				DataViewProvider view = new TypeItemViewProvider();
				provider = new TypeItemDataProvider(pageData, view);
			}
			break;
			case Mode.CLOUDBACKUPType:
			{
				DataViewProvider view = new TypeViewProvider();
				provider = new TypeDataProvider(pageData, view);
			}
			break;
			case Mode.OFFLINE_DOWNLOAD_MODE:
			{
				DataViewProvider view = new OfflineDataViewProvider();
				provider = new OfflineDataProvider(pageData, view);
			}
			break;
			
			// From here to the default, the cases are item modes that complement list modes
			// earlier in the switch. Gallery items use Gallery-prefixed classes, like
			// CLASS_IMAGE_MODE does.
			case Mode.GALLERY_ITEM_MODE:
			{
				DataViewProvider view = new GalleryItemDataViewProvider();
				provider = new GalleryItemDataProvider(pageData, view);
			}
			break;
			
			// Music has two list modes: CLASS_MUSIC_MODE above and this classic mode. Only the
			// classic item mode below has an item pair, and it uses the plain MusicItem classes.
			case Mode.CLASS_MUSIC_CLASSIC_MODE:
			{
				DataViewProvider view = new MusicClassicViewProvider();
				provider = new MusicClassicDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE:
			{
				DataViewProvider view = new MusicItemDataViewProvider();
				provider = new MusicItemDataProvider(pageData, view);
			}
			break;
			
			// Video has only the classic and item modes in this switch, with no plain class mode
			// alongside them.
			case Mode.VIDEO_CLASSIC_MODE:
			{
				DataViewProvider view = new VideoClassicDataViewProvider();
				provider = new VideoClassicDataProvider(pageData, view);
			}
			break;
			case Mode.VIDEO_ITEM_MODE:
			{
				DataViewProvider view = new VideoItemDataViewProvider();
				provider = new VideoItemDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLASS_APK_ITEM_MODE:
			{
				DataViewProvider view = new ApkItemDataViewProvider();
				provider = new ApkItemDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLASS_EBOOK_ITEM_MODE:
			{
				DataViewProvider view = new EbookItemDataViewProvider();
				provider = new EbookItemDataProvider(pageData, view);
			}
			break;
			
			case Mode.CLASS_DOC_ITEM_MODE:
			{
				DataViewProvider view = new DocItemDataViewProvider();
				provider = new DocItemDataProvider(pageData, view);
			}
			break;
			// Any mode value without a case, including a Mode constant added elsewhere but not
			// here, ends up in this branch instead of failing. A new mode must get its own case to
			// get its own providers.
			default:
			{
				DataViewProvider view = new LocalFileDataViewProvider();
				// This branch uses the same view provider class as LOCAL_ROOT_MODE, but pairs it
				// with the normal-file data provider instead of the root one.
				provider = new LocalNormalFileDataProvider(pageData, view);
			}
				break;
		}	
	
		// Only the data provider is returned. It is non-null here because every branch, the
		// default included, assigned a constructor result.
		return provider;
	}
}
