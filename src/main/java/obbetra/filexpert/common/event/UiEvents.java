/*
 * Turns UI commands, operation steps, mode changes, scroll states and download notices into event
 * objects and posts them on EventBus's default instance, so callers need no reference to the
 * screens that react. A method fills a fresh Bundle under string keys, or passes null or the
 * caller's own Bundle. Subscribers must read each key with the same name and type. The Bundle is
 * wrapped in a UiCommandEvent, OperationEvent, ModeEvent, ScrollEvent or DownloadEvent and posted.
 * Nothing is stored between calls, and post is used rather than postSticky, so a subscriber
 * registered after a call never sees that event.
 */
package obbetra.filexpert.common.event;

import android.os.Bundle;

import com.download.task.DownloadEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds UI, operation, scroll and download events and posts them on the default event bus.
 */
public class UiEvents {



	/**
	 * Sends an empty Bundle rather than null, so a handler may read extras for this action without
	 * a null check.
	 */
	public static void expandAppBar() {
		UiCommandEvent me = null;
		Bundle b = new Bundle();
		me = new UiCommandEvent(UiCommandEvent.UiAction.expandAppBar, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * The tab id goes under data_id, the key most tab-scoped commands here use; controlCopyToView
	 * is the exception.
	 */
	public static void showDefaultToolbar(int currentTabID) {
		Bundle b = new Bundle();
		b.putInt("data_id", currentTabID);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showDefaultToolbar, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * Operation code 3 is the only OperationEvent that also carries a count, under selection, next
	 * to operation_id. Codes 1 and 2 carry operation_id alone.
	 */
	public static void postOperationSelection(int op, int selectFiles) {
		Bundle b = new Bundle();
		b.putInt("operation_id", op);
		b.putInt("selection", selectFiles);
		OperationEvent pe = new OperationEvent(3,
				b);

		EventBus.getDefault().post(pe);
	}

	/**
	 * Sets no add_fragment_type key, unlike the root-path and child-path variants, so a handler
	 * reading that key with getInt gets the Bundle default 0. The title is also sent as a resource
	 * id, not a string.
	 */
	public static void addFragment(int currentTabID, int accountId,
			int id) {
		Bundle b = new Bundle();
		b.putInt("data_id", currentTabID);
		b.putInt("account_id", accountId);
		b.putInt("title_res_id", id);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.addFragment, b);

		EventBus.getDefault().post(me);
	}



	/**
	 * Refresh type 7 is the only refresh that sends both the old and the new tab and account ids,
	 * plus a title resource and child_path. The handler therefore sees the previous and current
	 * tab in one event.
	 */
	public static void refreshFragmentPaths(int mOldTabID, int mOldAccountId, int mCurrentTabID,
			int accountId, int id, String fullPath) {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				7);
		b.putInt("old_data_id", mOldTabID);
		b.putInt("old_account_id", mOldAccountId);
		b.putInt("data_id", mCurrentTabID);
		b.putInt("account_id", accountId);
		b.putInt("title_res_id", id);
		b.putString("child_path", fullPath);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * Type 4 sends the tab, account and new root_path, with no old ids and no title.
	 */
	public static void refreshFragmentRootPath(int currentTabID,
			int accountId, String startUp) {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				4);
		b.putInt("data_id", currentTabID);
		b.putInt("account_id", accountId);
		b.putString("root_path", startUp);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);
	}

    /**
     * add_fragment_type 2 marks a tab given by a string title and a root path. Type 3 below adds
     * child_path on top of the same keys.
     */
    public static void addFragmentWithRootPath(int mCurrentTabID, int accountId, String tabName, String rootPath) {
		Bundle b = new Bundle();
		b.putInt("data_id", mCurrentTabID);
		b.putInt("account_id", accountId);
		b.putInt(
				"add_fragment_type",
				2);
		b.putString("fragment_title", tabName);
		b.putString("root_path", rootPath);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.addFragment, b);

