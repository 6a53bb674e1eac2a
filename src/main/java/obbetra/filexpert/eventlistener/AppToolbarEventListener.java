/*
 * Drives the app and task toolbars: init binds each layout row in BUTTONS to this touch listener
 * and paints it with the normal skin, and onTouch turns a press into a click when the finger is
 * lifted without having left the button. Clicks go to executeClick, which either hands backup,
 * uninstall or kill to FileLister or flips a select-all flag and relabels the button. The
 * cancelOperation flag carries state from MOVE and CANCEL to UP, and init must run before touches
 * arrive so that mSlop holds the system slop.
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
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class AppToolbarEventListener implements View.OnTouchListener{

	/**
	 * Each row lists, in ResouceIndex column order, the touchable layout id, its icon id, its
	 * label id, and the normal and pressed drawables; the first three rows belong to the app
	 * toolbar and the last two to the task toolbar.
	 */
	private static final int[][] BUTTONS= {
	    // RelativeLayout id , image view id, tv id, image normal, image pressed
		{
			R.id.tb_app_btn2, R.id.ib_uninstall, R.id.tb_app_tv2,
			R.drawable.btn_uninstall_normal,
			R.drawable.btn_uninstall_pressed
		},
		{
			R.id.tb_app_btn1, R.id.ib_backup, R.id.tb_app_tv1,
			R.drawable.btn_backup_normal,
			R.drawable.btn_backup_pressed
		},		
		{
			R.id.tb_app_btn3, R.id.ib_tselall, R.id.tb_app_tv3,
			R.drawable.menu_sel_normal,
			R.drawable.menu_sel_press
		},	
		/*
		 * Task tool bar 
		 */
		{
			R.id.tb_task_btn_kill, R.id.ib_killtask, R.id.tv_killtask,
			R.drawable.btn_killtask_normal,
			R.drawable.btn_killtask_pressed
		},
		{
			R.id.tb_task_btn_selall, R.id.ib_taskselall, R.id.tv_taskselall,
			R.drawable.menu_sel_normal,
			R.drawable.menu_sel_press
		}
	};	
	
	public boolean fileSelAll;
	/**
	 * Select-all state per toolbar; when true, the next press of that toolbar's select button
	 * clears instead of selecting.
	 */
	public boolean appSelAll;	
	public boolean taskSelAll;
	
	/**
	 * Set when a press leaves the button or is cancelled, so the matching UP fires no click; reset
	 * on each DOWN and UP.
	 */
	private AtomicBoolean cancelOperation = new AtomicBoolean(false);		
	private FileLister mLister;
	
	public AppToolbarEventListener(FileLister fl)
	{
		mLister = fl;
	}
		
	/**
	 * Column indices into a BUTTONS row, plus the two mode codes that changeSelAllText accepts.
	 */
	private static class ResouceIndex {
		static final int RL = 0;
		static final int IV = 1;
		static final int TV = 2;
		static final int IN = 3;
		static final int IP = 4;
		static final int APP_MODE = 2;
		static final int TASK_MODE = 1;
	}
	
	/**
	 * Linear search for the row whose layout id matches, or -1; callers index BUTTONS with the
	 * result directly, so they must pass a layout id listed there.
	 */
	private int btnIndex(int id)
	{
		for(int i = 0; i< BUTTONS.length; i++) {
			if(BUTTONS[i][ResouceIndex.RL] == id)
				return i;
		}
		return -1;
	}
	
	/**
	 * Static, so all instances share it; it is 0 until init runs.
	 */
	private static int mSlop;

	public void init() {
		for(int i = 0; i < BUTTONS.length; i++) {
			int[] btn = BUTTONS[i];
			RelativeLayout rl = (RelativeLayout) mLister.findViewById(btn[ResouceIndex.RL]);
			rl.setOnTouchListener(this);
			ImageView iv = 	(ImageView)rl.findViewById(btn[ResouceIndex.IV]);
			iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IN]));
			TextView tv = (TextView)rl.findViewById(btn[ResouceIndex.TV]);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
		}	
		mSlop = ViewConfiguration.get(mLister).getScaledTouchSlop();		
	}
	
	private void executeClick(int id) 
	{
		switch (id) {
		case R.id.tb_app_btn1: //backup
			mLister.batchBackupOrUninstall(R.string.backup);
			break;
			
		case R.id.tb_app_btn2: //uninstall
			mLister.batchBackupOrUninstall(R.string.uninstall);
			break;
			
		// The flag flips after the selection changes, so changeSelAllText labels the button with
		// the next action: after a select-all it reads removeall.
		case R.id.tb_task_btn_selall:
			if(taskSelAll) {
				clrallProcess(false);
				taskSelAll = false;
			} else {
				selAllProcess(false);
				taskSelAll = true;
			}
			changeSelAllText(id, ResouceIndex.TASK_MODE);
			break;

		case R.id.tb_task_btn_kill:
			mLister.batchTaskKill();
			break;
			
		case R.id.tb_app_btn3:
			if(appSelAll) {
				clrallProcess(true);
				appSelAll = false;
			} else {
				selAllProcess(true);
				appSelAll = true;
			}
			changeSelAllText(id, ResouceIndex.APP_MODE);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 *  change the text of SelAll/Clear after the selall/clear button is clicked
	 * @param vid		The id of the clicked view
	 * @param mode		The type: one of the ResouceIndex.TASK_MODE or ResouceIndex.APP_MODE
	 */
	private void changeSelAllText(int vid, int mode) {
		TextView tv = (TextView) mLister.findViewById(BUTTONS[btnIndex(vid)][ResouceIndex.TV]);
		switch (mode) {
		case ResouceIndex.TASK_MODE:
			tv.setText(taskSelAll ? R.string.removeall : R.string.selall);
			break;
			
		case ResouceIndex.APP_MODE:
			tv.setText(appSelAll ? R.string.removeall : R.string.selall);			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Raises searchedApp on the lister only for the app toolbar, around selectAll and refresh,
	 * then sets it to false.
	 */
	private void selAllProcess(boolean searchedApp) {
		if(searchedApp) 
			mLister.searchedApp.set(searchedApp);			
		mLister.mContentsContainer.selectAll();
		mLister.refresh();
		if(searchedApp)
			mLister.searchedApp.set(!searchedApp);
	}
	
	private void clrallProcess(boolean searchedApp) {
		if(searchedApp) 
			mLister.searchedApp.set(searchedApp);
		
		// Modes 0 and 1 clear the work item manager; every other mode drops the selection held by
		// the contents container.
		if(mLister.mRunningMode == 0 
				|| mLister.mRunningMode == 1) {
			mLister.mWiMgr.clear();		
			mLister.refresh();
		} else {
			mLister.mContentsContainer.removeAllSel();
			mLister.refresh();
		}
		if(searchedApp)
			mLister.searchedApp.set(!searchedApp? true : false);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{
		int[] btnres = BUTTONS[btnIndex(v.getId())];
		ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IV]);
		TextView tv = (TextView) v.findViewById(btnres[ResouceIndex.TV]);
		switch(me.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			// A new press starts uncancelled, so a cancel left over from an earlier gesture cannot
			// swallow this click.
			cancelOperation.set(false);
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IP]));
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
			break;
			
		case MotionEvent.ACTION_UP:
			if(!cancelOperation.get())
				executeClick(v.getId());
			// cancelOperation is cleared here and on ACTION_DOWN.
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;
			
		case MotionEvent.ACTION_MOVE:
			 int x = (int)me.getX();  
	         int y = (int)me.getY();  
	            
	         // Cancels once the finger strays past the view bounds widened by mSlop on each side;
	         // with width 100 and slop 8, x = 107 still counts as inside and x = 108 cancels.
	         if(x < 0 - mSlop || x >= v.getWidth() + mSlop     
	                     || y < 0 - mSlop || y >= v.getHeight() + mSlop){        
	                        	
	                	cancelOperation.set(true);
	         } 	                    
			break;
			
		case MotionEvent.ACTION_CANCEL:
			cancelOperation.set(true);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;
		}	
		// Returning true consumes the whole gesture, which keeps MOVE and UP events coming to this
		// listener after DOWN.
		return true;
	}
}
