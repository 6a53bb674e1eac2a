/*
 * Shows combined details for one or more files whose content URIs arrive in the "file_uri" intent
 * extra: a parent path, the total size, the folder and file counts, and a grid of actions.
 * onCreate checks the extras, opens a client on the local content provider, and then fills the
 * path, starts the size count and builds the action list, in that order. SizeCalculateThread walks
 * the files off the main thread and shares the activity's destroyed flag, which onDestroy sets so
 * the walk stops early and posts nothing. Each grid cell carries its action id as a tag, and
 * onItemClick dispatches on that id.
 */
package obbetra.filexpert.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.model.ActionItem;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;

/**
 * Detail screen for a multi-file selection; it acts as its own path-click and grid-item-click
 * listener.
 */
public class DetailAllActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TableRow pathRow;
    private TableRow sizeRow;
    private TableRow containRow;
    private TableRow pathLineRow;
    private TableRow md5Row;
    private TableRow endLineRow;
    private TableRow resolutionRow;
    private TableRow fileTypeRow;
    private TableRow modifyTimeRow;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private GridView actionGrid;
    private ImageView titleBg;
    private ImageView defaultTitleBg;
    TextView containText, sizeText;
    FeContentProviderClient provider;
    /**
     * "N/A" is a marker value: loadActions compares against it to decide whether to offer
     * copy-path, and only updatePathText replaces it.
     */
    private String displayPath = "N/A";
    private ActionAdapter actionAdapter;
    private TextView pathText;

    /**
     * Written on the main thread by onDestroy and read by SizeCalculateThread; the atomic flag
     * lets the worker see the change.
     */
    AtomicBoolean destroyed = new AtomicBoolean(false);
    ArrayList<String> filePaths = null;
    ArrayList<ActionItem> actionItems = null;
    /**
     * Taken from the "contentProviderId" extra, with 0 as the default; the values 1, 3 and 6
     * change how the path is shown and how delete works.
     */
    int sourceType = 0;

    /**
     * These ids are stored as cell tags and matched in onItemClick; ACTION_CANCEL_FAVORITE is not
     * in actionTable and only appears by swapping it into the favorite item.
     */
    private final int ACTION_SEND = 0;
    private final int ACTION_FAVORITE = 1;
    private final int ACTION_MAKE_TAB = 2;
    private final int ACTION_SHARE = 3;
    private final int ACTION_DELETE = 4;
    private final int ACTION_COPY_PATH = 5;
    private final int ACTION_REMOVE = 8;
    private final int ACTION_CANCEL_FAVORITE = 14;
    /**
     * Each row is {action id, title string resource, icon drawable resource}, and the row order
     * becomes the grid order.
     */
    private final int[][] actionTable = {
            {ACTION_SEND, R.string.send, R.drawable.img_send_black},
            {ACTION_FAVORITE, R.string.add_favorite, R.drawable.img_favorite},
            {ACTION_MAKE_TAB, R.string.make_tab, R.drawable.img_label},
            {ACTION_SHARE, R.string.share, R.drawable.img_share},
            {ACTION_DELETE, R.string.delete, R.drawable.img_delete},
            {ACTION_COPY_PATH, R.string.copy_file_path, R.drawable.img_copy}
    };

    /**
     * Must run after setContentView because it looks up views; bindViews later replaces the title
     * set here with the multiple-file title.
     */
    public void initToolbar() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getString(R.string.gcloud_update_size));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.AttributeCollapsedTitleText);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.AttributeExpandedTitleText);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features that are requested before content is set, so this
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // initToolbar must run before bindViews, because bindViews sets the title on
        // collapsingToolbar and would otherwise hit a null field.
        initToolbar();
        bindViews();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            sourceType = intent.getIntExtra("contentProviderId", 0);
            filePaths = intent.getStringArrayListExtra("file_uri");
            // With a null or empty URI list there is nothing to describe, so the screen closes and
            // none of the setup below runs.
            if (filePaths == null || filePaths.size() <= 0) {
                finish();
            } else {
                // The client has to exist before the three calls below, since each of them queries
                // it.
                provider = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.local");
                // Runs before loadActions, because loadActions reads displayPath to decide whether
                // copy-path is offered.
                updatePathText();
                startCalculation();
                loadActions();
            }
        }
    }

    /**
     * Builds actionItems from actionTable, adjusts the favorite entry to match the stored state,
     * and attaches the grid adapter and click listener.
     */
    private void loadActions() {
        actionItems = new ArrayList<>();
        // If getParentPath found no row, displayPath becomes an empty string rather than "N/A", so
        // copy-path is still offered.
        boolean needCopyPath = !displayPath.equals("N/A");
        for (int i = 0; i < actionTable.length; ++i) {
            ActionItem actionItem = new ActionItem(actionTable[i][0], actionTable[i][1], actionTable[i][2]);
            if (actionItem.id == ACTION_FAVORITE) {
                // Offer "cancel favorite" only while every checked file is already a favorite
                for (String fileUri : filePaths) {
                    // The URI is first resolved to a file path through the DATA column, and that
                    // path is then the selection argument for the favorites query. A URI with no
                    // row leaves the item unchanged and moves on. Example: for three files where
                    // the first two are favorites and the third is not, the item turns into
                    // cancel-favorite twice and then reverts to add-favorite and stops.
                    Cursor cursor = provider.query(Uri.parse(fileUri), null, MediaStore.MediaColumns.DATA, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DATA));
                        cursor.close();
                        Cursor c = provider
                                .query(Uri
                                                .parse("content://obbetra.filexpertcore.contentprovider.favorite/fav/"),
                                        null, MediaStore.MediaColumns.DATA,
                                        new String[] { path }, null);
                        // A null cursor from the favorites query falls into the else branch, so it
                        // counts as not a favorite.
                        if (c != null && c.getCount() > 0) {
                            actionItem.setId(ACTION_CANCEL_FAVORITE);
                            actionItem.setIconRes(R.drawable.img_cancel_favrite);
                            actionItem.setTitleRes(R.string.cancel_favorite);
                            if (c != null) { c.close(); }
                        } else {
                            actionItem.setId(ACTION_FAVORITE);
                            actionItem.setIconRes(R.drawable.img_favorite);
                            actionItem.setTitleRes(R.string.add_favorite);
                            if (c != null) { c.close(); }
                            // A single non-favorite file decides the result, so the remaining URIs
                            // are not queried.
                            break;
                        }
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // Copy-path is dropped unless a path was actually shown; every other action is always
            // added.
            if (actionItem.id == ACTION_COPY_PATH) {
                if (needCopyPath)   { actionItems.add(actionItem); }
            } else {
                actionItems.add(actionItem);
            }
        }
        // The adapter reads actionItems directly, so later in-place edits to the list appear after
        // notifyDataSetChanged.
        actionGrid.setNumColumns(4);
        actionAdapter = new ActionAdapter(this);
        actionGrid.setAdapter(actionAdapter);
        actionGrid.setOnItemClickListener(this);
    }
/**
 * For source 1 the path comes from the first file. For source 3 it does so only when the top
 * activity's current tab is the photo "other" tab. In every other case displayPath stays "N/A",
 * and the text is given the plain content colour instead of becoming a link.
 */
private void updatePathText() {
    if (sourceType == 1) {
        displayPath = getParentPath();
    } else if (sourceType == 3) {
        if (FeMainActivityBase.getTopActivity().getCurrentFragment().getTabUri().equals("content://obbetra.filexpertcore.contentprovider.media.photo/other")) {
            displayPath = getParentPath();
        } else {
            pathText.setTextColor(getResources().getColor(R.color.detail_content_text_color));
        }

    } else {
        pathText.setTextColor(getResources().getColor(R.color.detail_content_text_color));
    }
    pathText.setText(displayPath);
}

    /**
     * Only the first URI is used. The DATA path is cut after its last slash, keeping the slash, so
     * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/". A path with no slash is kept whole, and the
     * method returns "" when there is no row.
     */
    private String getParentPath() {
        Cursor cForParentPath = provider.query(Uri.parse(filePaths.get(0)), null,
                MediaStore.MediaColumns.DATA, null, null);
        String strPath = "";
        if (cForParentPath != null) {
            if (cForParentPath.getCount() > 0) {
                cForParentPath.moveToFirst();
                strPath = cForParentPath.getString(cForParentPath.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (strPath.contains("/")) {
                    strPath = strPath.substring(0, strPath.lastIndexOf("/") + 1);
                }
                // The underline flag is ORed into the existing paint flags so other text flags are
                // kept; the link look and the click handler are only set when a row was found.
                pathText.getPaint().setFlags(pathText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                pathText.setOnClickListener(this);
            }
            cForParentPath.close();
        }
        return strPath;
    }

    /**
     * The thread posts its result with runOnUiThread, and that cannot run before onCreate returns,
     * so these "calculating" labels are always shown before the totals replace them.
     */
    private void startCalculation() {
        startSizeCalculation();
        containText.setText(R.string.calculating);
        sizeText.setText(R.string.calculating);
    }

    private void startSizeCalculation() {
        new SizeCalculateThread(this).start();
    }

    /**
     * Besides binding the fields, this hides the rows that only make sense for a single file and
     * sets the multiple-file title and icon.
     */
    private void bindViews() {
        titleBg = (ImageView) findViewById(R.id.img_title_bg);
        defaultTitleBg = (ImageView) findViewById(R.id.img_default_title_bg);
        sizeText = (TextView) findViewById(R.id.tv_content_size);
        pathText = (TextView) findViewById(R.id.tv_content_path);

        containText = (TextView) findViewById(R.id.tv_content_contain);
        pathRow = (TableRow) findViewById(R.id.table_row_path);
        sizeRow = (TableRow) findViewById(R.id.table_row_size);
        containRow = (TableRow) findViewById(R.id.table_row_contain);
        pathLineRow = (TableRow) findViewById(R.id.table_row_path_line);
        md5Row = (TableRow) findViewById(R.id.table_row_md5);
        endLineRow = (TableRow) findViewById(R.id.table_row_end_line);
        resolutionRow = (TableRow) findViewById(R.id.table_row_resolution);
        fileTypeRow = (TableRow) findViewById(R.id.table_row_file_type);
        modifyTimeRow = (TableRow) findViewById(R.id.table_row_modify_time);
        actionGrid = (GridView) findViewById(R.id.gridView);

        md5Row.setVisibility(View.GONE);
        endLineRow.setVisibility(View.GONE);
        resolutionRow.setVisibility(View.GONE);
        fileTypeRow.setVisibility(View.GONE);
        modifyTimeRow.setVisibility(View.GONE);
        collapsingToolbar.setTitle(getResources().getString(R.string.multiple_file));
        defaultTitleBg.setImageResource(R.drawable.img_detail_multiple_file_icon);
    }

@Override
    public void onClick(View v) {
        // The listener is only attached when getParentPath found a row, so displayPath is a real
        // folder here.
        if (v.getId() == R.id.tv_content_path) {
            FileOpener.openPath(this, displayPath, CommonUtils.getString(this, R.string.file));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SizeCalculateThread's recursion and its UI update; the views themselves are not
        // touched.
        destroyed.set(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The action comes from the tag set in ActionAdapter.bindCell, not from the position, so
        // reordering the list does not change the mapping.
        int action = (Integer) view.getTag();
        ContentListFragmentBase clf = null;
        BaseActivity activity = FeMainActivityBase.getTopActivity();
        if (activity != null) {
            clf = activity.getCurrentFragment();
        }
        switch (action) {
            case ACTION_SEND:
                FileOpener.sendFiles(this, filePaths);
                break;
            // After adding, every favorite item is switched to cancel-favorite in place, without
            // querying the provider again.
            case ACTION_FAVORITE:
                DialogUtils.addFavorites(this, filePaths);
                for (int i = 0; i < actionItems.size(); ++i) {
                    ActionItem actionItem = actionItems.get(i);
                    if (actionItem.id == ACTION_FAVORITE) {
                        actionItem.setId(ACTION_CANCEL_FAVORITE);
                        actionItem.setIconRes(R.drawable.img_cancel_favrite);
                        actionItem.setTitleRes(R.string.cancel_favorite);
                    }
                }
                actionAdapter.notifyDataSetChanged();
                break;
            case ACTION_MAKE_TAB:
                FileOpener.makeTab(this, filePaths);
                break;
            case ACTION_SHARE:
                FileShareHelper.shareFiles(filePaths, this, false);
                break;
            case ACTION_DELETE:
                String mimetype = "";
                // Source 6 is deleted through deleteFromSource straight away, skipping the MIME
                // lookup and the completion tasks.
                if (sourceType == 6) {
                    FileOpener.deleteFromSource(this, filePaths, null, sourceType);
                    return;
                }
                // Only the first file's MIME type decides which completion task is used for the
                // whole list.
                String firstUri = filePaths.get(0);
                Cursor c = provider.query(Uri.parse(firstUri), null, MediaStore.MediaColumns.DATA, null, null);

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // Any exception while reading MIME_TYPE, such as a missing column, leaves
                    // mimetype as "", which leads to CopyCompleteTask.
                    try {
                        mimetype = c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mimetype = "";
                }
                if (c != null) {
                    c.close();
                }
                // Both branches end the same way at present: DeleteCompleteTask delegates to
                // CopyCompleteTask, which reloads the current list and closes this screen.
                if (CommonUtils.isMediaMimeType(mimetype)) {
                    FileOpener.deleteFiles(this, filePaths, new DeleteCompleteTask(this));
                } else {
                    FileOpener.deleteFiles(this, filePaths, new CopyCompleteTask(this));
                }
                break;
            case ACTION_COPY_PATH:
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is trimmed before it goes to the clipboard, and the toast confirms the
                // copy.
                clipboard.setText(displayPath.trim());
                CommonUtils.showToast(R.string.copy_successful);
                break;
            case ACTION_REMOVE:
                // Unlike cancel-favorite, this reloads the underlying list and closes the screen
                // instead of updating the grid.
                DialogUtils.removeFavorites(provider, filePaths, sourceType);
                if (clf != null) {
                    clf.reloadContent();
                }
                finish();
                break;
            case ACTION_CANCEL_FAVORITE:
                // This reverses the toggle done for ACTION_FAVORITE, again without re-querying the
                // provider.
                DialogUtils.removeFavorites(provider, filePaths, sourceType);
                for (int i = 0; i < actionItems.size(); ++i) {
                    ActionItem actionItem = actionItems.get(i);
                    if (actionItem.id == ACTION_CANCEL_FAVORITE) {
                        actionItem.setId(ACTION_FAVORITE);
                        actionItem.setIconRes(R.drawable.img_favorite);
                        actionItem.setTitleRes(R.string.add_favorite);
                    }
                }
                actionAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /** The action grid: one cell per action item, its tag the action id. */
    static class ActionAdapter extends BaseAdapter {
        private final DetailAllActivity activity;

        ActionAdapter(DetailAllActivity activity) {
            this.activity = activity;
        }

        /**
         * A recycled view is reused only if it is a TextView. The icon is placed in the top
         * compound-drawable slot, above the title, and the id is stored as a boxed Integer, which
         * onItemClick casts back.
         */
        static View bindCell(android.content.Context context, View convertView, ActionItem item) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            cell.setText(item.titleRes);
            cell.setTag(item.id);
            return cell;
        }

        @Override
        public int getCount() {
            // Reads the activity's list on every call, so the count always follows actionItems.
            return activity.actionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.actionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the action id, not the position.
            return activity.actionItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindCell(activity, convertView, activity.actionItems.get(position));
        }
    }

    /**
     * Adds up the size and the folders and files of every item (their paths from the provider),
     * then shows them unless the screen has closed.
     */
    static class SizeCalculateThread extends Thread {
        private final DetailAllActivity activity;

        SizeCalculateThread(DetailAllActivity activity) {
            this.activity = activity;
        }

        /** Adds file's size to totals[0], its folders to totals[1] and its files to totals[2]. */
        static void count(File file, long[] totals, AtomicBoolean destroyed) {
            // The flag is checked on every call, so a deep walk stops soon after onDestroy; run
            // then discards the partial totals.
            if (destroyed.get()) {
                return;
            }
            if (file.isDirectory()) {
                totals[1]++;
                // listFiles returns null for unreadable directories, which are still counted as
                // folders but add nothing else. Example: folder A holding b.txt (10 bytes) and
                // folder C with d.txt (5 bytes) gives totals {15, 2, 2}, because A itself is
                // counted.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        count(child, totals, destroyed);
                    }
                }
            } else {
                // A path that is not a directory counts as one file even if it does not exist, in
                // which case File.length adds 0.
                totals[0] += file.length();
                totals[2]++;
            }
        }

        static String containText(android.content.Context context, long folders, long files) {
            return folders + " " + context.getString(R.string.folder) + ", " + files + " " + context.getString(R.string.file);
        }

        @Override
        public void run() {
            // The array is only read by the posted Runnable after the loop has finished writing
            // it, so the UI sees final values.
            final long[] totals = new long[3];
            for (String uri : activity.filePaths) {
                Cursor cursor = activity.provider.query(Uri.parse(uri), null, MediaStore.MediaColumns.DATA, null, null);
                // A URI whose query returns null or no rows adds nothing to the totals.
                if (cursor == null) {
                    continue;
                }
                if (cursor.moveToFirst()) {
                    count(new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))), totals,
                            activity.destroyed);
                }
                cursor.close();
            }
            // No update is posted once the screen is destroyed, so a finished activity's views are
            // never written.
            if (activity.destroyed.get()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the formatted size followed by the exact byte count, for example the
                    // formatted form of 15 and then "( 15 bytes )".
                    activity.sizeText.setText(CommonUtils.formatFileSize(totals[0]) + " ( " + totals[0] + " bytes ) ");
                    activity.containText.setText(containText(activity, totals[1], totals[2]));
                }
            });
        }
    }

    /** After media files are deleted: the current list reloads and the screen closes. */
    static class DeleteCompleteTask implements Runnable {
        private final DetailAllActivity activity;

        DeleteCompleteTask(DetailAllActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The media case currently behaves exactly like the non-media case.
            new CopyCompleteTask(activity).run();
        }
    }

    /** After other files are deleted, here or on DetailActivity: the current list reloads and the screen closes. */
    static class CopyCompleteTask implements Runnable {
        private final AppCompatActivity activity;

        CopyCompleteTask(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // If there is no top activity or it has no current fragment, the reload is skipped,
            // but the screen still closes.
            BaseActivity top = FeMainActivityBase.getTopActivity();
            if (top != null && top.getCurrentFragment() != null) {
                top.getCurrentFragment().reloadContent();
            }
            activity.finish();
        }
    }
}
