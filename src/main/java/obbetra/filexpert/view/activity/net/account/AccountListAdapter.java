/*
 * Shows one row per data id from PermissionUtils, plus one extra filler row at the end, and sends
 * a tapped row to the matching sign-in or account screen. The ids, icons and titles are read once
 * in the constructor. Each holder's click listener looks up the id by the position that
 * onBindViewHolder stored, checks a fixed set of ids in a fixed order, and otherwise calls
 * openAuthFlow to start AuthFlowActivity.
 */
package obbetra.filexpert.view.activity.net.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.activity.net.signin.AuthFlowActivity;
import obbetra.filexpert.view.activity.net.signin.NetAccountDialogs;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class AccountListAdapter extends RecyclerView.Adapter{

	private Activity activity;
	private SparseIntArray iconResIds;
	private SparseIntArray titleResIds;
	/**
	 * A raw list whose elements are cast to int when read, so it must hold Integer values.
	 */
	private ArrayList accountIds;
	/**
	 * Fixed when the adapter is built, so ids added to PermissionUtils later do not appear until a
	 * new adapter is made.
	 */
	private int itemCount;

	public AccountListAdapter(Activity activity){
		this.activity = activity;
		accountIds = PermissionUtils.getDataIds();
		iconResIds = PermissionUtils.getIconResIds();
		titleResIds = PermissionUtils.getTitleResIds();
		itemCount = accountIds.size();
	}

	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private RelativeLayout actionsLayout;
		private ImageView iconView;
		private RelativeLayout badgeLayout;
		private View dividerView;
		/**
		 * Set by onBindViewHolder and read only by the click listener, so a tap acts on whatever
		 * row the holder was last bound to.
		 */
		private int position;

		public ItemViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.eu);
			actionsLayout = (RelativeLayout)itemView.findViewById(R.id.er);
			iconView = (ImageView)itemView.findViewById(R.id.et);
			badgeLayout = (RelativeLayout)itemView.findViewById(R.id.es);
			dividerView = itemView.findViewById(R.id.ev);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The filler row at position itemCount fails this test, so tapping it does
					// nothing.
					if(position < itemCount) {
						int dataId = (int)accountIds.get(position);
						// The order of checks matters: 18176, 12800 and 14592 are handled before
						// the network test and work offline. For example, 14593 while offline only
						// shows the Wi-Fi prompt.
						switch (dataId) {
						case 18176:
							UiEvents.addFragment(dataId,0,R.string.s6);
							activity.finish();
							return;
						default:break;
						}
						if(dataId == 12800) {
							NetAccountDialogs.showFtpAccountForm(activity,false,-1);
							return;
						}
						if(dataId == 14592) {
							NetAccountDialogs.showFtpAccountEditor(activity,false,-1);
							return;
						}
						if(!HttpUtils.isNetworkConnected(activity)) {
							DialogHelper.showWifiPrompt(activity);
							return;
						}
						if(dataId == 14593) {
							NetAccountDialogs.showSugarSyncSignIn(activity);
							return;
						}
						openAuthFlow(dataId);
					}
				}
			});
		}
		
		public void setIcon(int resId) {
			iconView.setImageResource(resId);
		}
		
		public void setActionsVisible(boolean isVisible) {
			if(isVisible) {
				actionsLayout.setVisibility(View.VISIBLE);
			} else {
				actionsLayout.setVisibility(View.GONE);
			}
		}
		
		public void setPosition(int position){
			this.position = position;
		}
		
		public void setDividerVisible(boolean isVisible) {
			if(isVisible) {
				dividerView.setVisibility(View.VISIBLE);
			} else {
				dividerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only for 12800 and 12544; onBindViewHolder uses it to show the actions layout.
	 */
	private boolean isSecuredType(int dataId) {
		return dataId==12800 || 
				dataId==12544;
	}

	/**
	 * False only for 18176 and 14593; those rows are bound with their divider hidden.
	 */
	private boolean isSupportedType(int dataId) {
		return (dataId != 18176)
				&& (dataId != 14593);
	}

	@Override
	public int getItemCount() {
		// One more than the id count. For example, 5 ids give 6 rows, and row 5 is the filler row.
		return itemCount + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder)holder;
		viewHolder.setPosition(position);
		// Holders are recycled, so each visibility and background is set again here. The filler
		// branch makes the badge invisible, and a real row must make it visible again.
		if(position<itemCount) {
			int dataId = (int)accountIds.get(position);
			int title = titleResIds.get(dataId);
			viewHolder.titleView.setText(title);
			int icon = iconResIds.get(dataId);
			viewHolder.setIcon(icon);
			viewHolder.badgeLayout.setVisibility(View.VISIBLE);
			viewHolder.itemView
			.setBackgroundResource(ThemeHelper.resolveColorAttr(activity,R.attr.m));
			if(isSecuredType(dataId)) {
				viewHolder.setActionsVisible(true);
			} else {
				viewHolder.setActionsVisible(false);
			}
			if(isSupportedType(dataId)) {
				viewHolder.setDividerVisible(true);
			} else {
				viewHolder.setDividerVisible(false);
			}
		} else {
			// INVISIBLE rather than GONE, so the badge still takes its space.
			viewHolder.badgeLayout.setVisibility(View.INVISIBLE);
			viewHolder.itemView
			.setBackgroundResource(ThemeHelper.resolveColorAttr(activity,R.attr.ah));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.a2, parent, false);
		return new ItemViewHolder(itemView);
	}

	/**
	 * The id is passed as the "data_id" extra.
	 */
	private void openAuthFlow(int dataId) {
		Intent intent = new Intent(activity,
				AuthFlowActivity.class);
		intent.putExtra("data_id", dataId);
		activity.startActivity(intent);
	}

}
