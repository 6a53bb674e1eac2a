/*
 * Hosts the network-account screen in one of two modes, chosen by the "account_mgr_type" extra: 1,
 * the default, lists account types to add through AccountListAdapter, and 0 lists existing
 * accounts through ExpandableAccountAdapter. The mode goes from handleIntent into the content
 * fragment's arguments, and from there to the fragment's onViewCreated, which picks the adapter.
 * While alive, the activity is registered on the default EventBus, and UiCommandEvent posts drive
 * its toasts, its loading and retry dialogs, finishing, and refreshing the list. Registration
 * happens in onCreate and is undone in onDestroy.
 */
package obbetra.filexpert.view.activity.net.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.dialog.OperationDialog;

public class AccountMgrActivity extends BaseToolbarActivity {

	/**
	 * Read in handleIntent; 1 when the extra is missing. It also picks the title and whether the
	 * floating button shows.
	 */
	private int accountMgrType;
	/**
	 * Holds the newest loading dialog only. Each showLoading hides the previous one before
	 * replacing it.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Start this activity for adding accounts
	 * @param fromActivity
	 */
	public static void start(Activity fromActivity) {
		// start is static and sets only the add mode. The edit mode (0) comes only from an intent
		// built elsewhere.
		Intent intent = new Intent(fromActivity,AccountMgrActivity.class);

		// Type 1 is adding accounts
		intent.putExtra("account_mgr_type", 1);
		fromActivity.startActivity(intent);
	}
	
	private void showRetryDialog() {
		// The builder is created now, but its dialog is built and shown from the timer callback
		// below.
		final DialogView.Builder builder = new DialogView.Builder(AccountMgrActivity.this);
		builder.setTitleRes(R.string.lt)
		.setMessageResOnly(R.string.lu)
		.setPositiveButtonRes(R.string.nx,
				new OperationDialog.OnButtonClickListener() {
			@Override
			public void onClick(OperationDialog dialog, int btnId) {
				DialogManager.dismissCurrent();
			}
		});
		// Show the dialog after a 100ms delay
		Observable
		.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
		.subscribe(new Action1<Long>() {
			@Override
			public void call(Long timer) {
				DialogManager.showDialog(AccountMgrActivity.this,
						builder.create());
			}
		});
	}

	@Override
	protected void handleIntent(Intent intent) {
		// The fallback of 1 means an intent without the extra opens the add mode.
		accountMgrType = intent.getIntExtra("account_mgr_type", 1);
	}

