/*
 * Drives one bottom sheet whose list switches between three menus: the action ids, the sort ids
 * and the group ids given to the constructor. A click dismisses the dialog and then, by the
 * current mode, runs an action or writes sort or group arguments into a Bundle handed to the
 * selection controller's restoreState. The sa and pl actions change mode and currentIds and show
 * the same dialog again with this adapter, so later binds and clicks read the new list. Check
 * icons come from the rank, sort type and sort order read once in the constructor, which the
 * Bundle keys mirror.
 */
package obbetra.filexpert.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.util.IconResources;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.activity.feprivatecloud.FePrivateCloudLoginActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxHelper;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class BottomMenuAdapter extends RecyclerView.Adapter implements OnClickListener{
	
	/**
	 * Ids of the first menu; dispatchAction indexes this array directly, which matches the shown
	 * rows only while mode is kindNone.
	 */
	private int[] actionIds;
	public Context context;
	private TextView headerTitle;
	private int[] sortIds;
	private int[] groupIds;
	private SelectionHost controller;
	/**
	 * Snapshot taken by loadSettings: rankMode from getFirstVisible, sortType from getLastVisible,
	 * sortOrder from getCurrentPosition. These values are used only to place check icons and are
	 * not refreshed after a sort or group choice.
	 */
	private int sortType, sortOrder, rankMode;
	/**
	 * The array the list shows; getItemCount and bindHolder read it, and dispatchAction swaps it
	 * to sortIds or groupIds.
	 */
	private int[] currentIds;
	/**
	 * Selects both which dispatch method onClick calls and which bind path runs: kindNone for
	 * actions, kindFirst for sort, kindSecond for group.
	 */
	private int mode;
	private View contentView;
	private BottomSheetDialog dialog;
	private final int kindNone = 0;
	private final int kindFirst = 1;
	private final int kindSecond = 2;
		
	public BottomMenuAdapter(Context context, SelectionHost controller, TextView headerTextView, int[] actionIds, int[] sortIds, int[] groupIds, BottomSheetDialog dialog, View contentView) {
		super();
		this.context = context;
		this.controller = controller;
		this.headerTitle = headerTextView;
		this.actionIds = actionIds;
		this.sortIds = sortIds;
		this.groupIds = groupIds;
		currentIds = this.actionIds;
		mode = kindNone;
		this.dialog = dialog;
		this.contentView = contentView;
		// load sort settings
		loadSettings();
	}

	/**
	 * Holds the row views; clickRow carries the click listener and stores the holder as its tag,
	 * which onClick reads back.
	 */
	static class BottomMenuHolder extends ViewHolder {
		
		private RelativeLayout checkRow;
		private RelativeLayout clickRow;
		private TextView label;
		private ImageView icon;

		public BottomMenuHolder(View rootView, OnClickListener onClickListener) {
			super(rootView);
			checkRow = (RelativeLayout) rootView.findViewById(R.id.h7);
			clickRow = (RelativeLayout) rootView.findViewById(R.id.h8);
			label = (TextView) rootView.findViewById(R.id.h9);
			icon = (ImageView) rootView.findViewById(R.id.h_);
			clickRow.setOnClickListener(onClickListener);
			clickRow.setTag(this);
		}
		
	}
	
	private void loadSettings() {
		rankMode = controller.getSelectionController().getFirstVisible();
		sortType = controller.getSelectionController().getLastVisible();
		sortOrder = controller.getSelectionController().getCurrentPosition();
	}

	/**
	 * Runs the action for a row of the action menu; ids not listed fall to default and do nothing.
	 * The sa and pl cases act only by showing the sheet again with another list.
	 */
	private void dispatchAction(int position) {
		switch(actionIds[position]){
			
			case R.string.xu:
				SafeBoxHelper.startSafeBoxLockDelayed(context);
				break;
			
			case R.string.xv:
				SafeBoxHelper.showEmailDialog(context);
				break;
				
			case R.string.mc:
				RootUtils.remount("ro", "rw");
				break;
			
			case R.string.mb:
				RootUtils.remount("rw", "ro");
				break;
			
			case R.string.sa:
				// Mode and list change before showSheet so that the rows bound in the shown sheet
				// use the sort ids and sort header.
				mode = kindFirst;
				currentIds = sortIds;
				showSheet();
				break;
				
			case R.string.pl:
				mode = kindSecond;
				currentIds = groupIds;
				showSheet();
				break;
				
			case R.string.r2:
				controller.getSelectionController().setSelectAll(true);
				StatsRecorder.countEventByCodeC(controller.getSelectionController().getSelectedCount());
				break;
				
			case R.string.ch:
				// The reset is handed to DialogHelper inside this runnable rather than run here.
				Runnable confirmCancelRunnable = new Runnable() {
					@Override
					public void run() {
						OperationPresenter.getInstance().resetSelection();
					}
				};
				DialogHelper.showConfirmText(context, context.getString(R.string.cl), confirmCancelRunnable);
				StatsRecorder.countEvent(1354);
				break;

			case R.string.dx:
				openHome();
				break;
				
			case R.string.e3:
				openDetail();
				StatsRecorder.countEventByCodeB(controller.getSelectionController().getSelectedCount());
				break;
			
			case R.string.z7:
				openCloudLogin();
				StatsCollector.countEvent(1755);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Each sort id maps to a sort type and an order, and rank 0 keeps the current rank. For
	 * example sd gives sort_type 3 and sort_order 2, the same pair bindSortHolder reads as
	 * sortType 3 and sortOrder 2 to mark the sd row. An id not listed still reaches restoreState,
	 * with an empty Bundle.
	 */
	private void dispatchSort(int position, Bundle bundle) {
		
		switch (sortIds[position]) {
		case R.string.sb:
			putSortArgs(bundle, 1, 2, 0);
			break;
			
		case R.string.sc:
			putSortArgs(bundle, 1, 1, 0);
			break;
			
		case R.string.sd:
			putSortArgs(bundle, 3, 2, 0);
			break;
			
		case R.string.se:
			putSortArgs(bundle, 3, 1, 0);
			break;
			
		case R.string.sf:
			putSortArgs(bundle, 4, 2, 0);
			break;
			
		case R.string.sg:
			putSortArgs(bundle, 4, 1, 0);
			break;
			
		case R.string.sh:
			putSortArgs(bundle, 2, 2, 0);
			break;
			
		case R.string.si:
			putSortArgs(bundle, 2, 1, 0);
			break;
		}
		notifySettings();
		controller.getSelectionController().restoreState(bundle);
	}
	
	/**
	 * A zero argument means keep the controller's current value for that key. The orientation key
	 * gets the controller's item count, and grid_count comes from IconResources.resolveMode
	 * applied to that count and the chosen rank.
	 */
	private void putSortArgs(Bundle bundle, int sortBy, int sortOrder, int firstVisible){
		final SelectionController selectionController = controller.getSelectionController();
		if(firstVisible == 0){
			firstVisible = selectionController.getFirstVisible();
		}
		bundle.putInt("rank_mode", firstVisible);
		bundle.putInt("sort_type", sortBy == 0 ? selectionController.getLastVisible() : sortBy);
		bundle.putInt("sort_order", sortOrder == 0 ? selectionController.getCurrentPosition() : sortOrder);
		int itemCount = controller.getItemCount();
		bundle.putInt("orientation", itemCount);
		bundle.putInt("grid_count", IconResources.resolveMode(itemCount, firstVisible));
	}
	
	/**
	 * Casts context to MainActivity, so the adapter must have been built with that activity. It
	 * refreshes the action menu with the current page's selected count, then starts the
	 * presenter's copy with a null first argument and the page's selected and total counts.
	 */
	private void openHome() {
		MainActivity activity = (MainActivity) context;
		activity.getActionMenu().refreshMenu(activity.getCurrentPage().getSelectedCount());
		HomeFragment fragment = activity.getCurrentPage();
		activity.getPresenter().startCopy(null, fragment.getSelectedCount(), fragment.getTotalCount());
	}
	
	private void openDetail() {
		// The Handler is bound to the calling thread's looper; the intent starts 200 ms later,
		// after onClick has already dismissed the dialog. FLAG_ACTIVITY_NEW_TASK lets
		// startActivity work when context is not an activity.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("id", controller.getSelectionController().getLastUpdated());
				intent.putExtra("data_id", controller.getSelectionController().getSelectedCount());
				intent.putExtra("open_detail_with_folder", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}, 200);
	}
	
	private void openCloudLogin() {
		// Same 200 ms delay as openDetail, but without the new-task flag.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, FePrivateCloudLoginActivity.class);
				intent.putExtra("isFlowDetail", true);
				context.startActivity(intent);
			}
		}, 200);
	}
	
	/**
	 * Group ids change only rank_mode: ln sets 1 and k5 sets 2. Sort type and order are passed as
	 * 0 and so keep the controller's values. bindOrderHolder marks ln for rank 1 and k5 for rank
	 * 2.
	 */
	private void dispatchGroup(int position, Bundle bundle) {
		switch (groupIds[position]) {
		case R.string.ln:
			putSortArgs(bundle, 0, 0, 1);
			break;

		case R.string.k5:
			putSortArgs(bundle, 0, 0, 2);
			break;
		}
		notifySettings();
		controller.getSelectionController().restoreState(bundle);
	}

	/**
	 * In the action menu only the xu row shows the extra check row.
	 */
	private void updateCheckVisibility(BottomMenuHolder holder, int actionId) {
		switch(actionId) {
			case R.string.xu:
				holder.checkRow.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * A view may have only one parent, so contentView is removed from its current parent before it
	 * becomes the dialog's content again. The RecyclerView gets a new layout manager and this
	 * adapter, which rebinds every row from currentIds.
	 */
	private void showSheet() {
		((ViewGroup)contentView.getParent()).removeView(contentView);
		dialog.setContentView(contentView);
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.gl);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(this);
		dialog.show();
	}
	
	private void bindOrderHolder(BottomMenuHolder holder, int position) {
		headerTitle.setText(context.getResources().getText(R.string.pl));
		if(rankMode == 1 && currentIds[position] == R.string.ln) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			if(rankMode == 2 && currentIds[position] == R.string.k5) {
				holder.icon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void bindSortHolder(BottomMenuHolder holder, int position) {
		headerTitle.setText(context.getResources().getText(R.string.sa));
		// Shows the check row for every even position except the first, so positions 2, 4 and 6
		// get it but 0 does not.
		if(position%2 == 0 && position != 0){
			holder.checkRow.setVisibility(View.VISIBLE);
		}
		// Each branch marks the row whose id dispatchSort maps to the stored pair: sortOrder 1
		// pairs with sc, se, sg and si, and sortOrder 2 pairs with sb, sd, sf and sh, chosen by
		// sortType 1, 3, 4 or 2.
		if(( sortOrder == 1 && sortType == 1 && currentIds[position] == R.string.sc)){
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 1 && sortType == 3 && currentIds[position] == R.string.se) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 1 && sortType == 4 && currentIds[position] == R.string.sg) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 1 && sortType == 2 && currentIds[position] == R.string.si) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 2 && sortType == 1 && currentIds[position] == R.string.sb) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 2 && sortType == 3 && currentIds[position] == R.string.sd) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 2 && sortType == 4 && currentIds[position] == R.string.sf) {
			holder.icon.setVisibility(View.VISIBLE);
		} else if(sortOrder == 2 && sortType == 2 && currentIds[position] == R.string.sh) {
			holder.icon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only when the selected count equals 768 does this schedule controller.updateItem(5, null) on
	 * the main thread 100 ms later; otherwise it does nothing.
	 */
	private void notifySettings() {
		if(controller.getSelectionController().getSelectedCount() == 768) {
			Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
				@Override
				public void call(Long tick) {
					controller.updateItem(5, null);
				}
			});
		}
	}
	
	public BottomMenuHolder createHolder(ViewGroup convertView, int position) {
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ar, null);
		return new BottomMenuHolder(contentView, this);
	}
	
	/**
	 * Icon, header and check row are reset first because holders are reused, and the mode-specific
	 * binds then turn on only what the row needs. The header stays hidden in the action menu.
	 */
	public void bindHolder(BottomMenuHolder holder, int position) {
		holder.label.setText(context.getResources().getText(currentIds[position]));
		holder.icon.setVisibility(View.GONE);
		headerTitle.setVisibility(mode == kindNone ? View.GONE : View.VISIBLE);
		holder.checkRow.setVisibility(View.GONE);
		if(mode == kindFirst) {
			bindSortHolder(holder, position);
		} else {
			if(mode == kindSecond) {
				bindOrderHolder(holder, position);
			}
		}
		// some actions show the extra row
		if(mode == kindNone) {
			updateCheckVisibility(holder, actionIds[position]);
		}
		
	}

	@Override
	public int getItemCount() {
		return currentIds.length;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
		bindHolder((BottomMenuHolder)holder, position);
	}

	@Override
	public void onClick(View v) {
		// The holder comes from the tag set in BottomMenuHolder, and its layout position indexes
		// the id array for the current mode. The dialog is dismissed before dispatch, so sa and pl
		// can show it again.
		if(v != null){
			BottomMenuHolder holder = (BottomMenuHolder)v.getTag();
			Bundle bundle = new Bundle();
			int id = holder.getLayoutPosition();
			dialog.dismiss();
			switch (mode) {
			case kindNone:
				dispatchAction(id);
				break;
			case kindFirst:
				dispatchSort(id, bundle);
				break;
			case kindSecond:
				dispatchGroup(id, bundle);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
}
