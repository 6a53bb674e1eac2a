/*
 * Shows the safe box contents as five tabs and opens the dialogs and screens for changing its
 * credentials. onCreate builds one SafeboxFileFragment per tabConfig row, each bound to a safebox
 * content URI, and then fills in the toolbar. It also runs a one-time reset of old safe files,
 * guarded by a preference flag. The toolbar menu either sends the user to SafeboxLoginActivity in
 * mode 1 to change the pattern, or opens a dialog for changing the recovery email. The cache
 * directory is deleted when the activity is destroyed.
 */
package obbetra.filexpert.activity.safebox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.ui.TabViewBuilder;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

public class SafeboxFileActivity extends FeMainActivityBase {
    // Tab title and tab type (0 root, 1 gallery, 2 music, 3 video, 4 document)
    int tabConfig[][] = {
            {R.string.fragment_one_title, 0}, {R.string.gallery, 1}, {R.string.music, 2},
            {R.string.video, 3}, {R.string.document, 4}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHelper();

        // The base class may already have loaded the preferences, so a store is only created here
        // when none exists.
        if (preferences == null) {
            preferences = SettingsStore.from(this);
        }

        // The flag defaults to true and is cleared before the reset runs, so the reset happens
        // only on the first launch that sees no stored flag.
        if (preferences.getBoolean("firstResetOldSafeFile", true)) {
            preferences.putBoolean("firstResetOldSafeFile", false);
            CommonUtils.resetOldSafeFiles(this);
        }
    }

    private void initHelper() {
        // Both fragments and pageTitles are filled before setupPagerAdapter runs, so the adapter
        // is built with all five tabs in place.
        initFooter();
        setupPagerAdapter();

        toolbar.setTitle(R.string.safe_box);
        toolbar.inflateMenu(R.menu.menu_safebox);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    /**
     * Each tabConfig row adds one fragment, with its URI chosen by the type column, and one page
     * title, so the two lists stay the same length and in the same order. The loader id is the
     * list size before the add, so it equals the tab index. For example, the gallery row is added
     * when one fragment exists and gets loader id 1.
     */
    private void initFooter() {
        for (int i = 0; i < tabConfig.length; i++) {
            if (tabConfig[i][1] == 0) {
                fragments.add(createTabFragment(getString(tabConfig[i][0]),
                        "content://obbetra.filexpertcore.contentprovider.safebox/safebox/root", fragments.size()));
            } else if (tabConfig[i][1] == 1) {
                fragments.add(createTabFragment(getString(tabConfig[i][0]),
                        "content://obbetra.filexpertcore.contentprovider.safebox/safebox/gallery", fragments.size()));
            } else if (tabConfig[i][1] == 2) {
                fragments.add(createTabFragment(getString(tabConfig[i][0]),
                        "content://obbetra.filexpertcore.contentprovider.safebox/safebox/music", fragments.size()));
            } else if (tabConfig[i][1] == 3) {
                fragments.add(createTabFragment(getString(tabConfig[i][0]),
                        "content://obbetra.filexpertcore.contentprovider.safebox/safebox/video", fragments.size()));
            } else if (tabConfig[i][1] == 4) {
                fragments.add(createTabFragment(getString(tabConfig[i][0]),
                        "content://obbetra.filexpertcore.contentprovider.safebox/safebox/document", fragments.size()));
            }

            pageTitles.add(getString(tabConfig[i][0]));
        }
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return SafeboxFileActivity.class;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Mode 1 makes the login screen ask for the current pattern and then forward to
        // SafeboxLockSetupActivity in mode 1, where the new pattern is drawn.
        if (item.getItemId() == R.id.action_change_psd) {
            Intent intent = new Intent(this, SafeboxLoginActivity.class);
            intent.putExtra("mode", 1);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_change_psd_email) {
            // Despite its name, initTabs builds and shows the change-email dialog.
            initTabs();
        }
        // Returning false for every item does not mark the click as consumed.
        return false;
    }

    private ContentListFragmentBase createTabFragment(String name, String uri, int loaderId) {
        SafeboxFileFragment fragment = new SafeboxFileFragment();

        Bundle args = new Bundle();
        args.putString("tab_name", name);
        args.putString("tab_uri", uri);
        args.putInt("loader_id", loaderId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cache path is removed only when CommonUtils reports a non-empty one.
        String cachePath = CommonUtils.getCachePath();
        if (!TextUtils.isEmpty(cachePath)) {
            CommonUtils.deletePath(cachePath);
        }
    }

    /**
     * The OK button gets a ChangeEmailClickListener that reads emailField. The text watcher is
     * given the finished dialog, so the dialog must be created before the watcher is attached. The
     * OK button starts out disabled and is only set after show().
     */
    private void initTabs() {
        View contentView = LayoutInflater.from(FeMainActivityBase.getTopActivity())
                .inflate(R.layout.safe_change_email_dlg_layout, null);

        EditText emailField = (EditText) contentView.findViewById(R.id.edit_name);
        TextView warningView = (TextView) contentView.findViewById(R.id.tv_wrong_tip);

        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.change_psd_email);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.okey, new ChangeEmailClickListener(this, emailField));
        builder.setNegativeButton(R.string.cancel, null);

        FeDialog feDialog = builder.create();
        emailField.addTextChangedListener(new EmailTextWatcher(this, feDialog));

        // Asks for the soft keyboard to be visible when the dialog opens, and pans the window
        // rather than resizing it.
        feDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        feDialog.show();
        feDialog.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false);
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase fragment) {
        return new TabViewBuilder(SafeboxFileActivity.this, fragment).build();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drops any selection left over from before the activity was stopped, for example after
        // returning from the change-pattern screens.
        clearSelection();
    }
}
