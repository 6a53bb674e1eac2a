package obbetra.filexpertcore.feprogress;

import android.util.SparseArray;

/** Brings a task's progress to the dialog that shows it, by the task's id. */
public abstract class ProgressController {
	private static final SparseArray<ProgressController> controllers = new SparseArray<ProgressController>();

	public static synchronized Object getController(int id) {
		return controllers.get(id);
	}

	public static synchronized void register(int id, ProgressController controller) {
		controllers.put(id, controller);
	}

	public static synchronized void unregister(int id) {
		controllers.remove(id);
	}

	/** Redraws the dialog. */
	public abstract void refresh();

	public abstract void update(ProgressData data);
}
