/*
 * Drives a skinned toolbar whose buttons are each described by a row of six resource ids, with the
 * columns indexed by ResouceIndex. initToolbarView must run once the activity's views exist. For
 * each row it finds the button's container, installs a touch listener and paints the normal image,
 * text colour and label. On a press the listener shows the pressed look. If a move leaves the view
 * plus the touch slop, it marks the gesture as cancelled. On release it calls the subclass's
 * executeClick only when no cancel was marked.
 */
package obbetra.filexpert.EventListener;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public abstract class ToolbarListenerBase {
	/**
	 * 按钮按下 的 按钮资源 集合
	 *    {touched view id, image view id, txt view id, normal res id, pressed res id, string res id}
	 * */
	private int[][] BUTTONS ;
	private Activity mAct;
	/**
	 * Scaled touch slop in pixels, read from the platform's ViewConfiguration. A move may stray
	 * this far outside the view before the press counts as cancelled.
	 */
	private int mSlop;
	/**
	 * Set by a move that leaves the slop area and cleared on up or cancel. It is shared by every
	 * button of this toolbar.
	 */
	private AtomicBoolean cancelOperation ;

	{
		cancelOperation = new AtomicBoolean(false);
	}

	protected static final class ResouceIndex{
		protected static final int TOUCHED = 0;
		protected static final int TEXT_VIEW = 2;
		protected static final int IMG_NORMAL = 3;
		protected static final int IMG_PRESSED = 4;
		protected static final int IMG_VIEW = 1;
		protected static final int TEXT = 5;

		private ResouceIndex(){}
	}
	
	public ToolbarListenerBase(int[][] arr,Activity act){
		BUTTONS = arr;
		this.mAct = act;
		this.mSlop = ViewConfiguration.get(mAct).getScaledTouchSlop();
	}

	/**
	 * Scans the rows in a linear search for a matching touched-view id. It returns -1 when no row
	 * matches.
	 */
	private int btnIndex(final int touchedViewId){
		for(int i = 0 ; i < BUTTONS.length ; i++){
			if(BUTTONS[i][ResouceIndex.TOUCHED] == touchedViewId){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does nothing for an unknown id. Otherwise it relabels that button's text view, looked up in
	 * the whole activity.
	 */
	protected final void changeBtnText(int touchedViewId,String txt){
		int index = btnIndex(touchedViewId);
		if(index != -1){
			TextView tv = (TextView) mAct.findViewById(BUTTONS[index][ResouceIndex.TEXT_VIEW]);
			tv.setText(txt);
		}
	}
	
	public void initToolbarView(){
		for(int i = 0 ; i < BUTTONS.length ; i++){
			int[] btn = BUTTONS[i];
			
			RelativeLayout rl = (RelativeLayout) mAct.findViewById(btn[ResouceIndex.TOUCHED]);
			rl.setOnTouchListener(new ButtonOnTouch());
			
			ImageView iv = (ImageView) rl.findViewById(btn[ResouceIndex.IMG_VIEW]);
			iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IMG_NORMAL]));
			
			TextView tv = (TextView) rl.findViewById(btn[ResouceIndex.TEXT_VIEW]);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			tv.setText(btn[ResouceIndex.TEXT]);
		}
	}
	
	protected abstract void executeClick(int touchedViewId);
	
	/**
	 * 在按钮上触摸操作监听器
	 * */
	private class ButtonOnTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			// The listener is only installed by initToolbarView on views taken from BUTTONS, so
			// the lookup finds the row.
			int[] btnres = BUTTONS[btnIndex(v.getId())];
			ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IMG_VIEW]);
			TextView tv = (TextView) v.findViewById(btnres[ResouceIndex.TEXT_VIEW]);
			switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_PRESSED]));
					tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
					break;
				case MotionEvent.ACTION_UP:
					// A click fires only if no move left the slop area during this gesture. The
					// flag is then reset so the next gesture starts fresh.
					if(cancelOperation.get() == false){
						executeClick(v.getId());
					}
					cancelOperation.set(false);
					tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
					iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
					break;
				case MotionEvent.ACTION_MOVE:
					final int x = (int) me.getX();
					final int y = (int) me.getY();
					// Example: with a slop of 16 and a 100-pixel-wide view, x from -16 to 115
					// stays inside, while x = 116 or -17 cancels the click.
					boolean inSlopX = x >= 0 - mSlop && x < v.getWidth() + mSlop;
					boolean inSlopY = y >= 0 - mSlop && y < v.getHeight() + mSlop;
					if( ! (inSlopX && inSlopY) ){
						cancelOperation.set(true);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture clears the flag and restores the normal look without
					// calling executeClick.
					cancelOperation.set(false);
					tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
					iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
					break;
				default:
					break;
			}
			// Returning true consumes the down event, so this view keeps receiving the move, up
			// and cancel events of the gesture.
			return true;
		}
	}

	/**
	 * 全选和取消全选
	 * */
	protected void onClickSelectAll(int touchedViewId) {
		FeDataProvider dp = FileLister.getCurrentProvider();
		// Does nothing on an empty list. Otherwise it flips the selection and shows the next
		// action: after selecting everything the label reads removeall, and after clearing it
		// reads selall.
		if(dp.getDataCount() > 0 ){
			boolean selAll = dp.isSelectAll();
			dp.selectAll(!selAll);
			changeBtnText(touchedViewId,selAll ? mAct.getString(R.string.selall) : mAct.getString(R.string.removeall));
			// Only a FileLister host is redrawn here.
			if(mAct instanceof FileLister)
				((FileLister)mAct).refresh();
		}
	}
}
