/*
 * Drives the main toolbar from the current page's state. It picks a menu resource for a state
 * code, reinflates the toolbar, and sends each item click to presenter operations, dialogs,
 * sharing, sync, folders or the search view. refreshMenu is the shared path after most actions: it
 * does nothing while the search view is open, and otherwise reinflates, resets the icon to the
 * burger and asks the adapter to post its toolbar info. Range mode and the range start are read
 * from the SelectionManager singleton. Most clicks end with a StatsRecorder call.
 */
package obbetra.filexpert.view.contextmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.valvolio.lib.menu.MenuIconDrawable;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.sync.info.SyncViewHelper;
import obbetra.filexpert.view.animation.FlipAnimation;
import obbetra.filexpert.view.customview.FeSearchView;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.DetailDialogs;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;
import obbetra.filexpert.view.operation.viewhelper.folder.FolderHelper;

/**
 * ToolbarHelper: Toolbar menu inflation and action handling.
 */
public class ToolbarHelper {

    /**
     * Both come from the activity at construction and this toolbar reference is never refreshed;
     * inflateToolbarMenu asks the activity for the toolbar each time instead.
     */
    private MainActivity activity;
    private Toolbar toolbar;

    public ToolbarHelper(MainActivity activity) {
        this.activity = activity;
        this.toolbar = activity.getToolbar();
    }

    /**
     * A page in selection mode always gets the same menu as the first group of codes, whatever the
     * state. Otherwise the listed codes map to four menus, and any other code gets a default menu.
     */
    public int getMenuForMode(int state) {
        int inflateMenu = R.menu.w;
        if (activity.getCurrentPage().isSelectionMode()) {
            return inflateMenu;
        }
        switch (state) {
            case 256:
            case 12800:
            case 13056:
            case 13824:
            case 14592:
            case 14594:
            case 17408:
                inflateMenu = R.menu.w;
                break;
            case 12544:
            case 13312:
            case 13568:
            case 14080:
            case 14336:
            case 14593:
                inflateMenu = R.menu.f;
                break;
            case 16896:
                inflateMenu = R.menu.o;
                break;
            case 18176:
                inflateMenu = R.menu.p;
                break;
            default:
                inflateMenu = R.menu.m;
                break;
        }
        return inflateMenu;
    }

