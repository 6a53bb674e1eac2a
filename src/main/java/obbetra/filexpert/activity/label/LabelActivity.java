/*
 * Single-page tag browser. onCreate adds one LabelFragment bound to the label content provider and
 * builds the pager from it. The activity supplies its own header and footer views and turns off
 * the slide header and the footer list. On each return it leaves select mode and refreshes the
 * list, and when the base asks for a large bottom margin, the pager gets 56 dp.
 */
package obbetra.filexpert.activity.label;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.headers.LabelHeaderView;
import obbetra.filexpert.views.LabelListView;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class LabelActivity extends FeMainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(R.string.tag);
        // The fragment count at this point becomes the loader id.
        fragments.add(createTabFragment(CommonUtils.getResString((Context) this, R.string.tag),
                "content://obbetra.filexpertcore.contentprovider.label", fragments.size()));
        setupPagerAdapter();
    }

    /**
     * The arguments use the same keys as the other tab activities: tab_name, tab_uri and
     * loader_id.
     */
    public ContentListFragmentBase createTabFragment(String tabName, String tabUri, int loaderId) {
        LabelFragment fragment = new LabelFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tab_name", tabName);
        arguments.putString("tab_uri", tabUri);
        arguments.putInt("loader_id", loaderId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return LabelActivity.class;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }

    @Override
    public View createDefaultFooter(ContentListFragmentBase fragment) {
        return new LabelHeaderView(this, fragment).createView();
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase fragment) {
        return new LabelListView(this, fragment).createView();
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Select mode is dropped on every return, before all fragments are refreshed.
        getCurrentFragment().setSelectMode(false);
        refreshAllFragments();
    }

    @Override
    public void onClick(View v) {
        // Any click delivered to this listener falls back to the back handling.
        handleBackFallback();
    }

    /**
     * Left empty so the base class's header repositioning does not run here.
     */
    @Override
    protected void resetHeaderPosition() {
    }

    @Override
    protected void setBottomMarginLarge() {
        // The cast requires the pager's parent to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams slidelayoutparams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        slidelayoutparams.bottomMargin = CommonUtils.dipToPx(56, this);
        // The params are set back so the new margin takes effect in layout.
        viewPager.setLayoutParams(slidelayoutparams);
    }

}
