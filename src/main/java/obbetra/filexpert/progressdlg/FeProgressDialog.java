package obbetra.filexpert.progressdlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

/**
 * Progress dialog of an FeProgressWorker: start() shows it and runs the worker on its own thread;
 * the worker's progress, alerts and toasts arrive through the handler on the UI thread.
 */
public class FeProgressDialog implements Handler.Callback {

	public FeProgressWorker mWorker;
	public AlertDialog feDlg;
	public boolean isBackgroud = false;
	public boolean isUserBackgroud = false;
	public int lastProgreeBarValue = 0;
	public int pbMax = 100;
	public String lastString = "";
	public Object notify;
	public int taskno;

	private Context mContext;
	private boolean mCanBackground;
	private Handler mHandler;
	private ProgressBar mProgressBar;
	private ProgressBar mSubProgressBar;
	private TextView mText;

	public FeProgressDialog(Context context, FeProgressWorker worker) {
		this(context, worker, true);
	}

	/**
	 * @param canBackground whether the dialog offers to move the job to the background
	 */
	public FeProgressDialog(Context context, FeProgressWorker worker, boolean canBackground) {
		mContext = context;
		mWorker = worker;
		mCanBackground = canBackground;
		mHandler = new Handler(Looper.getMainLooper(), this);
		worker.attach(this);
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void start() {
		createDlg(0, pbMax, "", mContext);
		new Thread() {
			@Override
			public void run() {
				try {
					mWorker.work(mContext);
				} finally {
					mWorker.setState(2);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		}.start();
	}

	private void finish() {
		if (feDlg != null && feDlg.isShowing()) {
			feDlg.dismiss();
		}
		mWorker.onFinish();
	}

	/** (Re)builds the dialog showing the given progress. */
	public void createDlg(int value, int max, String text, Context context) {
		mContext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mSubProgressBar = (ProgressBar) v.findViewById(R.id.sub_progress_bar);
		mText = (TextView) v.findViewById(R.id.progress_text);
		mSubProgressBar.setVisibility(View.GONE);
		mProgressBar.setMax(max);
		mProgressBar.setProgress(value);
		mText.setText(text);
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(R.string.deal_with).setView(v)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWorker.cancel();
					}
				});
		if (mCanBackground) {
			b.setPositiveButton(R.string.backgroud, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isUserBackgroud = true;
					toBackgroud();
				}
			});
		}
		feDlg = b.create();
		feDlg.show();
		isBackgroud = false;
	}

	public void toBackgroud() {
		isBackgroud = true;
		if (feDlg != null && feDlg.isShowing()) {
			feDlg.dismiss();
		}
		mWorker.onBackgroud();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle d = msg.getData();
		if (d.containsKey(FeProgressWorker.KEY_TEXT)) {
			lastString = d.getString(FeProgressWorker.KEY_TEXT);
			mText.setText(lastString);
		} else if (d.containsKey(FeProgressWorker.KEY_MAX)) {
			pbMax = d.getInt(FeProgressWorker.KEY_MAX);
			mProgressBar.setMax(pbMax);
		} else if (d.containsKey(FeProgressWorker.KEY_VALUE)) {
			lastProgreeBarValue = d.getInt(FeProgressWorker.KEY_VALUE);
			mProgressBar.setProgress(lastProgreeBarValue);
		} else if (d.containsKey(FeProgressWorker.KEY_SUB_ENABLE)) {
			mSubProgressBar.setMax(d.getInt(FeProgressWorker.KEY_SUB_ENABLE));
			mSubProgressBar.setVisibility(View.VISIBLE);
		} else if (d.containsKey(FeProgressWorker.KEY_SUB_MAX)) {
			mSubProgressBar.setMax(d.getInt(FeProgressWorker.KEY_SUB_MAX));
		} else if (d.containsKey(FeProgressWorker.KEY_SUB_VALUE)) {
			mSubProgressBar.setProgress(d.getInt(FeProgressWorker.KEY_SUB_VALUE));
		} else if (d.containsKey(FeProgressWorker.KEY_TOAST)) {
			Object toast = d.get(FeProgressWorker.KEY_TOAST);
			if (toast instanceof String) {
				Toast.makeText(mContext, (String) toast, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, (Integer) toast, Toast.LENGTH_SHORT).show();
			}
		} else if (d.containsKey(FeProgressWorker.KEY_UPDATE_VIEW)) {
			if (mContext instanceof FileLister) {
				((FileLister) mContext).refresh();
			}
		} else {
			// KEY_ALERT, or a worker's own "*_alert" key: the name of an item that exists already.
			for (String key : d.keySet()) {
				if (key.endsWith(FeProgressWorker.KEY_ALERT)) {
					showOverwriteAlert(d.getString(key));
				}
			}
		}
		return true;
	}

	private void showOverwriteAlert(String name) {
		final CheckBox all = new CheckBox(mContext);
		all.setText(R.string.apply_to_all);
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWorker.skip = which != DialogInterface.BUTTON_POSITIVE;
				mWorker.apply_2_all = all.isChecked();
				mWorker.setState(0);
			}
		};
		new AlertDialog.Builder(mContext).setTitle(R.string.already_exist).setMessage(name).setView(all)
				.setCancelable(false).setPositiveButton(R.string.overwrite, answer)
				.setNegativeButton(R.string.skip, answer).show();
	}
}
