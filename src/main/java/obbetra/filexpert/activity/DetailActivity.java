/*
 * Shows the details of one file or folder, addressed by the "file_uri" extra, and offers a grid of
 * actions on it. onCreate reads the current tab's type code and the item's own row through a
 * content provider client. It then fills the detail rows, picks one action table by that code and
 * sizes the grid to match. Background threads fill in a folder's totals or a file's MD5 and post
 * them to the UI thread unless onDestroy has set the destroyed flag. Taps on the header image or
 * the path open the item or its parent folder, and grid taps dispatch on the action id held by
 * each cell.
 */
package obbetra.filexpert.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import valvolio.Gfile.GFile;
import com.oblerix.android.simpletouchimageview.BitmapLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FunctionDialog.RenameDialog;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.util.SecurityUtil;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.feprogress.FeProgressDialog;
import obbetra.filexpertcore.model.ActionItem;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.MimeUtils;

/**
 * The activity is itself the click listener for both header images and the path text, and the item
 * listener for the action grid, so onClick and onItemClick tell these sources apart by view id or
 * by the cell's tag.
 */
public class DetailActivity extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView fileIcon;
    private ImageView titleBg;
    private ImageView defaultTitleBg;
    CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    TextView sizeText, containText;
    TextView md5Text;
    private TextView pathText, typeText, modifyTimeText;
    private TextView resolutionText;
    private TableRow sizeRow, md5Row, containRow, endLineRow, pathRow;
    private TableRow pathLineRow, resolutionRow;
    private GridView actionGrid;
    private ActionGridAdapter actionAdapter;
    FeContentProviderClient contentClient;
    /**
     * Set to true by Md5CalcThread for as long as it computes the hash and reset to false when it
     * ends.
     */
    AtomicBoolean md5Running = new AtomicBoolean(false);
    String fileTitle = "";
    /**
     * The provider URI of the item. It must be non-empty or onCreate shows a toast and finishes;
     * it is the key passed to every file action.
     */
    String fileUri = "";
    /**
     * The item's "_data" path from its provider row. It is used for disk access, MD5, thumbnails
     * and the clipboard copy.
     */
    String filePath = "";
    /**
     * The directory prefix of filePath, kept with its trailing slash; tapping the path text opens
     * it.
     */
    String parentPath = "";
    private String mimeType = "";
    private boolean fromImageActivity = false;
    /**
     * Holds 0 when the row's mime type is the document-directory type and 1 for anything else.
     * Every folder/file branch tests it against 0.
     */
    private int isFolder = 0;
    /**
     * Action ids stored in each ActionItem and dispatched in onItemClick. ACTION_ID_14 appears in
     * no table; it only replaces ACTION_ID_1 once the file is a favorite.
     */
    private final int ACTION_ID_0 = 0;
    private final int ACTION_ID_1 = 1;
    private final int ACTION_ID_2 = 2;
    private final int ACTION_ID_3 = 3;
    private final int ACTION_ID_4 = 4;
    private final int ACTION_ID_5 = 5;
    private final int ACTION_ID_6 = 6;
    private final int ACTION_ID_7 = 7;
    private final int ACTION_ID_8 = 8;
    private final int ACTION_ID_9 = 9;
    private final int ACTION_ID_10 = 10;
    private final int ACTION_ID_11 = 11;
    private final int ACTION_ID_12 = 12;
    private final int ACTION_ID_13 = 13;
    private final int ACTION_ID_14 = 14;

    /**
     * Each row of these tables is {action id, title string resource, icon drawable resource}, read
     * in that order by addMenuItems and addExtraMenuItems.
     */
    private final int[][] defaultActions = new int[][]{
            {ACTION_ID_0, R.string.send, R.drawable.img_send_black},
            {ACTION_ID_1, R.string.add_favorite, R.drawable.img_favorite},
            {ACTION_ID_2, R.string.make_tab, R.drawable.img_label},
            {ACTION_ID_3, R.string.share, R.drawable.img_share},
            {ACTION_ID_4, R.string.rename, R.drawable.img_rename},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};
    // 音乐列表的操作菜单
    private final int[][] playlistActions = new int[][]{
            {ACTION_ID_7, R.string.remove_music_play_list,
                    R.drawable.img_remove_music_play_list},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};
    // 收藏夹
    private final int[][] favoriteActions = new int[][]{
            {ACTION_ID_8, R.string.cancel_favorite, R.drawable.img_cancel_favrite},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};
    // 下载管理
    private final int[][] downloadActions = new int[][]{
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_4, R.string.rename, R.drawable.img_rename}};
    // 安全文件夹
    private final int[][] safeboxActions = new int[][]{
            {ACTION_ID_9, R.string.move_out_from_safebox, R.drawable.img_move_out_from_safebox},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete}};
    // 标签
    private final int[][] labelActions = new int[][]{
            {ACTION_ID_10, R.string.label_remove, R.drawable.img_remove_music_play_list},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};
    // 铃声集锦
    private final int[][] ringtoneActions = new int[][]{{ACTION_ID_11,
        R.string.set_ringtones, R.drawable.img_make_ringtones}};
    // 壁纸
    private final int[][] wallpaperActions = new int[][]{{ACTION_ID_12,
        R.string.set_wallp, R.drawable.img_setwallpaper}};
    /**
     * Same as the default set without rename, used when the tab type code is 10.
     */
    private final int[][] imageActions = new int[][]{
            {ACTION_ID_0, R.string.send, R.drawable.img_send_black},
            {ACTION_ID_1, R.string.add_favorite, R.drawable.img_favorite},
            {ACTION_ID_2, R.string.make_tab, R.drawable.img_label},
            {ACTION_ID_3, R.string.share, R.drawable.img_share},
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};

    // 文档
    private final int[][] documentActions = new int[][]{
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_6, R.string.copy_file_path, R.drawable.img_copy}};
    // torrent
    private final int[][] torrentActions = new int[][]{
            {ACTION_ID_5, R.string.delete, R.drawable.img_delete},
            {ACTION_ID_13, R.string.download, R.drawable.img_download},};
    /**
     * Null until initMenuItems runs. It stays null if onCreate leaves early or the item's row is
     * missing, and the adapter then shows no cells.
     */
    ArrayList<ActionItem> menuItems = null;
    /**
     * The type code of the tab the details were opened from, read from the "_id" column of that
     * tab's URI. It stays 0 if the lookup fails, which selects the default actions.
     */
    int fileType = 0;
    /**
     * Set in onDestroy and read by the worker threads, which skip updating views once the screen
     * is gone.
     */
    AtomicBoolean destroyed = new AtomicBoolean(false);

    // Toolbar
    public void setupToolbar() {
        // Must run before bindViews, which sets the title on collapsingToolbar. fileTitle is still
        // empty here and the real title is set again once the row has been read.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.AttributeCollapsedTitleText);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.AttributeExpandedTitleText);
        collapsingToolbar.setTitle(fileTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon gets its own listener, so the back arrow is handled here and not
        // through the options menu.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_layout);
        String resolution = null;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The toolbar becomes the support action bar only after the default bar has been hidden
        // above.
        setupToolbar();
        bindViews();
        Intent intent = getIntent();
        if (intent != null) {
            fileUri = intent.getStringExtra("file_uri");
            fromImageActivity = intent.getBooleanExtra("from_image_activity",
                    false);
            // With no URI there is nothing to look up, so the screen closes right away and no
            // field below is filled.
            if (TextUtils.isEmpty(fileUri)) {
                CommonUtils.showToast(this, R.string.un_select_file);
                finish();
                return;
            }
            contentClient = new FeContentProviderClient(this,
                    "obbetra.filexpertcore.contentprovider.local");
            String tabUri = "";
            try {
                // The tab URI comes from the current fragment of the top main activity. Any
                // exception, such as no top activity, falls back to the file's own URI.
                tabUri = FeMainActivityBase.getTopActivity().getCurrentFragment()
                        .getTabUri();
            } catch (Exception ex) {
                tabUri = fileUri;
            }
            try {
                // The first row's "_id" is taken as the tab's type code. A null or empty cursor
                // throws, the outer catch swallows it, and fileType stays 0.
                Cursor cursor = contentClient.query(Uri.parse(tabUri), null,
                        "_id", null, null);
                try {
                    cursor.moveToFirst();
                    fileType = cursor.getInt(cursor.getColumnIndex("_id"));
                } finally {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The disk path is taken as the text after the first "local/path/" in the URI. It is
            // used only to check that the file exists before querying its parent folder.
            String pathString = fileUri.substring(fileUri.indexOf("local/path/") + "local/path/".length());
            File file = new File(pathString);
            if (file.exists()) {
                String fileParentString = file.getParent();
                Cursor cursor = contentClient.query(FeContentProviderContractBase
                        .buildLocalFileUri(fileParentString), null, "parent", null, null);
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Queries the item's own row. Without at least one row none of the detail views, menu
            // items or listeners on the path text are set up.
            Cursor cursor = contentClient.query(Uri.parse(fileUri), null,
                    "_data", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                long fileSize = 0;
                long modifyTime = 0;
                cursor.moveToFirst();
                fileTitle = cursor.getString(cursor.getColumnIndex("title"));
                filePath = cursor.getString(cursor.getColumnIndex("_data"));
                fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                try {
                    // If the mime_type column cannot be read, the type is guessed from the file
                    // title instead.
                    mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                } catch (Exception e) {
                    mimeType = MimeUtils.getMimeTypeByName(fileTitle);
                }
                // Only the exact document-directory mime type counts as a folder; every other
                // value, including a name-based guess, is treated as a file.
                if ("vnd.android.document/directory".equals(mimeType)) {
                    isFolder = 0;
                } else {
                    isFolder = 1;
                }
                modifyTime = cursor.getLong(cursor
                        .getColumnIndex("date_modified"));
                // The cursor is closed here because the rest of onCreate works only on the values
                // copied out of it.
                cursor.close();
                // This local String shadows the int field fileType. The field, which
                // hideUnusedRows and initMenuItems read, is not changed by the assignments below.
                String fileType = "";
                // Both calls need the field fileType from the tab query and, for the menu,
                // filePath and isFolder from the row, so they cannot move above this point.
                hideUnusedRows();
                initMenuItems();
                if (isFolder == 0) {
                    fileType = getResources().getString(R.string.folder);
                    setupFolderView();
                    // The count thread posts its result with runOnUiThread, which is queued behind
                    // this onCreate call. So the "calculating" placeholders set next are shown
                    // first and then replaced, never the other way round.
                    startCountingItems();
                    containText.setText(R.string.calculating);
                    sizeText.setText(R.string.calculating);
                } else {
                    if (!TextUtils.isEmpty(fileTitle) && fileTitle.contains(".")) {
                        // A resolution lookup is only tried for image or video mime types. The row
                        // is shown only when the lookup returns a non-empty string.
                        if (mimeType.contains("image") || mimeType.contains("video")) {
                            resolution = getImageResolution(filePath, mimeType);
                            if (resolution != null
                                    && !TextUtils.isEmpty(resolution)) {
                                resolutionRow.setVisibility(View.VISIBLE);
                            }
                        }
                        // The type shown is the text after the last dot, e.g. "clip.backup.mp4"
                        // gives "mp4". Titles with no dot show the generic file-type label
                        // instead.
                        fileType = fileTitle.substring(fileTitle.lastIndexOf(".")
                                + 1, fileTitle.length());
                    } else {
                        fileType = getResources().getString(
                                R.string.detail_file_type);
                    }
                    setupFileView();
                    // Shows the formatted size followed by the exact byte count. For 2048 bytes
                    // this is the formatted value plus " ( 2048 bytes ) ".
                    sizeText.setText(CommonUtils.formatFileSize(fileSize) + " ( " + fileSize + " " +
                            "bytes ) ");
                }
                typeText.setText(fileType);
                collapsingToolbar.setTitle(fileTitle);
                modifyTimeText.setText(CommonUtils.formatDateTime(modifyTime));
                // resolution is still null for items that are not images or videos.
                resolutionText.setText(resolution);
                // The path is underlined because it is clickable: tapping it opens parentPath
                // through onClick.
                pathText.getPaint().setFlags(pathText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                parentPath = filePath;
                if (parentPath.contains("/")) {
                    // Cuts after the last slash, so "/sdcard/Music/a.mp3" becomes
                    // "/sdcard/Music/". A path with no slash is kept whole.
                    parentPath = parentPath.substring(0, filePath.lastIndexOf("/") +
                            1);
                }
                pathText.setText(parentPath);
                pathText.setOnClickListener(this);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        if (menuItems != null) {
            int size = menuItems.size();
            // Up to three actions get one column each, e.g. 2 actions give 2 columns. More than
            // three always use 4 columns, so 8 actions fill two rows of four.
            if (size <= 3) {
                actionGrid.setNumColumns(size);
            } else {// 超过3个
                actionGrid.setNumColumns(4);
            }
        }
        // The adapter is created even when menuItems is null; its getCount then returns 0.
        actionAdapter = new ActionGridAdapter(this);
        actionGrid.setAdapter(actionAdapter);
        actionGrid.setOnItemClickListener(this);
        // Both header images share one handler; which of them is visible is decided in
        // setupFileView or setupFolderView.
        defaultTitleBg.setOnClickListener(this);
        titleBg.setOnClickListener(this);
    }

    private void startCountingItems() {
        // Each call starts a new thread. It reads filePath and the destroyed flag from this
        // activity.
        FolderCountThread countThread = new FolderCountThread(this);
        countThread.start();
    }

    // 初始化组件
    private void bindViews() {
        fileIcon = (ImageView) findViewById(R.id.img_file_icon);
        titleBg = (ImageView) findViewById(R.id.img_title_bg);
        defaultTitleBg = (ImageView) findViewById(R.id.img_default_title_bg);
        sizeText = (TextView) findViewById(R.id.tv_content_size);
        pathText = (TextView) findViewById(R.id.tv_content_path);
        typeText = (TextView) findViewById(R.id.tv_content_type);
        modifyTimeText = (TextView) findViewById(R.id.tv_content_modify_time);
        containText = (TextView) findViewById(R.id.tv_content_contain);
        md5Text = (TextView) findViewById(R.id.tv_content_md5);
        resolutionText = (TextView) findViewById(R.id.tv_content_resolution);
        pathRow = (TableRow) findViewById(R.id.table_row_path);
        sizeRow = (TableRow) findViewById(R.id.table_row_size);
        md5Row = (TableRow) findViewById(R.id.table_row_md5);
        containRow = (TableRow) findViewById(R.id.table_row_contain);
        endLineRow = (TableRow) findViewById(R.id.table_row_end_line);
        pathLineRow = (TableRow) findViewById(R.id.table_row_path_line);
        resolutionRow = (TableRow) findViewById(R.id.table_row_resolution);
        actionGrid = (GridView) findViewById(R.id.gridView);
        // Relies on setupToolbar having already assigned collapsingToolbar.
        collapsingToolbar.setTitle(fileTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置 Appflyer 进入时间
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

    // 弹出按钮列表
    private void initMenuItems() {
        menuItems = new ArrayList<ActionItem>();
        // The checks run in order, so any code above 4096 is treated as download-type before the
        // 10 and 21 checks. 4103 gets the torrent set and every other code above 4096 gets the
        // download set.
        if (fileType == 13) {
            addMenuItems(playlistActions, menuItems, false);
        } else if (fileType == 8) {
            addMenuItems(favoriteActions, menuItems, false);
        } else if (fileType == 16) {
            addMenuItems(labelActions, menuItems, false);
        } else if (fileType == 12) {
            addMenuItems(safeboxActions, menuItems, false);
        } else if (fileType > 4096) {
            if (fileType == 4103) {
                addMenuItems(torrentActions, menuItems, false);
            } else {
                addMenuItems(downloadActions, menuItems, false);
            }
        } else if (fileType == 10) {
            addMenuItems(imageActions, menuItems, false);
        } else if (fileType == 21) {// 文档
            addMenuItems(documentActions, menuItems, false);
        } else {
            // Only the default set asks for the wallpaper or ringtone extras, so other tab types
            // never show them.
            addMenuItems(defaultActions, menuItems, true);
        }
    }

    private void addMenuItems(int[][] actions, ArrayList<ActionItem> menuItems,
                              boolean gotExtras) {
        // 收藏夹中先查询一下，这个文件是有在收藏中，如果已收藏，就要修改下菜单项
        boolean fileInFavorite = false;
        // query if file is in favorite table
        String favReq = "content://obbetra.filexpertcore.contentprovider.favorite/fav/";
        // The favorite table is queried by "_data" with filePath as the argument. Any returned row
        // marks the file as a favorite.
        Cursor cursor = contentClient.query(Uri.parse(favReq), null,
                "_data", new String[]{filePath}, null);
        if (cursor != null && cursor.getCount() > 0) {
            fileInFavorite = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Builds a fresh ActionItem per table row, so later in-place changes to menuItems never
        // alter the shared action tables.
        for (int i = 0; i < actions.length; i++) {
            ActionItem item = new ActionItem(actions[i][0], actions[i][1],
                    actions[i][2]);
            // 该文件在收藏夹中，就修改“收藏”菜单为“取消收藏”
            if (fileInFavorite) {
                // Only the add-favorite entry is swapped, turning it into id 14 with the cancel
                // icon and title. Tables without ACTION_ID_1 are unaffected.
                if (item.id == ACTION_ID_1) {
                    item.setId(ACTION_ID_14);
                    item.setIcon(R.drawable.img_cancel_favrite);
                    item.setTitle(R.string.cancel_favorite);
                }
            }
            menuItems.add(item);
        }
        if (gotExtras) {
            // Extras are appended after the table rows, so they always appear last in the grid.
            addExtraMenuItems(menuItems);
        }
    }

    // 壁纸和铃声的额外菜单项
    private void addExtraMenuItems(ArrayList<ActionItem> menuItems) {
        // Folders (isFolder 0) get no extras.
        if (isFolder == 0) {
            return;
        }
        // Image files get the wallpaper action and audio files the ringtone action. The else-if
        // means a file gets at most one extra, judged by its title.
        if (DialogUtils.isImageFile(fileTitle)) {
            ActionItem item = new ActionItem(wallpaperActions[0][0],
                    wallpaperActions[0][1], wallpaperActions[0][2]);
            menuItems.add(item);
        } else if (DialogUtils.isAudioFile(fileTitle)) {
            ActionItem item = new ActionItem(ringtoneActions[0][0],
                    ringtoneActions[0][1], ringtoneActions[0][2]);
            menuItems.add(item);
        }
    }

    // 隐藏不需要显示的列
    public void hideUnusedRows() {
        // Download-type codes above 4096 and the safe-box code 12 hide the MD5, contents and path
        // rows.
        if (fileType > 4096 || fileType == 12) {
            md5Row.setVisibility(View.GONE);
            endLineRow.setVisibility(View.GONE);
            containRow.setVisibility(View.GONE);
            pathRow.setVisibility(View.GONE);
            pathLineRow.setVisibility(View.GONE);
        }
    }

    public void setupFolderView() {
        // 设置文件类型的缩略图
        md5Row.setVisibility(View.GONE);
        // A folder has no MD5, so that row and its separator are hidden. The header shows the
        // folder thumbnail in place of a picture.
        endLineRow.setVisibility(View.GONE);
        defaultTitleBg.setVisibility(View.VISIBLE);
        fileIcon.setImageResource(R.drawable.thumb_dir);
        defaultTitleBg.setImageResource(R.drawable.thumb_dir);
    }

    // 设置文件的详细内容
    public void setupFileView() {
        // 设置文件类型的缩略图
        containRow.setVisibility(View.GONE);
        // An MD5 is computed only for a non-empty path that exists on disk; otherwise the MD5 row
        // and its separator are hidden.
        if (TextUtils.isEmpty(filePath)) {
            md5Row.setVisibility(View.GONE);
            endLineRow.setVisibility(View.GONE);
        } else {
            File file = new File(filePath);
            if (file == null || !file.exists()) {
                md5Row.setVisibility(View.GONE);
                endLineRow.setVisibility(View.GONE);
            } else {
                // The thread's result is posted to the UI queue, so the "calculating" text set
                // next shows first and is then replaced.
                startCalculatingMd5();
                md5Text.setText(R.string.calculating);
            }
        }
        // The small icon is picked from the mime type; for any image type it is then replaced by a
        // fixed image icon.
        FileShareHelper.loadFileIcon(this, mimeType, fileIcon, fileUri, false,
                false, false);
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image")) {
            fileIcon.setImageResource(R.drawable.thum_color_img);
        }
        Bitmap bitmap = null;
        // The header bitmap comes from one of three sources chosen by the tab type code. When none
        // yields a bitmap, the type icon is shown in its place.
        if (fileType == 12) {// 安全文件夹

            byte[] thumb = null;
            // Safe-box items are read through the app's content resolver, not contentClient, and
            // their preview comes from the row's "thumb" blob.
            Cursor cursor = getContentResolver().query(
                    Uri.parse(fileUri), null, "_data",
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    // A missing or unreadable "thumb" column is ignored, leaving thumb null so the
                    // default header is used.
                    thumb = cursor
                            .getBlob(cursor
                                    .getColumnIndex("thumb"));
                } catch (Exception e) {
                }
                cursor.close();

                if (thumb != null) {
                    bitmap = BitmapFactory.decodeByteArray(thumb, 0,
                            thumb.length);
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } else if (fileType == 10) {
            // notice: bitmap can be null.
            // an adaptive or other icon is drawn into a bitmap
            bitmap = obbetra.filexpert.util2.ThumbnailLoader.toBitmap(CommonUtils.getApkIcon(
                    getPackageManager(), filePath));
        } else {
            try {
                if (false) {
                    throw (FileNotFoundException) null;
                }
                // Decodes the file scaled to the header area, which is the screen width by 215 dp.
                // A FileNotFoundException is only logged and bitmap stays null.
                bitmap = BitmapLoader.decodeScaledBitmap(filePath,
                        BitmapLoader.readImageSize(filePath), CommonUtils.getScreenWidth(this),
                        CommonUtils.dpToPx(215, this));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A decoded bitmap replaces the default header. It is rotated by the degree MimeUtils
        // reports for the path; nothing is rotated when that value is 0.
        if (bitmap != null) {
            defaultTitleBg.setVisibility(View.GONE);
            titleBg.setVisibility(View.VISIBLE);
            titleBg.setImageBitmap(bitmap);
            int degree = MimeUtils.getRotationDegree(filePath);
            if (degree != 0) {
                titleBg.setRotation(degree);
            }
        } else {
            titleBg.setVisibility(View.GONE);
            defaultTitleBg.setVisibility(View.VISIBLE);
            FileShareHelper.loadFileIcon(this, mimeType, defaultTitleBg,
                    fileUri, false, false, false);
        }
    }

    private void startCalculatingMd5() {
        // Starts a new thread on each call; it writes md5Running and reads filePath and destroyed.
        Md5CalcThread thread = new Md5CalcThread(this);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy; worker threads check it before posting results.
        destroyed.set(true);
    }

    @Override
    // 点击事件
    public void onClick(View v) {
        if (v.getId() == R.id.img_title_bg || v.getId() == R.id.img_default_title_bg) {
            // For folders (isFolder 0): safe-box code 12 only shows a toast, codes below 4096 open
            // the folder path, and every other code is browsed by its URI.
            if (isFolder == 0) {
                if (fileType == 12) {
                    CommonUtils.showToast(this, R.string.not_support);
                } else if (fileType < 4096) {
                    FileOpener.openPath(this, filePath, CommonUtils
                            .getResString(this, R.string.file));
                } else {
                    FileOpener.browseUri(this, fileUri,
                            getString(R.string.file), filePath, fileType);
                }
            } else {
                // Opened from the image viewer, tapping a file's header does nothing.
                if (fromImageActivity) {
                    // do nothing.
                } else {
                    // Safe-box files are opened on a background thread while a progress dialog is
                    // shown.
                    if (fileType == 12) {
                        FeProgressDialog progressDlg = new FeProgressDialog(this);
                        progressDlg.show();
                        OpenWithRunnable bkRunnable = new OpenWithRunnable(this,
                                progressDlg);
                        Thread thread = new Thread(bkRunnable);
                        thread.start();
                    } else if ((!fileUri.contains(".zip") && !fileUri.contains(".rar") && !fileUri.contains(".7z"))
                            || fileType >= 4096) {
                        if (fileType > 4096) {
                            FileOpener.openUri(this, fileUri, filePath, mimeType, fileType);
                        } else {
                            FileOpener.openFile(this, filePath);
                        }
                    } else {
                        FileOpener.openPath(this, filePath,
                                CommonUtils.getResString(this, R.string.file));
                    }
                }
            }
        } else if (v.getId() == R.id.tv_content_path) {
            String cateName = CommonUtils.getResString(this,
                    R.string.file);
            FileOpener.openPath(this, parentPath, cateName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The action comes from the cell's tag, not from position, so a cell whose item was
        // switched between ids 1 and 14 dispatches the new id.
        int actionId = (Integer) view.getTag();
        BaseActivity activity = FeMainActivityBase.getTopActivity();
        ContentListFragmentBase f = null;
        if (activity != null) {
            f = activity.getCurrentFragment();
        }
        // Every action works on a one-item list holding the URI, not the disk path.
        ArrayList<String> filePathList = new ArrayList<String>();
        filePathList.add(fileUri);

        switch (actionId) {
            case ACTION_ID_0: {
                FileOpener.sendFiles(this, filePathList);
                break;
            }
            case ACTION_ID_1: {
                // After adding the favorite, the matching item is switched to the cancel entry in
                // place and the grid is refreshed, so the next tap removes it again.
                DialogUtils.addFavorites(this, filePathList);
                // 修改action
                for (int i = 0; i < menuItems.size(); i++) {
                    ActionItem item = menuItems.get(i);
                    if (item.id == ACTION_ID_1) {
                        item.setId(ACTION_ID_14);
                        item.setIcon(R.drawable.img_cancel_favrite);
                        item.setTitle(R.string.cancel_favorite);
                    }
                }
                actionAdapter.notifyDataSetChanged();
                break;
            }
            case ACTION_ID_2: {
                FileOpener.makeTab(this, filePathList);
                break;
            }
            case ACTION_ID_3: {
                // Safe-box files are shared through DownloadRunnable on a background thread; other
                // files use the system share.
                if (fileType == 12) {
                    FeProgressDialog progressDlg = new FeProgressDialog(
                            this);
                    DownloadRunnable dlRunnable = new DownloadRunnable(
                            this, progressDlg);
                    Thread thread = new Thread(dlRunnable);
                    thread.start();
                } else {
                    // 调用系统分享功能
                    FileShareHelper.shareFile(fileUri, this, false);
                }
                break;
            }
            case ACTION_ID_4: {
                RenameDialog dlg = new RenameDialog(this, fileUri,
                        contentClient);
                // On a successful rename the listener reloads the list behind and closes this
                // screen.
                dlg.setOnRenamedListener(new FavoriteActionListener(this, activity, dlg));
                dlg.show();
                break;
            }
            case ACTION_ID_5: {
                FileActionRunnable fileRunnable = new FileActionRunnable(this);
                // The file-operating flag is set before any delete path. It is cleared by
                // FileActionRunnable when a delete completes, or by the cancel button of this
                // screen's own delete dialog.
                FeApplication.setFileOperating(true);
                // Documents (21) use this screen's own dialog. Download-type codes of 4096 and up
                // and the safe box (12) delete from their source; all others delete the files.
                if (fileType == 21) {
                    showDeleteDialog();
                } else if (fileType >= 4096 || fileType == 12) {
                    FileOpener.deleteFromSource(this, filePathList, fileRunnable,
                            fileType);
                } else {
                    FileOpener.deleteFiles(this, filePathList, fileRunnable);
                }
                break;
            }
            case ACTION_ID_6: {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the disk path, trimmed, not the provider URI.
                cmb.setText(filePath.trim());
                CommonUtils.showMessage(R.string.copy_successful);
                break;
            }
            case ACTION_ID_7: {
                DialogUtils.removeFromPlayList(this, filePathList);
                // finish does not end this method, so the fragment behind is still reset and
                // reloaded after it.
                finish();
                if (f != null) {
                    f.resetAdapterState();
                    f.reloadContent();
                }
                break;
            }
            case ACTION_ID_8: {//取消收藏
                // The favorite row is removed, the list behind is reloaded, and this screen closes
                // because its item no longer belongs to that list.
                DialogUtils.removeFavorites(contentClient, filePathList, fileType);
                if (f != null) {
                    f.reloadContent();
                }
                finish();
                break;
            }
            case ACTION_ID_9: {
                // Moving out of the safe box hands the item to the copy-to screen in safe-box move
                // mode and limits it to one tab.
                Intent intent = new Intent(this,
                        FileCopyToActivity.class);
                intent.putStringArrayListExtra("FILE_PATH_LIST",
                        filePathList);
                intent.putExtra("DLG_TITLE",
                        R.string.move_out_from_safebox);
                intent.putExtra("SHOW_TAB_LIMIT", 1);
                intent.putExtra("IS_FILE_OPER", false);
                intent.putExtra("selectFilePathMode", "selecSafeboxMoveToDir");
                startActivity(intent);
                finish();
                break;
            }
            case ACTION_ID_10: {
                DialogUtils.removeLabel(this, filePathList);
                finish();
                break;
            }
            case ACTION_ID_11: {
                // Uses the URI in the list, not filePath.
                DialogUtils.setAsRingtone(this, filePathList.get(0));
                break;
            }
            case ACTION_ID_12: {
                DialogUtils.setAsWallpaper(this, filePathList.get(0));
                break;
            }
            case ACTION_ID_13: {    //下载
                // The download is started with a folder chooser titled by choice_download_dir. The
                // screen then closes and the fragment's adapter state is reset.
                FileOpener.downloadFiles(this, filePathList, false, R.string.choice_download_dir, 1);
                finish();
                if (f != null) {
                    f.resetAdapterState();
                }
                break;
            }
            case ACTION_ID_14: {//取消收藏
                // Undoes ACTION_ID_14's favorite in the provider and turns the cell back into the
                // add-favorite entry, mirroring the ACTION_ID_1 branch.
                DialogUtils.removeFavorites(contentClient, filePathList, fileType);
                // 修改action
                for (int i = 0; i < menuItems.size(); i++) {
                    ActionItem item = menuItems.get(i);
                    if (item.id == ACTION_ID_14) {
                        item.setId(ACTION_ID_1);
                        item.setIcon(R.drawable.img_favorite);
                        item.setTitle(R.string.add_favorite);
                    }
                }
                actionAdapter.notifyDataSetChanged();
                break;
            }

            default:
                break;
        }
    }

    private void showDeleteDialog() {
        View deleteView = LayoutInflater.from(this).inflate(
                R.layout.delete_dlg_layout, null);
        TextView tv = (TextView) deleteView.findViewById(R.id.tv_tip);
        // The tip's "&" is replaced with 1, the count of items being deleted here.
        tv.setText(getResources().getString(R.string.delete_hiht_tip)
                .replace("&", 1 + ""));
        final File file = GFile.fromPath(filePath);
        LinearLayout checkLayout = (LinearLayout) deleteView.findViewById(R.id.delect_layout);
        final CheckBox checkBox = (CheckBox) deleteView.findViewById(R.id.ctv);
        // The "also delete the file" check row is shown only when the file exists on disk;
        // otherwise only the list entry can be removed.
        if (file != null && file.exists()) {
            checkLayout.setVisibility(View.VISIBLE);
            checkLayout.setOnClickListener(new DeleteCheckListener(this, checkBox));
        } else {
            checkLayout.setVisibility(View.GONE);
        }
        ListView contentView = (ListView) deleteView
                .findViewById(R.id.listview);
        // The item list in the layout is hidden because this dialog covers a single item.
        contentView.setVisibility(View.GONE);
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.delete);
        builder.setView(deleteView);
        builder.setPositiveButton(R.string.okey,
                new DeleteConfirmListener(this, file, checkBox));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling must clear the file-operating flag set in onItemClick, since no
                // FileActionRunnable runs on this path.
                FeApplication.setFileOperating(false);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private String getImageResolution(String path, String mimeType) {
        String resolution = "";
        Uri uri;
        boolean isimage = true;
        // Any mime type containing "image" is looked up in the MediaStore images table; every
        // other type, in practice video, in the video table.
        if (mimeType.contains("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            isimage = false;
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = null;
        // The row is matched by exact "_data" path with all columns projected. No matching row
        // returns the empty string.
        String selection = "_data = ? ";
        String[] selectionArgs = new String[]{path};
        ContentProviderClient client = getContentResolver()
                .acquireContentProviderClient("media");
        try {
            Cursor cursor = client.query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (isimage) {
                    String height = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    String width = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.WIDTH));
                    // Images give "width * height", e.g. "1920 * 1080". Videos return the stored
                    // resolution column as it is.
                    resolution = width + " * " + height;
                } else {
                    resolution = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The provider client is released in finally, so it is released even when the query
            // throws RemoteException.
            client.release();
        }
        return resolution;
    }

    /** The action grid: one cell per menu item, its tag the action id. */
    static class ActionGridAdapter extends BaseAdapter {
        private final DetailActivity activity;

        ActionGridAdapter(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // menuItems is null when onCreate left early or found no row, and the grid is then
            // empty.
            return activity.menuItems == null ? 0 : activity.menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the action id as the item id, so ids follow the 1/14 favorite swap.
            return activity.menuItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell views are built by the shared binder in DetailAllActivity.ActionAdapter.
            return DetailAllActivity.ActionAdapter.bindCell(activity, convertView, activity.menuItems.get(position));
        }
    }

    /** Adds up the folder's size and the folders and files in it, then shows them unless the screen has closed. */
    static class FolderCountThread extends Thread {
        private final DetailActivity activity;

        FolderCountThread(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // totals[0] holds bytes and totals[1] and totals[2] hold the two counts passed to
            // containText, all added up over the folder's direct children.
            final long[] totals = new long[3];
            // listFiles returns null when the path is not a readable directory; the totals then
            // stay zero and zeros are shown.
            File[] children = new File(activity.filePath).listFiles();
            if (children != null) {
                for (File child : children) {
                    // The destroyed flag is passed to each child's count, and it is checked again
                    // below before any view is touched.
                    DetailAllActivity.SizeCalculateThread.count(child, totals, activity.destroyed);
                }
            }
            // Skips the UI update once onDestroy has run, so the views of a closed screen are not
            // changed.
            if (activity.destroyed.get()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same size format as for files, e.g. 4096 bytes gives the formatted size plus
                    // " ( 4096 bytes ) ".
                    activity.sizeText.setText(CommonUtils.formatFileSize(totals[0]) + " ( " + totals[0] + " bytes ) ");
                    activity.containText.setText(
                            DetailAllActivity.SizeCalculateThread.containText(activity, totals[1], totals[2]));
                }
            });
        }
    }

    /** Works out the file's MD5 and shows it unless the screen has closed. */
    static class Md5CalcThread extends Thread {
        private final DetailActivity activity;

        Md5CalcThread(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // md5Running is true only while md5String runs.
            activity.md5Running.set(true);
            // The destroyed flag is passed into the hash computation along with the path.
            final String md5 = SecurityUtil.md5String(activity.filePath, activity.destroyed);
            activity.md5Running.set(false);
            if (activity.destroyed.get()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, which the TextView requires.
                    activity.md5Text.setText(md5);
                }
            });
        }
    }

    /** Opens a safe-box file decrypted behind the progress dialog, or with share set shares it. */
    static class OpenWithRunnable implements Runnable {
        private final DetailActivity activity;
        private final FeProgressDialog progressDlg;
        /**
         * False opens the decrypted file; true shares it instead.
         */
        private final boolean share;

        OpenWithRunnable(DetailActivity activity, FeProgressDialog progressDlg) {
            this(activity, progressDlg, false);
        }

        OpenWithRunnable(DetailActivity activity, FeProgressDialog progressDlg, boolean share) {
            this.activity = activity;
            this.progressDlg = progressDlg;
            this.share = share;
        }

        @Override
        public void run() {
            // Runs off the UI thread; the progress dialog is handed to openSafeboxFile along with
            // the share flag.
            FileOpener.openSafeboxFile(activity, activity.filePath, progressDlg, share);
        }
    }

    /** Shares a safe-box file decrypted. */
    static class DownloadRunnable extends OpenWithRunnable {
        DownloadRunnable(DetailActivity activity, FeProgressDialog progressDlg) {
            // Always shares, which is what makes this the safe-box path for ACTION_ID_3.
            super(activity, progressDlg, true);
        }
    }

    /** After a rename the list behind reloads and the details, which name the old item, close. */
    static class FavoriteActionListener implements RenameDialog.OnRenamedListener {
        private final DetailActivity detailActivity;
        private final BaseActivity activity;
        private final RenameDialog dialog;

        FavoriteActionListener(DetailActivity detailActivity, BaseActivity activity, RenameDialog dialog) {
            this.detailActivity = detailActivity;
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onRenamed(String newName) {
            // activity is the top main activity taken at tap time and may be null; only then, or
            // with no current fragment, is the reload skipped.
            if (activity != null && activity.getCurrentFragment() != null) {
                activity.getCurrentFragment().reloadContent();
            }
            detailActivity.finish();
        }
    }

    /** After a delete: the operation is over, the list behind reloads and the screen closes. */
    static class FileActionRunnable implements Runnable {
        private final DetailActivity activity;

        FileActionRunnable(DetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Clears the file-operating flag set in onItemClick and marks that a file was deleted,
            // before the completion task runs.
            FeApplication.setFileOperating(false);
            FeApplication.setFileDeleted(true);
            // The completion task runs on the calling thread, not on a new one.
            new DetailAllActivity.CopyCompleteTask(activity).run();
        }
    }

    /** The row of the delete dialog's check box toggles it. */
    static class DeleteCheckListener implements View.OnClickListener {
        private final DetailActivity activity;
        private final CheckBox checkBox;

        DeleteCheckListener(DetailActivity activity, CheckBox checkBox) {
            this.activity = activity;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // Lets the whole row, not only the box, toggle the choice.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Removes the document from its list; with the box checked the file itself is deleted from
     * the storage too.
     */
    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final DetailActivity activity;
        private final File file;
        private final CheckBox checkBox;

        DeleteConfirmListener(DetailActivity activity, File file, CheckBox checkBox) {
            this.activity = activity;
            this.file = file;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The provider entry for the URI is always removed, whether or not the box is checked.
            activity.contentClient.delete(Uri.parse(activity.fileUri), null, null);
            // The file on disk is deleted only when the box is checked and the file was resolved;
            // the check row is shown only when the file exists.
            if (checkBox.isChecked() && file != null) {
                file.delete();
            }
            // Runs the completion steps directly on the dialog's UI thread.
            new FileActionRunnable(activity).run();
        }
    }
}
