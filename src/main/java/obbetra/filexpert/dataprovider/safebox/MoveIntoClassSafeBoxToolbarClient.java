/*
 * Provides the toolbar used while items are selected in a music, gallery, video or other class
 * listing, offering a move into the safe box or a cancel. On move, it records a click statistic
 * and checks whether the feature is available. If it is not, it shows a purchase dialog. Otherwise
 * it stages the selection, opens the safe box page that matches the provider's type through
 * gotoDirGeneric, and pastes into that page's current logical folder.
 */
package obbetra.filexpert.dataprovider.safebox;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataImageProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicProvider;
import obbetra.filexpert.dataprovider.safebox.othersafe.SafeBoxDataOtherProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideoProvider;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.toolbar.AbstractLegacyToolbarClient;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FileOperator;

/**
 * Both the partial and the all-selected states inflate the same menu, so the two toolbar getters
 * return one id.
 */
public class MoveIntoClassSafeBoxToolbarClient extends AbstractLegacyToolbarClient {

    public MoveIntoClassSafeBoxToolbarClient(LegacyDataProviderBase mProvider) {
        super(mProvider);
    }

    public int getSelectedToolbarId() {
        return R.menu.toolbar_moveinto_safebox;
    }

    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_moveinto_safebox;
    }

    public void onItemClick(int id) {
        if (R.id.toolbar_moveto_safebox == id) {
            StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 38, 1);
            // 检查功能
            if (FeFunctionSwitch.checkFunctionAvailable(mProvider.getLister(),
                    0) == false) {
                // 用户没有权限，弹出商铺对话框
                if (!FeFunctionSwitch.showGoPurchaseDialog(mProvider.mLister,
                        0)) {
                    // Fallback used only when showGoPurchaseDialog reports it showed nothing; the
                    // provider is cast to LegacyDataProviderBase to reach mPageData.
                    FeDialog.showPurchaseDialog(((LegacyDataProviderBase) mProvider).mPageData, mProvider.mLister,
                            R.string.tip, R.string.fe_shop_normal_tip, -1);
                }
            } else {
                // Runs before any page switch, so the selection is taken from this class provider
                // while it is still the current one; the paste calls below pass mProvider back as
                // the source.
                FileOperator.CopyCutProcess(mProvider, true);
                // The provider type picks the target category by handle mode: music 43, gallery
                // 42, video 44, and 45 for anything else, the same values as the rows of
                // SafeBoxDataProvider.safebox_kinds.
                if (mProvider instanceof MusicItemDataProvider) {
                    // The cast holds only if gotoDirGeneric with mode 43 returns a
                    // SafeBoxDataMusicProvider; any other type throws ClassCastException here.
                    SafeBoxDataMusicProvider mDataMusicProvider = (SafeBoxDataMusicProvider) ((LegacyDataProviderBase) mProvider)
                            .mPageData.gotoDirGeneric("", 43);
                    FileOperator.pasteProcessToSafebox(mDataMusicProvider.getCurrentPathLogicFile(),
                            null, mProvider, mDataMusicProvider);
                } else if (mProvider instanceof GalleryItemDataProvider) {
                    SafeBoxDataImageProvider mDataImageProvider = (SafeBoxDataImageProvider) ((LegacyDataProviderBase) mProvider)
                            .mPageData.gotoDirGeneric("", 42);
                    FileOperator.pasteProcessToSafebox(mDataImageProvider.getCurrentPathLogicFile(),
                            null, mProvider, mDataImageProvider);

                } else if (mProvider instanceof VideoItemDataProvider) {
                    SafeBoxDataVideoProvider mDataVideoProvider = (SafeBoxDataVideoProvider) ((LegacyDataProviderBase) mProvider)
                            .mPageData.gotoDirGeneric("", 44);
                    FileOperator.pasteProcessToSafebox(mDataVideoProvider.getCurrentPathLogicFile(),
                            null, mProvider, mDataVideoProvider);

                } else {
                    // Any provider that is not music, gallery or video lands in the other
                    // category, so unknown listing types still have a destination.
                    SafeBoxDataOtherProvider mDataOtherProvider = (SafeBoxDataOtherProvider) ((LegacyDataProviderBase) mProvider)
                            .mPageData.gotoDirGeneric("", 45);
                    FileOperator.pasteProcessToSafebox(mDataOtherProvider.getCurrentPathLogicFile(),
                            null, mProvider, mDataOtherProvider);

                }
            }
        } else if (R.id.toolbar_class_cancel == id) {
            // Clearing the selection alone does not redraw the list, so the lister is refreshed
            // afterwards.
            mProvider.deselectAll();
            mProvider.getLister().refresh();
        }
    }
}
