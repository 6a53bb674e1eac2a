package com.valvolio.saveTo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.print.pdf.PrintedPdfDocument;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.dataprovider.BackupRecord;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.SelectionHolder;
import obbetra.filexpert.pagertab.pagedata.picture.PictureUriHelper;
import obbetra.filexpert.settings.AppSettings2;

import com.valvolio.files.FileUtils;
import com.valvolio.files.PdfFileWriter;

public class FileDialogActivity extends Activity {
    private static final String separator;

    static {
        separator = File.separator;
    }

    public boolean saveToPdf;
    /**
     * itemPaths is row-aligned with the list. Index n holds the path for row n of fileListView.
     */
    List<String> selectedNames;
    List<String> selectedPaths;
    List<String> itemPaths;
    String currentPath;
    /**
     * Saved scroll position per directory path, restored only when navigating upward.
     */
    HashMap<String, Integer> scrollPositions;
    /**
     * Paths to write out: a single SAVE_TO_PATH or the paths of the selected BackupRecords.
     */
    List<String> saveTargets;
    AlertDialog mainDialog;
    File currentFile;
    File intentFile;
    List<AlertDialog> alertDialogs;
    int counter;
    private String parentPath;
    private SimpleAdapter adapter;
    private AlertDialog newFolderDialog;
    private ArrayList<HashMap<String, Object>> fileData;
    private EditText fileNameEdit;
    private ListView fileListView;
    private View mainView;
    private AlertDialog.Builder dialogBuilder;

    public FileDialogActivity() {
        super();
        saveToPdf = false;
        selectedNames = new ArrayList<String>();
        selectedPaths = new ArrayList<String>();
        itemPaths = null;
        // Browsing starts at the filesystem root until onCreate opens the default save path.
        currentPath = separator;
        scrollPositions = new HashMap<String, Integer>();
        saveTargets = new ArrayList<String>();
        alertDialogs = new ArrayList<AlertDialog>();
        counter = 0;
    }

