/*
 * Coordinates the main file toolbar and the specialised ones. The constructor builds the app,
 * network-server and zip-view listeners. setupAllListeners initialises them, attaches this as the
 * click listener to the listed image buttons found in the layout, and hands this to ButtonBase for
 * the customisable buttons. Those buttons then reach onTouch, which gets icon, label and images
 * from ButtonBase and calls ButtonBase.handle on a clean release, while onClick maps button ids to
 * FileLister batch actions or select-all toggles. Select-all state lives in flags here, apart from
 * the same-named flags in AppToolbarEventListener.
 */
package obbetra.filexpert.EventListener;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.batch.WorkItem;
import obbetra.filexpert.Batch.WorkItemMgr;
import obbetra.filexpert.FeFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.FeDirListener;
import obbetra.filexpert.R;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.Toolbar.ButtonBase;
import obbetra.filexpert.VfsWrapper.FeFileObject;
import obbetra.filexpert.skin.SkinUtil;

public class ToolbarEventListener implements View.OnTouchListener, View.OnClickListener {

	public FileLister mLister;
	/**
	 * Buttons wired by setupAllListeners; an id missing from the current layout is skipped.
	 */
	private int[] ids = {      
			 R.id.iv_btn_back,
			 R.id.btn_selall, R.id.btn_copy, R.id.btn_paste, R.id.btn_delete,
			 R.id.btn_details, R.id.btn_cut
		};
	
	public boolean toolSubToolbarState;
	/**
	 * Toggle state for each select button; true means the next press clears the selection.
	 */
	public boolean fileSelAll;
	public boolean appSelAll;
	public boolean taskSelAll;
	
	/**
	 * Set by MOVE once the finger leaves the slop margin; read and then cleared on UP, and cleared
	 * on CANCEL.
	 */
	private AtomicBoolean cancelOperation = new AtomicBoolean(false);	
	/**
	 * Per instance, unlike the static slop in the sub-listeners, and read once in the constructor.
	 */
	private int mSlop;
	
	private AppToolbarEventListener mAppLis;
	private SmbToolbarEventListener mSmbLis;
	private ViewZipToolbarListener mViewZipLis;
	