	@Override
	protected void setupFloatingButton(FloatingActionButton button) {
		// The button shows only outside the add mode. Its click opens a fresh add-mode screen and
		// finishes this one, so Back does not return to the edit list.
		if(accountMgrType != 1) {
			button.setVisibility(View.VISIBLE); 
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AccountMgrActivity.this.start(AccountMgrActivity.this);
					AccountMgrActivity.this.finish();
				}
			});
		}else {
			button.setVisibility(View.GONE); 
		}
		
	}

	@Override
	protected void customizeToolbar(Toolbar toolbar) {
		// The navigation icon only finishes the activity.
		toolbar.setNavigationIcon(R.drawable.h2);  
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	protected void hideOptionButton() {
		super.hideOptionButton();
		// Runs the base behaviour first, then hides optionButton.
		optionButton.setVisibility(View.GONE);
	}
	
	@Override
	public String getTitleText() {
		// No matter where the source toolbar comes from
		// Here we only have 2 types, either editing accounts or adding accounts
		if(accountMgrType == 1) {
			return getString(R.string.b9);
		}
		return getString(R.string.m5);
	}

	@Override
	public Fragment createContentFragment() {
		// The mode must go in the arguments, because AccountFragment reads it from getArguments in
		// its own onCreate.
		Fragment accountFragment = new AccountFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("account_mgr_type", accountMgrType);
		accountFragment.setArguments(bundle);
		return accountFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtils.applyLocale(this);
		// Must stay paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears DialogManager state when the screen is destroyed.
		DialogManager.reset();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UiCommandEvent event) {
		UiCommandEvent.UiAction action = event.getAction();
		Bundle bundle = event.getExtras();

		switch (action) {
		// "bottom_message" carries a string resource id, not text.
		case showMessage: 
			ToastHelper.showInfoToast(activity,bundle.getInt("bottom_message"));
			break;
		case showAccountMessage:
			int resId = bundle.getInt("bottom_message");
			// msg_type falls back to 1 when absent.
			int msgType = bundle.getInt("msg_type",1);
			ToastHelper.showTypedToast(activity,resId,msgType);
			break;
		case finishAccount:
			finish();
			break;
		case refreshAccountMgr:
			// Only the edit mode has an expandable list to refresh. The cast holds because
			// createContentFragment always returns an AccountFragment.
			if(accountMgrType == 0) {
				((AccountFragment)contentFragment).refreshList();
			}
			break;
		case showLoading:
			// The resource id is turned into text before the dialog is built.
			String message = getString(bundle.getInt("bottom_message"));
			if(loadingDialog != null) {
				loadingDialog.hide();
			}
			loadingDialog = 
			new LoadingDialog.LoadingDialogBuilder(AccountMgrActivity.this)
			.setMessage(message)
			.setActionVisibility(View.GONE)
			.setKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						             int keyCode, KeyEvent event) {
					// Hide the loading dialog
					loadingDialog.hide();
					return true;
				}
			}).build();
			loadingDialog.show();
			break;
		case hideLoading:
			if(loadingDialog!=null) {
				loadingDialog.hide();
			}
			break;
		case showError:
			// Any open loading dialog is hidden before the retry dialog appears.
			if(loadingDialog != null) {
				loadingDialog.hide();
			}
			showRetryDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * This class is a container for account adapters,
	 * it indicates how the account list is generated
	 */
	public static class AccountFragment extends android.support.v4.app.Fragment {

		/**
		 * Stays null until loadExpandableList finds at least one account group; refreshList uses
		 * null to know it must build the list.
		 */
		private RecyclerViewExpandableItemManager expandableManager;
		private ExpandableAccountAdapter expandableAdapter;
		/**
		 * Filled by ViewUtils.inject in onViewCreated, so both are null before that call.
		 */
		@ViewInject(R.id.ri) private RelativeLayout emptyView;
		@ViewInject(R.id.en) private RecyclerView recyclerView;
		/**
		 * Copied from the arguments: 0 is the edit mode and 1 the add mode.
		 */
		private int accountType;
		
		
		/**
		 * Builds a new adapter from the current accounts. Its group count is the account groups
		 * plus two, so a count of 2 means no accounts and shows the empty view. Otherwise the
		 * adapter is wrapped by the expandable manager, every group is expanded, and the manager
		 * is attached to the RecyclerView.
		 */
		public void loadExpandableList() {
			expandableAdapter = new ExpandableAccountAdapter(getActivity());
			if(expandableAdapter.getGroupCount() == 2) {
				showEmptyView();
			} else {
				expandableManager = new RecyclerViewExpandableItemManager(null);
				RecyclerView.Adapter wrappedAdapter = expandableManager.createWrappedAdapter(expandableAdapter);
				// Groups open expanded. Their headers are bound as not clickable, so they cannot
				// be collapsed by tapping.
				expandableManager.expandAll();
				
				final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(wrappedAdapter);
				recyclerView.setHasFixedSize(false);
				
				expandableManager.attachRecyclerView(recyclerView);	
			}
			
		}
	
		public void showEmptyView() {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		
		public void refreshList() {
			// Valid only after loadExpandableList has created expandableAdapter. The same rule
			// applies: 2 groups means no accounts. A list that was empty is built again from the
			// current accounts.
			if(expandableManager == null) {
				loadExpandableList();
			}
			if(expandableAdapter.getGroupCount() == 2) {
				showEmptyView();
			} else {
				emptyView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				// Redraws the adapter's in-memory groups. The adapter reads ModelRegistry only in
				// its constructor, so accounts added since then show only after the list is
				// rebuilt.
				expandableAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			// Assumes arguments were set, as createContentFragment does.
			accountType = getArguments().getInt("account_mgr_type");
		}
		
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater,
				                 ViewGroup container,
				                 Bundle savedInstanceState) {
			
			return inflater.inflate(R.layout.du, container, false);
		}
		
		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Must run before emptyView or recyclerView is used below.
			ViewUtils.inject(this);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			
			// The expandable list is only used when editing accounts
			if(accountType == 0) {
				loadExpandableList();
			} else if(accountType == 1) {
				AccountListAdapter accountListAdapter = new AccountListAdapter(getActivity());
				recyclerView.setAdapter(accountListAdapter);
			} 
			
		}
		
	}
	
}
