package obbetra.filexpert.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.download.DownloadPart;
import obbetra.filexpert.activity.download.DownloadTask;
import obbetra.filexpert.activity.download.DownloadUtils;
import obbetra.filexpert.activity.download.FeDownloaderService;
import obbetra.filexpertcore.ContentListFragmentBase;

/**
 * The downloads that are not finished, each with its state and how far it got: a tap pauses a
 * running download and starts a paused one again from its saved parts.
 */
public class UnfinishedAdapter extends FeListAdapter {
	private final Context context;

	public UnfinishedAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
		this.context = context;
	}

	private DownloadTask getTask(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || !cursor.moveToPosition(position)) {
			return null;
		}
		return FeDownloaderService.getRunningTasks().get(cursor.getString(cursor.getColumnIndex("taskId")));
	}

	@Override
	protected void open(int position) {
		DownloadTask task = getTask(position);
		if (task == null) {
			return;
		}
		if (task.isRunning()) {
			task.pause();
		} else {
			FeDownloaderService.getQueuedKeys().remove(task.getTaskId());
			DownloadUtils.runTask(context, task.getTaskId());
		}
		notifyItemChanged(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);
		DownloadTask task = getTask(position);
		if (task == null) {
			return;
		}
		long done = 0;
		for (DownloadPart part : task.getParts()) {
			done += part.getCompleteSize();
		}
		long size = task.getTask().getFileSize();
		int state = task.isRunning() ? R.string.download_statu_running
				: FeDownloaderService.getQueuedKeys().contains(task.getTaskId()) ? R.string.download_statu_waiting
				: R.string.download_statu_stop;
		((RowHolder) viewHolder).info.setText(context.getString(state) + "  " + (size > 0 ? done * 100 / size : 0) + "%");
	}
}