	public ToolbarEventListener(FileLister lister) {
		
		mLister = lister;
		toolSubToolbarState = false;
		fileSelAll = false;
		appSelAll = false;
		mSlop = ViewConfiguration.get(mLister).getScaledTouchSlop();		
		mAppLis = new AppToolbarEventListener(mLister);
		mSmbLis = new SmbToolbarEventListener(mLister);
		mViewZipLis = new ViewZipToolbarListener(mLister);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.iv_btn_back:
			// Mode 9 gets the VFS variant of the directory menu; every other mode gets the plain
			// one.
			if(mLister.mRunningMode == 9) {
				FeDirListener.showVfsMenu(mLister);
			} else {
				FeDirListener.showMenu(mLister);
			}
			break;

		// All three select buttons share selAllProcess and clrallProcess and differ only in which
		// flag they flip.
		case R.id.btn_selall:
			if(fileSelAll) {
				clrallProcess();
				fileSelAll = false;
			} else {
				selAllProcess();
				fileSelAll = true;
			}
			break;
		case R.id.btn_paste:
			mLister.pasteProcess();
			break;
			
		case R.id.btn_copy:
			mLister.batchCopyProcess();
			break;

		case R.id.btn_cut:
			mLister.batchCutProcess();
			break;
	
		case R.id.btn_delete:
			mLister.ask4BatchDelete();
			break;
		
		case R.id.btn_details:
			batchDetail(mLister);
			break;
		
		case R.id.ib_backup: //backup
			mLister.batchBackupOrUninstall(R.string.backup);
			break;
			
		case R.id.ib_uninstall: //uninstall
			mLister.batchBackupOrUninstall(R.string.uninstall);
			break;
			

		case R.id.ib_tselall:
			if(appSelAll) {
				clrallProcess();
				appSelAll = false;
			} else {
				selAllProcess();
				appSelAll = true;
			}
			break;
			
		case R.id.ib_killtask:
			mLister.batchTaskKill();
			break;			

		case R.id.ib_taskselall:
			if(taskSelAll) {
				clrallProcess();
				taskSelAll = false;
			} else {
				selAllProcess();
				taskSelAll = true;
			}
			break;
		}
	}
	
	/**
	 * Must run after the layout is inflated, since every step looks views up through the lister.
	 */
	public void setupAllListeners() {
		mAppLis.init();
		mSmbLis.init();
		mViewZipLis.init();
		
		for(int id: ids) {
			ImageButton ib = (ImageButton)mLister.findViewById(id);
			if(ib != null)
				ib.setOnClickListener(this);
		}		
		
		ButtonBase.initAllCustomizeButtons(mLister, this);
	}
		
	/**
	 * Modes 0, 1 and 9 clear the work item manager; other modes clear the contents container's own
	 * selection. Both paths then refresh.
	 */
	private void clrallProcess() {
		if(mLister.mRunningMode == 0 
				|| mLister.mRunningMode == 1 
				|| mLister.mRunningMode == 9) {
			mLister.mWiMgr.clear();		
			mLister.refresh();
		} else {
			mLister.mContentsContainer.removeAllSel();
			mLister.refresh();
		}
	}
	
	private void selAllProcess() {
		mLister.mContentsContainer.selectAll();
		mLister.refresh();
	}
		
	/**
	 * Shows details for every queued work item and does nothing if the manager is not ready or
	 * holds no items. In mode 9 each item becomes a FeFileObject, a FeFile subclass, otherwise a
	 * plain FeFile, so the array keeps one entry per item in list order.
	 */
	private void batchDetail(FileLister fl) {
		WorkItemMgr wi = fl.mWiMgr;

		List<WorkItem> list = wi.listWorkItems();
		if (!wi.isReady() || list.isEmpty()) { // process empty condition
			return;
		}

		FeFile[] files = new FeFile[list.size()];
		for (int i = 0; i < list.size(); i++) {
			WorkItem w = list.get(i);
			if(fl.mRunningMode == 9)
				files[i] = new FeFileObject(w.mSrcPath, w.mSrcName);
			else
				files[i] = new FeFile(w.mSrcPath, w.mSrcName);
		}

		ShowFileDetail.showDetail(files, fl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {		
		// The touched view is a parent layout; ButtonBase maps its id to the icon and label ids
		// inside it.
		ImageView iv = (ImageView) v.findViewById(ButtonBase.getBtnIdByParent(v.getId()));
		TextView tv = (TextView) v.findViewById(ButtonBase.getTextIdByParent(v.getId()));

		switch(me.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			// Image ids are resolved from the icon id and the lister, so the pressed and normal
			// pictures can vary per button.
			iv.setImageDrawable(SkinUtil.getDrawable(ButtonBase.getImageIdPressed(iv.getId(), mLister)));
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
			break;
		case MotionEvent.ACTION_UP:
			if(!cancelOperation.get())
				ButtonBase.handle(v, mLister, this);
			// cancelOperation is cleared on ACTION_UP, after the handler decision, and on ACTION_CANCEL.
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(ButtonBase.getImageIdNormal(iv.getId(), mLister)));
			
			break;
		case MotionEvent.ACTION_MOVE:
			 int x = (int)me.getX();  
	         int y = (int)me.getY();  
	            
	         // Same slop test as the sub-listeners, using this instance's mSlop: with slop 8, a
	         // point 8 pixels past an edge still counts as on the button.
	         if(x < 0 - mSlop || x >= v.getWidth() + mSlop     
	                     || y < 0 - mSlop || y >= v.getHeight() + mSlop){        
	                        	
	                	cancelOperation.set(true);
	         }
	                    
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(ButtonBase.getImageIdNormal(iv.getId(), mLister)));
			break;
		}			
		// Consuming the event keeps the rest of the gesture coming to this listener.
		return true;
	}
}