    /**
     * Clears before inflating because inflateMenu adds items to the existing menu.
     */
    public void inflateDefaultMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.r);
    }

    /**
     * Only the nine listed menu ids are inflated as given; any other id is replaced by one fixed
     * fallback menu. The flag decides whether the home icon also flips.
     */
    public void inflateMenuFor(int menuId, boolean changeOnCollapse) {
        switch (menuId) {
            case R.menu.b:
            case R.menu.g:
            case R.menu.j:
            case R.menu.k:
            case R.menu.t:
            case R.menu.v:
            case R.menu.x:
            case R.menu.y:
            case R.menu.z:
                inflateToolbarMenu(changeOnCollapse, menuId);
                break;
            default:
                inflateToolbarMenu(changeOnCollapse, R.menu.q);
                break;
        }
    }

    /**
     * Does nothing, and records nothing, when the activity or the current page's adapter is null.
     * state is the page's getSelectedCount value, passed on to the menu and permission helpers.
     * eventId stays -1 for items that set no event.
     */
    public void onMenuItemClick(MenuItem menuItem) {
        if (activity != null) {
            HomeFragment currentPage = activity.getCurrentPage();
            FileListAdapter adapter = currentPage.getAdapter();
            if (adapter != null) {
                List selectedItems = adapter.getSelectedItems();
                int state = currentPage.getSelectedCount();
                int eventId = -1;
                switch (menuItem.getItemId()) {
                    // The menu is reset using the state read before the clear. Operation 20 starts
                    // with to_gcloud set to false, and then the selection is cleared.
                    case R.id.a0h: {
                        refreshMenu(state);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("to_gcloud", false);
                        activity.getPresenter().startOperation(20, bundle);
                        currentPage.clearSelection();
                        eventId = 580;
                        break;
                    }
                    // Shares the adapter's selected items and then clears the selection.
                    case R.id.a0i:
                        refreshMenu(state);
                        OperationViewHelper.shareFilesToApps(selectedItems, activity);
                        currentPage.clearSelection();
                        break;
                    case R.id.a0j:
                        activity.getMenuHelper().showBottomSheet(activity);
                        break;
                    case R.id.a0l:
                        closeSelection(state);
                        break;
                    case R.id.a0n:
                        startSyncActivity();
                        eventId = 1251;
                        break;
                    // With more than one tab open, the current tab closes. On the last tab, a
                    // confirm dialog finishes the activity instead.
                    case R.id.a0o:
                        if (activity.getPagerAdapter().getFragments().size() > 1) {
                            activity.closeCurrentTab();
                            break;
                        }
                        DialogHelper.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
                        break;
                    // If the helper's dialog is already showing, no second one opens and the
                    // toolbar is made non-clickable.
                    case R.id.a0p:
                        if (activity.getDialogHelper().dialog != null && activity.getDialogHelper().dialog.isShowing()) {
                            toolbar.setClickable(false);
                            break;
                        }
                        activity.getDialogHelper().show(activity, activity.getOperationHelper(), activity.getCurrentPage().getSelectedCount());
                        break;
                    case R.id.a0r:
                        if (OperationViewHelper.checkRootPermission(activity, state)) {
                            // the recycle bin box is offered when only files are selected
                            boolean containsFolder = currentPage.getAdapter().containsFolder();
                            OperationViewHelper.confirmDelete(activity, currentPage, selectedItems.size(), !containsFolder, true);
                            break;
                        }
                        // When the root check fails, nothing is deleted; the selection is cleared
                        // and the menu reset.
                        currentPage.clearSelection();
                        refreshMenu(state);
                        break;
                    case R.id.a0s:
                        selectAndRefresh(1, state);
                        break;
                    // The menu is reset before any check. For state 17408, the safebox feature
                    // check must return 0. Any other result aborts, and a result of 1 also shows
                    // the purchase dialog. Aborting clears the page whose id equals the stored
                    // range start and returns before the stats call.
                    case R.id.a0t:
                        refreshMenu(state);
                        if (state == 17408) {
                            int accessState = ProFeatureManager.checkFeatureAccess(activity, "safebox", null);
                            if (accessState != 0) {
                                if (accessState == 1) {
                                    PurchaseUtils.showPurchaseDialog(activity, 0, 4);
                                }
                                HomeFragment sourcePage = activity.getPagerAdapter().findFragmentById(SelectionManager.getInstance().getRangeStart());
                                if (sourcePage != null) {
                                    sourcePage.clearSelection();
                                }
                                return;
                            }
                        }
                        // The same abort path runs when the root check fails; only a passing check
                        // starts operation 4.
                        if (!OperationViewHelper.checkRootPermission(activity, state)) {
                            HomeFragment sourcePage = activity.getPagerAdapter().findFragmentById(SelectionManager.getInstance().getRangeStart());
                            if (sourcePage != null) {
                                sourcePage.clearSelection();
                            }
                            return;
                        }
                        activity.getPresenter().startOperation(4);
                        break;
                    // Reads only the first selected item, so at least one must be selected; the
                    // next item shows details for the whole list.
                    case R.id.a0u:
                        DetailDialogs.showFileDetails(activity, (FileInfo) selectedItems.get(0), currentPage);
                        eventId = 960;
                        break;
                    case R.id.a0v:
                        DetailDialogs.showListDetails((Context) activity, selectedItems, currentPage);
                        eventId = 959;
                        break;
                    case R.id.a0w:
                        showSearchView();
                        break;
                    // Empties the page: every row is selected, then deleted. Nothing is
                    // dispatched when the page has no row, and exceptions are printed and
                    // swallowed.
                    case R.id.a0x: {
                        Runnable confirmTask = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    currentPage.setSelectAll(true);
                                    if (adapter.getSelectedItems().size() > 0) {
                                        activity.getPresenter().startOperation(5);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        DialogHelper.showConfirmText(activity, activity.getString(R.string.ck), confirmTask);
                        eventId = 855;
                        break;
                    }
                    case R.id.a0y:
                        if (OperationViewHelper.checkRootPermission(activity, state)) {
                            selectAndRefresh(7, state);
                            break;
                        }
                        currentPage.clearSelection();
                        refreshMenu(state);
                        break;
                    // The count comes from SelectionManager's path set, not from the adapter's
                    // list.
                    case R.id.a10:
                        OperationViewHelper.showDeleteDialog(activity, currentPage, SelectionManager.getInstance().getSelectedCount(), false);
                        eventId = 851;
                        break;
                    case R.id.a11:
                        refreshMenu(state);
                        activity.getPresenter().startOperation(19);
                        eventId = 852;
                        break;
                    // Unlike the next item, this one neither resets the menu nor clears the
                    // selection here.
                    case R.id.a13:
                        FolderHelper.addToFolder(selectedItems, currentPage);
                        eventId = 1212;
                        break;
                    // Opens only the first selected item, then clears the selection.
                    case R.id.a14:
                        refreshMenu(state);
                        FolderHelper.openFolder(activity, (FileInfo) selectedItems.get(0));
                        currentPage.clearSelection();
                        eventId = 1213;
                        break;
                    default:
                        break;
                }
                // Runs for every click that did not return early, including unknown ids, with
                // eventId -1 where no event was set.
                StatsRecorder.recordMenuClick(menuItem.getItemId(), state, eventId);
            }
        }
    }

    public void inflateSelectMenu() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.d);
    }

    /**
     * Range mode is read after the page has cleared its selection; if it is still on, every page
     * in the pager refreshes.
     */
    public void closeSelection(int state) {
        refreshMenu(state);
        activity.getCurrentPage().clearSelection();
        if (SelectionManager.getInstance().isRangeMode()) {
            activity.getPagerAdapter().refreshAll();
        }
    }

    /**
     * Skipped entirely while the search view exists and is open; a null search view counts as
     * closed.
     */
    public void refreshMenu(int state) {
        if (activity.getSearchView() == null || !activity.getSearchView().isOpen()) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(getMenuForMode(state));
            activity.getStateHelper().animateIconState(MenuIconDrawable.IconState.BURGER);
            FileListAdapter adapter = activity.getCurrentPage().getAdapter();
            if (adapter != null) {
                adapter.postToolbarInfo();
            }
        }
    }

    /**
     * Only state 13824 gets the select menu; every other state gets the default one.
     */
    public void inflateMenuForState(int state) {
        switch (state) {
            case 13824:
                inflateSelectMenu();
                break;
            default:
                inflateDefaultMenu();
                break;
        }
    }

    // ===== Private helpers =====

    private void selectAndRefresh(int action, int state) {
        inflateMenuForState(state);
        activity.getPresenter().startOperation(action);
        SelectionManager.getInstance().setRangeMode(true);
    }

    /**
     * Start flip animation on a view.
     */
    private void flipView(final View view, float startDeg, float endDeg, float centerX, float centerY, boolean flipUp) {
        // The flip runs 300 ms on an accelerating curve. fillAfter keeps the view at the final
        // angle instead of snapping back.
        FlipAnimation animation = new FlipAnimation(startDeg, endDeg, centerX, centerY, 10F, false, flipUp);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(animation);
    }

    private void inflateToolbarMenu(boolean changeOnCollapse, int menuId) {
        // Clears before inflating because inflateMenu adds to the existing items. The flip runs
        // only when the flag is set.
        activity.getToolbar().getMenu().clear();
        activity.getToolbar().inflateMenu(menuId);
        if (changeOnCollapse) {
            flipToolbarIcon();
        }
    }

    /**
     * For a sync not set up yet, the local path is the primary volume and the remote path is the
     * page title. Otherwise both paths come from the sync's saved settings.
     */
    private void startSyncActivity() {
        HomeFragment currentFragment = activity.getCurrentPage();
        int selectedCount = currentFragment.getSelectedCount();
        int totalCount = currentFragment.getTotalCount();
        // The sync type is derived from the page's selected and total counts, and both counts are
        // also passed into the intent.
        int syncType = SyncManager.addIds(selectedCount, totalCount);
        String localPath;
        String remotePath;
        if (SyncManager.isFirstSelect(syncType)) {
            localPath = VolumeManager.getInstance().getPrimaryPath();
            remotePath = currentFragment.getTitle();
        } else {
            localPath = SyncManager.getLocalFileSetting(syncType);
            remotePath = SyncManager.getNetUriSetting(syncType);
        }
        Intent intent = SyncViewHelper.getStartSyncIntent(activity, selectedCount, totalCount, localPath, remotePath);
        activity.startActivity(intent);
    }

    private void flipToolbarIcon() {
        // Takes the toolbar's second child as the home icon. It turns from -90 to 0 degrees about
        // a point at its x minus its width and its y plus half its height, and the drawable morphs
        // to the check state.
        View homeIcon = activity.getToolbar().getChildAt(1);
        flipView(homeIcon, -90F, 0F, homeIcon.getX() - (float) homeIcon.getWidth(), homeIcon.getY() + (float) (homeIcon.getHeight() / 2), true);
        activity.getStateHelper().animateIconState(MenuIconDrawable.IconState.CHECK);
    }

    /**
     * Show the search view with slide-in animation.
     * Sets translationX to 3000 first, then animates to 0.
     */
    private void showSearchView() {
        // isOpen becomes true when the slide starts, not when it ends, so refreshMenu leaves the
        // toolbar alone from then on. The icon morphs to the arrow 250 ms in, while the 700 ms
        // slide is still running.
        FeSearchView searchView = activity.getSearchView();
        searchView.setVisibility(View.VISIBLE);
        searchView.setTranslationX(3000);
        searchView.animate()
                .setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animator) {
                        searchView.setIsOpen(true);
                        searchView.setFocusable(true);
                        searchView.onActionViewExpanded();
                        searchView.requestFocus();
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animator) {
                    }
                })
                .translationX(0)
                .setDuration(700)
                .withLayer()
                .start();
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getStateHelper().animateIconState(MenuIconDrawable.IconState.ARROW);
            }
        }, 250);
    }
}
