/*
 * Shows a floating action menu over the main activity's pages, or in one state a lone button in
 * its place, and slides the menu with scrolling. The constructor finds the views in the given
 * frame and makes this object the click listener of the menu and its three sub-buttons.
 * updateForState takes a state code from the activity and picks which of the two views shows, then
 * relabels and rewires the sub-buttons for that code. Clicks that still point here reach onClick,
 * which closes the menu through UiEvents.famClose before acting. scrollBy, snapToEdge, resetMargin
 * and clearBottomMargin all work on one value, the menu's bottom margin, which stays between
 * -menuHeight and 0.
 */
package obbetra.filexpert.view.contextmenu;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvolio.lib.fab.FloatingActionButton;
import com.valvolio.lib.fab.FloatingActionMenu;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.net.account.AccountMgrActivity;
import obbetra.filexpert.view.activity.net.signin.NetAccountDialogs;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.LabelDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;
import obbetra.filexpert.view.operation.viewhelper.smb.ServerDialogs;

/**
 * 管理FloatingActionMenu的展示与手势逻辑
 */
public class FabController implements View.OnClickListener{

    public FrameLayout container;
    public FloatingActionButton authButton;
    public FloatingActionMenu menu;

    private MainActivity activity;
    private FloatingActionButton primaryButton;
    private FloatingActionButton tertiaryButton;
    private FloatingActionButton secondaryButton;
    /**
     * Distance the menu may slide below its resting place. It is set once in bindViews from
     * authButton's measured height plus 16 dp. getMeasuredHeight gives 0 until the view has been
     * measured, and in that case the range is only the 16 dp.
     */
    private int menuHeight;

    /**
     * bindViews must run first, because bindSubButtons looks up the sub-buttons inside the menu
     * that bindViews assigns.
     */
    public FabController(MainActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        bindViews(container);
        bindSubButtons();
    }

    private void bindViews(View container) {
        menu = (FloatingActionMenu) container.findViewById(R.id.l4);
        menu.setClosedOnTouchOutside(true);
        menu.setOnClickListener(this);

        authButton = (FloatingActionButton) container.findViewById(R.id.l3);
        authButton.setOnClickListener(this);
        // The lone button starts hidden; only the unlocked branch of state 17152 in updateForState
        // makes it visible.
        authButton.setVisibility(View.GONE);

        menuHeight = authButton.getMeasuredHeight() + DensityUtils.dpToPx(16);
        Log.d("FAB","mheight -----------" + menuHeight);
    }

    /**
     * Uses the current page's state code both for the root check and for the stats event. It stops
     * silently when checkRootPermission returns false. On API 23 and above without the first
     * storage permission it only collapses the menu, so no dialog opens. Otherwise it opens the
     * new-item dialog, passes isNetwork through, and counts an event whose method depends on
     * isNetwork.
     */
    private void handleFabAction(boolean isNetwork){
        int type = activity.getCurrentPage().getSelectedCount();
        if ((OperationViewHelper.checkRootPermission(activity,type))) {
            if ((AppInfoUtils.isApi23OrAbove()) && (!PermissionUtils.isPermissionGranted(activity, PermissionUtils.STORAGE_PERMISSIONS[0]))) {
                collapseMenu();
                return;
            }
            OperationViewHelper.showNewItemDialog(activity, isNetwork);
            if (isNetwork){
                StatsRecorder.countEventByCodeE(type);
            }else {
                StatsRecorder.countEventByCodeF(type);
            }
        }
    }


    private void bindSubButtons() {
        primaryButton = (FloatingActionButton) menu.findViewById(R.id.gt);
        primaryButton.setOnClickListener(this);

        secondaryButton = (com.valvolio.lib.fab.FloatingActionButton) menu.findViewById(R.id.l5);
        secondaryButton.setOnClickListener(this);

        tertiaryButton = (FloatingActionButton) menu.findViewById(R.id.l6);
        tertiaryButton.setOnClickListener(this);
    }


