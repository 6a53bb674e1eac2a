/*
 * BaseTask variant that opens its item as a NetConnection session on the path, and on success sets
 * the store option for that path to the item's directory flag.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetConnection;

public class PathTask extends BaseTask {
	private String path;

	public PathTask(int taskId, String path) {
		super(taskId, null);
		this.path = path;
	}

	@Override
	protected FileInfo loadItem() {
		return ((NetConnection) store).openSession(path);
	}

	@Override
	protected void process(FileInfo item) {
		super.store.setOption(path, item.isDirectory());
	}
}
