/*
 * Handles the network-server toolbar, whose two buttons open NewNetworkServerListener's menu with
 * 0 for new and 1 for search. init registers this as the touch listener on each BUTTONS layout,
 * paints the normal skin and reads the touch slop. onTouch swaps between pressed and normal skins
 * and calls executeClick on UP, unless a MOVE beyond the slop has set cancelOperation.
 */
package obbetra.filexpert.EventListener;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.NewNetworkServerListener;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class SmbToolbarEventListener implements View.OnTouchListener {

	/**
	 * Rows hold layout, icon and label ids plus normal and pressed drawables, indexed by
	 * ResouceIndex.
	 */
	private static final int[][] BUTTONS = {
		{ 
			R.id.tb_smb_new, R.id.iv_tb_smb_new, R.id.tv_tb_smb_new, 
			R.drawable.btn_new_normal,
			R.drawable.btn_new_pressed
		},
		{ 
			R.id.tb_smb_search, R.id.iv_tb_smb_search, R.id.tv_tb_smb_search, 
			R.drawable.btn_search_normal,
			R.drawable.btn_search_pressed
		} 
	};
	/**
	 * Carries the out-of-bounds decision from MOVE to UP; cleared on UP and on CANCEL.
	 */
	private AtomicBoolean cancelOperation = new AtomicBoolean(false);
	private FileLister mLister;

	private interface ResouceIndex {
		int RL = 0;
		int IV = 1;
		int TV = 2;
		int IN = 3;
		int IP = 4;
	}

	/**
	 * Returns the BUTTONS row for a layout id, or -1; onTouch indexes with it directly, so only
	 * listed layouts may use this listener.
	 */
	private int btnIndex(int id) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i][ResouceIndex.RL] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Shared by all instances and 0 until init runs.
	 */
	private static int mSlop;

	public SmbToolbarEventListener(FileLister fl) {
		mLister = fl;
	}

	private void executeClick(int id) {
		switch (id) {
		case R.id.tb_smb_new:
			NewNetworkServerListener.showMenu(mLister, 0);
			break;

		case R.id.tb_smb_search:
			NewNetworkServerListener.showMenu(mLister, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * DOWN shows the pressed skin. A move beyond the slop marks the press cancelled, and
	 * ACTION_CANCEL ends the press without a click and restores the normal skin. UP runs the
	 * click unless it was cancelled, then restores the normal skin.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		int[] btnres = BUTTONS[btnIndex(v.getId())];
		ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IV]);
		TextView tv = (TextView) v.findViewById(btnres[ResouceIndex.TV]);
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IP]));
			tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("toolbarBtnTextPressed")));
			break;

		case MotionEvent.ACTION_UP:
			if (!cancelOperation.get())
				executeClick(v.getId());
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;

		case MotionEvent.ACTION_MOVE:
			int x = (int) me.getX();
			int y = (int) me.getY();

			// A point within mSlop pixels outside an edge still counts as on the button; for slop
			// 8, y = -8 stays pressed and y = -9 cancels.
			if (x < 0 - mSlop || x >= v.getWidth() + mSlop || y < 0 - mSlop
					|| y >= v.getHeight() + mSlop) {

				cancelOperation.set(true);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;
		}
		// Consumes every event so MOVE and UP keep arriving for this view.
		return true;
	}

	/**
	 * Must run once the views exist, since each one is looked up through the lister.
	 */
	public void init() {
		for (int i = 0; i < BUTTONS.length; i++) {
			int[] btn = BUTTONS[i];
			RelativeLayout rl = (RelativeLayout) mLister
					.findViewById(btn[ResouceIndex.RL]);
			rl.setOnTouchListener(this);
			ImageView iv = (ImageView) rl
					.findViewById(btn[ResouceIndex.IV]);
			iv.setImageDrawable(SkinUtil
					.getDrawable(btn[ResouceIndex.IN]));
			TextView tv = (TextView) rl.findViewById(btn[ResouceIndex.TV]);
			tv.setTextColor(Color.parseColor(SkinUtil
					.getColor("toolbarBtnTextNormal")));
		}
		mSlop = ViewConfiguration.get(mLister).getScaledTouchSlop();
	}
}
