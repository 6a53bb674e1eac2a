/*
 * Main settings screen with two expandable groups, basic and advanced, whose rows are
 * SettingItems. A child click is routed by the item id in the row's tag: it toggles a boolean in
 * SettingsStore, opens a sub-screen or shows a dialog. The adapter reads groups straight from the
 * activity, and on each bind sets every row's check state from isItemChecked, so the stored
 * setting decides what is drawn. onResume asks the adapter to rebind, which shows changes made in
 * other screens. reload rebuilds both the groups and the views, as after an encoding change.
 */
package obbetra.filexpert.setting;

import android.widget.BaseExpandableListAdapter;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.login.PlatformLoginHelper;
import obbetra.filexpert.common.util.RootUtils;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpertcore.activity.ActivityFlags;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class FeSettingActivity extends AppCompatActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    /**
     * These final int fields have constant initializers, so they can be used as case labels in
     * onChildClick and isItemChecked. Ids must be unique across both groups.
     */
    private final int idLanguage = 0;
    private final int idShowSimple = 1;
    private final int idShowHide = 2;
    private final int idRoot = 3;
    private final int idRemoveAd = 4;
    private final int idZipEncode = 5;
    private final int idDownload = 6;
    private final int idMyFeSetting = 7;
    private final int idApp = 8;
    private final int idReset = 9;
    private final int idSlideHeader = 10;
    private final int idKeepSort = 11;
    private final int idOpenFile = 12;
    private final int idLoginOut = 13;
    private static FeSettingActivity instance = null;

    /**
     * The one store that every toggle here reads and writes; it is set in onCreate before any rows
     * are built.
     */
    SettingsStore settings;

    /**
     * Replaced as a whole by loadGroups, and read by the adapter on every count and bind.
     */
    ArrayList<SettingGroup> groups;

    private ExpandableListView listView;
    private SettingGroupAdapter adapter;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        instance = this;
        // The order matters: loadGroups reads the zip encoding from settings, and buildViews
        // expands one group per entry in groups.
        settings = SettingsStore.getInstance();
        loadGroups();
        buildViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
        // Rebinding re-reads every check state from the store, so toggles changed on another
        // screen appear on return.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    private void loadGroups() {
        groups = new ArrayList<>();
        ArrayList<SettingItem> items = new ArrayList<>();
        SettingItem item = new SettingItem(idLanguage, this.getString(R.string.setting_language_title), getString(R.string.language_default), false);
        items.add(item);
        item = new SettingItem(idShowSimple, this.getString(R.string.setting_show_simple_title), this.getString(R.string.setting_show_simple_tip), true);
        items.add(item);
        item = new SettingItem(idShowHide, this.getString(R.string.setting_show_hide_title), this.getString(R.string.setting_show_hide_tip), true);
        items.add(item);
        item = new SettingItem(idSlideHeader, this.getString(R.string.slide_header), this.getString(R.string.slide_header_description), true);
        items.add(item);
        item = new SettingItem(idOpenFile, this.getString(R.string.setting_open_file_title), null, false);
        items.add(item);
        groups.add(new SettingGroup(FeSettingActivity.this, getString(R.string.basic_setting), items));
        items = new ArrayList<>();
        // Read once when the rows are built and shown as the encoding row's detail. It defaults to
        // UTF-8 when unset.
        String encoding = settings.getString("settingZipEncode", "UTF-8");
        item = new SettingItem(idRemoveAd, getString(R.string.setting_remove_ad_msg), null, true);
        items.add(item);
        item = new SettingItem(idRoot, this.getString(R.string.setting_root_title), this.getString(R.string.setting_root_tip), true);
        items.add(item);
        item = new SettingItem(idZipEncode, this.getString(R.string.setting_zip_encode_title), encoding, false);
        items.add(item);
        item = new SettingItem(idApp, this.getString(R.string.setting_app_title), null, false);
        items.add(item);
        item = new SettingItem(idDownload, this.getString(R.string.download_setting), null, false);
        items.add(item);
        item = new SettingItem(idReset, this.getString(R.string.setting_reset), null, false);
        items.add(item);
        // the logout entry is only shown while an account is logged in
        if (!BaseActivity.getLoginUserName().isEmpty()) {
            item = new SettingItem(idLoginOut, this.getString(R.string.setting_login_out), BaseActivity.getLoginUserName(), false);
            items.add(item);
        }
        groups.add(new SettingGroup(FeSettingActivity.this, getString(R.string.advanced_setting), items));
    }

    private void buildViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow is the only view that sends clicks to onClick, which closes the
        // screen.
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(R.string.slide_setting);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.top_toolbar_txt_color));
        listView = (ExpandableListView) findViewById(R.id.expand_listview);
        adapter = new SettingGroupAdapter(FeSettingActivity.this);
        listView.setAdapter(adapter);
        // The group listener consumes header clicks, and all groups are expanded below, so no
        // group can be collapsed.
        listView.setOnGroupClickListener(new GroupClickListener(FeSettingActivity.this));
        listView.setOnChildClickListener(this);
        // Expands each group that exists; with two groups, indexes 0 and 1 are expanded.
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Builds the groups again and then a new adapter. That adapter reads the new groups, and the
     * groups are expanded again.
     */
    public void reload() {
        loadGroups();
        buildViews();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView arg0, View view, int arg2, int arg3, long arg4) {
        // The item id comes from the row's tag, not from the list position, so rows can be
        // reordered without changing this switch.
        int tag = (Integer) view.getTag(R.id.tag_setting_id_second);
        // The click is reported as handled only in the branch where root is not available. Every
        // other branch returns false.
        boolean b = false;
        switch (tag) {
            case idLanguage:
                startActivity(new Intent(FeSettingActivity.this, LanguageActivity.class));
                break;
            case idShowSimple:
                EventStatistics.onEvent(301);
                // Each toggle follows the same steps: read the stored flag, store its opposite,
                // then set the box to match.
                boolean showSimpleMode = settings.getBoolean("settingShowSimple", false);
                settings.putBoolean("settingShowSimple", !showSimpleMode);
                setCheckState(view, !showSimpleMode);
                break;
            case idShowHide:
                EventStatistics.onEvent(302);
                boolean showHidedFile = settings.getBoolean("settingShowHide", false);
                settings.putBoolean("settingShowHide", !showHidedFile);
                setCheckState(view, !showHidedFile);
                // Sets a shared flag so file lists know to refresh after hidden files are shown or
                // hidden.
                ActivityFlags.setNeedRefresh(true);
                break;
            case idRoot:
                EventStatistics.onEvent(303);
                // Without root, a toast is shown and the stored root flag is left as it is.
                if (!RootUtils.isRootAvailable()) {
                    CommonUtils.showToast(R.string.needroot);
                    b = true;
                } else {
                    boolean rootMode = settings.getBoolean("settingRoot", false);
                    settings.putBoolean("settingRoot", !rootMode);
                    setCheckState(view, !rootMode);
                }
                break;
            case idRemoveAd:
                // Turning ads back on happens at once. Removing them goes through
                // FileShareHelper.removeAd, and the box is only ticked when the listener runs.
                if (settings.getBoolean("settingRemoveAd", false)) {
                    settings.putBoolean("settingRemoveAd", false);
                    setCheckState(view, false);
                } else {
                    RemoveAdListener listener = new RemoveAdListener(FeSettingActivity.this, view);
                    FileShareHelper.removeAd(FeSettingActivity.this, settings, listener);
                }
                break;
            case idZipEncode:
                EventStatistics.onEvent(304);
                showEncodingDialog((TextView) view.findViewById(R.id.setting_detail));
                break;
            case idDownload:
                startActivity(new Intent(FeSettingActivity.this, DownloadSetting.class));
                break;
            case idMyFeSetting:
                startActivity(new Intent(FeSettingActivity.this, MyFeSettingActivity.class));
                break;
            case idApp:
                startActivity(new Intent(FeSettingActivity.this, AppSettingActivity.class));
                break;
            case idReset:
                FileOpener.showResetDialog(FeSettingActivity.this);
                break;
            case idSlideHeader:
                boolean headerStyle = settings.getBoolean("settingSlideHeader", false);
                settings.putBoolean("settingSlideHeader", !headerStyle);
                setCheckState(view, !headerStyle);
                break;
            case idKeepSort:
                // The sort default is true here, as in isItemChecked, so the box and the stored
                // value start out the same.
                boolean keepSort = settings.getBoolean("settingKeepSort", true);
                settings.putBoolean("settingKeepSort", !keepSort);
                setCheckState(view, !keepSort);
                break;
            case idOpenFile:
                startActivity(new Intent(FeSettingActivity.this, OpenFileSettingActivity.class));
                break;
            case idLoginOut:
                new PlatformLoginHelper(this).logout(this);
                break;
        }
        return b;
    }


    public void showEncodingDialog(TextView tv) {
        // The stored encoding is looked up in the array to find the entry to preselect. If it is
        // not in the array, curPos stays 0 and the first entry is checked; for example, a stored
        // name absent from the list preselects index 0.
        String encoding = settings.getString("settingZipEncode", "UTF-8");
        String[] encodings = this.getResources().getStringArray(R.array.ftp_encodings);
        int curPos = 0;
        for(int i = 0;i < encodings.length;i++){
            if(encodings[i].equals(encoding)){
                curPos = i;
                break;
            }
        }
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.tip_encoding);
        builder.setSingleChoiceItems(R.array.ftp_encodings, curPos, new EncodingSelectListener(FeSettingActivity.this,encodings, tv,builder));
        // The single button, labelled cancel, only closes the dialog.
        builder.setPositiveButton(R.string.cancel, null);
        FeDialog dialog = builder.create();
        dialog.show();
    }

    public void setCheckState(View view, boolean b) {
        // The row layout must contain setting_checkbox; this is the box each toggle updates by
        // hand.
        CheckBox cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
        cb.setChecked(b);
    }

    /** Whether a check-box row is on, from the setting it toggles. */
    final boolean isItemChecked(int id) {
        // Each default must match the one used where that setting is toggled, or a box would be
        // drawn wrong until first use. Ids without a check box fall to false.
        switch (id) {
            case idShowSimple:
                return settings.getBoolean("settingShowSimple", false);
            case idShowHide:
                return settings.getBoolean("settingShowHide", false);
            case idRoot:
                return settings.getBoolean("settingRoot", false);
            case idRemoveAd:
                return settings.getBoolean("settingRemoveAd", false);
            case idSlideHeader:
                return settings.getBoolean("settingSlideHeader", false);
            case idKeepSort:
                return settings.getBoolean("settingKeepSort", true);
            default:
                return false;
        }
    }

    /** One list group per SettingGroup, its items as children. */
    static class SettingGroupAdapter extends BaseExpandableListAdapter {
        private final FeSettingActivity activity;

        SettingGroupAdapter(FeSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getGroupCount() {
            // A screen whose groups are not built yet shows no groups instead of failing.
            return activity.groups == null ? 0 : activity.groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return activity.groups.get(groupPosition).getItems().size();
        }

        @Override
        public SettingGroup getGroup(int groupPosition) {
            return activity.groups.get(groupPosition);
        }

        @Override
        public SettingItem getChild(int groupPosition, int childPosition) {
            return activity.groups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the item's setting id; hasStableIds is false, so the list does not
            // rely on it.
            return getChild(groupPosition, childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a TextView; otherwise a new one is made.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            // 12 dp is converted to pixels so the header padding looks the same on any screen
            // density.
            int pad = CommonUtils.dipToPx(12, activity);
            view.setPadding(pad, pad, pad, pad);
            view.setText(getGroup(groupPosition).getTitle());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SettingItem item = getChild(groupPosition, childPosition);
            // The item's check state is overwritten from the store on every bind, so a stale value
            // on the item is never drawn.
            item.setChecked(activity.isItemChecked(item.getId()));
            return SettingAdapter.bindRow(activity, convertView, item);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /** Groups stay expanded: a click on a group header is consumed. */
    static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        private final FeSettingActivity activity;

        GroupClickListener(FeSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    }

    /** Run once ads are removed: ticks the row's box. */
    static class RemoveAdListener implements Runnable {
        private final FeSettingActivity activity;
        private final View view;

        RemoveAdListener(FeSettingActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void run() {
            // Ticks the box on the row view that was clicked, held since the click.
            activity.setCheckState(view, true);
        }
    }

    /** Stores the chosen zip encoding, shows it in the row and closes the dialog. */
    static class EncodingSelectListener implements DialogInterface.OnClickListener {
        private final FeSettingActivity activity;
        private final String[] encodings;
        private final TextView textView;
        private final FeDialog.Builder builder;

        EncodingSelectListener(FeSettingActivity activity, String[] encodings, TextView textView, FeDialog.Builder builder) {
            this.activity = activity;
            this.encodings = encodings;
            this.textView = textView;
            this.builder = builder;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which indexes the same ftp_encodings array the dialog lists, so the index and the
            // stored name match.
            activity.settings.putString("settingZipEncode", encodings[which]);
            if (textView != null) {
                textView.setText(encodings[which]);
            }
            dialog.dismiss();
            // reload rebuilds the groups, so the encoding row's detail is taken again from the
            // newly stored value.
            activity.reload();
        }
    }
}
