/*
 * Sync-direction screen with a single checkbox row. It extends the sync settings screen, so it
 * gets syncType, syncMode and syncManager from the same intent extras. setupViews runs the base
 * setup first, then adds a toolbar menu and swaps the list adapter for a SyncDirAdapter built from
 * the stored "syncDir" flag. Clicking the row flips "syncDir" between 1 and 0.
 */
package obbetra.filexpert.setting;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import obbetra.filexpert.R;

public class SyncDirSettingActivity extends SyncSettingActivity{

    private final int dirId = 1;
    private SyncDirAdapter adapter3;
    Activity activity;

    @Override
    public String getSettingTitle() {
        return getString(R.string.sync_direc);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();
        SettingItem itemGuide = new SettingItem(dirId, getString(R.string.sync_direc), getString(R.string.sync_direc_settings), true);
        // The row is marked checked here regardless of what is stored. The stored state reaches
        // the screen separately, through the isChecked value handed to SyncDirAdapter.
        itemGuide.setChecked(true);
        settingItems.add(itemGuide);
        activity = this;
    }

    @Override
    protected void setupViews(String title) {
        // The parent first builds the toolbar and a plain SettingAdapter. The lines below then set
        // up the toolbar again and replace that adapter.
        super.setupViews(title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
        initMenu();

        // Replaces the adapter set up by the base class
        listView = (ListView) findViewById(R.id.setting_language_listview);
        listView.setOnItemClickListener(this);
        // "syncDir" is stored as an int, where 1 means checked and a missing value counts as 1.
        boolean isChecked = syncManager.getInt("syncDir", 1) == 1;
        adapter3 = new SyncDirAdapter(this, settingItems, isChecked, syncMode, syncType);
        listView.setAdapter(adapter3);
    }

    private void initMenu() {
        toolbar.inflateMenu(R.menu.menu_sync_dir);
        // Each menu item gets its own listener, which is told the item's index i.
        for (int i=0; i<toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setOnMenuItemClickListener(new SyncMenuItemListener(this, i));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = (int)view.getTag(R.id.tag_setting_id_second);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.setting_checkbox);
        switch (itemId) {
            case dirId:
                // The stored flag is read, negated and written back as 1 or 0, and the checkbox is
                // then set to match. Any other id falls through and does nothing.
                boolean isChecked = syncManager.getInt("syncDir", 1) == 1;
                isChecked = isChecked ? false : true;
                syncManager.putInt("syncDir", isChecked ? 1 : 0);
                checkbox.setChecked(isChecked);
        }
    }
}
