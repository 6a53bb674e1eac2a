/*
 * Builds a three-column icon grid from an inflated layout and shows it as the custom view of a
 * dialog through DialogManager. All setup runs in the constructor, so attachView can be called any
 * number of times on the same rootView. When an icon is picked, onAction runs, the current dialog
 * is dismissed, and the adapter's Integer record is posted on the default EventBus inside a
 * LoginResultEvent. navigationBarHeight is filled only when the device has neither a permanent
 * menu key nor a hardware back key.
 */
package obbetra.filexpert.view.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.login.newlogin.LoginResultEvent;
import obbetra.filexpert.view.adapter.IconListAdapter;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;

public class FtpMenuView {
	private Activity activity = null;
	private RecyclerView recyclerView = null;
	private IconListAdapter adapter = null;
	private View rootView;
	private int extraOffset = 0;
	private int navigationBarHeight = 0;

	public FtpMenuView(Activity activity) {
		this.activity = activity;
		initView(activity);
	}

	/**
	 * Looks up the framework dimen named navigation_bar_height in the android package by name and
	 * returns its size in pixels.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * Both keys must be missing for this to return true; a device with either key returns false.
	 */
	public static boolean hasNoHardwareKeys(Context context) {
		boolean hasNoBackKey;
		boolean hasNoMenuKey;
		hasNoMenuKey = !ViewConfiguration.get(context).hasPermanentMenuKey();

		hasNoBackKey = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return hasNoMenuKey && hasNoBackKey;
	}

	/**
	 * The order matters: recyclerView must be found before setupRecyclerView, and
	 * setupRecyclerView creates the adapter that setupAdapterListener then uses.
	 */
	private void initView(Activity activity) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.gg, null);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.zc);
		setupRecyclerView();
		setupAdapterListener();
		adjustNavigationPadding();
	}

	private void setupRecyclerView() {
		GridLayoutManager gm = new GridLayoutManager(activity, 3);
		gm.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gm);
		adapter = new IconListAdapter(this.activity);
		recyclerView.setAdapter(adapter);
	}

	private void setupAdapterListener() {
		adapter.setOnIconSelectedListener(new IconListAdapter.OnIconSelectedListener() {
			@Override
			public void onIconSelected(int position, Integer record) {
				// The hook runs before the dialog is dismissed, and the event is posted last,
				// carrying the record the adapter supplied for the chosen icon.
				onAction();
				DialogManager.dismissCurrent();
				LoginResultEvent ev = new LoginResultEvent(record);
				EventBus.getDefault().post(ev);
			}
		});
	}

	private void adjustNavigationPadding() {
		if (hasNoHardwareKeys(activity)) {
			navigationBarHeight = getNavigationBarHeight(activity);
		}
	}

	public void attachView() {
		// A view can have only one parent, so it is detached from any earlier dialog first; adding
		// it to a new dialog while still attached would throw IllegalStateException.
		ViewGroup viewParent = (ViewGroup) rootView.getParent();
		if (viewParent != null)
			viewParent.removeView(this.rootView);
		DialogView.Builder builder = new DialogView.Builder(this.activity);
		builder.setCustomView(this.rootView);
		DialogManager.showDialog(this.activity, builder.create(), true);
	}

	/**
	 * Empty hook called on every icon selection before the dialog is dismissed; subclasses can
	 * override it.
	 */
	public void onAction() {

	}
}
