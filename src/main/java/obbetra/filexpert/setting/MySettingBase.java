/*
 * Base screen for a settings page, built as a toolbar over a list of setting rows. onCreate
 * inflates one shared layout, takes the shared SettingsStore, and asks the subclass for its title
 * and rows before building the toolbar and the list. Subclasses must fill settingItems in
 * loadItems, because setupViews builds the adapter from that list right after. The back arrow
 * finishes the screen, and row clicks are handled by each subclass through the item click
 * listener. AppsFlyer is told when the screen resumes and pauses.
 */
package obbetra.filexpert.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpertcore.settings.SettingsStore;

public abstract class MySettingBase extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected SettingsStore coreManager;
    protected Toolbar toolbar;
    protected ListView listView;
    public ArrayList<SettingItem> settingItems;
    public SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        // coreManager is set before loadItems runs, so subclasses can read stored values while
        // they build their rows.
        coreManager = SettingsStore.getInstance();
        String title = getSettingTitle();
        // This must come before setupViews, because the adapter wraps whatever list settingItems
        // points to at that moment.
        loadItems();
        setupViews(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    protected void setupViews(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the navigation icon routes to onClick, which is why onClick can simply finish.
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));

        listView = (ListView) findViewById(R.id.setting_language_listview);
        listView.setOnItemClickListener(this);
        adapter = new SettingAdapter(this, settingItems);
        listView.setAdapter(adapter);
    }

    public abstract String getSettingTitle();
    public abstract void loadItems();

    /**
     * Use this when the rows in the current list were changed in place. It does nothing if called
     * before setupViews has created the adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Use this when settingItems was replaced by a new list, because the old adapter still holds
     * the old one. listView must already exist, so call it only after setupViews.
     */
    public void resetAdapter() {
        adapter = new SettingAdapter(this, settingItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
