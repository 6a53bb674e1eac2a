/*
 * A download manager screen shows the task list in a nested fragment, with a floating button for
 * adding tasks. initialize builds the window, toolbar and fragment, pushes saved downloader
 * preferences into the shared DownloadManager, and queues a task for any URL in the launching
 * intent. A URL in a later intent is queued the same way through onNewIntent. The settings screen
 * is opened with request code 10, and returning from it reapplies the preferences. The fragment
 * registers its DownloadListAdapter as the manager's listener and rebuilds the list when
 * DownloadEvent messages arrive on EventBus.
 */
package obbetra.filexpert.view.activity.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.evtara.db.model.DownloadItem;
import com.download.task.DownloadEvent;
import com.download.task.DownloadManager;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.activity.photo.PhotoViewActivity;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class DownloaderActivity extends BaseToolbarActivity implements Toolbar.OnMenuItemClickListener {

    @Override
    protected void initialize() {
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.getDecorView().setBackgroundDrawable(null);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.gb);
        activity = this;
        setupToolbar();
        hideOptionButton();
        attachContentFragment();
        initFloatingButton();
        // This runs before handleDownloadIntent, so the manager already holds the saved limits and
        // save directory when a task from the intent is added.
        applyDownloaderSettings();
        handleDownloadIntent();
    }

    @Override
    protected void setupFloatingButton(FloatingActionButton floatingButton) {
        floatingButton.setVisibility(View.VISIBLE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is the field set in initialize, so the new-task dialog is shown on this
                // screen.
                DownloaderDialogs.showNewTaskDialog(activity);
            }
        });
    }

    @Override
    protected void hideOptionButton() {
        super.hideOptionButton();
        // Although it overrides hideOptionButton, this makes the option button visible again with
        // its own label and routes its clicks to onClick.
        optionButton.setText(R.string.rk);
        optionButton.setVisibility(View.VISIBLE);
        optionButton.setOnClickListener(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.fl);
    }

    @Override
    public Fragment createContentFragment() {
        return new DownloadListFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is ignored. The preferences are reapplied every time the settings screen
            // returns.
            case 10:
                applyDownloaderSettings();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.fz opens the settings screen. Any other view routed here, such as the option
        // button, finishes the activity.
        switch (v.getId()) {
            case R.id.fz:
                Intent intent = new Intent(this, DownloaderSetActivity.class);
                startActivityForResult(intent, 10);
                break;
            default:
                activity.finish();
                break;
        }
    }

    private void applyDownloaderSettings() {
        DownloadManager downloadManager = DownLoadService.getDownloadManager();
        // The preferences are pushed only when the service has already created its manager.
        // Otherwise nothing is applied until the next call.
        if (downloadManager != null) {
            // The defaults are 3 tasks, 3 threads, the public Downloads directory, and true for
            // "downloader_onlywifi", whose value goes to setRetryOnNetwork.
            int maxDownloadingTasks = PreferenceUtils.getInt3(this, "downloader_task_num", 3);
            int maxThreadCount = PreferenceUtils.getInt3(this, "downloader_thread_num", 3);
            String saveDir = PreferenceUtils.getString3(this, "downloader_save_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
            boolean retryOnNetwork = PreferenceUtils.getBoolean3(this, "downloader_onlywifi", true);
            downloadManager.setMaxTasks(maxDownloadingTasks);
            downloadManager.setThreadCount(maxThreadCount);
            downloadManager.setSaveDir(saveDir);
            downloadManager.setRetryOnNetwork(retryOnNetwork);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.reset();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in handleDownloadIntent return this intent rather than the one
        // that first created the activity.
        setIntent(intent);
        handleDownloadIntent();
    }


    private void handleDownloadIntent() {
        // 处理通知跳转或外部下载
        String data = getIntent().getDataString();
        if (DownloaderDialogs.isValidUrl(data)) {
            // If the service has not created the manager yet, the URL is not queued. The task gets
            // an id from currentTime and a file name taken from the URL.
            if (DownLoadService.getDownloadManager() != null) {
                DownLoadService.getDownloadManager().createAndAddTask(DownloaderDialogs.currentTime(), data,
                        FileUtils.getFileNameFromUrl(data));
            }
        }
    }

    public static class DownloadListFragment extends Fragment {
        private DownloadListAdapter adapter;
        private View emptyView;
        private ExpandableListView listView;
        /**
         * Set in onAttach, which runs before onViewCreated, so it is available when the adapter is
         * built. It is cast to Activity for toasts.
         */
        private Context context;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.a6, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            bindViews(view);
        }

        private void bindViews(View view) {
            emptyView = view.findViewById(R.id.ff);
            listView = (ExpandableListView) view.findViewById(R.id.fe);
            adapter = new DownloadListAdapter(context);
            listView.setAdapter(adapter);
            // The listener is set only if the service has already created its manager.
            DownloadManager downloadManager = DownLoadService.getDownloadManager();
            if (downloadManager != null) downloadManager.setListener(adapter);
            setupList();
        }

        /**
         * Called again after each reload. It re-expands every group, replaces both click listeners
         * and updates the empty view from the new group count.
         */
        private void setupList() {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) listView.expandGroup(i);

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    // Returning true consumes group clicks, so groups stay expanded and cannot be
                    // collapsed.
                    return true;
                }
            });


            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                            int childPosition, long l) {

                    DownloadListAdapter.GroupInfo group = (DownloadListAdapter.GroupInfo) adapter.getGroups().get(groupPosition);
                    // A child position past the group's task list is reported as not handled.
                    if (childPosition >= group.tasks.size()) {
                        return false;
                    }
                    // Only groups with hasActions open files. Clicks in other groups are still
                    // consumed.
                    if (group.hasActions) {
                        DownloadItem item = (DownloadItem) group.tasks.get(childPosition);
                        final String extension = FileUtils.getMimeType(item.getFileName());
                        // Images, detected by MIME type or by path, open in the in-app photo
                        // viewer. Everything else is handed to an external app with its MIME type.
                        if (FileUtils.isImageType(extension) || FileUtils.isImagePath(item.getFilePath())) {
                            openFile(item.getFilePath());
                        } else {
                            OperationViewHelper.openFileWithApp(context, item.getFilePath(), extension);
                        }
                    }

                    return true;
                }
            });

            if (groupCount <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        protected void openFile(String f) {
            File target = new File(f);
            // When the file no longer exists on disk, the click does nothing.
            if (target.exists()) {
                Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putExtra("photo_current_position", f);
                intent.putExtra("isFromDown", true);
                intent.putExtra("from_other_app", false);
                context.startActivity(intent);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(DownloadEvent message) {
            int action = message.getWhat();
            Bundle bundle = message.getData();

            // Action 1 reloads and rebuilds the list, and 3 does the same and then shows a toast.
            // Action 4 only shows the empty view, and 2 only shows a toast with the message from
            // the bundle.
            switch (action) {
                case 1:
                    adapter.reload();
                    setupList();
                    break;
                case 4:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    adapter.reload();
                    setupList();
                    ToastHelper.showInfoToastText((Activity) context, bundle.getString("show_message"));
                    break;
                case 2:
                    ToastHelper.showInfoToastText((Activity) context, bundle.getString("show_message"));
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
            // Registering in onAttach and unregistering in onDestroy keeps event delivery tied to
            // the fragment's lifetime.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
            // The listener is cleared only if the manager still exists.
            DownloadManager downloadManager = DownLoadService.getDownloadManager();
            if (downloadManager != null) downloadManager.clearListener();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // After a configuration change, the topmost dialog tracked by DialogManager is
            // refreshed against this context.
            DialogManager.getInstance().refreshTop(context);
        }
    }
}
