/*
 * Sets two download limits, the number of parallel tasks and the number of threads, each stored as
 * an int in coreManager with default 3. The task count is picked from a single-choice list and the
 * thread count is typed into a number field. Each dialog has a nested listener that stores the
 * value and then calls reloadItems, which rebuilds settingItems from the store and passes it to
 * the adapter.
 */
package obbetra.filexpert.setting;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class DownloadSetting extends MySettingBase {
    private final int idTaskNums = 1;
    private final int idThreadNums = 2;

    @Override
    public String getSettingTitle() {
        return this.getString(R.string.download_setting);
    }

    @Override
    public void loadItems() {
        // The existing list is cleared and reused rather than replaced, so each reload keeps the
        // same list object.
        if(settingItems == null) {
            settingItems = new ArrayList<>();
        }else{
            settingItems.clear();
        }
        int downloadTasks = coreManager.getInt("downloadTaskNums",3);
        // The count is shown as text in the row detail.
        SettingItem item = new SettingItem(idTaskNums,getString(R.string.download_tasks_numbers),downloadTasks + "",false);
        settingItems.add(item);
        int threadNumber = coreManager.getInt("downloadThreadNums",3);
        item = new SettingItem(idThreadNums,getString(R.string.download_threads_number),threadNumber + "",false);
        settingItems.add(item);
    }

    /**
     * Called by both dialog listeners after they store a value. loadItems re-reads the store, so
     * the rows show the new numbers.
     */
    final void reloadItems() {
        loadItems();
        adapter.setItems(settingItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int tag = (Integer) view.getTag(R.id.tag_setting_id_second);
        if (tag == idTaskNums) {
            EventStatistics.onEvent(313);
            // The row's detail view is passed on so the listener can show the new count straight
            // away.
            showTasksDialog((TextView) view.findViewById(R.id.setting_detail));
        } else if (tag == idThreadNums) {
            EventStatistics.onEvent(314);
            showThreadsDialog();
        }
    }


    public void showTasksDialog(TextView txt) {
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.download_tasks_numbers);
        int defNum = coreManager.getInt("downloadTaskNums",3);
        // A stored count n preselects list index n - 1, and the listener adds 1 back. For example,
        // the default 3 preselects index 2.
        builder.setSingleChoiceItems(R.array.download_nums,defNum - 1,new TasksSelectListener(this,txt));
        builder.setNeutralButton(R.string.cancel, null);
        FeDialog dialog = builder.create();
        dialog.show();
    }

    public void showThreadsDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext, null);
        final EditText editText = (EditText) v.findViewById(R.id.extra_edittext);
        int currentValue = coreManager.getInt("downloadThreadNums",3);
        // Only digits can be typed, so a minus sign can't be entered.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(currentValue + "");
        // The whole current value is selected, so typing replaces it.
        editText.setSelection(0, editText.getText().toString().length());
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.download_threads_number);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.okey,new ThreadsOkListener(this,editText));
        FeDialog dialog = builder.create();
        // Shows the keyboard as the dialog opens and pans the window so the field stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.show();
    }

    /** Entry i stands for i + 1 tasks: stores it, shows it in the row and closes the dialog. */
    static class TasksSelectListener implements DialogInterface.OnClickListener {
        private final DownloadSetting activity;
        private final TextView textView;

        TasksSelectListener(DownloadSetting activity, TextView textView) {
            this.activity = activity;
            this.textView = textView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is turned into a count; for example, the second entry has which = 1 and
            // stores 2 tasks.
            activity.coreManager.putInt("downloadTaskNums", which + 1);
            if (textView != null) {
                textView.setText(String.valueOf(which + 1));
            }
            // The dialog is closed before reloadItems rebuilds the rows from the new value.
            dialog.dismiss();
            activity.reloadItems();
        }
    }

    /** Stores the thread count typed in; an empty or non-positive entry is ignored. */
    static class ThreadsOkListener implements DialogInterface.OnClickListener {
        private final DownloadSetting activity;
        private final EditText editText;

        ThreadsOkListener(DownloadSetting activity, EditText editText) {
            this.activity = activity;
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int threads;
            try {
                // Text that can't be parsed throws here: empty text, or a number beyond int range
                // such as "99999999999". The method then returns without storing anything.
                threads = Integer.parseInt(editText.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // Zero is rejected here as well, so at least 1 thread is always stored.
            if (threads > 0) {
                activity.coreManager.putInt("downloadThreadNums", threads);
                activity.reloadItems();
            }
        }
    }
}
