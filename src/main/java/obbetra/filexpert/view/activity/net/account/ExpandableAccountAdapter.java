/*
 * Builds a two-level list of stored accounts. The constructor reads ModelRegistry items of type 6,
 * skips data id 12304, and buckets the rest into groups keyed by NetErrorMapper's category for
 * each data id. Two extra groups with no children follow the account groups, and a count of 2 is
 * what AccountFragment treats as empty. Tapping a child row opens that account and finishes the
 * activity. The child's "more" button shows an option list chosen by data id and sync state,
 * leading to removing (after confirmation), editing, pinning a launcher shortcut, or toggling
 * sync. Removal changes groups in place, then posts UiEvents and clears the account's shortcut and
 * sync entry.
 */
package obbetra.filexpert.view.activity.net.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.NetDataSource;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.view.activity.net.signin.NetAccountDialogs;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class ExpandableAccountAdapter extends AbstractExpandableItemAdapter<ExpandableAccountAdapter.GroupViewHolder, 
                                                                     ExpandableAccountAdapter.ChildViewHolder> {

	/**
	 * Filled only by groupAccounts in the constructor and shrunk only by removeAccount; nothing
	 * rereads the accounts later.
	 */
	private List<GroupData> groups = new LinkedList<>();
	private Activity activity;
	private SparseIntArray iconResIds;
	private SparseIntArray titleResIds;

	public ExpandableAccountAdapter(Activity activity) {
		this.activity = activity;
		this.iconResIds = PermissionUtils.getIconResIds();
		this.titleResIds = PermissionUtils.getTitleResIds();
		
		setHasStableIds(true); // this is required for expandable feature.
		// The accounts are read once here, so a list that needs new accounts must build a new
		// adapter.
		List<AccountInfo> accountInfos = ModelRegistry.getItemsByType(6);
		groupAccounts(accountInfos);
	}

	class GroupViewHolder extends AbstractExpandableItemViewHolder {
		private RelativeLayout groupLayout;
		private View groupDivider;

		public GroupViewHolder(View view) {
			super(view);
			groupLayout = (RelativeLayout)view.findViewById(R.id.ee);
			groupDivider = view.findViewById(R.id.kq);
		}

	}

	class ChildViewHolder extends AbstractExpandableItemViewHolder {
		private TextView titleView;    
		private TextView subtitleView;
		private ImageView iconView;
		private ImageView moreButton;
		private RelativeLayout itemLayout;

		public ChildViewHolder(View view) {
			super(view);
			titleView = (TextView) itemView.findViewById(R.id.ew);
			subtitleView = (TextView) itemView.findViewById(R.id.eu);
			iconView = (ImageView) itemView.findViewById(R.id.et);
			moreButton = (ImageView) itemView.findViewById(R.id.ex);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.es);
		}

	}

	/**
	 * In spite of its name, accountId here holds the group's category key from groupAccounts.
	 * children is a raw list of AccountInfo.
	 */
	class GroupData {
		List children;
		int accountId;
		
		public GroupData(int accountId,List children) {
			this.accountId = accountId;
			this.children = children;
		}
	}
	
	/**
	 * Notifies the adapter after the toggle so the rebuilt rows show the new state.
	 */
	private void syncAccountState( int dataId, int accountId) {
		SyncManager.toggleAutoSync(dataId,accountId);
		notifyDataSetChanged();
	}

	/**
	 * Removes one account. It calls the account's data source, drops the row or whole group,
	 * redraws, then posts UiEvents and clears the shortcut and sync entry. Any exception from the
	 * data-source step, including a failed cast to NetDataSource, is printed and the rest still
	 * runs.
	 */
	private void removeAccount(int groupPosition, 
			int childPosition,
			AccountInfo info) {
		int dataId = info.getDataId();
		int index = info.getAccountId();
		
		//Delete login info 
		try {
			((NetDataSource)ModelRegistry.loadModel(dataId)).isCached(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Refresh account manager list
		List info_children = groups.get(groupPosition).children;
		// A group whose last child goes is removed whole, so no empty header stays. For example, a
		// group with one account is removed and getGroupCount drops by one.
		if(info_children.size() <= 1) {//last child of current group
			groups.remove(groupPosition);
		}else {
			info_children.remove(childPosition);//remove one child
		}
		notifyDataSetChanged();
		UiEvents.refreshFragmentTypeThree();
		UiEvents.controlLeftDrawerThree(dataId,index);
		UiEvents.deleteFragment(dataId,index);
		// Built the same way as pinShortcut's name, title text plus account id, such as "X" and 3
		// giving "X3", so the matching shortcut is the one removed.
		String title = activity.getString(titleResIds.get(dataId)) + String.valueOf(info.getAccountId());
		StreamUtils.removeShortcut(title, activity);
		SyncManager.removeSync(dataId,index);
	}

	/**
	 * The positions are captured when the dialog opens and used only if the positive button is
	 * pressed. The negative button only dismisses.
	 */
	private void confirmRemove(Context context,
			int groupPosition, 
			int childPosition,
			AccountInfo info) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(R.string.n4)
		.setNegativeButton(R.string.c5, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogManager.dismissCurrent();			
			}
		})
		.setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogManager.dismissCurrent();			
				removeAccount(groupPosition, childPosition,info);
			}
		});
		DialogManager.showDialog(builder.create());		
	}

	/**
	 * The launch intent targets MainActivity by explicit component and carries the bundle as
	 * extras. The legacy INSTALL_SHORTCUT broadcast asks the launcher to add it, and the message
	 * is shown whether or not a launcher acted.
	 */
	private void createShortcut(Bundle bundle, int icon) {
		final Intent carrierIntent = new Intent(Intent.ACTION_VIEW);
		carrierIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		carrierIntent.setComponent(new ComponentName("obbetra.filexpert"
				,"obbetra.filexpert.view.home.MainActivity"));
		carrierIntent.putExtras(bundle);

		final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Shortcut name
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
				bundle.getString("shortcut_name"));

		// Set icon in a simple resource form
		Intent.ShortcutIconResource iconRes = 
				Intent.ShortcutIconResource.fromContext(activity,icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// The intent the shortcut launches
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, carrierIntent);

		activity.sendBroadcast(intent);
		UiEvents.showMessage(R.string.dz,2);
	}

	private void groupAccounts(List<AccountInfo> accountInfos) {
		/*
		 * In order to do the grouping activity easier, first we'll create a new <K,V> 
		 * container to help reorganize the accountInfos, and then we'll convert this
		 * data to the format that meet our need.
		 */
		Map<Integer,LinkedList<AccountInfo>> group_infosMap = new HashMap<>();
		// A HashMap keeps the buckets. The group order that follows is the map's key iteration
		// order, not the order of the accounts.
		for (AccountInfo accountInfo : accountInfos) {
			int dataId = accountInfo.getDataId();
			// Accounts with data id 12304 are left out
			if(dataId==12304) 
				continue;

			int groupId = NetErrorMapper.getErrorCategories().get(dataId);

			LinkedList<AccountInfo> infos = null;
			// A new list is stored on first sight of a key. Putting an existing list again leaves
			// the map unchanged.
			if(group_infosMap.containsKey(groupId)) {
				infos = group_infosMap.get(groupId);
			} else {
				infos = new LinkedList<>();
			}
			infos.add(accountInfo);
			group_infosMap.put(groupId,infos);
		}

		if(!group_infosMap.isEmpty()) {
			Set<Integer> names = group_infosMap.keySet();
			for (int groupId : names) {
				GroupData groupData = new GroupData(groupId,
						group_infosMap.get(groupId));
				groups.add(groupData);
			}
		}
	}

	/**
	 * The shortcut's extras carry the account's data id, account id and title resource. The name
	 * is the same title-plus-id string that removeAccount uses to find the shortcut.
	 */
	private void pinShortcut(AccountInfo info) {
		final int dataId = info.getDataId();
		int title = titleResIds.get(dataId),
				icon =  iconResIds.get(dataId);
		String shortcutName = activity.getString(titleResIds.get(dataId)) 
				+ String.valueOf(info.getAccountId());
		// The parameters used to construct the shortcut intent
		Bundle bundle = new Bundle();
		bundle.putInt("net_dataId", dataId);
		bundle.putInt("net_accountId", info.getAccountId());
		bundle.putInt("net_tool_title_resId", title);                                     
		bundle.putString("shortcut_name", shortcutName);
		bundle.putInt("new_intent_action",1);
		bundle.putBoolean("net_tool_shortcut", true);
		createShortcut(bundle, icon);
	}

	@Override
	public int getGroupCount() {
		// Two extra groups besides the account groups
		return groups.size()+2;
	}

	@Override
	public int getChildCount(int groupPosition) {
		// The two trailing groups lie past groups.size() and report no children.
		if(groupPosition >= groups.size()) {
			return 0;
		}
		GroupData groupData = groups.get(groupPosition);
		return (groupData!=null && groupData.children!=null)?
				groupData.children.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// This id is used to uniquely identify each group item in the adapter.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		/* 
		 * This id is used to uniquely identify each child item in the adapter.
		 * Assuming that the maximum number of accounts in an account group does
		 * not exceed 100, and the resulting id is:
		 * groupPosition*100+childPosition, eg:
		 * [0,0] (groupPosition,childPosition) corresponds to id 0
		 * [1,0] (groupPosition,childPosition) corresponds to id 100
		 * [1,1] (groupPosition,childPosition) corresponds to id 101
		 */
		return groupPosition*100+childPosition;
	}

	@Override
	public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.c6, parent, false);
		return new GroupViewHolder(view);
	}

	@Override
	public void onBindGroupViewHolder(GroupViewHolder holder, 
			int groupPosition,
			int viewType) {
		// Headers are never clickable, so onCheckCanExpandOrCollapseGroup refuses every expand or
		// collapse request.
		holder.itemView.setClickable(false);
		holder.groupLayout.setBackgroundResource(
				ThemeHelper.resolveColorAttr(activity, R.attr.ah));
		
		// Account groups hide the divider, and only the two trailing groups show it.
		if(groupPosition < this.groups.size()) {
			holder.groupDivider.setVisibility(View.GONE);
		}else {
			holder.groupDivider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, 
			int groupPosition,
			int x, int y, 
			boolean expand) {
		return holder.itemView.isEnabled() && holder.itemView.isClickable();
	}

	@Override
	public ChildViewHolder onCreateChildViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.a3, parent, false);
		return new ChildViewHolder(view);
	}

	@Override
	public void onBindChildViewHolder(ChildViewHolder cvHolder, 
			int groupPosition,
			int childPosition,
			int viewType) {

		// Child rows exist only under account groups, since the trailing groups report zero
		// children, so this index is in range.
		GroupData groupData = groups.get(groupPosition);
		if(groupData == null) {
			return;
		}
		final AccountInfo accountInfo = (AccountInfo)groupData.children.get(childPosition);
		final int dataId = accountInfo.getDataId();
		final int accountId = accountInfo.getAccountId();

		final TextView titleView = cvHolder.titleView;
		String title = activity.getString(titleResIds.get(dataId));
		titleView.setText(title);

		final TextView subtitleView = cvHolder.subtitleView;
		String subtitle = accountInfo.getName();

		// Mark the subtitle depending on the account's sync state
		if(PermissionUtils.isSyncable(dataId)) {
			int syncState = SyncManager.getSyncState(dataId,accountId);
			if(SyncManager.isSyncOff(syncState) 
					|| (!SyncManager.isSyncPending(syncState))){

			} else {
				subtitle +=  " "+activity.getString(R.string.v9);
			}
		} 

		subtitleView.setText(subtitle);
		subtitleView.setVisibility(View.VISIBLE);

		final ImageView iconView = cvHolder.iconView;
		Resources resources = activity.getResources();
		Drawable icon = resources.getDrawable(iconResIds.get(dataId));
		iconView.setImageDrawable(icon);

		cvHolder.itemView.setBackgroundResource(ThemeHelper.resolveColorAttr(activity,R.attr.m));
		cvHolder.itemView.setTag(cvHolder);
		cvHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the account with its own title resource, then finishes the screen.
				UiEvents.addFragment(accountInfo.getDataId(),
						accountInfo.getAccountId(),accountInfo.getTitleRes());
				activity.finish();
			}
		});
		// Options menu of the account
		cvHolder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogView.Builder builder = new DialogView.Builder(activity);
				
				// These three ids use array t, where button 0 removes, 1 opens the editor for the
				// id, and 2 pins a shortcut. All other ids use u, c or d, where 0 removes, 1 pins
				// and 2 toggles sync.
				if(dataId == 12800
						|| dataId == 13056
					    || dataId == 14592) {
					String[] options = activity.getResources()
							.getStringArray(R.array.t);
					builder.setItems(options,
							new OperationDialog.OnButtonClickListener() {
						@Override
						public void onClick(OperationDialog dialog,
								int btnId) {
							DialogManager.dismissCurrent();
							switch (btnId) {
							case 0:
								// groupPosition and childPosition are the values from this bind;
								// removing a row redraws the adapter, which binds the remaining
								// rows again.
								confirmRemove(activity,
										groupPosition,
										childPosition,
										accountInfo);
								break;
							case 1:
								switch (dataId) {
								case 12800:
									NetAccountDialogs.showFtpAccountForm(activity,true,accountId);
									break;
								case 13056:
									NetAccountDialogs.openSmbAccount(activity, accountId);
									break;
								case 14592:
									NetAccountDialogs.showFtpAccountEditor(activity,true,accountId);
									break;
								}
							    break;
							case 2:
								pinShortcut(accountInfo);
								break;
							}
						}
					});
				} else {
					int option_id = R.array.u;
					// u stays the choice for ids that are not syncable or whose sync is off.
					// Otherwise isSyncEnabled picks c when true and d when false.
					if(PermissionUtils.isSyncable(dataId)) {
						int syncState = SyncManager.getSyncState(dataId,accountId);
						if(!SyncManager.isSyncOff(syncState)) {
							if(SyncManager.isSyncEnabled(dataId,accountInfo.getAccountId())) {
								option_id = R.array.c;
							}else {
								option_id = R.array.d;
							}
						}
					}

					String[] options = activity.getResources()
							.getStringArray(option_id);
					builder.setItems(options,
							new OperationDialog.OnButtonClickListener() {
						@Override
						public void onClick(OperationDialog dialog,
								int btnId) {
							DialogManager.dismissCurrent();
							switch (btnId) {
							case 0:
								confirmRemove(activity,
										groupPosition,
										childPosition,
										accountInfo);
								break;
							case 1:
								pinShortcut(accountInfo);
								break;
							case 2:
								syncAccountState(dataId,accountInfo.getAccountId());
								break;
							}
						}
					});
				}
				DialogManager.showDialog
				(activity,builder.create(),true);
			}
		});
	}
}
