/*
 * Shows a popup list of the path strings held in a Stack so the user can jump back to one of them.
 * Tapping a row dismisses the popup, records a stats event with the current page's selected count,
 * and asks the current HomeFragment to open that stack entry. show swaps in the latest stack,
 * refreshes the adapter, and sizes the popup to its widest entry plus fixed padding and icon
 * width, bounded by the root title's width and the screen width. Entries are cast to String, so
 * the stack must hold only strings.
 */
package obbetra.filexpert.view.customview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Stack;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.view.adapter.StackPathAdapter;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.MainActivity;

public class PathPopupWindow {
	private MainActivity activity = null;
	private PopupWindow popupWindow = null;
	private View contentView = null;
	/**
	 * Raw Stack read by index, where 0 is the bottom; the last entry is the top.
	 */
	private Stack pathStack = null;
	private StackPathAdapter adapter = null;

	// 以下尺寸单位为dp
	private final int paddingLarge = 16;
	private final int paddingSmall = 8;

	private final int iconWidth = 25;

	@SuppressWarnings("unchecked")
	public PathPopupWindow(MainActivity activity, Stack pathStack) {
		this.activity = activity;
		this.pathStack = pathStack;
		contentView = LayoutInflater.from(this.activity).inflate(R.layout.gf, null);
		ListView listView = (ListView) contentView.findViewById(R.id.yu);
		adapter = new StackPathAdapter(this.activity, this.pathStack);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// popupWindow stays null until show has run, hence the check.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				HomeFragment homeFragment = PathPopupWindow.this.activity.getCurrentPage();
				StatsRecorder.countEventByCodeA(homeFragment.getSelectedCount());
				// The row position is used directly as a stack index, which relies on the adapter
				// listing entries in stack order.
				homeFragment.openPath(-6, (String) PathPopupWindow.this.pathStack
						.get(position), 0);
			}
		});
	}

	private int measureMaxWidth() {
		int result = 0;
		// An UNSPECIFIED width lets each TextView take its natural text width, while the height is
		// fixed at exactly 80 px.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY);
		TextView tv = (TextView) this.contentView.findViewById(R.id.za);
		// The current page's account_title argument is measured first and gives the width of the
		// root row.
		tv.setText(activity.getCurrentPage().getArguments().getString("account_title"));
		tv.measure(widthMeasureSpec, heightMeasureSpec);
		// Row width is text plus 16·2 + 25 + 8 + 16·2 = 97 dp; at density 2 a 200 px text gives
		// 200 + 194 = 394 px.
		int rootPathWidth = tv.getMeasuredWidth() + DensityUtils.dp(paddingLarge) * 2
				+ DensityUtils.dp(iconWidth) + DensityUtils.dp(paddingSmall)
				+ DensityUtils.dp(paddingLarge) * 2; // item的宽度
		int retv = rootPathWidth;
		int maxIndex = 0;

		// An empty stack leaves maxIndex at 0, so the loop runs zero times and maxWidth 0 is
		// raised to rootPathWidth below.
		if (pathStack.size() > 0) {
			String path = (String) pathStack.get(pathStack.size() - 1);
			maxIndex = path.lastIndexOf("/");
		}

		// If the top entry has no '/', the root width is returned without measuring the other
		// entries or checking the screen width.
		if (maxIndex == -1) {
			retv = rootPathWidth;
		} else {
			int maxWidth = 0;
			for (int i = 0; i < pathStack.size(); i++) {
				String path = (String) pathStack.get(i);
				int index = path.lastIndexOf("/");

				if (index == -1) {
					continue;
				}

				// substring keeps the leading '/', so "/sdcard/Music" is measured as "/Music";
				// entries without '/' are skipped.
				String name = path.substring(index);
				tv.setText(name);
				tv.measure(widthMeasureSpec, heightMeasureSpec);
				int width = tv.getMeasuredWidth() + DensityUtils.dp(paddingLarge) * 2
						+ DensityUtils.dp(iconWidth) + DensityUtils.dp(paddingSmall)
						+ DensityUtils.dp(paddingLarge) * 2;
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
			int screenWidth = DensityUtils.screenWidth(activity);
			result = maxWidth;
			// Bounded below by the root row and above by the screen; if rootPathWidth is wider
			// than the screen, it still wins.
			if (result < rootPathWidth) {
				result = rootPathWidth;
			} else if (result > screenWidth) {
				result = screenWidth;
			}
			retv = result;
		}
		return retv;
	}

	public void show(View view, Stack stack) {
		// The stack is replaced on every show and the adapter is refreshed before the width is
		// measured.
		pathStack = stack;
		adapter.setStack(pathStack);
		adapter.notifyDataSetChanged();

		int w = measureMaxWidth();
		popupWindow = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background together with focusable lets the back key and outside touches
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		// The width is measured again; when it was clamped to the full screen width, the popup is
		// placed at the origin, otherwise at an offset of 41 dp by 12 dp.
		if (measureMaxWidth() == DensityUtils.screenWidth(this.activity)) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		} else {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, DensityUtils.dp(41),
					DensityUtils.dp(12));
		}
	}

}
