/*
 * Builds the data provider for a legacy page from an integer page mode, pairing each provider with
 * a freshly made view provider of the matching kind. getProvider picks the pair in a switch and
 * records a statistics menu click for many modes. It then registers the provider with the page's
 * mode handler manager under the same mode. If the page has no manager, the result is null, so
 * callers must check it. Modes not listed fall back to the local file provider.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app.AppDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app.AppDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth.BtObexFtpClientDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth.BtObexFtpClientDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth.BtObexFtpClientListDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth.BtObextFtpClientListDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu.BaiduDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu.BaiduDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet.BoxnetDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet.BoxnetDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox.DropboxDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox.DropboxDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive.GDriveDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive.GDriveDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox.KanboxDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox.KanboxDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive.KDriveDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive.KDriveDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.SkyDriveDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.SkyDriveDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.SugarSyncDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk.VdiskDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ClassDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.apk.ApkDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.apk.ApkDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.compress.CompressedPackageDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.doc.DocDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.doc.DocDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ebook.EbookDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ebook.EbookDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.music.MusicDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.music.MusicDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.pic.PictureDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.pic.PictureDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.video.VideoDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.video.VideoDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav.FavDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav.FavDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin.PluginDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin.PluginDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.rar.RarDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.rar.RarDataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.AppSearchResultViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.SearchResultDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.SearchResultViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.VFSDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.VFSDataViewProvider;
import obbetra.filexpert.statistics.StatisticsHelper;

/**
 * Holds only the static factory method and has no fields, so calls share nothing except the two
 * singletons looked up inside.
 */