		EventBus.getDefault().post(me);
	}

	public static void addFragmentWithChildPath(int currentTabID, int accountId, String tabName,
			String rootPath, String childPath) {
		Bundle b = new Bundle();
		b.putInt("data_id", currentTabID);
		b.putInt("account_id", accountId);
		b.putInt(
				"add_fragment_type",
				3);
		b.putString("fragment_title", tabName);
		b.putString("root_path", rootPath);
		b.putString("child_path", childPath);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.addFragment, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * The key action holds a boolean here, while the showBottom builders store an int under the
	 * same name. A handler must use the getter matching the UiAction, since Bundle returns the
	 * default value for a mismatched type.
	 */
	public static void controlFam(int mCurrentTabID, boolean show) {

		Bundle b = new Bundle();
		b.putInt("data_id", mCurrentTabID);
		b.putBoolean("action", show);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlFam, b));
	}

	/**
	 * The two flags land in toolbar_refresh_title and toolbar_menu_animation in parameter order,
	 * next to the menu id and file count.
	 */
	public static void showOperation(int menuID, boolean isRefreshTitle, boolean need, int count) {

		Bundle b = new Bundle();
		b.putInt("menu_id", menuID);
		b.putInt("toolbar_file_count", count);
		b.putBoolean("toolbar_refresh_title", isRefreshTitle);
		b.putBoolean("toolbar_menu_animation", need);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.showOperation, b));
	}

	/**
	 * The caller's Bundle is posted as is, not copied, so later changes by the caller are visible
	 * to handlers that read it afterwards. A null argument yields null extras.
	 */
	public static void doOperation(Bundle extra) {
		Bundle b = extra;

		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.doOperation, b));
	}

	public static void updateGCloudAccount(final String account) {
		Bundle b = new Bundle();
		b.putString("account", account);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.updateGCloudAccount, b);

		EventBus.getDefault().post(me);
	}

    /**
     * The tab id travels under the key tabTitle rather than data_id, so the matching handler must
     * read that key.
     */
    public static void controlCopyToView(boolean show, int tabId, String rootPath) {
		Bundle b = new Bundle();
		b.putBoolean("action", show);
		b.putInt("tabTitle", tabId);
		b.putString("root_path", rootPath);

		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.controlCopyToView, b));
	}

    /**
     * refresh_type holds a boolean here, unlike the int that the refreshFragment builders store
     * under the same key.
     */
    public static void controlAdMob(boolean show, boolean isPd) {

		Bundle b = new Bundle();
		b.putBoolean("action", show);
		b.putBoolean("refresh_type", isPd);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlAdMob, b));
	}

	/**
	 * ModeEvent codes 1, 2 and 3 all carry an empty Bundle, so the code alone tells subscribers
	 * which mode was posted.
	 */
	public static void postModeOne() {
		Bundle b = new Bundle();
		ModeEvent me = new ModeEvent(1, b);

		EventBus.getDefault().post(me);
	}

	public static void bottomOperation(int resId) {

		Bundle b = new Bundle();
		b.putInt("operation_str_id", resId);

		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.bottomOperation, b));
	}

	/**
	 * Uses the same keys as showAccountMessage; only the UiAction differs, which lets the two
	 * reach different handlers.
	 */
	public static void showMessage(int resId, int type) {

		Bundle b = new Bundle();
		b.putInt("bottom_message", resId);
		b.putInt("msg_type", type);

		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showMessage, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * The second ScrollEvent argument is 0 here, and this is the only scroll variant that fills
	 * the Bundle: index goes under scrollPosition and top under scrollOffset. Variants 1, 2 and 3
	 * post an empty Bundle.
	 */
	public static void postScrollPosition(int state, int index, int top) {
		Bundle b = new Bundle();
		b.putInt("scrollPosition", index);
		b.putInt("scrollOffset", top);
		ScrollEvent se = new ScrollEvent(state,
				0, b);

		EventBus.getDefault().post(se);
	}

	/**
	 * Like doOperation, this posts the caller's Bundle itself, and a null argument gives null
	 * extras.
	 */
	public static void refreshPrivateCloudFlowInfo(Bundle b) {

		EventBus.getDefault().post(new UiCommandEvent(
				UiCommandEvent.UiAction.refreshPrivateCloudFlowInfo, b));
	}

	/**
	 * DownloadEvent codes 2 and 3 carry a string under show_message, while codes 1 and 4 post null
	 * extras.
	 */
	public static void postMessageTypeThree(String string) {
		Bundle b = new Bundle();
		b.putString("show_message", string);
		DownloadEvent de = new DownloadEvent(
				3, b);

		EventBus.getDefault().post(de);
	}

	public static void postModeTwo() {
		Bundle b = new Bundle();
		ModeEvent me = new ModeEvent(2, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * Code 2 puts the file path string under the same show_message key that code 3 uses.
	 */
	public static void postMessageTypeTwo(String filePath) {
		Bundle b = new Bundle();
		b.putString("show_message", filePath);
		DownloadEvent de = new DownloadEvent(
				2, b);

		EventBus.getDefault().post(de);
	}

	public static void postOperationOne(int op) {
		Bundle b = new Bundle();
		b.putInt("operation_id", op);
		OperationEvent pe = new OperationEvent(1,
				b);

		EventBus.getDefault().post(pe);
	}

	public static void showAccountMessage(int resId, int type) {

		Bundle b = new Bundle();
		b.putInt("bottom_message", resId);
		b.putInt("msg_type", type);

		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showAccountMessage, b);

		EventBus.getDefault().post(me);
	}

	public static void postModeThree() {
		Bundle b = new Bundle();
		ModeEvent me = new ModeEvent(3, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * Fixes action to 5 and adds child_path. showBottomWithAction fixes 4 with a message resource,
	 * and showBottomAction sends any action with no other keys.
	 */
	public static void showBottomChildPath(String childPath) {
		Bundle b = new Bundle();
		b.putInt(
				"action",
				5);
		b.putString("child_path", childPath);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showBottom, b);

		EventBus.getDefault().post(me);
	}

	public static void postOperationTwo(int op) {

		Bundle b = new Bundle();
		b.putInt("operation_id", op);
		OperationEvent pe = new OperationEvent(2, b);

		EventBus.getDefault().post(pe);
	}

    /**
     * Type 5 names both tab and account, unlike types 2 and 6, which send only the tab id, and
     * type 3, which sends neither.
     */
    public static void refreshFragmentForData(int tabId, int accountId) {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				5);
		b.putInt("data_id", tabId);
		b.putInt("account_id", accountId);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);
	}

	/**
	 * Posts null extras, while showLoading sends a message resource, so a handler shared by both
	 * must not assume a Bundle.
	 */
	public static void hideLoading() {

		UiCommandEvent e = new UiCommandEvent(
				UiCommandEvent.UiAction.hideLoading, null);

		EventBus.getDefault().post(e);
	}

	public static void postScrollStateOne(int state) {
		Bundle b = new Bundle();
		ScrollEvent se = new ScrollEvent(state,
				1, b);

		EventBus.getDefault().post(se);
	}

	/**
	 * left_drawer_action 1 and 3 send tab and account ids. Actions 2 and 4 send only the tab id,
	 * so reading account_id for them yields the default 0.
	 */
	public static void controlLeftDrawerOne(final int currentTabID,
			final int accountId) {
		Bundle b = new Bundle();
		b.putInt("left_drawer_action",
				1);
		b.putInt("data_id", currentTabID);
		b.putInt("account_id", accountId);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlLeftDrawer, b));
	}

	/**
	 * The parent path is sent under root_path, the same key the fragment builders use for a tab's
	 * root.
	 */
	public static void updateParentPath(String parent) {
		Bundle b = new Bundle();
		b.putString("root_path", parent);
		
		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.updateParentPath, b));
	}

	/**
	 * Type 1 reloads every open tab, as after a storage volume is mounted.
	 */
	public static void refreshAllFragments() {
		Bundle b = new Bundle();
		b.putInt("refresh_type", 1);
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.refreshFragment, b));
	}

	/**
	 * Type 3 sends only the refresh type, with no tab or account id.
	 */
	public static void refreshFragmentTypeThree() {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				3);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);
	}

	public static void postScrollStateTwo(int state) {
		Bundle b = new Bundle();
		ScrollEvent se = new ScrollEvent(state,
				2, b);

		EventBus.getDefault().post(se);
	}

	public static void controlLeftDrawerThree(final int currentTabID,
			final int accountId) {
		Bundle b = new Bundle();
		b.putInt("left_drawer_action",
				3);
		b.putInt("data_id", currentTabID);
		b.putInt("account_id", accountId);

		
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlLeftDrawer, b));
	}

	public static void initFamBottom() {
		
		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.initFamBottom, null));
	}

	public static void postScrollStateThree(int state) {
		Bundle b = new Bundle();
		ScrollEvent se = new ScrollEvent(state,
				3, b);

		EventBus.getDefault().post(se);
	}

	public static void deleteFragment(int mOldTabID, int mOldAccountId) {
		Bundle b = new Bundle();
		b.putInt("data_id", mOldTabID);
		b.putInt("account_id", mOldAccountId);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.deleteFragment, b);

		EventBus.getDefault().post(me);
	}

	public static void finishActivity() {
		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.finishActivity,
						null));
	}

	/**
	 * Omits msg_type, so a handler reading it with getInt receives 0. showMessage, by contrast,
	 * lets the caller choose the type.
	 */
	public static void showBottomMessage(int resId) {
		Bundle b = new Bundle();
		b.putInt("bottom_message", resId);

		UiCommandEvent e = new UiCommandEvent(
				UiCommandEvent.UiAction.showMessage, b);
		EventBus.getDefault().post(e);
	}

	/**
	 * The second argument is stored under account_id even though it is named accessFlags, so
	 * handlers find it under that key.
	 */
	public static void startSyncSetting(int index, int accessFlags) {
		Bundle b = new Bundle();
		b.putInt("data_id", index);
		b.putInt("account_id", accessFlags);
		
		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.startSyncSetting,
						b));
	}

	public static void famClose() {		
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.famClose, null));
	}

	public static void showBottomWithAction(int resId) {
		Bundle b = new Bundle();
		b.putInt(
				"action",
				4);
		b.putInt("bottom_message", resId);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showBottom, b);

		EventBus.getDefault().post(me);
	}

	public static void famScrollStateIdle() {
		EventBus.getDefault().post(new UiCommandEvent(
				UiCommandEvent.UiAction.famScrollStateIdle, null));
	}

	public static void showLoading(int resId) {
		Bundle b = new Bundle();
		b.putInt("bottom_message", resId);

		UiCommandEvent e = new UiCommandEvent(UiCommandEvent.UiAction.showLoading, b);
		EventBus.getDefault().post(e);
	}

	public static void updateSetMenuIcon() {
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.updateSetMenuIcon, null));
	}

	public static void refreshFragmentTypeTwo(int currentTabID) {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				2);
		b.putInt("data_id", currentTabID);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);		
	}

	/**
	 * Posts null extras, as code 4 does, so handlers for these codes must not read the Bundle.
	 */
	public static void postMessageTypeOne() {
		DownloadEvent de = new DownloadEvent(
				1, null);

		EventBus.getDefault().post(de);
	}

	public static void controlLeftDrawerTwo(final int currentTabID) {
		Bundle b = new Bundle();
		b.putInt("left_drawer_action",
				2);
		b.putInt("data_id", currentTabID);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlLeftDrawer, b));
	}

	public static void postMessageTypeFour() {
		DownloadEvent de = new DownloadEvent(
				4, null);
		EventBus.getDefault().post(de);
	}

	public static void controlLeftDrawerFour(final int currentTabID) {
		Bundle b = new Bundle();
		b.putInt("left_drawer_action",
				4);
		b.putInt("data_id", currentTabID);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.controlLeftDrawer, b));
	}

	public static void finishAccount() {
		EventBus.getDefault().post(
				new UiCommandEvent(UiCommandEvent.UiAction.finishAccount,
						null));
	}

	public static void refreshFragmentTypeSix(int currentTabID) {
		Bundle b = new Bundle();
		b.putInt("refresh_type",
				6);
		b.putInt("data_id", currentTabID);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.refreshFragment, b);

		EventBus.getDefault().post(me);
	}

	public static void refreshAccountMgr() {
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.refreshAccountMgr, null));
	}

	/**
	 * The position is passed through unchecked, so any range check falls to the handler.
	 */
	public static void changeSkin(int position) {
		Bundle b = new Bundle();
		b.putInt("change_skin", position);
		
		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.changeSkin, b));
	}

	public static void showPrivateCloudDisconnectDlg() {
		EventBus.getDefault().post(
				new UiCommandEvent(
						UiCommandEvent.UiAction.showPrivateCloudDisconnectDlg,
						null));
	}

	/**
	 * action is stored unchanged under show_hide_fam_dy; nothing here limits it to particular
	 * values.
	 */
	public static void famScrollShowHide(int action) {
		Bundle b = new Bundle();
		b.putInt("show_hide_fam_dy", action);

		EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.famScrollShowHide, b));
	}

    public static void refreshStore() {
        EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.refreshStore, null));
    }

	/**
	 * Sends only the action int. Calling it with 4 or 5 gives the same action as
	 * showBottomWithAction or showBottomChildPath, but without their extra keys.
	 */
	public static void showBottomAction(int action){
		Bundle b = new Bundle();
		b.putInt(
				"action",
				action
				);
		UiCommandEvent me = new UiCommandEvent(
				UiCommandEvent.UiAction.showBottom, b);

		EventBus.getDefault().post(me);
	}
    /**
     * Like the other argument-free commands, this posts null extras.
     */
    public static void controlSqlPayTip() {
        UiCommandEvent uc = new UiCommandEvent(UiCommandEvent.UiAction.controlSqlPayTip, null);
        EventBus.getDefault().post(uc);
    }

}
