/*
 * Applies an operation to one pending item or, for a directory, to every entry under it. execute
 * sends a directory to processTree, which gathers entries with AbstractFileModel.collectAll and
 * processes them from the end; anything else goes to processItem. processItem records the current
 * name and directory, runs checkItem and hands the result to finish. finish applies the operation
 * or records a failure, then closes the task after the last item. Subclasses change the check by
 * overriding checkItem.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AbstractFileModel;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class ProcessTask implements Callable {

	protected FileModel store;
	protected int operationType;
	protected OperationTask task;
	protected int taskId;
	protected String path;

	public ProcessTask(int taskId, String path) {
		this.taskId = taskId;
		this.path = path;
		this.task = (OperationTask) OperationCache.getPending().get(taskId);
		this.store = ModelProvider.createBinding(task.getModelType(), task.getSourceMode()); // bound to the page's account
		this.operationType = task.getOperationType();
	}

	public Integer execute() {
		boolean status;
		FileInfo info = this.loadItem();
		if (info.isDirectory()) {
			status = this.processTree(info);
		} else {
			status = this.processItem(info);
		}

		// For a directory, status is that of the last item processed, index 0 of the collected
		// list, because each iteration overwrites it.
		return status ? 1 : 2;
	}

	protected void finish(boolean status, FileInfo info, boolean isDir, long length) {
		if (status) {
			applyOperation(info);
		} else {
			task.addFailedItem(info);
		}
		task.increaseFinishedCount();
		
		// Only non-directory lengths add to the progress size.
		if (!isDir) {
			task.addProgressSize(length);
		}
		if (task.getFinishedCount() == task.getTotalCount()) {
			task.setState(2);
			// On completion progress is set to the totals, so it reads full even though directory
			// sizes were never added.
			task.setProgressSize(task.getTotalSize());
			task.setProgressCount(task.getTotalCount());
			UiEvents.postOperationTwo(taskId);
			UiEvents.postOperationOne(taskId);
			OperationIntents.startRemoveOperation(taskId);
		}
	}

	protected boolean processItem(FileInfo info) {
		this.prepare(info);
		boolean isDir;
		boolean status;
		long length;

		isDir = info.isDirectory();
		length = info.getSize2();
		// In state 3 finish is skipped, so the item is neither counted nor marked failed, and
		// false is returned.
		if (task.getState() == 3) {
			status = false;
		} else {
			status = this.checkItem(info);
			finish(status, info, isDir, length);

		}
		return status;
	}

	protected FileInfo loadItem() {
		return this.store.getItemByPath(this.path);
	}

	protected boolean checkItem(FileInfo item) {
		return item.canRead();
	}

	protected boolean processTree(FileInfo item) {
		boolean status;
		if (!item.isDirectory()) {
			status = this.processItem(item);
		} else {
			List<FileInfo> fileList = AbstractFileModel.collectAll(item,
					new ConcurrentLinkedQueue<FileInfo>(),
					new ArrayList<FileInfo>());

			int i = fileList.size() - 1;
			status = false;

			while (i >= 0) {
				status = this.processItem(fileList.get(i));
				--i;
			}
		}
		return status;
	}

	protected void prepare(FileInfo item) {
		this.task.setCurrentName(item.getName());
		this.task.setCurrentDirectory(FileUtils.getParentPath(item.getPath3()));
	}

	/**
	 * Same type mapping as FileTask.deleteItem: 9216 sets false on the path, 9472 sets true on the
	 * sourcePath property, and others set true on the path.
	 */
	protected void applyOperation(FileInfo info) {
		switch (operationType) {
		case 9216:
			store.setOption(info.getPath3(), false);
			break;
		case 9472:
			store.setOption(
					info.getProperties("sourcePath").getString("sourcePath"),
					true);
			break;
		default:
			store.setOption(info.getPath3(), true);
			break;
		}
	}

	@Override
	public Object call() {
		return execute();
	}
}