    /**
     * Only a visible menu is reset; a hidden menu keeps whatever offset scrolling left it.
     */
    private void clearBottomMargin(){
        if(menu.getVisibility() == View.VISIBLE){
            FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) menu.getLayoutParams();
            params.bottomMargin = 0;
            menu.setLayoutParams(params);
        }
    }

    /**
     * Settles the menu at whichever end of its range is nearer, splitting at half of menuHeight.
     * With menuHeight 100 the split is -50: a margin of -30 goes to 0, while -50 or -80 goes to
     * -100.
     */
    public void snapToEdge(){
        FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) menu.getLayoutParams();
        if(params.bottomMargin > -menuHeight/2){
            params.bottomMargin = 0;
        }else if(params.bottomMargin <= -menuHeight/2){
            params.bottomMargin = -menuHeight;
        }
        menu.setLayoutParams(params);
    }

    /**
     * States 17152 and 18176 replace the sub-buttons' listeners with anonymous ones. The first and
     * third groups therefore set this object back as listener, so a later click runs through
     * onClick and not the old action.
     */
    public void updateForState(int state){
        int selectedCount = state;

        switch (selectedCount) {
            case 256:
            case 512:
                menu.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                clearBottomMargin();
                primaryButton.setLabelText(activity.getString(R.string.dt));
                primaryButton.setImageResource(R.drawable.iu);
                primaryButton.setOnClickListener(this);
                secondaryButton.setLabelText(activity.getString(R.string.du));
                secondaryButton.setImageResource(R.drawable.iq);
                secondaryButton.setOnClickListener(this);
                secondaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setVisibility(View.VISIBLE);
                break;

            // Both views are hidden; labels and listeners stay as the previous state set them.
            case 768:
            case 8448:
            case 8704:
            case 8960:
            case 9216:
            case 9472:
            case 9728:
            case 9984:
            case 13824:
            case 16640:
            case 16896:
            case 17408:
            case 18432:
                menu.setVisibility(View.GONE);
                authButton.setVisibility(View.GONE);
                break;

            // The secondary button is hidden and keeps its listener. The primary again leads to
            // the new-item flow through onClick, and the bottom margin is not cleared here.
            case 12544:
            case 12800:
            case 13056:
            case 13568:
            case 14080:
            case 14336:
            case 14592:
            case 14593:
                menu.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setLabelText(activity.getString(R.string.dt));
                primaryButton.setImageResource(R.drawable.iu);
                primaryButton.setOnClickListener(this);
                tertiaryButton.setVisibility(View.VISIBLE);
                break;
            // While ProFeatureManager reports this code as locked, the menu offers a label action
            // and a purchase action. Otherwise the menu becomes INVISIBLE, which keeps its layout
            // space, and the lone button, which opens the add-label dialog directly, takes its
            // place.
            case 17152:
                if (ProFeatureManager.isFeatureLocked(17152)) {
                    menu.setVisibility(View.VISIBLE);
                    authButton.setVisibility(View.GONE);
                    clearBottomMargin();
                    tertiaryButton.setVisibility(View.GONE);
                    primaryButton.setLabelText(activity.getString(R.string.dv));
                    primaryButton.setImageResource(R.drawable.gm);

                    secondaryButton.setLabelText(activity.getString(R.string.xs));
                    secondaryButton.setImageResource(R.drawable.pl);
                    secondaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiEvents.famClose();
                            List tmp = DaoManager.getBoxDao().loadAll();
                            // The lock is checked again at click time and also needs at least one
                            // stored row from the box DAO. With a null or empty list the add-label
                            // dialog opens even while the feature is locked.
                            boolean purchaseLock = tmp != null && tmp.size()> 0 && ProFeatureManager.isFeatureLocked(17152);
                            if (purchaseLock)
                                PurchaseUtils.showPurchaseDialog(activity, 0, 3);
                            else LabelDialogHelper.showAddLabelDialog(activity, null, (HomeFragment)activity.getCurrentPage());
                        }
                    });
                    secondaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiEvents.famClose();
                            PurchaseUtils.showPurchaseDialog(activity, 0, 3);
                        }
                    });
                } else {
                    menu.setVisibility(View.INVISIBLE);
                    authButton.setVisibility(View.VISIBLE);
                    authButton.setImageResource(R.drawable.gm);
                    authButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LabelDialogHelper.showAddLabelDialog(activity, null, (HomeFragment) activity.getCurrentPage());
                        }
                    });
                }
                break;

            // Offers a network scan and a new account form; each click records its own stats
            // event.
            case 18176:
                menu.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                clearBottomMargin();
                tertiaryButton.setVisibility(View.GONE);

                primaryButton.setLabelText(activity.getString(R.string.qt));
                primaryButton.setImageResource(R.mipmap.g);

                secondaryButton.setLabelText(activity.getString(R.string.b7));
                secondaryButton.setImageResource(R.mipmap.d);
                secondaryButton.setVisibility(View.VISIBLE);

                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiEvents.famClose();
                        ServerDialogs.showNetworkScanDialog(activity);
                        StatsRecorder.countPositiveEvent(1209);
                    }
                });

                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiEvents.famClose();
                        NetAccountDialogs.showAccountDetails(activity, null, null, null, null, null);
                        StatsRecorder.countPositiveEvent(1210);
                    }
                });
                break;
            // Shows the menu but changes no label, icon or listener, so the sub-buttons keep the
            // setup of the previous state.
            default:
                menu.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.GONE);
                break;
        }
    }

    public void resetMargin(){
        FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) menu.getLayoutParams();
        params.bottomMargin = 0;
        menu.setLayoutParams(params);
    }

    /**
     * Moves the menu down by dy pixels, or up for a negative dy, by lowering its bottom margin.
     * The step is applied only while the margin lies in [-menuHeight, 0], and the result is then
     * clamped to that range. With menuHeight 100, a margin of -90 and dy 30 give -120, which is
     * clamped to -100. A dy of -200 from -10 gives 190, which is clamped to 0.
     */
    public void scrollBy(int dy) {
        Log.d("fam"," mFam " + menuHeight + " dy " + dy );

        FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) menu.getLayoutParams();
        if(!(params.bottomMargin > 0) && !(params.bottomMargin < -menuHeight)){
            params.bottomMargin -= dy;
        }

        if (params.bottomMargin > 0) {
            params.bottomMargin = 0;
        }

        if(params.bottomMargin < -menuHeight){
            params.bottomMargin = -menuHeight;
        }

        menu.setLayoutParams(params);
    }

    public void collapseMenu() {
        // Collapses with animation, and only when the menu is expanded.
        if (menu.isExpanded()){
            menu.collapse(true);
        }
    }

    public void hideAll(){
        menu.setVisibility(View.GONE);
        authButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // gt leads to handleFabAction(true), l5 to handleFabAction(false) and l6 to the account
        // screen. A button reaches this method only while this object is still its listener.
        switch (v.getId()){
            case R.id.gt:
                obbetra.filexpert.common.event.UiEvents.famClose();
                handleFabAction(true);
                break;
            case R.id.l5:
                obbetra.filexpert.common.event.UiEvents.famClose();
                handleFabAction(false);
                break;
            case R.id.l6:
                obbetra.filexpert.common.event.UiEvents.famClose();
                onAccountClick();
                break;
        }
    }

    /**
     * Opens the account manager, then records a stats event only for state codes 256 and 512.
     */
    private void onAccountClick() {
        AccountMgrActivity.start(activity);
        if (activity.getCurrentPage().getSelectedCount() == 256) {
            StatsRecorder.countPositiveEvent(1669);
        } else if (activity.getCurrentPage().getSelectedCount() == 512) {
            StatsRecorder.countPositiveEvent(539);
        }
    }
}
