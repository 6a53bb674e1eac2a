/*
 * Runs one item of a pending operation: the OperationTask is fetched from the pending cache by
 * taskId, and a FileModel is bound for its model type and source mode. execute loads the item,
 * records its name and parent directory, then hands its readability to finish. finish counts the
 * item, applies process or records a failure, and closes the task after the last item. Subclasses
 * override loadItem and process.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import java.util.concurrent.Callable;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class BaseTask implements Callable {

	protected FileModel store;
	protected OperationTask task;
	protected int taskId;
	private String path;

	public BaseTask(int taskId, String path) {
		this.taskId = taskId;
		this.path = path;
		// The task must already be pending under taskId, or the next line fails on null.
		this.task = (OperationTask) OperationCache.getPending().get(taskId);
		this.store = ModelProvider.createBinding(task.getModelType(), task.getSourceMode()); // bound to the page's account
	}

	protected FileInfo loadItem() {
		return this.store.getItemByPath(this.path);
	}

	protected void process(FileInfo item) {
		this.store.setOption(item.getPath3(), true);
	}

	protected void finish(boolean checked, FileInfo info) {
		this.task.increaseFinishedCount();
		this.task.addProgressSize(info.getSize2());
		if (checked) {
			process(info);
		} else {
			this.task.addFailedItem(info);
		}
		// Completion fires on the call that brings the finished count to the total, for example
		// the 4th of 4, and not while the state is 3.
		if (this.task.getState() != 3
				&& (this.task.getFinishedCount() == this.task.getTotalCount())) {
			this.task.setState(2);
			UiEvents.postOperationOne(this.taskId);
			OperationIntents.startRemoveOperation(this.taskId);
		}
	}

	public Integer execute() {
		int result;
		FileInfo info = this.loadItem();
		this.prepare(info);
		// In state 3 the item never reaches finish, so the finished count does not grow.
		if (this.task.getState() == 3) {
			result = 1;
		} else {
			boolean checked = info.canRead();
			if (!checked && this.task.getState() != 1) {
				this.task.setState(1);
			}
			finish(checked, info);
			result = 1;
		}
		return result;

	}

	protected void prepare(FileInfo info) {
		this.task.setCurrentName(info.getName());
		this.task.setCurrentDirectory(FileUtils.getParentPath(info.getPath3()));
	}

	@Override
	public Object call() {
		return execute();
	}
}
