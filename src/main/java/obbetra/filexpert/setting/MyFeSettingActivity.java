/*
 * Settings screen that builds no rows: loadItems leaves settingItems empty. onItemClick maps
 * position 0 to a network check and position 1 to nothing.
 */
package obbetra.filexpert.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpertcore.utils.CommonUtils;

public class MyFeSettingActivity extends MySettingBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSettingTitle() {
        return this.getString(R.string.setting);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            checkNetwork();
        } else if (position == 1) {
            doNothing();
        }
    }

    /**
     * Shows the no-connection message only when no network is available; when one is available,
     * nothing happens.
     */
    private void checkNetwork() {
        if (!CommonUtils.isNetworkAvailable(MyFeSettingActivity.this)) {
            CommonUtils.showMessage(MyFeSettingActivity.this, this.getString(R.string.network_no_connection), null,null);
        }
    }

    private void doNothing() {

    }
}
