/*
 * Carries one UiAction constant and an optional Bundle to subscribers, which switch on the action
 * to pick their work and the extras keys to read.
 */
package obbetra.filexpert.common.event;

import android.os.Bundle;

public class UiCommandEvent {
	
	/**
	 * Callers pick one constant per command. Where UiEvents has a builder for an action, that
	 * builder sets the Bundle keys the action carries.
	 */
	public enum UiAction{
		updateToolbarFileInfo, 
		updateTabTitle, 
		addFragment, 
		showOperation, 
		showDefaultToolbar, 
		bottomOperation, 
		updateSetMenuIcon, 
		refreshFragment, 
		famScrollShowHide, 
		famScrollStateIdle, 
		famClose, 
		controlFam, 
		showMessage, 
		deleteFragment, 
		expandAppBar, 
		initFamBottom, 
		finishActivity, 
		updateGCloudAccount, 
		changeSkin, 
		finishAccount, 
		controlAdMob, 
		showBottom, 
		refreshAccountMgr, 
		doOperation, 
		controlCopyToView, 
		updateParentPath, 
		showLoading, 
		hideLoading, 
		controlLeftDrawer, 
		showError, 
		showAccountMessage, 
		showPrivateCloudDisconnectDlg, 
		refreshPrivateCloudFlowInfo, 
		refreshStore,
		productId,
		startSyncSetting,
        sqlTabItemClick,
        sqlTabDataItemClick,
        sqlTabDataFilterItemClick,

        sqlSortData,
        refreshTableData,
        refreshTable,
        isEditTableItem,

        controlSqlPayTip,}
	
	private UiAction action;

	/**
	 * Null for several commands, such as hideLoading or finishActivity, so handlers must check it
	 * before reading keys.
	 */
	private Bundle extras;

	public UiCommandEvent(UiAction action, Bundle extras) {
		this.action = action;
		this.extras = extras;
	}

	public UiAction getAction() {
		return action;
	}

	public Bundle getExtras() {
		return extras;
	}
}
