/*
 * Builds the top-level settings screen as a list of item groups and reacts to taps on them.
 * initData rebuilds mDataList from scratch in this order: an optional product group, then general,
 * other and help, then an optional login group and a trailing empty group. onChildItemClicked then
 * switches on each item's type number to open a screen, flip a stored flag or start a purchase.
 * The toggle handlers share the checked field, write the flipped flag back and redraw the tapped
 * row. Between onCreate and onDestroy the activity listens on the default EventBus for skin
 * changes and for product events, which extend the shown expiry date.
 */
package obbetra.filexpert.view.activity.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.themekit.core.ThemeChanger;
import com.themekit.core.setter.ThemeViewSetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PermissionUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.download.FileDownloader;
import obbetra.filexpert.lifecycle.UpdateHelper;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.about.AboutActivity;
import obbetra.filexpert.view.activity.feedback.FeedbackActivity;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class NewMainSettingActivity extends BaseSettingActivity {

    /**
     * Holds the skin bindings set up in initSkin; applySkin reapplies it when the skin changes.
     */
    private ThemeChanger themeManager;
    /**
     * Plan chosen by initPurchaseManager for the current productType and monthly flag; it stays
     * null when that step is skipped or finds nothing, which purchase then retries.
     */
    private ProductInfo purchaseManager;

    /**
     * Set by addProductItems from the user level to "free", "professional", "ultimate" or
     * "personal"; it is null until that method runs.
     */
    private String productType;
    /**
     * Product id recorded when a purchase dialog opens; a productId event only extends the expiry
     * date once this is non-null.
     */
    private String orderId;
    /**
     * Chooses both the plan in initPurchaseManager and the 30-day or 365-day step in
     * updateExpireDate.
     */
    private boolean monthly;
    /**
     * Scratch value shared by the toggle handlers: the flag as it was stored before the tap.
     */
    private boolean checked;
    private String defaultTag = "New";
    /**
     * Set by the login confirm callback so that the next initData leaves the login group out,
     * once.
     */
    private boolean loggedInJustNow = false;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.rk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be matched by the unregister call in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        initSkin();

        // The plan is only prepared when isPremiumRequired is false, the same condition initData
        // uses for the product group.
        if (!PurchaseUtils.isPremiumRequired()) {
            initPurchaseManager();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // Starts from a fresh list on every call, so re-running initData after an update check or
        // login replaces all groups rather than appending to them.
        mDataList = new ArrayList<>();

        if (!PurchaseUtils.isPremiumRequired()) {
            addProductItems(true);
        }

        addGeneralItems();
        addOtherItems();
        addHelpItems();
        addLoginItems();
        addExtraItems();
        addEmptyGroup();
    }

    private void initSkin() {
        // Binds theme attributes to the root view and four child views; the built ThemeChanger is
        // kept so that later skin events can reapply it.
        ThemeViewSetter dsp = new ThemeViewSetter(mRoot, R.attr.ah);
        dsp.childBackground(R.id.ey, R.attr.ah);
        dsp.childBackground(R.id.s6, R.attr.m);
        dsp.childTextColor(R.id.ee, R.attr.af);
        dsp.childBackground(R.id.k3, R.attr.k);
        themeManager = new ThemeChanger.Builder(this).addSetter(dsp).build();

        themeManager.setTheme(ThemeHelper.getSkinTheme());
    }

    private void addGeneralItems() {
        List<SettingItem> items = new ArrayList<>();
        // The first constructor argument is the type number that onChildItemClicked switches on;
        // types 2, 3 and 4 open the view, backup and security screens.
        items.add(new SettingItem(2, getString(R.string.rd)));
        items.add(new SettingItem(3, getString(R.string.bi)));
        items.add(new SettingItem(4, getString(R.string.re)));
        mDataList.add(items);
    }

    private void addOtherItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(6, getString(R.string.ru)));

        // Items given 2 as their third argument are the ones that get a checked state here, read
        // from the stored flag.
        SettingItem item = new SettingItem(7, getString(R.string.rq), 2);
        item.setChecked(PreferenceUtils.getBoolean3(NewMainSettingActivity.this, "root", false));
        item.setSubtitle(getString(R.string.rp));
        items.add(item);

        // The ad-hide row is left out once "hide_admob" reads true, so after it is switched on it
        // disappears at the next rebuild.
        if (!PreferenceUtils.getBoolean2("hide_admob", false)) {
            item = new SettingItem(8, getString(R.string.kp), 2);
            item.setChecked(PreferenceUtils.getBoolean3(NewMainSettingActivity.this, "hide_admob", false));
            items.add(item);
        }

        items.add(new SettingItem(23, getString(R.string.cj)));

        item = new SettingItem(42, getString(R.string.zv), 2);
        item.setChecked(PreferenceUtils.getBoolean3(NewMainSettingActivity.this, "close_push", false));
        item.setSubtitle(getString(R.string.zt));
        items.add(item);

        mDataList.add(items);
    }

    private void addHelpItems() {
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(9, getString(R.string.km), 6));
        items.add(new SettingItem(10, getString(R.string.s3)));
        items.add(new SettingItem(11, getString(R.string.az)));
        items.add(new SettingItem(12, getString(R.string.ry)));
        mDataList.add(items);
    }

    private void addLoginItems() {
        // Skips the group exactly once after a confirmed login and clears the flag, so the rebuild
        // after that checks the cache again.
        if (loggedInJustNow) {
            loggedInJustNow = !loggedInJustNow;
        } else {
            List accounts = DaoManager.getCacheDao().loadAll();
            // The type 13 group appears only when the cache DAO returns at least one row; a null
            // or empty result adds nothing.
            if (accounts != null && accounts.size() > 0) {
                List<SettingItem> options = new ArrayList<>();
                options.add(new SettingItem(13, getString(R.string.lz), 3));
                mDataList.add(options);
            }
        }
    }

    private void addExtraItems() {
    }

    private void addEmptyGroup() {
        mDataList.add(new ArrayList<SettingItem>());
    }

    @Override
    protected void onChildItemClicked(int groupPosition, int childPosition) {
        // The group is read as a raw List and the child is cast to SettingItem; both positions
        // must be inside mDataList or get throws.
        SettingItem item = (SettingItem) ((List) mDataList.get(groupPosition)).get(childPosition);
        if (item != null) {
            switch (item.getType()) {
                case 1:
                    // Type 1 runs the update check, then rebuilds every group before redrawing the
                    // tapped row.
                    checkUpdate();
                    initData();
                    refreshChild(groupPosition, childPosition);
                    break;
                case 2:
                    startActivity(new Intent(this, ViewSettingActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, BackupSettingActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(this, SecuritySettingActivity.class));
                    break;
                case 6:
                    SettingHelper.showOptionsDialog(this);
                    break;
                case 7:
                    toggleRoot(groupPosition, childPosition, item);
                    break;
                case 8:
                    toggleAdHide(groupPosition, childPosition, item);
                    break;
                case 9:
                    startActivity(new Intent(this, HelpActivity.class));
                    break;
                case 10:
                    startActivity(new Intent(this, FeedbackActivity.class));
                    break;
                case 11:
                    startActivity(new Intent(this, AboutActivity.class));
                    break;
                case 12:
                    OperationViewHelper.openUrl(this, R.string.s0);
                    StatsCollector.countEvent(402);
                    break;
                case 13:
                    login(groupPosition, childPosition);
                    break;
                case 23:
                    clearMimeTypeSettings();
                    break;
                // Types 25, 26 and 27 match the product rows built in addProductItems and reuse
                // their title strings.
                case 25:
                    purchase(getString(R.string.us));
                    break;
                case 26:
                    purchase(getString(R.string.ur));
                    break;
                case 27:
                    purchase(getString(R.string.uq));
                    break;
                case 42:
                    toggleClosePush(groupPosition, childPosition, item);
                    break;
                case 43:
                    toggleUserLevel(groupPosition, childPosition, item);
                    break;
                default:
                    break;
            }

            // Counted for every non-null item, including types that the switch ignores.
            StatsCollector.countFeature(item.getType());
        }
    }

    private void toggleRoot(final int groupPosition, final int childPosition, final SettingItem item) {
        // Two guards end the toggle early with a message: API 24 or above, or no root available.
        // In both cases the stored flag is left untouched.
        if (AppInfoUtils.isApi24OrAbove()) {
            DialogHelper.showMessage(this, getString(R.string.qe));
            return;
        }

        if (!PermissionUtils2.isRootAvailable()) {
            DialogHelper.showMessage(this, getString(R.string.n1));
            return;
        }

        // Flips the stored "root" flag: false becomes true, the row is redrawn with the new value,
        // and installBusybox only acts when the flag became true.
        checked = PreferenceUtils.getBoolean2("root", false);
        boolean enabled = !checked;

        PreferenceUtils.putBoolean3(NewMainSettingActivity.this, "root", enabled);

        refreshCheckBox(groupPosition, childPosition, item, enabled);

        installBusybox(enabled);
    }

    // Copies the bundled busybox binary into the files directory once and makes it executable
    private void installBusybox(Boolean enabled) {
        if (enabled) {
            try {
                // The copy runs only when the file is not already present, so turning root on a
                // second time does not rewrite it.
                if (!PermissionUtils2.fileExists("/data/data/obbetra.filexpert/files/busybox")) {
                    InputStream stream = getResources().getAssets().open("busybox");
                    File filesDir = getFilesDir();
                    File file = new File(filesDir, "busybox");
                    FileUtils.copyStream(stream, new FileOutputStream(file), 0, null);
                    // Mode 755 lets the owner write the copied file and lets everyone read and
                    // execute it.
                    PermissionUtils2.chmod(file.getPath(), "755");
                }
            } catch (IOException e) {
                // Failures are printed and swallowed; the stored root flag stays on regardless.
                e.printStackTrace();
            }
        }
    }

    private void toggleAdHide(final int groupPosition, final int childPosition, final SettingItem item) {
        // A result of 0 toggles the flag, 1 opens the purchase dialog, and any other value does
        // nothing.
        int ret = ProFeatureManager.checkFeatureAccess(this, "removead", null);
        switch (ret) {
            case 0:
                hideAdMob();
                checked = PreferenceUtils.getBoolean2("hide_admob", false);
                PreferenceUtils.putBoolean2("hide_admob", !checked);
                refreshCheckBox(groupPosition, childPosition, item, !checked);

                // checked still holds the old value. Old false means hiding was just turned on,
                // which gives controlAdMob(false, false); old true gives controlAdMob(true, true).
                if (!checked) {
                    UiEvents.controlAdMob(false, false);
                } else {
                    UiEvents.controlAdMob(true, true);
                }
                break;
            case 1:
                PurchaseUtils.showPurchaseDialog(this, 0, 1);
                break;
            default:
                break;
        }
    }

    private void toggleClosePush(final int groupPosition, final int childPosition, final SettingItem item) {
        // Same flip as toggleRoot but without the guards: a stored false becomes true and the row
        // is ticked.
        checked = PreferenceUtils.getBoolean2("close_push", false);
        boolean enabled = !checked;
        PreferenceUtils.putBoolean3(NewMainSettingActivity.this, "close_push", enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }

    private void toggleUserLevel(final int groupPosition, final int childPosition, final SettingItem item) {
        checked = PreferenceUtils.getBoolean2("user_level", false);
        boolean enabled = !checked;

        PreferenceUtils.putBoolean2("user_level", enabled);

        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }

    private void checkUpdate() {
        // A fresh check runs unless all three hold: checking is enabled, a new-version flag is
        // stored and an update log is loaded. Both branches then set enabled to false, so the next
        // tap runs a fresh check.
        if (!UpdateHelper.enabled || !PreferenceUtils.getBoolean3(this, "has_new_version", false) || UpdateHelper.updateLog == null) {
            UpdateHelper.checkUpdate(this, true);
            UpdateHelper.enabled = false;
        } else {
            // A forceUpdate of 1 starts the download at once; any other value shows the update
            // dialog instead.
            if (UpdateHelper.forceUpdate == 1) {
                new FileDownloader(this, UpdateHelper.updateUrl);
            } else {
                UpdateHelper.showUpdateDialog(this);
            }

            UpdateHelper.enabled = false;
            // Posted only after an update has been offered, so that subscribers can change the
            // menu icon.
            EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.updateSetMenuIcon, null));
        }
    }

    private void clearMimeTypeSettings() {
        // Every stored mime-type key is set to null; the toast is shown even when there were none.
        Set<String> mimeTypes = SettingHelper.getMimeTypes();
        if (mimeTypes.size() > 0) {
            for (String mimeType : mimeTypes) {
                PreferenceUtils.putString2(mimeType, null);
            }
        }

        ToastHelper.showInfoToast(this, R.string.uw);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent uiEvent) {
        UiCommandEvent.UiAction action = uiEvent.getAction();
        Bundle extras = uiEvent.getExtras();

        switch (action) {
            case changeSkin:
                applySkin(extras);
                break;
            case productId:
                // Only acts after purchase has recorded a product id.
                if (orderId != null) {
                    updateExpireDate();
                }
                break;
            default:
                break;
        }
    }

    private void applySkin(Bundle extras) {
        // The new skin id goes both to the activity and to the stored ThemeChanger; setting the
        // adapter again makes the list rebuild its rows with the new theme.
        int curSkin = extras.getInt("change_skin");

        setTheme(curSkin);
        themeManager.setTheme(curSkin);

        mRecyclerView.setAdapter(mWrappedAdapter);
    }

    private void purchase(String title) {
        // Plan setup is retried lazily. If the plan is still null, the user gets a warning and
        // prices are requested again.
        if (purchaseManager == null) {
            initPurchaseManager();
        }

        if (purchaseManager != null) {
            orderId = purchaseManager.getProductId();
            PurchaseUtils.showProductDialog(this, title, purchaseManager);
        } else {
            ToastHelper.showWarningToast(this, R.string.h_);
            PurchaseManager.loadPrices(this);
        }
    }

    private void updateExpireDate() {
        // Adds 30 days (30 × 86,400,000 = 2,592,000,000 ms) or 365 days (31,536,000,000 ms) to the
        // date the adapter currently shows. It then redraws group 0, which holds the product row
        // when one was added.
        long currentTime = DateUtils.parseTime(mAdapter.getExpireDate(), "yyyy-MM-dd");
        long timeRemain = 0;

        if (monthly) {
            timeRemain = currentTime + 2592000000L; // 30 days
        } else {
            timeRemain = currentTime + 31536000000L; // 365 days
        }

        mAdapter.setExpireDate(DateUtils.formatTime(timeRemain, "yyyy-MM-dd"));
        refreshGroup(0);
    }

    private void initPurchaseManager() {
        // Skipped for the "free" literal assigned in addProductItems. The yearly flags are checked
        // second, so they win: with "gspm" and "gsay" both true, monthly ends false. With no flag
        // set, monthly keeps its previous value.
        if (productType != "free") {
            if (PreferenceUtils.getBoolean2("gspm", false) ||
                    PreferenceUtils.getBoolean2("gsam", false) ||
                    PreferenceUtils.getBoolean2("gsfm", false)) {
                monthly = true;
            }

            if (PreferenceUtils.getBoolean2("gspy", false) ||
                    PreferenceUtils.getBoolean2("gsay", false) ||
                    PreferenceUtils.getBoolean2("gsfy", false)) {
                monthly = false;
            }

            purchaseManager = PurchaseUtils.getPlanItem(PurchaseManager.prices, monthly, productType);
        }
    }

    private void addProductItems(boolean isPurchase) {
        int userLevel = ProFeatureManager.getUserLevel();

        List<SettingItem> items = new ArrayList<>();

        // isPurchase only picks the detail text; initData always passes true.
        String subtitle = isPurchase ? getString(R.string.pc) :
                getString(R.string.pd);
        Drawable icon = getResources().getDrawable(R.drawable.ir);

        // Level 1 sets "free" and adds no row, so no group is added. Levels 2 to 4 each add one
        // row, with types 26, 25 and 27. Any other level adds nothing and leaves productType
        // unchanged.
        switch (userLevel) {
            case 1:
                productType = "free";
                break;
            case 2:
                productType = "professional";
                SettingItem productItem = new SettingItem(26, getString(R.string.ur), 4);
                productItem.setSubtitle(getString(R.string.pb));
                productItem.setDetail(subtitle);
                productItem.setIcon(icon);
                productItem.setIconResId(getResources().getColor(R.color.j));
                items.add(productItem);
                break;
            case 3:
                productType = "ultimate";
                productItem = new SettingItem(25, getString(R.string.us), 4);
                productItem.setSubtitle(getString(R.string.pb));
                productItem.setDetail(subtitle);
                productItem.setIcon(icon);
                productItem.setIconResId(getResources().getColor(R.color.a6));
                items.add(productItem);
                break;
            case 4:
                productType = "personal";
                productItem = new SettingItem(27, getString(R.string.uq), 4);
                productItem.setSubtitle(getString(R.string.pb));
                productItem.setDetail(subtitle);
                productItem.setIcon(icon);
                productItem.setIconResId(getResources().getColor(R.color.df));
                items.add(productItem);
                break;
            default:
                break;
        }

        if (items.size() != 0) {
            mDataList.add(items);
        }
    }

    private void login(final int groupPosition, final int childPosition) {
        LoginManager manager = new LoginManager(this);
        // The confirm callback marks a just-finished login, rebuilds the data without the login
        // group and redraws the whole list.
        manager.logout(new LoginManager.LoginCallback() {
            @Override
            public void onFailure(int errCode) {
                ToastHelper.showSuccessToast(NewMainSettingActivity.this, R.string.m0);
            }

            @Override
            public void onSuccess(int operation, String userId, int status) {
            }
        }, new LoginManager.ConfirmCallback() {
            @Override
            public void onConfirm() {
                loggedInJustNow = true;
                initData();
                refreshView();
            }
        });
    }
}
