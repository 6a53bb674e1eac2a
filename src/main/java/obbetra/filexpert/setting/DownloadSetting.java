package obbetra.filexpert.setting;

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

/**
 * Download settings: the concurrent task count is picked from a list, the thread count is typed in
 */
public class DownloadSetting extends MySettingBase {
    private final int idTaskNums = 1;
    private final int idThreadNums = 2;

    @Override
    public String getSettingTitle() {
        return this.getString(R.string.download_setting);
    }

    @Override
    public void loadItems() {
        // The list is reused and emptied, so a reload leaves no stale rows
        if(settingItems == null) {
            settingItems = new ArrayList<>();
        }else{
            settingItems.clear();
        }
        int downloadTasks = SettingPrefs.getInt("downloadTaskNums",3);
        SettingItem item = new SettingItem(idTaskNums,getString(R.string.download_tasks_numbers),downloadTasks + "",false);
        settingItems.add(item);
        int threadNumber = SettingPrefs.getInt("downloadThreadNums",3);
        item = new SettingItem(idThreadNums,getString(R.string.download_threads_number),threadNumber + "",false);
        settingItems.add(item);
    }

    /**
     * Rebuilds the rows from prefs and hands the list to the adapter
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
            showTasksDialog((TextView) view.findViewById(R.id.setting_detail));
        } else if (tag == idThreadNums) {
            EventStatistics.onEvent(314);
            showThreadsDialog();
        }
    }


    public void showTasksDialog(TextView txt) {
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.download_tasks_numbers);
        int defNum = SettingPrefs.getInt("downloadTaskNums",3);
        // The checked index is the count minus one, so entry i stands for i + 1 tasks; the default
        // of 3 checks index 2
        builder.setSingleChoiceItems(R.array.download_nums,defNum - 1,new TasksSelectListener(this,txt));
        builder.setNeutralButton(R.string.cancel, null);
        FeDialog dialog = builder.create();
        dialog.show();
    }

    public void showThreadsDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_extra_edittext, null);
        final EditText editText = (EditText) v.findViewById(R.id.extra_edittext);
        int currentValue = SettingPrefs.getInt("downloadThreadNums",3);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(currentValue + "");
        // The whole value is selected so typing replaces it
        editText.setSelection(0, editText.getText().toString().length());
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.download_threads_number);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.okey,new ThreadsOkListener(this,editText));
        FeDialog dialog = builder.create();
        // The keyboard opens with the dialog and the window pans to keep the field visible
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.show();
    }
}
