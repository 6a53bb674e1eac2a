/*
 * ProcessTask that overwrites each non-empty file with random digit text before the operation is
 * applied; directories and empty files only need to be readable. The writer adds progress size as
 * it goes, so finish only counts items and closes the task.
 */
package obbetra.filexpert.presenter.operation.service.file.task;

import java.io.OutputStream;
import java.util.Random;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class WipeTask extends ProcessTask {
	public WipeTask(int taskId, String path) {
		super(taskId, path);
	}

	/**
	 * Writes blockCount full blocks, plus one tail block when there is a remainder, each built
	 * from 1024 random non-negative ints as decimal text. Progress adds 8192 per block and the
	 * remainder for the tail. Example: size 20000 gives 2 blocks and a tail, with progress 8192 +
	 * 8192 + 3616.
	 */
	private boolean writeRandom(FileInfo info, long size) {
		OutputStream outputStream = null;
		try {
			if (!info.exists3()) {
				info.countChildren(false);
			}
			outputStream = info.openOutputStream();
			Random random = new Random();
			StringBuilder builder = new StringBuilder(8192);
			long byteSize = size;
			long blockCount = byteSize / 8192L;
			long remainder = byteSize % 8192;
			int i;
			int k;
			for (i = 0; i < blockCount; ++i) {
				k = 0;
				while (k < 1024) {
					builder.append(String.valueOf(random
							.nextInt(Integer.MAX_VALUE)));
					++k;
				}
				// Checked after each block is built: state 3 stops the loop, and the tail is
				// skipped too.
				if (super.task.getState() == 3) {
					break;
				}
				String randomString = builder.toString();
				outputStream.write(randomString.getBytes());
				outputStream.flush();
				builder.delete(0, randomString.length());
				super.task.addProgressSize(8192L);
			}

			if (remainder > 0L && super.task.getState() != 3) {
				i = 0;
				while (i < 1024) {
					builder.append(String.valueOf(random
							.nextInt(Integer.MAX_VALUE)));
					++i;
				}
				String tailString = builder.toString();
				outputStream.write(tailString.getBytes());
				outputStream.flush();
				builder.delete(0, tailString.length());
				super.task.addProgressSize(remainder);
			}
			outputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception closeEx) {
					closeEx.printStackTrace();
				}
			}
		}
		// Any exception above reports the wipe as failed; otherwise the result is canRead().
		return info.canRead();
	}

	private boolean wipeItem(FileInfo item) {
		long length = item.getSize2();
		// Zero-length files are never opened for writing.
		return length != 0L ? this.writeRandom(item, length) : item.canRead();
	}

	/**
	 * Unlike ProcessTask.finish, no size is added and progress is not set to the totals.
	 */
	@Override
	protected void finish(boolean status, FileInfo info, boolean isDir,
			long length) {
		if (status) {
			applyOperation(info);
		} else {
			super.task.addFailedItem(info);
		}
		super.task.increaseFinishedCount();
		if (super.task.getFinishedCount() == super.task.getTotalCount()) {
			super.task.setState(2);
			UiEvents.postOperationOne(taskId);
			OperationIntents.startRemoveOperation(taskId);
		}
	}

	@Override
	protected boolean checkItem(FileInfo item) {
		return item.isDirectory() ? item.canRead() : wipeItem(item);
	}
}