    /**
     * Resolves the intent's file. A "file" URI is used directly after URL decoding; any other
     * scheme falls back to the EXTRA_STREAM URI. It returns null when nothing resolves or the file
     * lies in this app's data directory.
     */
    private File getFileFromIntent(Intent fileIntent) {
        Uri fileUri = fileIntent.getData();
        String scheme;
        if (fileUri != null) {
            String fileUriStr = fileUri.toString();
            try {
                fileUriStr = URLDecoder.decode(fileUriStr, Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            scheme = fileUri.getScheme();
            if (scheme.equals("file")) {
                File file = new File(fileUriStr.replace("file://", ""));
                return isInAppDataDir(file) ? null : file;
            }

            Uri uri = (Uri) fileIntent.getExtras().getParcelable("android.intent.extra.STREAM");
            if (null == uri) {
                return null;
            }
            File file = new File(PictureUriHelper.getPath(uri, FileDialogActivity.this));
            return isInAppDataDir(file) ? null : file;
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator keeps a
     * sibling such as dataDir + "x" from matching. If resolution fails, the file counts as inside,
     * so it is refused.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void openDirectory(String path) {
        // Compared before listDirectory changes currentPath. A shorter target means moving up, the
        // only case where the saved position is restored.
        boolean shorter = path.length() < currentPath.length();
        // Read before listDirectory overwrites parentPath, so this is the previous directory's
        // parent.
        Integer position = scrollPositions.get(parentPath);
        listDirectory(path);
        if (position != null && shorter) {
            fileListView.setSelection(position);
        }
    }

    private void addItem(String name, int image) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", name);
        map.put("image", image);
        fileData.add(map);
    }

    /**
     * Draws the decoded image onto page 0 and writes "<base name>.pdf" into filePath. For example,
     * "/sdcard/a/photo.jpg" becomes filePath + "/photo.pdf". It returns true only after writeTo
     * succeeds.
     */
    final boolean saveBitmapAsPdf(PrintedPdfDocument pdfDocument,
                                  String fileName,
                                  String filePath) {
        if (null == pdfDocument) return false;
        PdfDocument.Page pdfpPage = pdfDocument.startPage(0);
        Paint paint = new Paint();
        Canvas canvas = pdfpPage.getCanvas();
        View v1 = new View(FileDialogActivity.this);

        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null) {
            Toast.makeText(FileDialogActivity.this, "error", Toast.LENGTH_SHORT).show();
        } else {
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
            v1.setLeft(8);
            v1.setTop(8);
            v1.setRight(8);
            v1.setBottom(8);
            v1.draw(canvas);

            pdfDocument.finishPage(pdfpPage);

            String str = fileName.substring(
                    fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
            File file = FileUtils.getFile(filePath
                    + "/" + str + ".pdf");
            PdfFileWriter os = null;
            try {
                os = new PdfFileWriter(file);
                pdfDocument.writeTo(os);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != os) {
                    try {
                        // Closed on every path once opened, including after a write failure.
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * mkdir creates a single level and returns false if the folder already exists or cannot be
     * made.
     */
    private boolean createDirectory(File file, String folderName) {
        if (file != null) {
            File folder = FileUtils.getChildFile(file.getPath(), folderName);
            if (folder.mkdir()) return true;
        }
        return false;
    }

    /**
     * Lists only non-hidden subdirectories, sorted by name through TreeMap. Plain files are never
     * shown.
     */
    private void listDirectory(String path) {
        currentPath = path;
        List<String> item = new ArrayList<String>();
        itemPaths = new ArrayList<String>();
        fileData = new ArrayList<HashMap<String, Object>>();
        File f = new File(currentPath);
        File[] files = f.listFiles();
        // listFiles is null for an unreadable path or a non-directory, so the listing falls back
        // to root.
        if (files == null) {
            currentPath = separator;
            f = new File(currentPath);
            files = f.listFiles();
        }
        dialogBuilder.setTitle(getText(R.string.location) + ": " + currentPath);
        // Below root, the first two rows are the root and the parent. item, itemPaths and fileData
        // get them in the same order so indexes stay aligned.
        if (!currentPath.equals(separator)) {
            item.add(separator);
            addItem(separator, R.drawable.too_dir);
            itemPaths.add(separator);
            item.add(getString(R.string.back_up_dir));
            addItem(getString(R.string.back_up_dir), R.drawable.up_dir);
            itemPaths.add(f.getParent());
            parentPath = f.getParent();

        }
        TreeMap<String, String> dirList = new TreeMap<String, String>();
        TreeMap<String, String> dirPathList = new TreeMap<String, String>();
        for (File file : files) {
            if (file.isDirectory()) {
                String dirName = file.getName();
                if (!file.getName().startsWith(".")) {
                    dirList.put(dirName, dirName);
                    dirPathList.put(dirName, file.getPath());
                }
            }
        }
        // tailMap("") covers every key, so this appends all names in sorted order.
        item.addAll(dirList.tailMap("").values());
        itemPaths.addAll(dirPathList.tailMap("").values());

        adapter = new SimpleAdapter(this, fileData, R.layout.file_dialog_row,
                                    new String[] { "key", "image" },
                                    new int[] { R.id.fdrowtext, R.id.fdrowimage });

        for (String dir : dirList.tailMap("").values()) {
            addItem(dir, R.drawable.img_folder_icon);
        }

        adapter.notifyDataSetChanged();

        fileListView.setAdapter(adapter);
    }

    public AlertDialog showAlreadyExistDialog(Context context,
                                              String fileName,
                                              String currentPath,
                                              Runnable runnable) {
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout contents = (LinearLayout) factory.inflate(
                R.layout.batch_alert_content, null);

        TextView msg = (TextView) contents
                .findViewById(R.id.tv_batch_alert_msg);
        msg.setText(fileName + " " + context.getString(R.string.already_exist));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(R.dimen.dialog_content_text_small_size));

        CheckBox cb = (CheckBox) contents
                .findViewById(R.id.cb_batch_alert);
        // The checkbox starts unchecked on each prompt. All three buttons share the checkbox, the
        // path and the runnable, so each can read the choice.
        cb.setChecked(false);
        cb.setOnCheckedChangeListener(new CheckedChangeListener(FileDialogActivity.this));
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(R.dimen.dialog_content_text_small_size));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.tip);
        alertDialogBuilder.setView(contents);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new CancelButtonListener(FileDialogActivity.this, cb, currentPath, runnable));
        alertDialogBuilder.setPositiveButton(R.string.skip, new SkipButtonListener(FileDialogActivity.this, cb, currentPath, runnable));
        alertDialogBuilder.setNeutralButton(R.string.overwrite, new OverwriteButtonListener(FileDialogActivity.this, cb, currentPath, runnable));

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        return dialog;
    }

    public void createNewFolder() {
        int textLength = fileNameEdit.getText().length();
        // An empty name is ignored without feedback.
        if (textLength > 0) {
            if (createDirectory(new File(currentPath), fileNameEdit.getText()
                    .toString())) {
                Toast.makeText(FileDialogActivity.this,
                                 getString(R.string.operate_ok), Toast.LENGTH_SHORT).show();
                if (currentFile != null) {
                    // Refreshes the listing for currentFile, not currentPath.
                    listDirectory(currentFile.getPath());
                }
                Integer selection = scrollPositions
                        .get(currentFile.getPath());
                if (selection != null) {
                    fileListView.setSelection(selection);
                }
            } else {
                Toast.makeText(FileDialogActivity.this,
                                 getString(R.string.operate_failed),
                                 Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showNewFolderDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.create_new_folder, null);
        fileNameEdit = (EditText) view.findViewById(R.id.fdEditTextFile);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.default_new_folder_name);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.Okay, new CreateFolderListener(FileDialogActivity.this));
        newFolderDialog = builder.create();
        newFolderDialog.setOnDismissListener(new DismissListener(FileDialogActivity.this));
        newFolderDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppSettings2 dataHelper = FeApp.getSettings();
        if (dataHelper == null) {
            dataHelper = new AppSettings2(this);
        }
        AppUtils.applySettings(this, dataHelper);
        int currSkinId = dataHelper.getSkinId();
        // Skin id 1 keeps the default theme. Every other skin uses the light transparent theme.
        if (currSkinId != 1) {
            setTheme(R.style.Transparent_light);
        }

        if (FileLister.getInstance() != null) {
            FileLister.getInstance().onExternalDialogOpened();
        }
        if (ChannelHelper.getChannel(this).equals("wangxun")) {
            if ("amazon".equals("officialwangxun")) {
                this.setRequestedOrientation(0);
            }
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mainView = LayoutInflater.from(this).inflate(
                R.layout.file_dialog_main_hd, null);
        // The dialog is built and shown before the intent is checked. Each early exit below
        // therefore dismisses it before finish.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(mainView);
        fileListView = (ListView) mainView.findViewById(R.id.fileListView);
        fileListView.setOnItemClickListener(new ItemClickListener(FileDialogActivity.this));

        dialogBuilder.setPositiveButton(getResources().getString(R.string.Okay), new OkayButtonListener(FileDialogActivity.this));
        dialogBuilder.setNeutralButton(getResources().getString(R.string.nnew), new NewButtonListener(FileDialogActivity.this));
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new CancelListener(FileDialogActivity.this));

        dialogBuilder.setOnKeyListener(new KeyListener(FileDialogActivity.this));
        String startPath = AppUtils.getDefaultSavePath();
        if (startPath == null) {
            startPath = separator;
        }
        currentFile = new File(startPath);
        openDirectory(startPath);
        mainDialog = dialogBuilder.create();
        // Only the buttons or the back key close the dialog.
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();

        if (getIntent().hasExtra("SAVE_TO_PDF")) {
            if (getIntent().hasExtra("SAVE_TO_PATH")) {
                String path = getIntent().getStringExtra("SAVE_TO_PATH");
                // A target inside the app's data directory is refused before anything is queued.
                if (path != null && isInAppDataDir(new File(path))) {
                    Toast.makeText(FileDialogActivity.this,
                                     R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                    mainDialog.dismiss();
                    finish();
                    return;
                }
                saveToPdf = true;
                saveTargets.add(path);
            } else {
                Set<Object> recordSet = SelectionHolder.getSelection();
                if (recordSet != null) {
                    for (Object object : recordSet) {
                        if (object == null) continue;
                        if (object instanceof BackupRecord) {
                            BackupRecord c = (BackupRecord) object;
                            if (c != null) {
                                saveTargets.add(c.getPath());
                            }
                        }
                    }
                    // Cleared after copying so the shared selection is not reused by a later save.
                    SelectionHolder.getSelection().clear();
                } else {
                    return;
                }
            }
        } else {
            // Any failure while resolving the intent counts as an unopenable file.
            try {
                intentFile = getFileFromIntent(getIntent());
                if (intentFile == null) {
                    Toast.makeText(FileDialogActivity.this,
                                     R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                    mainDialog.dismiss();
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(FileDialogActivity.this,
                                 R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                mainDialog.dismiss();
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!currentPath.equals(separator)) {
                openDirectory(parentPath);
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the activity outside the dialog closes it.
        finish();
        return false;
    }
}
