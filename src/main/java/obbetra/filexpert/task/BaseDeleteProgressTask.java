/*
 * Pauses a background delete batch to ask the user about a file it cannot process, then records
 * the answer on the task. A worker calls ask4Overwrite, which goes through
 * DeleteAlertDialog.showSafe. There, a new UiSyncTask is given a runnable that builds and shows
 * the dialog, and waitFor is called on it. The dialog's dismiss listener calls goOn on that same
 * UiSyncTask. The dialog's buttons and checkbox write into the task's skip and apply-to-all flags,
 * which the subclass reads afterwards.
 */
package obbetra.filexpert.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolio.java.task.FeProgressTask;
import com.valvolio.java.task.UiSyncTask;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public abstract class BaseDeleteProgressTask extends
		FeProgressTask<Void, Void, Boolean> {

	private boolean mApply2All;
	/**
	 * Starts true, and in the shown code every dialog outcome also sets it to true; only setSkip
	 * changes it.
	 */
	private boolean mSkip = true;
	
	public BaseDeleteProgressTask(FileLister lister) {
		super(lister);
	}

	/**
	 * Subclasses call this from their worker, then read isSkip and isApply2All once the dialog has
	 * been answered.
	 */
	public void ask4Overwrite(String filename) {
		DeleteAlertDialog.showSafe(mLister, this, filename);
	}

	public void setSkip(boolean skip) { mSkip = skip; }
	public boolean isSkip() { return mSkip; }
	
	public void setApply2All(boolean apply2All) { mApply2All = apply2All; }
	public boolean isApply2All() { return mApply2All; }
	
	public static class DeleteAlertDialog extends AlertDialog implements
			CompoundButton.OnCheckedChangeListener {
		private Activity mActivity;
		BaseDeleteProgressTask mTask;
		private String mFilename;
		/**
		 * The same UiSyncTask that showSafe waits on; it is released through goOn in the dismiss
		 * listener.
		 */
		UiSyncTask mUiSyncTask;

		public DeleteAlertDialog(final Activity activity, BaseDeleteProgressTask task,
				String filename, UiSyncTask uiSyncTask) {
			super(activity);
			mActivity = activity;
			mTask = task;
			mFilename = filename;
			mUiSyncTask = uiSyncTask;
			initView();
		}

		public void initView() {
			LinearLayout ll = (LinearLayout) ((LayoutInflater) (mActivity)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.batch_alert_content, null);

			TextView tv = (TextView) ll.findViewById(R.id.tv_batch_alert_msg);
			// The message is the file name, a space, then the localized string, e.g. "a.txt "
			// followed by that text.
			tv.setText(mFilename + " " + mActivity.getString(R.string.not_perform));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
					.getDimension(R.dimen.dialog_content_text_small_size));
			
			CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_batch_alert);
			cb.setOnCheckedChangeListener(this);
			cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
					.getDimension(R.dimen.dialog_content_text_small_size));

			// Both buttons set skip; only the negative button also cancels the batch task, passing
			// true so a running worker may be interrupted.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						mTask.setSkip(true);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						mTask.setSkip(true);
						// cancel batch task
						mTask.cancel(true);
						break;
					}
				}
			};

			// Not cancelable, so the user must pick one of the two buttons to close it.
			setCancelable(false);
			setTitle(R.string.warning);
			setView(ll);
			setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.skip), listener);
			setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), listener);
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mTask.setSkip(true);
					// cancel batch task
					mTask.cancel(true);
				}
			});
			// Dismissal follows each button click and a cancel, so each way of closing the dialog
			// reaches goOn.
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mUiSyncTask.goOn();
				}
			});
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Mirrors the checkbox straight into the task, so unchecking it clears apply-to-all
			// again.
			mTask.setApply2All(isChecked);
		}

		public static void showSafe(final Activity activity,
				final BaseDeleteProgressTask task, final String filename) {
			final UiSyncTask uiSyncTask = new UiSyncTask(activity);
			uiSyncTask.setRunnable(new Runnable() {
				@Override
				public void run() {
					new DeleteAlertDialog(activity, task, filename, uiSyncTask).show();
				}
			});
			// waitFor pairs with the goOn in onDismiss; the dialog itself is constructed only when
			// the runnable runs.
			uiSyncTask.waitFor();
		}
	}
}
