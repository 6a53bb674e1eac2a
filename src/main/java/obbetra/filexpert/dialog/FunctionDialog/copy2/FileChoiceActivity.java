/*
 * Shows a one-page dialog that lists local folders and files, so the user can walk the tree and,
 * when the caller sets FE_GET_FILE, pick a file whose path comes back in the result extra
 * "filePath". navigateTo fills mFilePaths for a folder, starting from the storage roots the local
 * provider reports, and the list adapter reads that list directly. currentPath, navigationPath,
 * mParendDirPath and the static rootUri are shared by navigateTo, the adapter and the click and
 * key listeners, which all move through restorePosition. onCreate must read the intent and
 * settings and build the views and adapter before it shows the dialog.
 */
package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.widgets.FeViewPager;
import obbetra.filexpertcore.widgets.PagerSlidingTabStrip;

/**
 * 文件选择对话框中列表入口
 */
public class FileChoiceActivity extends AppCompatActivity implements DialogInterface.OnClickListener {

    /**
     * Static: navigateTo rewrites it to the single storage path when only one exists, and that
     * value then stays for every later instance in the process.
     */
    public static String rootUri = "content://obbetra.filexpertcore.contentprovider.local/local/root";
    private FeDialog.Builder dialogBuilder;
    private View contentView;
    public FeDialog dialog;
    View listLayout;
    File currentDir;


    private FeContentProviderClient mProvider;

    // 获得目录的路径
    private String mParendDirPath;

    /**
     * Where the up row and the back key lead; navigateTo sets it to the parent of the folder
     * shown.
     */
    String navigationPath = rootUri;

    private int titleResId = 0;
    private ImageView emptyView;
    private String startPath = null;
    /**
     * The folder now listed; while it equals rootUri there is no up row and back closes the
     * chooser.
     */
    String currentPath = rootUri;
    /**
     * First visible row of each folder, keyed by its path, saved on every row click and read back
     * by restorePosition.
     */
    HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
    /**
     * The paths the list shows; navigateTo clears and refills it in place, and the adapter reads
     * it directly.
     */
    List<String> mFilePaths = null;
    private ListView mListView;

    private int mLoadFileCount = 0;
    private int mCurPosition = 0;

    private AtomicBoolean mLoadingFlag = new AtomicBoolean(false);

    private FileListAdapter fileAdapter;

