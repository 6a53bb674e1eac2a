/*
 * Screen for choosing where to send the file list passed in the intent extra "dataList" over
 * Wi-Fi. It shows a single tab, a WifiSendFragment bound to the wifisend content URI. Its title
 * and toolbar menu depend on whether Wi-Fi is connected or a hotspot is on. They are rebuilt on
 * every resume, so they follow changes in connectivity. On restart the device table and the
 * selection are cleared.
 */
package obbetra.filexpert.activity.wifisend;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.db.table.impl.WifiSendDeviceTable;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.utils.CommonUtils;

public class WifiSendActivity extends FeMainActivityBase {

    /**
     * Intent 传入的 dataList 数据
     */
    ArrayList<String> dataList;
    Activity activity;

    WifiSendDeviceTable deviceTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onRestart can clear the stored devices.
        deviceTable = new WifiSendDeviceTable(this, true);
        dataList = this.getIntent().getStringArrayListExtra("dataList");
        activity = this;

        initFooter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume rather than once, so the prompt switches between choosing a
        // destination and joining a network when connectivity changes.
        toolbar.setTitle(initHelper());
        inflateToolbarMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing here drops the device rows and the selection left from the previous visit when
        // the user comes back to this screen.
        deviceTable.clear();
        clearSelection();
    }

    @Override
    public boolean initHelpers() {
        return false;
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }

    @Override
    protected void resetHeaderPosition() {

    }

    private void initFooter() {

        // Loader id 1 and the URI travel to the fragment through its arguments. createTabFragment
        // shows the keys used.
        fragments.add(createTabFragment("wifisend", "content://obbetra.filexpertcore.contentprovider.wifisend", 1));
        pageTitles.add("wifisend");

        // Called after the fragment and title lists are filled, so the adapter is built with the
        // single tab already present.
        setupPagerAdapter();
    }

    private ContentListFragmentBase createTabFragment(String fragmentTag, String uriText, int loaderId) {
        WifiSendFragment fragment = new WifiSendFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", fragmentTag);
        args.putString("tab_uri", uriText);
        args.putInt("loader_id", loaderId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public void removeFragment(ContentListFragmentBase fragment) {

    }

    @Override
    public Class<? extends BaseActivity> getMainActivityClass() {
        return WifiSendActivity.class;
    }

    @Override
    public boolean pushActivityToStack() {
        // The activity goes on the stack only while Wi-Fi is connected or a hotspot is on.
        return CommonUtils.isWifiConnected(this) ||
                CommonUtils.isHotspotEnabled(this);
    }

    @Override
    public void inflateToolbarMenu() {
        if (CommonUtils.isWifiConnected(this) ||
                CommonUtils.isHotspotEnabled(this)) {
            // The menu is cleared before inflating, so repeated onResume calls do not pile up
            // duplicate items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.wifi_send_menu);

            // 动态为Menu的Item添加OnMenuItemClickListener
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                final int position = i;
                toolbar.getMenu().getItem(i).setOnMenuItemClickListener(new WifiSendMenuItemClickListener(this, position));
            }
        } else {
            toolbar.getMenu().clear();
        }
    }

    /**
     * Returns the toolbar title. The destination prompt is used when connected by Wi-Fi or
     * hotspot, and the join-network prompt otherwise.
     */
    public String initHelper() {
        String text;
        if (CommonUtils.isWifiConnected(this) ||
                CommonUtils.isHotspotEnabled(this))
            text = getString(R.string.select_send_destination);
        else
            text = getString(R.string.join_network);
        return text;
    }

}
