/*
 * Serves the zip-view toolbar's single encoding button. A clean press opens EncodeChooseListener's
 * menu with this object as the callback. after then re-reads the entry names in mSelectedFile with
 * the chosen encoding and has the lister show them. Touch handling mirrors the other toolbar
 * listeners: pressed skin on DOWN, and a click on UP unless a MOVE outside the button has set
 * cancelOperation.
 */
package obbetra.filexpert.EventListener;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.compressor.Compressor;
import obbetra.filexpert.FeFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.EncodeChooseListener;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class ViewZipToolbarListener implements View.OnTouchListener, EncodeChooseListener.AfterChooseEncode {

	/**
	 * One row: layout, icon and label ids, then the normal and pressed drawables.
	 */
	private static final int[][] BUTTONS = {
		{ 
			R.id.tb_view_zip_encode, R.id.iv_view_zip_encode, R.id.tv_view_zip_encode, 
			R.drawable.btn_settings_normal,
			R.drawable.btn_settings_pressed
		}
	};
	private AtomicBoolean cancelOperation = new AtomicBoolean(false);
	private FileLister mFl;

	private static class ResouceIndex {
		static final int RL = 0;
		static final int IV = 1;
		static final int TV = 2;
		static final int IN = 3;
		static final int IP = 4;
	}

	private int btnIndex(int id) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i][ResouceIndex.RL] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Never assigned in this class, so it stays 0 and any MOVE point outside the view's own bounds
	 * cancels the press.
	 */
	private static int mSlop;

	public ViewZipToolbarListener(FileLister fl) {
		mFl = fl;
	}

	/**
	 * Static archive that after reads; it must be set before an encoding is chosen, since after
	 * calls getName on it.
	 */
	public static FeFile mSelectedFile;
	
	private void executeClick(int id) {
		switch (id) {
		case R.id.tb_view_zip_encode:
			EncodeChooseListener.showMenu(mFl, this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		// v must be the listed layout, since btnIndex's result indexes BUTTONS directly.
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
		return true;
	}

	/**
	 * Binds and paints the button; unlike the sibling listeners, it reads no touch slop.
	 */
	public void init() {
		for (int i = 0; i < BUTTONS.length; i++) {
			int[] btn = BUTTONS[i];
			RelativeLayout rl = (RelativeLayout) mFl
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
	}

	@Override
	public void after(String encode) {
		ArrayList<String> zipNames;
		try {
			zipNames = Compressor.getZipNames(mSelectedFile, encode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mFl, "Cannot read archive with encoding " + encode,
					Toast.LENGTH_LONG).show();
			return;
		}
		mFl.setMZipRootList(zipNames);
		mFl.viewZipFile(zipNames, mSelectedFile.getName());
	}
}
