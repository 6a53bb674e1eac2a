package obbetra.filexpertcore.feprogress;

import android.util.SparseArray;

/** The running copy tasks, by the id their notification carries. */
public class CopyProgressRegistry {
	private static final SparseArray<ProgressTask> tasks = new SparseArray<ProgressTask>();

	public static synchronized void put(int id, ProgressTask task) {
		tasks.put(id, task);
	}

	public static synchronized ProgressTask get(int id) {
		return tasks.get(id);
	}

	public static synchronized void remove(int id) {
		tasks.remove(id);
	}
}
