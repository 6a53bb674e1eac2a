package obbetra.filexpert.compressor;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.R;

/**
 * The overwrite question OverwriteActivity shows for the compressor waiting on it: skip, overwrite or
 * cancel, optionally for every later conflict. The answer goes to the activity's pending task, which
 * then stops waiting, and the activity closes.
 */
public class OverwriteDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {

	private final OverwriteActivity mActivity;

	public OverwriteDialog(Context context, final OverwriteActivity activity, String filename) {
		super(context);
		mActivity = activity;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.batch_alert_content, null);
		TextView tv = (TextView) ll.findViewById(R.id.tv_batch_alert_msg);
		tv.setText(filename + " " + context.getString(R.string.already_exist));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog_content_text_small_size));
		CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_batch_alert);
		cb.setOnCheckedChangeListener(this);
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseCompressor task = activity.pendingTask;
				if (task != null) {
					task.setSkip(which != AlertDialog.BUTTON_NEUTRAL);
					task.setOverwrite(which == AlertDialog.BUTTON_NEUTRAL);
					task.setCancel(which == AlertDialog.BUTTON_NEGATIVE);
					task.setWaitingForOverwrite(false);
				}
				activity.finish();
			}
		};
		setCancelable(false);
		setTitle(R.string.warning);
		setView(ll);
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.skip), l);
		setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.overwrite), l);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), l);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mActivity.pendingTask != null) {
			mActivity.pendingTask.setApplyAll(isChecked);
		}
	}
}
