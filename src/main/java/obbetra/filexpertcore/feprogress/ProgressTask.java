package obbetra.filexpertcore.feprogress;

import android.app.Activity;

/**
 * A long file task (copy, move, compression, Wi-Fi send or receive, restore) whose progress a
 * notification shows; tapping the notification hands it the activity to show its dialog in.
 */
public abstract class ProgressTask {
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_FINISHED = 2;

	/** The file the task works on now. */
	public String fileName;
	protected Activity activity;
	private volatile int status = STATUS_RUNNING;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Gets the task's dialog ready in the activity it was given. */
	public abstract void prepare();

	/** The URI of where the task puts its result. */
	public abstract String getUriString();

	public int getStatus() {
		return status;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	public void pause() {
		if (status == STATUS_RUNNING) {
			status = STATUS_PAUSED;
		}
	}

	public void resume() {
		if (status == STATUS_PAUSED) {
			status = STATUS_RUNNING;
		}
	}
}
