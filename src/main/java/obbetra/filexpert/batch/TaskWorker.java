package obbetra.filexpert.batch;

import android.app.ActivityManager;

import obbetra.filexpert.taskmanager.FeTaskManager;

/**
 * Handles one running task. The return value tells the caller whether that task still needs
 * processing.
 */
public interface TaskWorker
{
	/**
	 * @param info<tt>ActivityManager.RunningTaskInfo</tt>
	 * @param std<tt>FeTaskManager</tt>
	 * @return Return <tt>true</tt> if the info has been processed successfully 
	 *  and no more processes needed, return <tt>false</tt> otherwise.
	 */
	public boolean process(ActivityManager.RunningTaskInfo info, FeTaskManager std);
}