public class ProviderFactory {
	/**
	 * The page is dereferenced after the switch, so a null page fails there at the latest. Mode is
	 * not range-checked: any unlisted value, such as 0, a negative number, 34 or 35, reaches the
	 * default branch. Each call builds new objects, and nothing is cached between calls.
	 */
	public static FeDataProvider getProvider(LegacyPageData page, int mode) {
		// Both singletons are looked up on every call, even for modes that record no click. The
		// statistics helper is obtained from the lister instance.
		FileLister lister = FileLister.getInstance();
		StatisticsHelper helper = StatisticsHelper.getInstance(lister);
		// Every branch, default included, assigns a new object, so provider is non-null when the
		// switch ends.
		FeDataProvider provider = null;
		// Case labels are page modes; recordMenuClick arguments are statistics menu ids
		switch (mode) {
		// The braces limit viewProvider to this case, so later cases can declare their own local
		// with the same name without a duplicate-variable error.
		case 2: {
			helper.recordMenuClick(28);
			DataViewProvider viewProvider = new FavDataViewProvider();
			provider = new FavDataProvider(page, viewProvider);
		}
			break;
		// Modes 3, 9 and 12 record no click. They pass the view provider inline as the constructor
		// argument, which has the same effect as the local-variable form in the braced cases.
		case 3:
			provider = new NetworkServerDataProvider(page, new NetworkServerDataViewProvider());
			break;
		case 4: {
			helper.recordMenuClick(17);
			DataViewProvider viewProvider = new AppDataViewProvider();
			provider = new AppDataProvider(page, viewProvider);
		}
			break;
		case 9:
			provider = new VFSDataProvider(page, new VFSDataViewProvider());
			break;
		case 12:
			provider = new ClassDataProvider(page, new ClassDataViewProvider());
			break;
		// Case 11 appears after 12 in the source, but a switch dispatches by value, so the order
		// has no effect. As in the other logging cases, the click is recorded before the provider
		// is built.
		case 11: {
			helper.recordMenuClick(32);
			provider = new SearchResultDataProvider(page, new SearchResultViewProvider());
		}
			break;
		case 13: {
			helper.recordMenuClick(11);
			DataViewProvider viewProvider = new PictureDataViewProvider();
			provider = new PictureDataProvider(page, viewProvider);
		}
			break;
		case 14: {
			helper.recordMenuClick(12);
			DataViewProvider viewProvider = new VideoDataViewProvider();
			provider = new VideoDataProvider(page, viewProvider);
		}
			break;
		case 15: {
			helper.recordMenuClick(13);
			DataViewProvider viewProvider = new MusicDataViewProvider();
			provider = new MusicDataProvider(page, viewProvider);
		}
			break;
		case 16: {
			helper.recordMenuClick(14);
			DataViewProvider viewProvider = new DocDataViewProvider();
			provider = new DocDataProvider(page, viewProvider);
		}
			break;
		case 17: {
			helper.recordMenuClick(15);
			DataViewProvider viewProvider = new ApkDataViewProvider();
			provider = new ApkDataProvider(page, viewProvider);
		}
			break;
		// Modes 18 and 19 skip recordMenuClick, so opening these pages leaves no statistics entry
		// from this method.
		case 18: {
			DataViewProvider viewProvider = new BtObexFtpClientDataViewProvider();
			provider = new BtObexFtpClientDataProvider(page, viewProvider);
		}
			break;
		case 19: {
			DataViewProvider viewProvider = new BtObextFtpClientListDataViewProvider();
			provider = new BtObexFtpClientListDataProvider(page, viewProvider);
		}
			break;
		case 20: {
			helper.recordMenuClick(16);
			DataViewProvider viewProvider = new CompressedPackageDataViewProvider();
			provider = new CompressedPackageDataProvider(page, viewProvider);
		}
			break;
		case 21: {
			helper.recordMenuClick(4);
			DataViewProvider viewProvider = new BoxnetDataViewProvider();
			provider = new BoxnetDataProvider(page, viewProvider);
		}
			break;
		case 22: {
			helper.recordMenuClick(3);
			DataViewProvider viewProvider = new DropboxDataViewProvider();
			provider = new DropboxDataProvider(page, viewProvider);
		}
			break;
		case 23: {
			helper.recordMenuClick(33);
			DataViewProvider viewProvider = new RarDataViewProvider();
			provider = new RarDataProvider(page, viewProvider);
		}
			break;
		// Mode 24 also records no click, unlike its neighbours 23 and 25.
		case 24: {
			DataViewProvider viewProvider = new NewAppDataViewProvider();
			provider = new NewAppDataProvider(page, viewProvider);
		}
			break;
		case 25: {
			helper.recordMenuClick(6);
			DataViewProvider viewProvider = new KanboxDataViewProvider();
			provider = new KanboxDataProvider(page, viewProvider);
		}
			break;
		// Mode 26 records no click, while the surrounding modes 25 and 27 do.
		case 26: {
			DataViewProvider viewProvider = new SugarSyncDataViewProvider();
			provider = new SugarSyncDataProvider(page, viewProvider);			
		}
		break;
		
		case 27: {
			helper.recordMenuClick(5);
			DataViewProvider viewProvider = new VdiskDataViewProvider();
			provider = new VdiskDataProvider(page, viewProvider);
		}
			break;
		case 28: {
			helper.recordMenuClick(7);
			DataViewProvider viewProvider = new KDriveDataViewProvider();
			provider = new KDriveDataProvider(page, viewProvider);
		}
			break;
		case 29: {
			helper.recordMenuClick(8);
			DataViewProvider viewProvider = new BaiduDataViewProvider();
			provider = new BaiduDataProvider(page, viewProvider);
		}
			break;
		// Mode numbers and menu ids do not line up. Mode 30 logs id 31 here, mode 2 logs 28 and
		// mode 28 logs 7, so a new case needs its own menu id rather than its mode number.
		case 30: {
			helper.recordMenuClick(31);
			DataViewProvider viewProvider = new PluginDataViewProvider();
			provider = new PluginDataProvider(page, viewProvider);
		}
		break;
		// Modes 31, 32, 33 and 36 build their providers without recording a click.
		case 31:
			provider = new AppSearchResultDataProvider(page, new AppSearchResultViewProvider());
			break;
		case 32:
			provider = new SkyDriveDataProvider(page, new SkyDriveDataViewProvider());
			break;
		case 33:
			provider = new GDriveDataProvider(page, new GDriveDataViewProvider());
			break;
		case 36:
			provider = new EbookDataProvider(page, new EbookDataViewProvider());
			break;
		// Catches every mode not listed above. For example, mode 0 or 35 yields a local file
		// provider backed by a local file view provider.
		default:
			provider = new LocalFileDataProvider(page, new LocalFileDataViewProvider());
			break;
		}

		// attachProvider receives the same mode that chose the branch, so the manager learns both
		// the provider and the mode it was built for.
		LegacyPageData.ModeHandlerManager handler = page.getModeHandlerManager();
		if (handler != null) {
			handler.attachProvider(mode, provider);
		}else{
			// Without a manager the provider just built is discarded and null is returned, but any
			// statistics click above has already been recorded. For example, getProvider(page, 13)
			// on such a page still logs menu id 11.
			provider = null;
		}
		// The result is non-null exactly when the page returned a manager during this call.
		return provider;
	}
}
