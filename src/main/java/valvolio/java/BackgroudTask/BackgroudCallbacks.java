/*
 * Hooks that BackgroudTask calls with itself; doWork runs on a worker thread, and onCancel runs
 * when the wait dialog is cancelled.
 */
package valvolio.java.BackgroudTask;

public interface BackgroudCallbacks {
	public void onStart(BackgroudTask task);

	public void onEnd(BackgroudTask task);

	public void onCancel(BackgroudTask task);

	public void doWork(BackgroudTask task);

}
