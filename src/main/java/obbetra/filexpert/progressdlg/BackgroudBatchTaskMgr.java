/*
 * Tracks the progress dialogs of running copy tasks under sequential integer ids. addTask stores
 * each dialog in a weak map and keeps a strong copy of its key, so the entry stays until
 * removeTask drops both. When the app goes to the background, working dialogs still on screen are
 * dismissed and replaced by progress notifications. On return, the tasks that were not sent away
 * by the user are redrawn from their saved progress, and one task can also be redrawn on request
 * by its id.
 */
package obbetra.filexpert.progressdlg;

import java.util.Collection;
import java.util.HashSet;
import java.util.WeakHashMap;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;

/**
 * 复制文件的任务管理器，
 * 负责多任务的管理，切到后台时会自动管理Dialog的消失
 * 
 * */
public class BackgroudBatchTaskMgr {
	
	//任务需通过removeTask移除，taskKeys持有键的强引用以免任务被回收
	private WeakHashMap<Integer, FeProgressDialog> tasks = new WeakHashMap<Integer, FeProgressDialog>();
	private HashSet<Integer> taskKeys = new HashSet<Integer>();
	
	/**
	 * 这个是一个顺序递增的变量，用添加后台主要复制任务时间前后顺序的索引
	 */
	private int index = 0;
	
	/**
	 * 添加复制任务，添加后不会自动切到后台
	 * @param dlg
	 * @param mode
	 * @return 任务的编号
	 */
	public int addTask( FeProgressDialog dlg, int mode) {
		Integer key = Integer.valueOf(index);
		tasks.put(key, dlg);
		taskKeys.add(key);
		// The post-increment returns the old value, so the first task gets 0 and the next gets 1;
		// ids are not reused after removal.
		int newIndex = index++;
		return newIndex;
	}
	
	/**
	 * 移除复制任务，比如复制结束之类的
	 * @param id
	 */
	public void removeTask( int id ) {
		// The int is boxed to an Integer equal to the stored key; both collections must drop it,
		// because a key left in taskKeys keeps its map entry alive.
		tasks.remove(id);
		taskKeys.remove(id);
	}
	
	/**
	 * 获得当前后台任务数目
	 * @return
	 */
	public int getManagedTasksNumber() {
		// Since taskKeys holds every key, this equals the number of tasks added and not yet
		// removed.
		return tasks.size();
	}
	
	/**
	 * 当程序跳到后台时，把正在工作且还在前台的任务切到后台并显示通知
	 */
	public void allTasksGoToBackgroudState(FileLister ft){
		Collection<FeProgressDialog> sets = tasks.values();
		if (sets == null || sets.size() == 0) {
			return;
		}
		for (FeProgressDialog dlg : sets) {
			// 状态0表示任务正在工作
			if (dlg.mWorker.getState() == 0 && dlg.isBackgroud == false) {
				dlg.feDlg.dismiss();
				dlg.toBackgroud();

				// The notification is built from the dialog's last saved bar maximum, value and
				// text, and its handle is kept on the dialog.
				dlg.notify = FeApp.getNotifyMgr().showProgressNotify( ft,true,
						dlg.taskno,
						dlg.pbMax,
						dlg.lastProgreeBarValue,
						dlg.lastString, 
						true );
			}
		}
	}

	/**
	 * 重新拉起App的时候，不是被用户手动切到后台的后台任务回到前台重新显示
	 * */
	public void resumeAllTasksIfNeeded(FileLister context) {
		Collection<FeProgressDialog> sets = tasks.values();
		if (sets == null || sets.size() == 0) {
			return;
		}
		for ( FeProgressDialog dlg : sets ) {
			// Tasks the user sent to the background stay there; only those moved automatically get
			// a dialog again.
			if ( dlg.isBackgroud && !dlg.isUserBackgroud ) {
				dlg.createDlg(dlg.lastProgreeBarValue, dlg.pbMax, dlg.lastString, context);
			}
		}
	}
	
	/**
	 * 如果任务已经在后台，该方法将重新显示任务的Dialog
	 * 如果该任务已经删除了或不在后台，该方法不会有任何效果
	 * */
	public void resumeTasksIfNeeded(FileLister context, int taskno) {
		FeProgressDialog dlg = tasks.get(taskno);
		if (dlg == null) {
			return;
		}
		if (dlg.isBackgroud) {
			dlg.createDlg(dlg.lastProgreeBarValue, dlg.pbMax, dlg.lastString, context);
			// Clearing the flag lets a later resumeAllTasksIfNeeded treat this task like an
			// automatically backgrounded one.
			dlg.isUserBackgroud = false;
		}
	}

}
