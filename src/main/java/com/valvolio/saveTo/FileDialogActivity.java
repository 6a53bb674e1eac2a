/*
 * Shows a folder picker dialog and writes one or more files into the chosen folder, either as byte
 * copies or as one-page PDFs of images. onCreate builds the dialog, lists the default save folder
 * and decides the targets: with SAVE_TO_PDF, an explicit SAVE_TO_PATH or the shared selection;
 * otherwise, the file the launching intent names. An intent file or SAVE_TO_PATH inside the app's
 * data directory ends the activity. listDirectory rebuilds the rows and itemPaths together, while
 * currentPath, parentPath and scrollPositions track where the user is. Okay writes each target
 * through saveTarget and opens a skip, overwrite or cancel prompt for each name clash; counter and
 * alertDialogs hold the open prompts, and finishSave closes the activity once none remain. The
 * nested listener classes each keep the activity and work on its fields directly.
 */
package com.valvolio.saveTo;

import android.content.Context;
import android.content.DialogInterface;
import android.print.PrintAttributes;
import android.widget.AdapterView;
import android.widget.CompoundButton;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.SelectionHolder;
import obbetra.filexpert.pagertab.pagedata.picture.PictureUriHelper;
import obbetra.filexpert.settings.AppSettings2;

import com.valvolio.files.FileUtils;
import com.valvolio.files.PdfFileWriter;

public class FileDialogActivity extends Activity {
    /**
     * Used both as the path of the filesystem root and as the text and path of the first row shown
     * below it.
     */
    private static final String separator;

    static {
        separator = File.separator;
    }

