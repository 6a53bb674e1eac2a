/*
 * Disposes of one item of a pending operation, choosing the route by operation type: 8448 and 8960
 * go through transferDirectory, 17408 through processSafeBox, and any other type through
 * transferFile. Most routes rename the item into a temp directory and report it through finish.
 * deleteAsync then updates the store via deleteItem and erases the temp copy on a background
 * scheduler. execute returns 1 on success and 2 when a move or rename fails.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.orm.dao.SafeBox;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.storage.VolumeManager;

public class FileTask implements Callable {
	protected FileModel store;
	protected int operationType;
	protected OperationTask task;
	protected int taskId;
	protected String path;

	public FileTask(int taskId, String path) {
		this.taskId = taskId;
		this.path = path;
		this.task = (OperationTask) OperationCache.getPending().get(taskId);
		this.store = ModelProvider.createBinding(task.getModelType(), task.getSourceMode()); // bound to the page's account
		operationType = task.getOperationType();
	}

	/**
	 * Uses the primary temp dir when external is true, else the secondary, with a file name from
	 * StreamUtils.newTempName.
	 */
	private String buildTempPath(boolean external) {
		String parent = external ? FileUtils2.getPrimaryTempDir().getPath()
				: FileUtils2.getSecondaryTempDir().getPath();
		return parent + File.separator + StreamUtils.newTempName();
	}

	/**
	 * Runs on the computation scheduler after the caller has moved on: deleteItem updates the
	 * store, then the temp path is erased. For a directory, the collected files are deleted from
	 * the end of the list back; errors are only printed.
	 */
	private void deleteAsync(final FileInfo info, final String tempDeletePath) {
		Observable.just(info).observeOn(Schedulers.computation())
				.subscribe(new Action1<FileInfo>() {
					@Override
					public void call(FileInfo item) {
						deleteItem(item);

						File tempFile = new File(tempDeletePath);
						if (tempFile.isDirectory()) {
							ConcurrentLinkedQueue<File> tempQueue = new ConcurrentLinkedQueue<File>();
							List<File> fileList = new ArrayList<File>();
							FileUtils.collectFiles(tempFile, tempQueue, fileList);
							for (int j = fileList.size() - 1; j >= 0; j--) {
								SafFileOps.deleteFile(fileList.get(j).getPath());
							}
						} else {
							SafFileOps.deleteFile(tempFile.getPath());
						}

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * A missing parent is created first and must report 1 before the rename is tried; if either
	 * step fails the result is false.
	 */
	private boolean moveFile(String sourcePath, String tempPath) {
		boolean status = true;
		File targetFile = new File(tempPath);
		File parentFile = targetFile.getParentFile();
		if (!parentFile.exists()) {
			if (SafFileOps.createPathStatus(parentFile.getPath(), true) != 1
					|| !SafFileOps.renamePath(sourcePath, tempPath)) {
				status = false;
			}
		} else {
			status = SafFileOps.renamePath(sourcePath, tempPath);
		}

		return status;
	}

	/**
	 * Renames the storage path into the primary temp dir with File.renameTo; only a successful
	 * rename drops the entry's database record and schedules deleteAsync.
	 */
	private boolean renameToTemp(SafeBox safeBox, final FileInfo info) {
		String tempPath = buildTempPath(true);
		File sourceFile = new File(safeBox.getStoragePath());
		final File tempFile = new File(tempPath);
		boolean status = sourceFile.renameTo(tempFile);
		if (status) {
			SafeBoxDatabase.getInstance().deleteByPath(safeBox.getPath());
			deleteAsync(info, tempPath);
		}
		return status;
	}

	private int transferFile(FileInfo info) {
		int ret = 1;
		String sourcePath = info.getPath3();
		if (info.exists3()) {
			boolean status;
			boolean isPrimary = VolumeManager.getInstance()
					.isInPrimaryStorage(sourcePath);

			// On API 21 or above, outside primary storage, no rename is tried: the item is
			// reported done at once, rescanned, and deleteItem runs on the io scheduler.
			if (AppInfoUtils.isApi21OrAbove() && !isPrimary) {
				info.canRead();
				finish(true, info);
				MediaScanHelper.scanFile(sourcePath);
				Observable.just(info).observeOn(Schedulers.io())
						.subscribe(new Action1<FileInfo>() {
							@Override
							public void call(FileInfo fileInfo) {
								deleteItem(fileInfo);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								throwable.printStackTrace();
							}
						});

			} else {
				// The temp dir is picked by whether the source is in primary storage; a failed
				// move is reported to finish and returns 2.
				String tempPath = buildTempPath(isPrimary);
				status = moveFile(sourcePath, tempPath);
				finish(status, info);
				if (status) {
					MediaScanHelper.scanFile(sourcePath);
					deleteAsync(info, tempPath);
				} else {
					ret = 2;
				}
			}
		} else {
			// A source that no longer exists counts as done, and its media entry is removed.
			finish(true, info);
			MediaScanHelper.removeFromFilesTable(sourcePath);
		}
		return ret;
	}

	/**
	 * info must be a CachedFile. For a type 0 entry, the whole tree from collectTree is walked
	 * from the end, so contents come before the entries holding them. Type 0 children only lose
	 * their database record; other children are renamed to temp.
	 */
	private int processSafeBox(final FileInfo info) {
		int ret;
		CachedFile cachedItem = (CachedFile) info;
		SafeBox safeBox = cachedItem.getSafeBox();
		if (safeBox.getType() == 0) {
			List<FileInfo> fileList = collectTree(info,
					new ConcurrentLinkedQueue<FileInfo>(),
					new ArrayList<FileInfo>());
			int i = fileList.size() - 1;

			while (i >= 0) {
				CachedFile child = (CachedFile) fileList.get(i);
				FileInfo fileInfo = child;
				SafeBox safeBox1 = child.getSafeBox();
				if (safeBox1.getType() == 0) {
					SafeBoxDatabase.getInstance().deleteByPath(
							safeBox1.getPath());
				} else {
					renameToTemp(safeBox1, fileInfo);
				}
				--i;
			}
			// finish runs once for the root with true, whatever the child renames returned; the
			// single-entry branch passes the rename result to finish and to its return value.
			finish(true, info);
			ret = 1;
		} else {
			boolean status = renameToTemp(safeBox, info);
			finish(status, info);
			ret = status ? 1 : 2;
		}
		return ret;
	}

	/**
	 * Children are walked from the end. Inside a SAF root each is first deleted as a document; if
	 * that fails, or outside a SAF root, it is moved to temp, using the primary temp dir only
	 * outside SAF.
	 */
	private int transferDirectory(FileInfo info) {
		int result = 1;
		String sourcePath = info.getPath3();
		boolean isSaf = SafFileOps.isInSafRoot(sourcePath);
		if (info.isDirectory()) {
			List<FileInfo> fileList = info.listChildren(true);
			for (int i = fileList.size() - 1; i >= 0; i--) {
				FileInfo fileInfo = fileList.get(i);
				if (!isSaf || !SafFileOps.deleteDocument(fileInfo.getPath3())) {
					String tempPath = buildTempPath(!isSaf);
					if (moveFile(fileInfo.getPath3(), tempPath)) {
						deleteAsync(fileInfo, tempPath);
					}
				}
			}
			File removeFile = new File(sourcePath);
			// The folder itself is removed only when empty, so a child left behind keeps it,
			// finish gets false, and 2 is returned.
			if (removeFile.exists() && removeFile.listFiles().length == 0) {
				if (isSaf) {
					SafFileOps.deleteDocument(removeFile.getPath());
				} else {
					removeFile.delete();
				}
			}

			boolean status = !removeFile.exists();
			finish(status, info);
			if (!status) {
				result = 2;
			}
		} else {
			result = transferFile(info);
		}
		return result;
	}

	/**
	 * Breadth-first listing with each entry ahead of its contents. The root's children are queued
	 * and the root is added. Each polled entry is then added, its subdirectories queued and its
	 * files added directly. Example: root R holding folder A (with file f) and file g gives [R, A,
	 * f, g]. A missing root leaves items unchanged.
	 */
	public List collectTree(FileInfo info,
			ConcurrentLinkedQueue<FileInfo> queue, List<FileInfo> items) {
		if (info.exists3()) {
			List<FileInfo> children = info.listChildren(true);

			int i = 0;
			for (int size = children.size(); i < size; ++i) {
				queue.add(children.get(i));
			}

			items.add(info);

			while (!queue.isEmpty()) {
				FileInfo child = queue.poll();
				if (child != null) {
					items.add(child);
					List<FileInfo> arrayChildList = child.isDirectory() ? child
							.listChildren(true) : null;
					if (arrayChildList != null && arrayChildList.size() != 0) {
						i = 0;
					} else {
						continue;
					}

					for (int size = arrayChildList.size(); i < size; ++i) {
						FileInfo fileInfo = (FileInfo) arrayChildList.get(i);
						if (fileInfo.isDirectory()) {
							queue.add(fileInfo);
						} else {
							items.add(fileInfo);
						}
					}
				}
			}
		}
		return items;
	}

	protected FileInfo loadItem() {
		return this.store.getItemByPath(this.path);
	}

	/**
	 * Type 9216 sets the option false for the item's path, 9472 sets it true for the path under
	 * the sourcePath property, and any other type sets it true for the item's path.
	 */
	protected void deleteItem(FileInfo item) {
		switch (operationType) {
		case 9216:
			store.setOption(item.getPath3(), false);
			break;
		case 9472:
			store.setOption(
					item.getProperties("sourcePath").getString("sourcePath"),
					true);
			break;
		default:
			store.setOption(item.getPath3(), true);
			break;
		}
	}

	/**
	 * Unlike BaseTask.finish, no size is added and no state is set; a failure is recorded before
	 * counting.
	 */
	protected void finish(boolean checked, FileInfo info) {
		if (!checked) {
			this.task.addFailedItem(info);
		}
		this.task.increaseFinishedCount();

		if (this.task.getFinishedCount() == this.task.getTotalCount()) {
			UiEvents.postOperationOne(this.taskId);
			OperationIntents.startRemoveOperation(this.taskId);
		}
	}

	public Integer execute() {
		int result;
		FileInfo info = this.loadItem();
		switch (operationType) {
		case 8448:
		case 8960:
			result = transferDirectory(info);
			break;

		case 17408:
			result = processSafeBox(info);
			break;

		default:
			result = transferFile(info);
			break;
		}

		return result;
	}

	@Override
	public Object call() {
		return execute();
	}
}
