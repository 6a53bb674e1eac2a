/*
 * Base for progress tasks that may meet an existing file and must ask the user whether to
 * overwrite it. From the background thread a subclass calls ask4Overwrite, which passes the
 * question to OverwriteAlertDialog.showSafe. showSafe builds and shows the dialog inside a
 * UiSyncTask runnable and calls waitFor; the dialog's dismiss listener calls goOn on that same
 * UiSyncTask. The user's choice comes back through the mSkip and mApply2All fields, which the
 * subclass reads afterwards with isSkip and isApply2All.
 */
package obbetra.filexpert.task;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import com.valvolio.java.task.FeProgressTask;
import com.valvolio.java.task.UiSyncTask;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public abstract class OverwriteProgressTask extends FeProgressTask<Void, Void, Boolean> {
    /**
     * Skip is the default answer, and the cancel path also sets it back to true.
     */
    private boolean mSkip = true;
    /**
     * Updated each time the dialog's checkbox changes.
     */
    private boolean mApply2All;

    public OverwriteProgressTask(Activity activity) {
        super(activity);
    }

    public void ask4Overwrite(String filename) {
        // A FileLister host is used when there is one; otherwise mActivity shows the dialog.
        if (mLister instanceof FileLister) {
            OverwriteAlertDialog.showSafe(mLister, this, filename);
        } else {
            OverwriteAlertDialog.showSafe(mActivity, this, filename);
        }
    }

    public void setSkip(boolean skip) {
        mSkip = skip;
    }

    public boolean isSkip() {
        return mSkip;
    }

    public void setApply2All(boolean apply2All) {
        mApply2All = apply2All;
    }

    public boolean isApply2All() {
        return mApply2All;
    }

    public static class OverwriteAlertDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {

        private Activity mActivity;
        OverwriteProgressTask mTask;
        private String mFilename;
        /**
         * Its goOn is called from the dismiss listener, which pairs the dialog closing with the
         * waitFor call in showSafe.
         */
        UiSyncTask mUiSyncTask;

        public OverwriteAlertDialog(Activity activity, OverwriteProgressTask task, String filename,
                UiSyncTask uiSyncTask) {
            super(activity);
            mActivity = activity;
            mTask = task;
            mFilename = filename;
            mUiSyncTask = uiSyncTask;
            initView();
        }

        public void initView() {
            final LinearLayout ll = (LinearLayout) ((LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.batch_alert_content, null);
            // The message is the file name followed by the localized already-exists text.
            CharSequence content = mFilename + " " + mActivity.getString(R.string.already_exist);
            TextView tv = (TextView) ll.findViewById(R.id.tv_batch_alert_msg);
            tv.setText(content);
            tv.setShadowLayer(mActivity.getResources().getDimensionPixelSize(
                    R.dimen.dialog_content_shadow_size), mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.shadow_Dx), mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.shadow_Dy), 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(
                    R.dimen.dialog_content_text_small_size));
            CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_batch_alert);
            cb.setOnCheckedChangeListener(this);
            cb.setShadowLayer(mActivity.getResources().getDimensionPixelSize(
                    R.dimen.dialog_content_shadow_size), mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.shadow_Dx), mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.shadow_Dy), 0);

            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(
                    R.dimen.dialog_content_text_small_size));

            // Skip is the positive button and Overwrite the neutral one. Cancel cancels the
            // dialog, which runs the cancel listener and stops the task.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mTask.setSkip(true);
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        mTask.setSkip(false);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.cancel();
                    }
                }
            };

            // Not cancelable from outside, so the Cancel button, which calls dialog.cancel, is the
            // only way to reach the cancel listener.
            setCancelable(false);
            setTitle(R.string.warning);
            setView(ll);
            setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.skip), listener);
            setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.overwrite), listener);
            setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), listener);
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Skip is forced before cancelling, so a task that reads the answer after
                    // cancel does not overwrite.
                    mTask.setSkip(true);
                    mTask.cancel(true);
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs after any button, because each AlertDialog button closes the dialog;
                    // this releases the side waiting in showSafe.
                    mUiSyncTask.goOn();
                }
            });

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mTask.setApply2All(isChecked);
        }

        /**
         * The dialog is created and shown inside the UiSyncTask runnable rather than directly on
         * the calling thread, and waitFor is called right after the runnable is set.
         */
        public static void showSafe(final Activity activity, final OverwriteProgressTask task,
                final String filename) {
            final UiSyncTask uiSyncTask = new UiSyncTask(activity);
            uiSyncTask.setRunnable(new Runnable() {

                @Override
                public void run() {
                    OverwriteAlertDialog alertDialog = new OverwriteAlertDialog(activity, task,
                            filename, uiSyncTask);
                    alertDialog.show();
                }
            });

            uiSyncTask.waitFor();

        }

    }
}