    /**
     * Set in onCreate only when a SAVE_TO_PATH extra is given; it makes saveTarget render a PDF
     * and makes the Okay handler check the .pdf name for clashes.
     */
    public boolean saveToPdf;
    /**
     * Grows by one name for every clash prompt the Okay handler opens.
     */
    List<String> selectedNames;
    /**
     * Targets whose write failed during the current save; finishSave reports failure when this is
     * not empty.
     */
    List<String> selectedPaths;
    /**
     * Path for each list row, by row position: root and parent first when below the root, then the
     * folders. Null until the first listing.
     */
    List<String> itemPaths;
    /**
     * Folder on screen; new folders are created in it and saves write into it.
     */
    String currentPath;
    /**
     * First visible row of each folder, stored under that folder's path when a row in it is
     * clicked.
     */
    HashMap<String, Integer> scrollPositions;
    /**
     * Paths to write out: a single SAVE_TO_PATH or the paths of the selected files.
     */
    List<String> saveTargets;
    /**
     * Null while onCreate lists the first folder, which is why listDirectory also sets the title
     * on dialogBuilder.
     */
    AlertDialog mainDialog;
    File currentFile;
    /**
     * Resolved from the launching intent when SAVE_TO_PDF is absent; when non-null, the Okay
     * handler saves only this file.
     */
    File intentFile;
    /**
     * Clash prompts that are still open; each conflict button removes its own prompt and can
     * answer the rest from this list.
     */
    List<AlertDialog> alertDialogs;
    /**
     * Number of clash prompts not yet answered; finishSave does nothing while it is above zero.
     */
    int counter;
    /**
     * Parent of the listed folder, set by listDirectory; a root listing leaves the previous value
     * in place.
     */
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
        currentPath = separator;
        scrollPositions = new HashMap<String, Integer>();
        saveTargets = new ArrayList<String>();
        alertDialogs = new ArrayList<AlertDialog>();
        counter = 0;
    }

    /**
     * Resolves the intent's file. A "file" URI is used directly after URL decoding; any other
     * scheme, or no data at all as a shared (SEND) intent has, falls back to the EXTRA_STREAM URI.
     * It returns null when nothing resolves or the file lies in this app's data directory.
     */
    private File getFileFromIntent(Intent fileIntent) {
        Uri fileUri = fileIntent.getData();
        String scheme;
        if (fileUri != null) {
            String fileUriStr = fileUri.toString();
            try {
                // Plus signs become %2B first so URLDecoder keeps them as literal '+' instead of
                // turning them into spaces; if decoding fails, the undecoded string is used.
                fileUriStr = URLDecoder.decode(fileUriStr.replace("+", "%2B"), Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            scheme = fileUri.getScheme();
            if (scheme.equals("file")) {
                File file = new File(fileUriStr.replace("file://", ""));
                return isInAppDataDir(file) ? null : file;
            }
        }
        if (fileIntent.getExtras() == null) {
            return null;
        }
        // The key string is the value of Intent.EXTRA_STREAM.
        Uri uri = (Uri) fileIntent.getExtras().getParcelable("android.intent.extra.STREAM");
        if (null == uri) {
            return null;
        }
        // PictureUriHelper turns the stream URI into a filesystem path, which then gets the same
        // data-directory check as the file URI branch.
        File file = new File(PictureUriHelper.getPath(uri, FileDialogActivity.this));
        return isInAppDataDir(file) ? null : file;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Adding the separator means a sibling such as "/x/app2" does not match a data directory
     * "/x/app", while the directory itself or anything under it does. If either path cannot be
     * resolved, the file counts as inside and callers refuse it.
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

    /**
     * Reads the direction and the saved row before listDirectory replaces currentPath and
     * parentPath. The row is restored only when the new path is shorter, as when going up: at
     * /a/b, opening /a finds the row saved under /a, the parentPath, when b was clicked there.
     */
    private void openDirectory(String path) {
        boolean shorter = path.length() < currentPath.length();
        Integer position = scrollPositions.get(parentPath);
        listDirectory(path);
        if (position != null && shorter) {
            fileListView.setSelection(position);
        }
    }

    /**
     * The "key" and "image" entries are what the SimpleAdapter in listDirectory binds to the row
     * text and icon.
     */
    private void addItem(String name, int image) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", name);
        map.put("image", image);
        fileData.add(map);
    }

    /**
     * Decodes the image file, draws it unscaled at the top left of page 0, and writes the document
     * under the source name with its extension replaced by .pdf in filePath: "/sd/pic.jpg" saved
     * into "/sd/out" becomes "/sd/out/pic.pdf". Returns false for a null document, an image that
     * does not decode (after a toast) or a failed write; closing the document is left to the
     * caller.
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

            String str = new File(fileName).getName();
            int dot = str.lastIndexOf(".");
            // A dot at index 0 is not treated as an extension, so ".hidden" stays whole instead of
            // becoming an empty name.
            str = dot > 0 ? str.substring(0, dot) : str;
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
                // The writer is closed in finally, so it is closed both after a failed write and
                // after returning true.
                if (null != os) {
                    try {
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
     * Returns false for a null parent or when mkdir fails, which includes a folder that already
     * exists or a missing parent.
     */
    private boolean createDirectory(File file, String folderName) {
        if (file != null) {
            File folder = FileUtils.getChildFile(file.getPath(), folderName);
            if (folder.mkdir()) return true;
        }
        return false;
    }

    /**
     * Shows only directories, skipping names that start with a dot; plain files are not listed. A
     * path that cannot be listed, because it is not a directory or is unreadable, falls back to
     * the root. fileData and itemPaths are rebuilt in the same row order, since a clicked row
     * position indexes itemPaths.
     */
    private void listDirectory(String path) {
        currentPath = path;
        List<String> item = new ArrayList<String>();
        itemPaths = new ArrayList<String>();
        fileData = new ArrayList<HashMap<String, Object>>();
        File f = new File(currentPath);
        File[] files = f.listFiles();
        if (files == null) {
            currentPath = separator;
            f = new File(currentPath);
            files = f.listFiles();
        }
        // Set on the builder too, because in onCreate the first listing runs before mainDialog is
        // created from it.
        dialogBuilder.setTitle(getText(R.string.location) + ": " + currentPath);
        if (mainDialog != null) {
            mainDialog.setTitle(getText(R.string.location) + ": " + currentPath);
        }
        if (!currentPath.equals(separator)) {
            item.add(separator);
            addItem(separator, R.drawable.too_dir);
            itemPaths.add(separator);
            item.add(getString(R.string.back_up_dir));
            addItem(getString(R.string.back_up_dir), R.drawable.up_dir);
            // The up row leads to the parent: "/sdcard/Download" gives "/sdcard", and "/sdcard"
            // gives "/".
            itemPaths.add(f.getParent());
            parentPath = f.getParent();

        }
        // Both maps use the folder name as key, so their values come out in the same sorted order;
        // String order puts upper case before lower case, so "Zed" precedes "apps".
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
        // tailMap("") covers the whole map, as the empty string sorts before every key.
        item.addAll(dirList.tailMap("").values());
        itemPaths.addAll(dirPathList.tailMap("").values());

        adapter = new SimpleAdapter(this, fileData, R.layout.file_dialog_row,
                                    new String[] { "key", "image" },
                                    new int[] { R.id.fdrowtext, R.id.fdrowimage });

        // Folder rows follow the root and up rows, matching the order of itemPaths.
        for (String dir : dirList.tailMap("").values()) {
            addItem(dir, R.drawable.img_folder_icon);
        }

        adapter.notifyDataSetChanged();

        fileListView.setAdapter(adapter);
    }

    /**
     * The three buttons share one checkbox and one Runnable: Skip is the positive button,
     * Overwrite the neutral one and Cancel the negative one. The dialog is returned so the caller
     * can track it in alertDialogs, where the button kind lets an answer for all press the same
     * button on the other prompts. The currentPath parameter hides the field.
     */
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

    /**
     * An empty name does nothing. After a successful mkdir, the folder in currentFile, which
     * CreateFolderListener has just set to currentPath, is listed again so the new folder appears,
     * and its saved row is restored if one exists.
     */
    public void createNewFolder() {
        int textLength = fileNameEdit.getText().length();
        if (textLength > 0) {
            if (createDirectory(new File(currentPath), fileNameEdit.getText()
                    .toString())) {
                Toast.makeText(FileDialogActivity.this,
                                 getString(R.string.operate_ok), Toast.LENGTH_SHORT).show();
                if (currentFile != null) {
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

    /**
     * A new edit field is stored on each call; createNewFolder reads it when Okay is pressed.
     */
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
        // Without settings from FeApp, a fresh AppSettings2 is built from this activity.
        if (dataHelper == null) {
            dataHelper = new AppSettings2(this);
        }
        AppUtils.applySettings(this, dataHelper);
        int currSkinId = dataHelper.getThemeType();
        // Any theme type other than 1 switches to the light transparent style.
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
        // The dialog and list are built before the first listing because listDirectory sets the
        // title on dialogBuilder and fills fileListView.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(mainView);
        fileListView = (ListView) mainView.findViewById(R.id.fileListView);
        fileListView.setOnItemClickListener(new ItemClickListener(FileDialogActivity.this));

        dialogBuilder.setPositiveButton(getResources().getString(R.string.Okay), new OkayButtonListener(FileDialogActivity.this));
        dialogBuilder.setNeutralButton(getResources().getString(R.string.nnew), new NewButtonListener(FileDialogActivity.this));
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new CancelListener(FileDialogActivity.this));

        dialogBuilder.setOnKeyListener(new KeyListener(FileDialogActivity.this));
        // With no default save path, browsing starts at the root.
        String startPath = AppUtils.getDefaultSavePath();
        if (startPath == null) {
            startPath = separator;
        }
        currentFile = new File(startPath);
        openDirectory(startPath);
        mainDialog = dialogBuilder.create();
        // Touches outside the dialog do not cancel it.
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.show();

        if (getIntent().hasExtra("SAVE_TO_PDF")) {
            if (getIntent().hasExtra("SAVE_TO_PATH")) {
                String path = getIntent().getStringExtra("SAVE_TO_PATH");
                // A target inside the app's data directory ends the activity with a toast before
                // anything is saved.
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
                // Only FeLogicFile entries of the shared selection become targets, and the
                // selection is then cleared. An empty or missing selection ends the activity.
                Set<Object> recordSet = SelectionHolder.getSelection();
                if (recordSet != null && !recordSet.isEmpty()) {
                    for (Object object : recordSet) {
                        if (object == null) continue;
                        if (object instanceof FeLogicFile) {
                            FeLogicFile c = (FeLogicFile) object;
                            if (c != null) {
                                saveTargets.add(c.getPath());
                            }
                        }
                    }
                    SelectionHolder.getSelection().clear();
                } else {
                    mainDialog.dismiss();
                    finish();
                    return;
                }
            }
        } else {
            try {
                // A null result, or any exception while resolving the intent, ends the activity
                // with the same toast.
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

    /**
     * Any touch event that reaches the activity itself ends it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return false;
    }

    /**
     * Writes one target into currentPath: as a PDF page when saving to PDF, else as a byte copy
     * under its own name. An existing file of that name is replaced.
     */
    private boolean saveTarget(String path) {
        if (saveToPdf) {
            // An A4 page at 300 by 300 dpi with no margins.
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            // The document is closed in finally whether or not the page was written.
            PrintedPdfDocument document = new PrintedPdfDocument(this, attributes);
            try {
                return saveBitmapAsPdf(document, path, currentPath);
            } finally {
                document.close();
            }
        }
        File source = new File(path);
        File target = FileUtils.getChildFile(currentPath, source.getName());
        // A source already in the target folder counts as saved with nothing written, since
        // opening the output would truncate the very file being read.
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks; only the n bytes of each read are written, as the last chunk
            // is usually short.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy is deleted, so a failed write leaves no truncated file.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the save once no name conflict is waiting for an answer: the result is toasted and the
     * activity closes.
     */
    private void finishSave() {
        // The isFinishing check matters when an answer for all clicks the other prompts: each
        // nested click calls finishSave, the one that brings counter to zero ends the activity,
        // and the outer calls then return here.
        if (counter > 0 || isFinishing()) {
            return;
        }
        // The result is success only if no write failed; skipped clashes do not count as failures.
        Toast.makeText(this, getString(selectedPaths.isEmpty() ? R.string.operate_ok : R.string.operate_failed),
                Toast.LENGTH_SHORT).show();
        mainDialog.dismiss();
        finish();
    }

    /**
     * Okay saves every target into the folder on screen. Targets whose name is free there are
     * written at once; each clash opens a prompt (skip, overwrite, cancel) that counter tracks.
     * A failed write is kept in selectedPaths.
     */
    static class OkayButtonListener implements DialogInterface.OnClickListener {
        private final FileDialogActivity activity;

        OkayButtonListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final FileDialogActivity act = activity;
            List<String> targets = new ArrayList<String>();
            // A file from the intent takes precedence over saveTargets.
            if (act.intentFile != null) {
                targets.add(act.intentFile.getPath());
            } else {
                targets.addAll(act.saveTargets);
            }
            // Cleared on each press, so state from an earlier press does not carry over.
            act.counter = 0;
            act.alertDialogs.clear();
            act.selectedPaths.clear();
            for (final String path : targets) {
                String name = new File(path).getName();
                if (act.saveToPdf) {
                    // The clash check uses the name that will be written: "pic.jpg" is checked as
                    // "pic.pdf" when saving to PDF, matching how saveBitmapAsPdf names it.
                    int dot = name.lastIndexOf(".");
                    name = (dot > 0 ? name.substring(0, dot) : name) + ".pdf";
                }
                // Runs at once for a free name, or later from the Overwrite button.
                Runnable save = new Runnable() {
                    @Override
                    public void run() {
                        if (!act.saveTarget(path)) {
                            act.selectedPaths.add(path);
                        }
                    }
                };
                if (FileUtils.getChildFile(act.currentPath, name).exists()) {
                    act.counter++;
                    act.selectedNames.add(name);
                    act.alertDialogs.add(act.showAlreadyExistDialog(act, name, act.currentPath, save));
                } else {
                    save.run();
                }
            }
            // With no clash, counter is 0 here and the activity closes at once; otherwise it
            // closes when the last prompt is answered.
            act.finishSave();
        }
    }

    /**
     * The box is read by the prompt's buttons when they are pressed; a change only marks the
     * prompt's message as applying to every clash.
     */
    static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final FileDialogActivity activity;

        CheckedChangeListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the view's selected state follows the box; the buttons read isChecked.
            buttonView.setSelected(isChecked);
        }
    }

    /**
     * Base of the three prompt buttons: each answers its own clash, and with the box checked the
     * same answer goes to every other clash still waiting.
     */
    abstract static class ConflictButtonListener implements DialogInterface.OnClickListener {
        protected final FileDialogActivity activity;
        protected final CheckBox applyToAll;
        protected final String path;
        protected final Runnable save;

        ConflictButtonListener(FileDialogActivity activity, CheckBox applyToAll, String path, Runnable save) {
            this.activity = activity;
            this.applyToAll = applyToAll;
            this.path = path;
            this.save = save;
        }

        protected abstract void answer();

        @Override
        public void onClick(DialogInterface dialog, int which) {
            answer();
            // This prompt is removed first so the loop below does not press it again.
            activity.alertDialogs.remove(dialog);
            activity.counter--;
            if (applyToAll.isChecked()) {
                // Iterates a copy because each nested click removes its own dialog from
                // alertDialogs. With three prompts and the other boxes unchecked, answering one
                // with its box checked takes counter from 3 to 2, and the nested clicks take it to
                // 1 and then 0.
                for (AlertDialog other : new ArrayList<AlertDialog>(activity.alertDialogs)) {
                    other.getButton(which).performClick();
                }
            }
            activity.finishSave();
        }
    }

    /**
     * Skip writes nothing and does not mark the target as failed.
     */
    static class SkipButtonListener extends ConflictButtonListener {
        SkipButtonListener(FileDialogActivity activity, CheckBox applyToAll, String path, Runnable save) {
            super(activity, applyToAll, path, save);
        }

        @Override
        protected void answer() {
        }
    }

    static class OverwriteButtonListener extends ConflictButtonListener {
        OverwriteButtonListener(FileDialogActivity activity, CheckBox applyToAll, String path, Runnable save) {
            super(activity, applyToAll, path, save);
        }

        @Override
        protected void answer() {
            // Runs the write held back by the Okay handler; a failure lands in selectedPaths, as
            // for an immediate write.
            save.run();
        }
    }

    /**
     * Cancel stops the whole save: the other prompts close unanswered and the activity ends.
     */
    static class CancelButtonListener extends ConflictButtonListener {
        CancelButtonListener(FileDialogActivity activity, CheckBox applyToAll, String path, Runnable save) {
            super(activity, applyToAll, path, save);
        }

        @Override
        protected void answer() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The pressed prompt is left out, since the button click closes it.
            for (AlertDialog other : activity.alertDialogs) {
                if (other != dialog) {
                    other.dismiss();
                }
            }
            activity.alertDialogs.clear();
            // Ends without finishSave, so no result toast appears; files already written for free
            // names stay written.
            activity.counter = 0;
            activity.mainDialog.dismiss();
            activity.finish();
        }
    }

    /**
     * A row opens its folder. The first visible row of the folder left is kept, so that going
     * back up restores it.
     */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final FileDialogActivity activity;

        ItemClickListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes itemPaths, which listDirectory keeps in row order.
            String path = activity.itemPaths.get(position);
            // Saved under the folder being left, before openDirectory replaces currentPath.
            activity.scrollPositions.put(activity.currentPath, activity.fileListView.getFirstVisiblePosition());
            activity.currentFile = new File(path);
            activity.openDirectory(path);
        }
    }

    /**
     * The neutral button opens the new-folder prompt over the picker.
     */
    static class NewButtonListener implements DialogInterface.OnClickListener {
        private final FileDialogActivity activity;

        NewButtonListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showNewFolderDialog();
        }
    }

    static class CreateFolderListener implements DialogInterface.OnClickListener {
        private final FileDialogActivity activity;

        CreateFolderListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // currentFile is pointed at the folder on screen so createNewFolder lists it again
            // after creating the folder.
            activity.currentFile = new File(activity.currentPath);
            activity.createNewFolder();
        }
    }

    /**
     * The main dialog closes when a button is pressed, so it is shown again once the new folder
     * dialog is gone.
     */
    static class DismissListener implements DialogInterface.OnDismissListener {
        private final FileDialogActivity activity;

        DismissListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dialog is not shown again when the activity is already finishing.
            if (!activity.isFinishing()) {
                activity.mainDialog.show();
            }
        }
    }

    /**
     * Cancel closes the picker and ends the activity without saving.
     */
    static class CancelListener implements DialogInterface.OnClickListener {
        private final FileDialogActivity activity;

        CancelListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /**
     * Back goes up one folder, and closes the activity at the root.
     */
    static class KeyListener implements DialogInterface.OnKeyListener {
        private final FileDialogActivity activity;

        KeyListener(FileDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-up of Back is handled, so each press acts once rather than on both down
            // and up.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            if (activity.currentPath.equals(separator)) {
                dialog.dismiss();
                activity.finish();
            } else {
                // currentFile follows the folder being listed, as in ItemClickListener.
                activity.currentFile = new File(activity.parentPath);
                activity.openDirectory(activity.parentPath);
            }
            return true;
        }
    }
}
