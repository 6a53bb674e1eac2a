/*
 * Handles the in-app browser toolbar with two buttons, download and share, both acting on the
 * recommendation currently shown. Each click prefers RecommendDescribe.curRecommend and falls back
 * to curTop; when both are null the click does nothing.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.recommend.RecommendDescribe;
import obbetra.filexpert.pagertab.pagedata.recommend.mode.RecommendManager;
import obbetra.filexpert.pagertab.pagedata.recommend.mode.SharePopup;

public class WebToolbarListener extends ToolbarListenerBase {
    private FileLister mLister;
    /**
     * The row under the back id carries the share icon and label, so a click on it opens sharing.
     */
    private final static int [][] BUTTONS = {
            {R.id.toolbar_web_browser_custom, R.id.toolbar_web_browser_custom_img, R.id.toolbar_web_browser_custom_txt,
                    R.drawable.download_icon, R.drawable.download_icon, R.string.download},
            {R.id.toolbar_web_browser_back, R.id.toolbar_web_browser_back_img, R.id.toolbar_web_browser_back_txt,
                    R.drawable.new_share_icon, R.drawable.new_share_icon, R.string.share}
    };
    public WebToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;

    }
    @Override
    protected void executeClick(int touchedViewId) {
        switch (touchedViewId) {
            case R.id.toolbar_web_browser_custom :{
                // Static fields read at click time; curRecommend wins when both are set.
                if(RecommendDescribe.curRecommend!=null){
                    RecommendManager.alertDownload(mLister,RecommendDescribe.curRecommend);
                }else if(RecommendDescribe.curTop!=null){
                    RecommendManager.alertDownload(mLister,RecommendDescribe.curTop);
                }
            } break;
            case R.id.toolbar_web_browser_back :{
                if(RecommendDescribe.curRecommend!=null){
                    // The popup receives the lister singleton, while the download prompt above
                    // gets mLister.
                    SharePopup.popupMenu(RecommendDescribe.curRecommend, FileLister.getInstance());
                }else if(RecommendDescribe.curTop!=null){
                    SharePopup.popupMenu(RecommendDescribe.curTop, FileLister.getInstance());
                }

            } break;
        }
    }
}
