/*
 * Settings screen for the downloader: two spinners store the maximum task count and thread count,
 * a toggle stores the wifi-only flag, and a row opens ChoiceFileActivity to pick the save
 * directory. Each change is written to PreferenceUtils as soon as it is made, under keys the
 * downloader code reads, such as downloader_onlywifi in DownloaderDialogs. onCreate applies the
 * theme and layout, then sets up the save path, the toolbar and the settings, in that order.
 */
package obbetra.filexpert.view.activity.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileActivity;
import obbetra.filexpert.view.adapter.TabTitleAdapter;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class DownloaderSetActivity extends SwipeBackActivity {
    private Spinner taskNumSpinner;
    private Spinner threadNumSpinner;
    private TextView savePathView;

    protected Switch wifiSwitch;
    protected CheckedTextView wifiCheckedText;

    /**
     * Fixed once per instance: on API 21 and above R.id.ke is bound as a Switch, otherwise as a
     * CheckedTextView, and only the matching field is ever assigned.
     */
    private boolean useSwitchWidget=AppInfoUtils.isApi21OrAbove();


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.ek);
        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.setNavigationIcon(R.drawable.h2);
        // The navigation icon simply finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloaderSetActivity.this.finish();
            }
        });

        toolbar.setTitleTextColor(this.getResources().getColor(R.color.fg));
        toolbar.setTitle(R.string.fo);
    }


    private void initSettings() {
        //读取已保存的设置
        int taskNum=PreferenceUtils.getInt3(this, "downloader_task_num", 3);
        int threadNum=PreferenceUtils.getInt3(this, "downloader_thread_num", 3);
        boolean task_wifi=PreferenceUtils.getBoolean3(this, "downloader_onlywifi", true);



        //初始化最大任务数量选择Spinner
        List<String> taskList = Arrays.asList(getResources().getStringArray(R.array.j));
        // Both spinners use the same string array, so they offer the same choices.
        TabTitleAdapter taskAdapter = new TabTitleAdapter(taskList, this);
        this.taskNumSpinner = (Spinner) this.findViewById(R.id.k9);
        taskNumSpinner.setAdapter(taskAdapter);
        // The index is the stored value minus one, so the array must list consecutive numbers
        // starting at 1: a stored 3 selects index 2.
        taskNumSpinner.setSelection(taskNum-1);
        taskNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the parsed text of the chosen entry, not its position; an entry that is
                // not a number would throw NumberFormatException here.
                int num=Integer.parseInt(taskNumSpinner.getSelectedItem().toString());
                PreferenceUtils.putInt3(DownloaderSetActivity.this, "downloader_task_num",num);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //初始化线程数量选择Spinner
        List<String> threadList = Arrays.asList(getResources().getStringArray(R.array.j));
        TabTitleAdapter threadAdapter = new TabTitleAdapter(threadList, this);
        this.threadNumSpinner = (Spinner) this.findViewById(R.id.k_);
        threadNumSpinner.setAdapter(threadAdapter);
        threadNumSpinner.setSelection(threadNum-1);
        threadNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int num=Integer.parseInt(threadNumSpinner.getSelectedItem().toString());
                PreferenceUtils.putInt3(DownloaderSetActivity.this, "downloader_thread_num",num);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //复选框开关事件
        if(useSwitchWidget){
            this.wifiSwitch = (Switch) this.findViewById(R.id.ke);
            this.wifiSwitch.setChecked(task_wifi);
            this.wifiSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Switch has already flipped its own state by the time the click arrives, so
                    // the new value is read directly.
                    PreferenceUtils.putBoolean2("downloader_onlywifi", ((Switch) v).isChecked());
                }
            });
        }
        else{
            this.wifiCheckedText=(CheckedTextView)findViewById(R.id.ke);
            this.wifiCheckedText.setChecked(task_wifi);
            this.wifiCheckedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView checkText=(CheckedTextView)v;
                    // A CheckedTextView does not toggle itself on click, so it is flipped before
                    // its state is saved.
                    checkText.toggle();
                    PreferenceUtils.putBoolean2("downloader_onlywifi", checkText.isChecked());
                }

            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request code 1 is the directory picker started from
        // the save path row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择保存目录
                case 1:
                    if (data == null) {
                        return;
                    }
                    // The picker must set result_ok_key to true and return a non-empty
                    // confirm_path; otherwise the label and the stored path stay unchanged.
                    boolean confrim = data.getBooleanExtra("result_ok_key", false);
                    if (confrim) {
                        String path = data.getStringExtra("confirm_path");
                        if (!TextUtils.isEmpty(path)) {
                            savePathView.setText(path);
                            PreferenceUtils.putString3(this, "downloader_save_path", path);
                        }
                    }
                    break;

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.c1);
        // Falls back to the default download path when no path has been stored.
        String savePath=PreferenceUtils.getString3(this, "downloader_save_path", FileUtils2.getDefaultDownloadPath());
        this.savePathView=(TextView)this.findViewById(R.id.kd);
        savePathView.setText(savePath);
        RelativeLayout savePathLayout=(RelativeLayout)this.findViewById(R.id.ka);
        savePathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored path is read again on click rather than taken from the label, so the
                // picker opens at the saved directory.
                String savePath=PreferenceUtils.getString3(DownloaderSetActivity.this, "downloader_save_path", FileUtils2.getDefaultDownloadPath());
                Intent intent = new Intent(DownloaderSetActivity.this, ChoiceFileActivity.class);
                intent.putExtra("start_path", savePath);
                intent.putExtra("operation_title", getString(R.string.ce));
                // Request code 1 must match the case handled in onActivityResult, or the chosen
                // path would be ignored.
                DownloaderSetActivity.this.startActivityForResult(intent, 1, null);
            }
        });


        this.initToolbar();
        this.initSettings();


    }



}
