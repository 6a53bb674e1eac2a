/*
 * Settings screen for list display options and language. It builds one group of five rows, toggles
 * three display preferences, and opens the left-drawer and language dialogs. Each toggle reads the
 * stored value, writes its negation, redraws the row through refreshCheckBox, and may post a UI
 * event. The screen also listens on the EventBus for skin changes and repaints its views through a
 * ThemeChanger, which is set up after the base class has found mRoot.
 */
package obbetra.filexpert.view.activity.setting;

import android.os.Bundle;

import com.logkit.core.Logger;
import com.themekit.core.ThemeChanger;
import com.themekit.core.setter.ThemeViewSetter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.FileLogger;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util.ResourceMaps;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class ViewSettingActivity extends BaseSettingActivity {

    /**
     * Holds the value a toggle had before its most recent click. Only the click handler uses it.
     */
    private boolean wasChecked;
    private ThemeChanger themeManager;

    @Override
    protected void initData() {
        // Rebuilt each time the screen is created. A single group holds every row, so
        // groupPosition is 0 for every click here.
        mDataList = new ArrayList<>();

        List<SettingItem> child = new ArrayList<>();

        // Types 14, 15 and 16 are toggle rows with view type 2. Their checked state is read from
        // stored preferences and defaults to false.
        SettingItem 	item = new SettingItem(14, getString(R.string.rs), 2);
        item.setChecked(PreferenceUtils.getBoolean3(this, "show_hide", false));
        item.setSubtitle(getString(R.string.rr));
        child.add(item);

        item = new SettingItem(15, getString(R.string.s4), 2);
        item.setChecked(PreferenceUtils.getBoolean3(this, "show_header", false));
        item.setSubtitle(getString(R.string.s5));
        child.add(item);

        item = new SettingItem(16, getString(R.string.ik), 2);
        item.setChecked(PreferenceUtils.getBoolean3(this, "show_dir_info", false));
        item.setSubtitle(getString(R.string.ij));
        child.add(item);

        // Rows built without a third argument keep the default view type 1 and only open dialogs.
        item = new SettingItem(5, getString(R.string.rt));
        child.add(item);

        item = new SettingItem(28, getString(R.string.rf));
        // The stored value is a string resource id that defaults to R.string.lg. Taking the
        // element at its own index returns that same id when the list contains it, and the id's
        // text becomes the subtitle.
        int language = PreferenceUtils.getInt2("setting_language", R.string.lg);
        ArrayList<Integer> titleStringIds = ResourceMaps.getTitleStringIds();
        String languageString = getString(titleStringIds.get(titleStringIds.indexOf(language)));
        item.setSubtitle(languageString);
        child.add(item);

        mDataList.add(child);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.rd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so skin events are
        // delivered only while the screen exists.
        EventBus.getDefault().register(this);
        // Has to come after super.onCreate, because mRoot is set only by initOtherView.
        setupThemeManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onChildItemClicked(int groupPosition, int childPosition) {
        // These positions index straight into mDataList, which matches the adapter because the
        // refresh helpers pass this same list to it.
        SettingItem settingItem = (SettingItem) ((List) mDataList.get(groupPosition)).get(childPosition);
        if (settingItem != null) {
            switch (settingItem.getType()) {
                case 14: // show_hide
                    // wasChecked keeps the old value; the new value written and shown is its negation.
                    wasChecked = PreferenceUtils.getBoolean2("show_hide", false);
                    PreferenceUtils.putBoolean3(this, "show_hide", !wasChecked);
                    refreshCheckBox(groupPosition, childPosition, settingItem, !wasChecked);
                    // Posts the refresh event with code 512; the show_dir_info toggle posts the
                    // same one.
                    UiEvents.refreshFragmentTypeTwo(512);
                    break;
                case 15: // show_header
                    wasChecked = PreferenceUtils.getBoolean2("show_header", false);
                    PreferenceUtils.putBoolean3(this, "show_header", !wasChecked);
                    refreshCheckBox(groupPosition, childPosition, settingItem, !wasChecked);
                    // Only turning the header on expands the app bar; turning it off posts
                    // nothing.
                    if (!wasChecked) {
                        UiEvents.expandAppBar();
                    }
                    break;
                case 16: // show_dir_info
                    wasChecked = PreferenceUtils.getBoolean2("show_dir_info", false);
                    PreferenceUtils.putBoolean3(this, "show_dir_info", !wasChecked);
                    refreshCheckBox(groupPosition, childPosition, settingItem, !wasChecked);
                    UiEvents.refreshFragmentTypeTwo(512);
                    break;
                case 44: // show_developer_log
                    toggleDeveloperLog(groupPosition, childPosition, settingItem);
                    break;
                // The language and drawer rows only open their dialogs, and nothing is redrawn
                // here.
                case 28:
                    SettingHelper.showLanguageDialog(this);
                    break;
                case 5:
                    SettingHelper.showLeftDrawerDialog(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * EventBus calls this on the main thread, and only the changeSkin action is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent uiCommandEvent) {
        UiCommandEvent.UiAction action = uiCommandEvent.getAction();
        Bundle extras = uiCommandEvent.getExtras();
        switch (action) {
            case changeSkin:
                applyTheme(extras);
                break;
            default:
                break;
        }
    }

    private void applyTheme(Bundle extras) {
        // The extra holds a theme resource id that goes to both the activity and the ThemeChanger.
        int theme = extras.getInt("change_skin");
        setTheme(theme);
        themeManager.setTheme(theme);
        // Setting the same adapter again makes the list rebind its rows so they pick up the new
        // theme.
        mRecyclerView.setAdapter(mWrappedAdapter);
    }

    private void setupThemeManager() {
        // Each setter maps a view id to a theme attribute for its background or text colour. The
        // root and the listed children are repainted on every setTheme call.
        ThemeViewSetter viewSetter = new ThemeViewSetter(mRoot, R.attr.ah);
        viewSetter.childBackground(R.id.ey, R.attr.ah);
        viewSetter.childBackground(R.id.s6, R.attr.m);
        viewSetter.childTextColor(R.id.ee, R.attr.af);
        viewSetter.childBackground(R.id.k3, R.attr.k);
        themeManager = new ThemeChanger.Builder(this).addSetter(viewSetter).build();
        // Applies the current skin once at start, so the screen matches it before any change event
        // arrives.
        themeManager.setTheme(ThemeHelper.getSkinTheme());
    }

    private void toggleDeveloperLog(int groupPosition, int childPosition, SettingItem settingItem) {
        // Flips the item's own checked state instead of reading a stored preference.
        boolean checked = !settingItem.isChecked();
        PreferenceUtils.putBoolean3(this, "show_developer_log", checked);
        refreshCheckBox(groupPosition, childPosition, settingItem, checked);
        if (checked) {
            // Turning the log on adds a FileLogger to the shared Logger instance.
            Logger.getInstance().addLogger(new FileLogger());
        } else {
            Logger.getInstance();
        }
    }

}
