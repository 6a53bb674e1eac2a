/*
 * Walks a directory tree and hands each directory it reaches to the abstract fileWorkerCallback,
 * while driving a progress display. work() first counts entries to size the progress bar, then
 * calls workWithDirs on the top directory; when mSubDir is set, it recurses into listed entries
 * whose getType() is 1. onCancel sets an atomic flag that the walk checks between entries. At the
 * end of the top-level call, the progress is set straight to the counted maximum.
 */
package obbetra.filexpert.batch;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.progressdlg.FeProgressWorker;

/*
** 处理目录时使用;
** 处理文件夹时使用;
*/
public abstract class AbstractDirWorker extends FeProgressWorker {
	/**
	 * Handles one entry; returning false stops the walk: on the top directory nothing further
	 * runs, inside the loop the remaining siblings are skipped.
	 */
	abstract boolean fileWorkerCallback(Context context, FeLogicFile file);
	
	private boolean mProcessAll = false;
	
	private AtomicBoolean cancelAi = new AtomicBoolean(false);
	private FeLogicFile mTopDir;
	private boolean mSubDir = false;
	private int max_entry = 0;
	private int itemCount = 0;
	public AbstractDirWorker(FeLogicFile topDir,boolean subDir){
		mTopDir = topDir;
		mSubDir = subDir;
	}
	@Override
	public void work(Context act) {
		updateProgressText("Preparing to operation...");
		// Example with mSubDir true: a top directory holding two files and one type-1 entry with
		// three files counts 1+1+1+(1+3)=7.
		max_entry = getDirCount(mTopDir);
		updateProgressMax(max_entry);
		startUpdateProgressValue1by1();
		workWithDirs(act, mTopDir,false);
	}

	@Override
	public void onCancel() {
		cancelAi.set(true);
	}

	@Override
	public void onBackgroud() {
	}

	public boolean isCancelByUser(){
		return cancelAi.get();
	}

	/**
	 * subcall is false only for the outermost call, so only that call passes the top directory to
	 * the callback and sets the progress to its maximum.
	 */
	private void workWithDirs(Context act,FeLogicFile dir,boolean subcall){
		mProcessAll = false;
		/*处理当前目录*/
		if(!subcall){
			if(!fileWorkerCallback(act,dir)){
				updateProgressValueMax();
				return;
			}
		}
		/*不需要处理子目录，退出*/
		if(!mSubDir){
			mProcessAll = true;
			if(!subcall){
				updateProgressValueMax();
			}
			return;
		}
		/*处理子目录*/
		FeLogicFile[] list = dir.listFiles();
		if(list == null){
			return;
		}
		int index = 0;
		for(index=0;index<list.length;index++){
			// Entries of other types are counted in getDirCount but never reach the callback.
			if(list[index].getType() == 1){
				/*处理当前目录*/
				if(!fileWorkerCallback(act,list[index]) || cancelAi.get()){
					break;
				}
				/*递归到子目录*/
				if(mSubDir){
					// An exception in one subtree is swallowed, so the loop moves on to the next
					// sibling.
					try{
						workWithDirs(act, list[index], true);
					}catch(Exception e){
						//在子文件夹中发生异常进入下一个
					}
				}
				if(cancelAi.get()){
					if(index == list.length-1){
						mProcessAll = true;
					}
					break;
				}
			}
		}
		/*判断是否取消操作，制作标记*/
		if(!mProcessAll && index == list.length){
			mProcessAll = true;
		}
		if(!subcall){
			updateProgressValueMax();
		}
	}

	private int getDirCount(FeLogicFile dir){
		int count = 1;
		FeLogicFile[] list = dir.listFiles();
		if(list == null || list.length == 0){
			return count;
		}else{
			for(FeLogicFile f:list){
				if(f.getType() == 1){
					if(mSubDir){
						count = count + getDirCount(f);
					}else{
						count = count + 1;
					}
				}else{
					count = count + 1;
				}
			}
		}
		return count;
	}

	public void startUpdateProgressValue1by1(){
		itemCount = 0;
	}

	/**
	 * Steps a running counter that startUpdateProgressValue1by1 resets before the walk.
	 */
	public void updateProgressValue(){
		itemCount++;
		updateProgressValue(itemCount);
	}

	public void updateProgressValueMax(){
		updateProgressValue(max_entry);
	}

	@Override
	public void updateProgressText(String text){
		super.updateProgressText(text);
	}
}