    FileLoadTask loadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Read before the views are built, because the title and the start path come from it.
        readIntent();
        SettingsStore store = new SettingsStore(this);
        // Read before setupViews, because the first navigateTo already uses it to filter names
        // that start with a dot.
        showHidden = store.getBoolean("settingShowHide", false);
        contentView = LayoutInflater.from(this).inflate(R.layout.copy2_dialog2, null);
        dialogBuilder = new FeDialog.Builder(this);
        dialogBuilder.setView(contentView);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), this);
        setupViews();
        // Created only after setupViews, so the title and list view are already on the builder.
        dialog = dialogBuilder.create();
        dialog.setOnKeyListener(new FileChoiceKeyListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    private void setupViews() {

        // A DLG_TITLE extra of 0 or none falls back to the default choose-file title.
        if (titleResId != 0) {
            dialogBuilder.setTitle(titleResId);
        } else {
            dialogBuilder.setTitle(R.string.choice_file);
        }
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
        FeViewPager pager = (FeViewPager) contentView.findViewById(R.id.pager);
        // The strip is hidden because the pager's adapter always has exactly one page.
        tabs.setVisibility(View.GONE);
        pager.setAdapter(new FileChoicePagerAdapter(this));

        listLayout = LayoutInflater.from(this).inflate(R.layout.capy2_dlg_item_layout, null);
        ImageView mImgView = (ImageView) listLayout.findViewById(R.id.img_view);
        TextView mTextView = (TextView) listLayout.findViewById(R.id.tv_detail);
        mListView = (ListView) listLayout.findViewById(R.id.list_view);
        emptyView = (ImageView) listLayout.findViewById(R.id.img_empty);
        mImgView.setVisibility(View.GONE);
        mTextView.setVisibility(View.GONE);
        // The provider client and the adapter must exist before restorePosition, since navigateTo
        // queries the roots and then notifies the adapter.
        mProvider = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.local");
        currentDir = new File(startPath);
        setupListView();
        restorePosition(startPath);

    }

    public void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            titleResId = intent.getIntExtra("DLG_TITLE", 0);
            mGetFile = intent.getBooleanExtra("FE_GET_FILE", false);
        }

        // The start is always the provider root, whatever the intent holds.
        startPath = rootUri;
    }

    private void setupListView() {
        fileAdapter = new FileListAdapter(this);
        mListView.setAdapter(fileAdapter);
        mListView.setOnItemClickListener(new FileChoiceItemClickListener(this));
    }

    boolean mGetFile = false;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative (cancel) button is set, so any click here ends the activity.
        finish();
    }

    private void restorePosition(String destFile) {

        // 标记位，判断是不是存储过目录的位置
        boolean sFlag = (destFile.length() < currentPath.length());
        // The index is read under the current parent before navigateTo changes it, and used only
        // when moving up to a shorter path. E.g. going from /sdcard/a/b to /sdcard/a reselects the
        // row saved for /sdcard/a.
        Integer index = scrollPositions.get(mParendDirPath);
        navigateTo(destFile);
        if (index != null && sFlag) {
            mListView.setSelection(index);
        }
    }

    private ArrayList<String> queryRootPaths() {
        ArrayList<String> paths = null;
        // Selection "parent" on the root uri asks the local provider for the storage roots.
        Cursor cursor = mProvider.query(Uri.parse("content://obbetra.filexpertcore.contentprovider.local/local/root"), null, "parent", null, null);
        if (cursor != null) {
            if (cursor.getCount() >= 1) {
                paths = new ArrayList<String>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String uri = cursor.getString(cursor
                            .getColumnIndex("uri"));
                    // The row whose uri is the bare local/path/ entry is left out; every other row
                    // adds its _data path.
                    if (!uri.equals("content://obbetra.filexpertcore.contentprovider.local/local/path/")) {
                        paths.add(cursor.getString(cursor
                                .getColumnIndex("_data")));
                    }
                }
                cursor.close();
            }
        }
        // null when the cursor is null or has no rows, which leaves the root listing empty.
        return paths;
    }

    public boolean showHidden = false;

    private void navigateTo(String dir) {
        currentPath = dir;
        List<File> fileList = new ArrayList<File>();
        if (mFilePaths != null) {
            mFilePaths.clear();
        } else {
            mFilePaths = new ArrayList<String>();
        }
        File[] files = null;
        if (currentPath.equals(rootUri)) {
            ArrayList<String> rootPaths = queryRootPaths();
            if (rootPaths != null && rootPaths.size() > 0) {
                if (rootPaths.size() == 1) {
                    // A single storage root becomes the root itself
                    File file = new File(rootPaths.get(0));
                    files = file.listFiles();
                    // From here on rootUri is this path, so currentPath equals it and no up row is
                    // added. E.g. roots [/storage/emulated/0] list that folder's children
                    // directly.
                    rootUri = rootPaths.get(0);
                    mParendDirPath = file.getParent();
                    navigationPath = rootUri;
                    currentPath = rootUri;
                    mParendDirPath = rootUri;
                } else {
                    // With several roots, the roots themselves are the entries, and tapping one
                    // opens its folder.
                    mParendDirPath = rootUri;
                    navigationPath = rootUri;
                    files = new File[rootPaths.size()];
                    for (int i = 0; i < rootPaths.size(); i++) {
                        files[i] = new File(rootPaths.get(i));
                    }
                }
            }
        } else {
            File temp = new File(currentPath);
            files = temp.listFiles();
            ArrayList<String> rootPaths = queryRootPaths();
            // Inside a root folder, up leads back to the root list; with one root that folder is
            // the root itself, so it shows no up row.
            if (rootPaths != null && rootPaths.contains(currentPath)) {
                mParendDirPath = rootUri;
                if (rootPaths.size() == 1) {
                    currentPath = rootUri;
                }
            } else {
                mParendDirPath = temp.getParent();
            }
        }
        // Away from the root, the folder's own path goes first as the up row that the adapter and
        // the click listener test for at position 0.
        if (!currentPath.equals(rootUri)) {
            navigationPath = mParendDirPath;
            mFilePaths.add(currentPath);
        }
        String excludePath = CommonUtils.getExcludedPath();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The excluded path is skipped only when one is set, and names starting with a dot
                // are skipped unless showHidden is on.
                if (TextUtils.isEmpty(excludePath) || !file.getPath().equals(excludePath)) {
                    if (showHidden || !file.getName().startsWith(".")) {
                        fileList.add(file);
                    }
                }
            }
        }
        // The empty view goes by real entries only, so the up row may still show above it.
        if (fileList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        Collections.sort(fileList, new FileSortComparator(this));
        for (File file : fileList) {
            mFilePaths.add(file.getPath());
        }
        fileAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            // The back key always closes the dialog and the activity; other keys return false.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Rows of mFilePaths. Outside the root the first row is the folder on screen and leads up to
     * its parent; the others are its folders and files.
     */
    static class FileListAdapter extends BaseAdapter {
        private final FileChoiceActivity activity;

        FileListAdapter(FileChoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.mFilePaths == null ? 0 : activity.mFilePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.mFilePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their text and icon are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.file_dialog_row, parent, false);
            }
            File file = new File(activity.mFilePaths.get(position));
            // The same test as the click listener: row 0, away from the root, is the up row.
            boolean up = position == 0 && !activity.currentPath.equals(rootUri);
            ((TextView) convertView.findViewById(R.id.fdrowtext))
                    .setText(up ? activity.getString(R.string.back_up_dir) : file.getName());
            ((ImageView) convertView.findViewById(R.id.fdrowimage)).setImageResource(up ? R.drawable.up_dir
                    : file.isDirectory() ? R.drawable.img_folder_icon : R.drawable.file);
            return convertView;
        }
    }

    /**
     * A folder row opens the folder (the first row goes up), keeping the first visible row of the
     * folder left. A file row, when the caller asked for a file, is handed back as "filePath".
     */
    static class FileChoiceItemClickListener implements AdapterView.OnItemClickListener {
        private final FileChoiceActivity activity;

        FileChoiceItemClickListener(FileChoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = activity.mFilePaths.get(position);
            // Saved before moving, so that coming back up to this folder can restore its scroll.
            activity.scrollPositions.put(activity.currentPath, activity.mListView.getFirstVisiblePosition());
            if (position == 0 && !activity.currentPath.equals(rootUri)) {
                activity.restorePosition(activity.navigationPath);
            } else if (new File(path).isDirectory()) {
                activity.restorePosition(path);
            } else if (activity.mGetFile) {
                activity.setResult(RESULT_OK, new Intent().putExtra("filePath", path));
                activity.dialog.dismiss();
                activity.finish();
            }
        }
    }

    /**
     * Back goes up one folder, and closes the chooser at the root.
     */
    static class FileChoiceKeyListener implements DialogInterface.OnKeyListener {
        private final FileChoiceActivity activity;

        FileChoiceKeyListener(FileChoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of back acts, so one press moves up one level.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            if (activity.currentPath.equals(rootUri)) {
                dialog.dismiss();
                activity.finish();
            } else {
                activity.restorePosition(activity.navigationPath);
            }
            // Returning true consumes the key, so the dialog does not also handle it.
            return true;
        }
    }

    /**
     * The chooser's one page: the list layout.
     */
    static class FileChoicePagerAdapter extends PagerAdapter {
        private final FileChoiceActivity activity;

        FileChoicePagerAdapter(FileChoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The one listLayout built in setupViews is reused as the page view.
            container.addView(activity.listLayout);
            return activity.listLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Folders before files, each by name regardless of case.
     */
    static class FileSortComparator implements Comparator<File> {
        FileSortComparator(FileChoiceActivity activity) {
        }

        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    /**
     * Opens a folder once it has been checked off the main thread; loadTask holds the one running.
     */
    static class FileLoadTask extends AsyncTask<String, Void, String> {
        private final FileChoiceActivity activity;

        FileLoadTask(FileChoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... paths) {
            // Gives null when the folder can't be read, and onPostExecute then leaves the list
            // where it is.
            return new File(paths[0]).canRead() ? paths[0] : null;
        }

        @Override
        protected void onPostExecute(String path) {
            // Cleared first, so that loadTask no longer points at a task that has finished.
            activity.loadTask = null;
            if (path != null) {
                activity.restorePosition(path);
            }
        }
    }
}
