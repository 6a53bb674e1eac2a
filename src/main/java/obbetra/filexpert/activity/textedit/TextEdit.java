/*
 * Activity that opens a text file, shows it in an EditText and writes it back. onCreate reads the
 * launching intent and starts a LoadFileThread for the content, then builds the editor and
 * toolbar. loadFile picks a charset, reads the file, normalises line endings in setLoadedText and
 * hands the text to the UI thread through runOnUiThread. saveFile writes the editor text with the
 * same charset and restores the recorded line-ending style. Helper listener and runnable classes
 * share state with it through static fields and package-visible methods, and a leading '*' in the
 * toolbar title is what isModified treats as unsaved changes.
 */
package obbetra.filexpert.activity.textedit;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.appsflyer.AppsFlyerLib;

import valvolio.Gfile.GFile;
import valvolio.Gfile.GFileOutputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.utils.CommonUtils;

public class TextEdit extends AppCompatActivity {

    static private List<String> pendingFiles = null;

    /**
     * Most recent first, capped at seven entries by addRecentFile and mirrored into default
     * preferences as rf_file0..rf_fileN plus rf_numfiles. Being static, it is shared by every
     * instance of this activity.
     */
    private static List<String> recentFiles = null;
    /**
     * Position in the txt_viewer_encodings array that showEncodingDialog preselects. It is static,
     * so it survives across instances and is read and written by the encoding listener through the
     * static accessors.
     */
    private static int encodingIndex = 0;
    /**
     * Static buffer that loadFileWithCharset appends into alongside its local buffer, and that
     * showLoadedText puts into the editor. loadFromIntent replaces it with a fresh buffer before
     * each load starts.
     */
    private static StringBuffer loadedText = null;
    Activity activity;
    // Main text editor field
    protected static EditText noteEditor = null;

    /**
     * Saved and restored with the instance state. A successful load or save resets it to empty.
     */
    private static CharSequence tempFilename = "";

    /**
     * Current file being edited
     */
    protected CharSequence filePath = "";

    /**
     * Modification time of the file as read after the last load or save. onPause persists it as
     * "lastModified".
     */
    protected long lastModified = 0;

    /**
     * True until a load or save succeeds. resetEditorState sets it back to true.
     */
    protected boolean isNewFile = true;

    protected EditText editText = null;

    /**
     * Read from the "autocomplete" preference in setupEditor. onActivityResult uses it to choose
     * between two dialog ids.
     */
    private boolean autoComplete = true;

    private boolean creatingFile = false;

    private boolean savingFile = false;

    private boolean openingFile = false;

    /**
     * Set to true when the file is not readable
     */
    private boolean openingError = false;

    private boolean openingRecent = false;

    private boolean sendingAttachment = false;

    /**
     * Set to true when a file path from a new intent is being opened
     */
    private boolean openingFromPath = false;

    private boolean openingIntent = false;

    /**
     * Set to true when a search intent arrives
     */
    private boolean openingSearch = false;

    /**
     * Hold search query
     */
    private String searchQuery = "";

    /**
     * Used to store an error source
     */
    private CharSequence errorPath = "File";

    /**
     * Used to avoid overwriting read-only files
     */
    private boolean readOnly = false;

    // Line ending of the loaded file: 1 = "\n", 2 = "\r", 3 = "\r\n"
    private int lineFormat;
    // Charset the current file was read with, used again when it is written
    private Charset loadedCharset = null;
    /**
     * Taken from the intent extra (default 0). Values above 4096 select the content-provider path:
     * the URI is used as a string for the title, opened through openFromUri, and the toolbar gets
     * the network menu. The value 4103 also has its query part stripped.
     */
    private int contentProviderId;

    Toolbar toolbar;
    /**
     * False while the editor is read-only viewing, true while editing. The setup methods read it
     * before toggleEditMode flips it.
     */
    boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        // Clears the fullscreen flag so the toolbar and status bar stay visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.text_edit);
        // Runs before setupToolbar, so toolbar is still null here. currentTitle() therefore
        // returns "", and the stored "fntext" is empty with 0 quotes.
        resetEditorState();
        Intent intent = getIntent();
        // Default 1 means a missing extra loads the file. 0 only shows an error toast, and 2 loads
        // only when the mime type contains "text".
        int intentState = intent.getIntExtra("canOpen", 1);
        String intentMimetype = intent.getStringExtra("mimeType");
        contentProviderId = intent.getIntExtra("contentProviderId", 0);
        String loadingTitle = "";
        String pathTitle = "";
        // Content-provider ids take the name from the URI string rather than from a local path.
        // For example, "x/y/notes.txt?k=1" with id 4103 is cut to "x/y/notes.txt", and the title
        // becomes "notes.txt".
        if (contentProviderId > 4096) { //云盘
            String filePathTmp = intent.getData().toString();
            if (contentProviderId == 4103){
                filePathTmp = filePathTmp.substring(0,filePathTmp.lastIndexOf("?"));
            }
            pathTitle = filePathTmp.substring(filePathTmp.lastIndexOf("/") + 1);
        } else {
            final String filePath = intent.getData().getPath();
            final GFile cur_file = GFile.fromPath(filePath);
            pathTitle = cur_file.getName();
        }
        switch (intentState) {
            case 0:{
                CommonUtils.showErrorToast(this,R.string.file_unable_open);
                break;
            }
            case 1:{
                loadingTitle = getResources().getString(R.string.text_editor_loading);
                loadFromIntent(intent);
                break;
            }
            case 2:{
                if (intentMimetype.contains("text")) {
                    loadingTitle = getResources().getString(R.string.text_editor_loading);
                    loadFromIntent(intent);
                } else {
                    CommonUtils.showErrorToast(this,R.string.file_unable_open);
                }
                break;
            }
        }

        /** 设置编辑区 */
        setupEditor(loadingTitle);

        // Must follow setupEditor. setupEditor sets the default light/black colours, and this call
        // overrides them with the stored preferences.
        applyColors();

        // Must come after setupEditor. That method calls setContentView again, which replaces the
        // view hierarchy, so the toolbar has to be looked up in the final layout.
        setupToolbar(pathTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    private void loadFromIntent(Intent intent) {
        // Gives the load a fresh static buffer, so text from an earlier file is not appended to.
        loadedText = new StringBuffer();
        LoadFileThread loadFileThread = new LoadFileThread(this, intent);
        loadFileThread.start();
    }

    /**
     * The "bgColor" and "fontColor" preferences hold colour resource ids, as written by
     * toggleNightMode, and are resolved here. If resolving a stored id fails, the exception is
     * swallowed and the editor keeps its current colours.
     */
    private void applyColors() {

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(this);
        int bgColor = settings.getInt("bgColor",
                R.color.text_editor_light);
        int fontColor = settings.getInt("fontColor",
                R.color.text_editor_black);
        try {
            noteEditor.setBackgroundColor(getResources().getColor(bgColor));
            noteEditor.setTextColor(getResources().getColor(fontColor));
        } catch (Exception e) {
        }

    }

    /**
     * Each menu item gets its own listener built with the item's index, so the listener classes
     * tell items apart by position. Content-provider files use the network menu with
     * ToolbarMenuClickListener, and local files use the local menu with LocalMenuClickListener.
     */
    private void setupToolbar(String pathTitle) {

        toolbar = (Toolbar) findViewById(R.id.text_edit_toolbar);
        if (toolbar != null) {
            toolbar.setTitle(pathTitle);
            toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
            toolbar.setBackgroundResource(R.color.top_toolbar_bg);
            if (contentProviderId > 4096) {
                toolbar.inflateMenu(R.menu.menu_net_textedit);
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    toolbar.getMenu().getItem(i).setOnMenuItemClickListener(new ToolbarMenuClickListener(this, i));
                }
                toolbar.setNavigationIcon(R.drawable.text_editor_icon);
            } else {
                toolbar.inflateMenu(R.menu.menu_textedit);
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    toolbar.getMenu().getItem(i).setOnMenuItemClickListener(new LocalMenuClickListener(this, i));
                }
                toolbar.setNavigationIcon(R.drawable.text_editor_icon);
            }
        }

    }

    final void saveCurrentFile() {
        saveFile(filePath);
    }

    /**
     * Shows the dialog only when the title marks unsaved changes. Otherwise it does nothing, and
     * the yes and no listeners receive the edit menu item to act on.
     */
    public void showSaveDialog(MenuItem editMenuItem) {

        if (isModified()){
            SaveYesListener saveYesListener = new SaveYesListener(this,editMenuItem);
            SaveNoListener saveNoListener = new SaveNoListener(this,editMenuItem);
            (new FeDialog.Builder(this))
                    .setTitle(getResources().getString(R.string.save_tip))
                    .setMessage(getResources().getString(R.string.text_editor_save_modified_file))
                    .setPositiveButton(R.string.text_editor_type_yes,saveYesListener)
                    .setNegativeButton(R.string.text_editor_type_no, saveNoListener).show();
        }

    }

    /**
     * Reads editMode before toggleEditMode flips it. When entering edit mode (editMode still
     * false), the navigation icon becomes a back arrow wired to NavigationBackListener. When
     * leaving, the icon is restored and its click listener removed.
     */
    private void setupNavigation(final MenuItem editMenuItem) {
        if (!editMode) {
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new NavigationBackListener(this,editMenuItem));
        } else {
            toolbar.setNavigationIcon(R.drawable.text_editor_icon);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    /**
     * Configures the editor for the mode being entered. Going into edit mode makes the editor
     * focusable and turns the menu item into a save button. Leaving makes the editor unfocusable
     * and turns the item back into an edit button.
     */
    private void setupEditMode(final MenuItem editMenuItem) {
        if (!editMode) {
            getNoteEditor().setFocusable(true);
            getNoteEditor().setFocusableInTouchMode(true);
            getNoteEditor().requestFocus();
            getNoteEditor().requestFocusFromTouch();
            editMenuItem.setIcon(R.drawable.text_editor_save);
            editMenuItem.setOnMenuItemClickListener(new EditModeSaveListener(this));
        } else {
            getNoteEditor().setFocusable(false);
            editMenuItem.setIcon(R.drawable.text_editor_edit);
            editMenuItem.setOnMenuItemClickListener(new EditModeEditListener(this));
        }
    }

    private void toggleEditMode(MenuItem editMenuItem) {
        setupEditMode(editMenuItem);
        setupNavigation(editMenuItem);
        // The flip must come last, because both setup calls decide what to do from the old value.
        editMode = !editMode;
    }

    /**
     * Preselects the stored encoding index. The cancel label sits on the positive button, with no
     * action attached.
     */
    final void showEncodingDialog() {
        EncodingSelectListener encodingSelectListener = new EncodingSelectListener(this);
        (new FeDialog.Builder(this))
                .setTitle(getResources().getString(R.string.text_editor_encoding))
                .setSingleChoiceItems(R.array.txt_viewer_encodings, getEncodingIndex(), encodingSelectListener)
                .setPositiveButton(R.string.cancel, null).show();
    }

    /**
     * Puts the loading text into the editor and drops the first two characters of the current
     * title. For example, "* notes.txt" becomes "notes.txt". The title needs at least two
     * characters.
     */
    final void reloadWithEncoding() {
        getNoteEditor().setText(getResources().getString(R.string.text_editor_loading));
        CharSequence title = currentTitle();
        CharSequence tempPath = title.subSequence(2,title.length());
        setToolbarTitle(tempPath.toString());
    }

    /**
     * Flips between two colour pairs from the stored background id. If the background is anything
     * other than the light colour it becomes light on black text; otherwise it becomes black with
     * light text. The result is stored so that applyColors uses it on the next start.
     */
    final void toggleNightMode() {
        int bonicivedno = R.color.text_editor_light;
        int fotnomal = R.color.text_editor_black;

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(this);
        bonicivedno = settings.getInt("bgColor",
                R.color.text_editor_light);

        if (bonicivedno != R.color.text_editor_light) {
            bonicivedno = R.color.text_editor_light;
            fotnomal = R.color.text_editor_black;
        } else {
            bonicivedno = R.color.text_editor_black;
            fotnomal = R.color.text_editor_light;
        }

        SharedPreferences.Editor prefEditor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefEditor.putInt("bgColor", bonicivedno);
        prefEditor.putInt("fontColor", fotnomal);
        // apply() writes in the background. The colours are set on the editor directly below, so
        // nothing waits on the write.
        prefEditor.apply();

        getNoteEditor().setBackgroundColor(getResources().getColor(bonicivedno));
        getNoteEditor().setTextColor(getResources().getColor(fotnomal));
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Returns "" when there is no toolbar. This lets isModified and onPause run before the toolbar
     * exists.
     */
    public CharSequence currentTitle() {
        if (toolbar != null) {
            return toolbar.getTitle();
        }
        return "";
    }

    /**
     * Static so that helper classes can reach the editor without a reference to the activity. It
     * holds the view from the most recent setupEditor call.
     */
    public static EditText getNoteEditor() {
        return noteEditor;
    }

    public static int getEncodingIndex() {
        return encodingIndex;
    }

    public static void setEncodingIndex(int i) {
        encodingIndex = i;
    }

    /**
     * Calls setContentView a second time, re-inflating the layout. noteEditor therefore always
     * points at the view created here, and any view references taken before this call are stale.
     */
    protected void setupEditor(String title) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to false here.
        autoComplete = settings.getBoolean("autocomplete", false);

        setContentView(R.layout.text_edit);

        noteEditor = (EditText) findViewById(R.id.note);


        // A non-empty title is placeholder text shown while loading. The editor stays disabled
        // until the loaded text replaces it.
        if (!title.equals("")) {
            noteEditor.setEnabled(false);
            noteEditor.setText(title);
        } else {
            noteEditor.setEnabled(true);
        }

        noteEditor.addTextChangedListener(new TextWatcherListener(this));


        boolean linksClickable = settings.getBoolean("linksClickAble", false);
        if (linksClickable) {
            noteEditor.setAutoLinkMask(Linkify.ALL);
        } else {
            noteEditor.setAutoLinkMask(0);
        }
        // The value read here is not used.
        settings.getBoolean("hidefilename", false);
        boolean linewrap = settings.getBoolean("linewrap", true);
        // With line wrapping on, the editor wraps and the scroll view shows no horizontal bar.
        // With it off, the editor scrolls horizontally.
        noteEditor.setHorizontallyScrolling(!linewrap);
        ScrollView sv = (ScrollView) findViewById(R.id.scroll);
        if (sv != null) {
            sv.setFillViewport(true);
            sv.setHorizontalScrollBarEnabled(!linewrap);
        }

        String font = settings.getString("font", "Monospace");
        if (font.equals("Serif")) {
            noteEditor.setTypeface(Typeface.SERIF);
        } else if (font.equals("Sans Serif")) {
            noteEditor.setTypeface(Typeface.SANS_SERIF);
        } else {
            noteEditor.setTypeface(Typeface.MONOSPACE);
        }

        // Maps the named size to a scaled-pixel size, for example "Large" to 24. An unknown name
        // falls back to the Medium value of 20.
        String fontSize = settings.getString("fontSize", "Medium");
        if (fontSize.equals("Extra Small")) {
            noteEditor.setTextSize(12);
        } else if (fontSize.equals("Small")) {
            noteEditor.setTextSize(16);
        } else if (fontSize.equals("Medium")) {
            noteEditor.setTextSize(20);
        } else if (fontSize.equals("Large")) {
            noteEditor.setTextSize(24);
        } else if (fontSize.equals("Huge")) {
            noteEditor.setTextSize(28);
        } else {
            noteEditor.setTextSize(20);
        }
        noteEditor.setBackgroundColor(getResources().getColor(R.color.text_editor_light));
        noteEditor.setTextColor(getResources().getColor(R.color.text_editor_black));
        noteEditor.setLinksClickable(true);
        noteEditor.setPadding(CommonUtils.dpToPx(16, this), 0, CommonUtils.dpToPx(16, this), 0);
    }

    /**
     * Handles the new intent on a separate thread through NewIntentRunnable, so onNewIntent itself
     * returns at once.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Thread thread = new Thread(new NewIntentRunnable(this, intent));

        thread.start();
    }

    /**
     * setIntent comes first so that getIntent() returns this intent from here on.
     */
    public void handleIntent(Intent intent) {

        setIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "org.example.authority", 1);
            suggestions.saveRecentQuery(query, null);
            // The "number" extra counts how often this same Intent object has been handled. Only
            // the first pass (count 1) sets the search flag and query, and a repeat delivery of
            // the same intent is ignored.
            int numOfTimes = intent.getIntExtra("number", 0) + 1;
            intent.putExtra("number", numOfTimes);
            if (numOfTimes == 1) {
                openingSearch = true;
                searchQuery = query;
            }

        } else {
            final Uri data = intent.getData();
            if (data != null) {
                // For the content-provider branch, id 4103 URIs lose everything from the last '?'
                // before the file is fetched. Other ids use the URI unchanged.
                if (contentProviderId > 4096) {
                    Uri downUri = data;
                    if(contentProviderId == 4103){
                        String filePathTmp = data.toString();
                        filePathTmp = filePathTmp.substring(0,filePathTmp.lastIndexOf("?"));
                        downUri = Uri.parse(filePathTmp);
                    }
                    openFromUri(downUri);
                } else {
                    int numOfTimes = intent.getIntExtra("number", 0) + 1;
                    intent.putExtra("number", numOfTimes);

                    // Loads only when the path differs from the file already open, and only on the
                    // first handling of this intent.
                    if (!data.getPath().equals(filePath) && numOfTimes <= 1) {
                        openingFromPath = true;
                        loadFile(data.getPath());
                    }
                }
            }
        }
    }

    /**
     * These flags are written so that onRestoreInstanceState can read them back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putBoolean("creatingFile", creatingFile);
        saveInstanceState.putBoolean("savingFile", savingFile);
        saveInstanceState.putBoolean("openingFile", openingFile);
        saveInstanceState.putBoolean("openingError", openingError);
        saveInstanceState.putBoolean("openingRecent", openingRecent);
        saveInstanceState.putBoolean("openingIntent", openingIntent);
        saveInstanceState.putBoolean("sendingAttachment", sendingAttachment);
        saveInstanceState.putString("temp_filename", tempFilename.toString());
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        creatingFile = saveInstanceState.getBoolean("creatingFile");
        savingFile = saveInstanceState.getBoolean("savingFile");
        openingFile = saveInstanceState.getBoolean("openingFile");
        openingError = saveInstanceState.getBoolean("openingError");
        openingRecent = saveInstanceState.getBoolean("openingRecent");
        openingIntent = saveInstanceState.getBoolean("openingIntent");
        sendingAttachment = saveInstanceState.getBoolean("sendingAttachment");
        tempFilename = saveInstanceState.getString("temp_filename");
    }

    /**
     * Writes neutral values into the private "FE_TEXT_EDITOR" preferences. A selection of -1/-1
     * means no selection, and the stored title and its quote count come from the toolbar. It then
     * clears the per-file line format, charset and modification state.
     */
    public void resetEditorState() {
        SharedPreferences settings = getSharedPreferences("FE_TEXT_EDITOR", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        if (prefEditor != null){
            prefEditor.putInt("mode", 1);
            prefEditor.putString("text", "");
            prefEditor.putInt("text-quotes", 0);
            prefEditor.putString("fntext", currentTitle().toString());
            prefEditor.putInt("fntext-quotes", countQuotes(currentTitle().toString()));
            prefEditor.putString("filename", "");
            prefEditor.putInt("filename-quotes", 0);
            prefEditor.putInt("selection-start", -1);
            prefEditor.putInt("selection-end", -1);
            // commit() writes synchronously, so the values are on disk before the layout is built.
            prefEditor.commit();
        }
        lineFormat = 1;
        loadedCharset = null;
        lastModified = 0;
        isNewFile = true;
        creatingFile = false;
    }

    /**
     * Asks the content provider to open the URI. From the returned Bundle it takes the "desUri",
     * maps that to a local path, and loads that path. If there is no result, an error runnable is
     * posted to the UI thread; a null path is silently skipped.
     */
    private void openFromUri(final Uri uri) {

        final FeContentProviderClient cpClient = new FeContentProviderClient(
                this, uri.getAuthority());
        final Bundle downResult = cpClient.openFileInCloud(uri);
        if (downResult != null) {
            final Uri desUri = (Uri) downResult.getParcelable("desUri");
            final String filePath = cpClient.getFilePath(desUri);
            if (filePath != null) {
                loadFile(filePath);
            }
        } else {
            runOnUiThread(new NetOpenErrorRunnable(this));
        }
    }

    /**
     * Detection is delegated to NavigationClickListener.detect, which is given the file and the
     * list of encoding names from the same array the encoding dialog shows. A null result makes
     * loadFileWithCharset fall back to UTF-8.
     */
    private Charset detectCharset(String file) {
        NavigationClickListener navigationClickListener = new NavigationClickListener(this);
        return navigationClickListener.detect(
                new File(file),
                getResources().getStringArray(
                        R.array.txt_viewer_encodings));
    }

    /**
     * Entry point for loads that pick the charset automatically. To read with a chosen charset,
     * call loadFileWithCharset directly.
     */
    public void loadFile(CharSequence file) {
        loadFileWithCharset( file, detectCharset( file.toString() ) );
    }

    public void loadFileWithCharset(CharSequence file, Charset charSet) {

        openingFile = false;
        openingError = false;
        BufferedReader fs = null;
        // The local buffer feeds setLoadedText. Each chunk is also appended to the static
        // loadedText that showLoadedText displays.
        StringBuffer loadedText = new StringBuffer();
        InputStreamReader isr = null;

        try {
            if ( charSet == null ) {
                charSet = Charset.forName("UTF-8");
            }

            isr = new InputStreamReader(new FileInputStream(file.toString()), charSet);

            fs = new BufferedReader(new FileReader(file.toString()));

            File f = GFile.fromPath(file.toString());
            // Reads only when the file is non-empty and not a directory. An empty file yields
            // empty text but still goes through setLoadedText, which updates the path and recent
            // files.
            if (f.length() != 0 && !f.isDirectory()) {
                char[] cbuf = new char[1100];
                int n = 0;
                do {
                    // Reads at most 1000 chars per call into the 1100-char buffer. A return value
                    // of -1 ends the loop.
                    n = isr.read(cbuf, 0, 1000);
                    if (n >= 0) {
                        loadedText.append(cbuf, 0, n);
                        TextEdit.loadedText.append(cbuf, 0, n);
                    }
                } while (n >= 0);
            }
        } catch (FileNotFoundException e) {
            errorPath = file;
            openingError = true;
            showDialog(9);
            runOnUiThread( new OpenErrorRunnable(this) );
        } catch (Exception | OutOfMemoryError e) {
            errorPath = file;
            openingError = true;
            showDialog(8);
            runOnUiThread( new ReadErrorRunnable(this) );
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The charset is recorded only on success, so saveFile reuses the charset that was
        // actually used to read the file.
        if (!openingError) {
            loadedCharset = charSet;
            setLoadedText(file, loadedText);
        }
        readOnly = false;
    }

    /**
     * Chooses the line format from the text, then hands it to the UI thread and records the file
     * as current. One "\r\n" anywhere makes the whole file format 3 and removes every "\r": for
     * example, "a\r\nb" becomes "a\nb". Lone "\r" is format 2 and becomes "\n". Otherwise the
     * format is 1. saveFile reverses this mapping.
     */
    public void setLoadedText(CharSequence file, StringBuffer loadedText) {
        try {
            String finalText = loadedText.toString();
            if (finalText.indexOf("\r\n", 0) != -1) {
                lineFormat = 3;
                finalText = finalText.replace("\r", "");
            } else if (finalText.indexOf("\r", 0) != -1) {
                lineFormat = 2;
                finalText = finalText.replace("\r", "\n");
            } else {
                lineFormat = 1;
            }
            String text = finalText.toString();
            File f = GFile.fromPath(file.toString());
            // The editor text is set through runOnUiThread, so the view is updated on the UI
            // thread even when loading runs elsewhere.
            runOnUiThread( new SetTextRunnable(this, text) );
            lastModified = f.lastModified();

            this.filePath = file;
            isNewFile = false;
            addRecentFile(file);
            openingRecent = false;

        } catch (Exception | OutOfMemoryError e) {
            errorPath = file;
            openingError = true;
            showDialog(8);
        }
        openingIntent = false;
        tempFilename = "";
    }

    /**
     * Shows the static buffer, not the normalised text, and uses the file name of filePath as the
     * title.
     */
    final void showLoadedText() {
        noteEditor.setText(loadedText);
        setToolbarTitle(new File(filePath.toString()).getName());
    }

    /**
     * Refuses to write when an existing file is not writable, or when a new file's parent
     * directory is not writable. Dialog 7 is used for paths that start with "/sdcard/", and 6
     * otherwise. On success, the title is replaced by the plain file name, which also removes a
     * leading '*'. The path, modification time and recent files are updated as well.
     */
    public void saveFile(CharSequence file) {
        readOnly = false;
        try {
            File f = GFile.fromPath(file.toString());

            if ((f.exists() && !f.canWrite())
                    || (!f.exists() && !f.getParentFile().canWrite())) {
                creatingFile = false;
                openingFile = false;
                readOnly = true;
                if (file.toString().indexOf("/sdcard/") == 0) {
                    showDialog(7);
                } else {
                    showDialog(6);
                }
                return;
            }
            // Uses the charset the file was loaded with. A file that was never loaded falls back
            // to the platform default.
            final Charset cs = loadedCharset != null ? loadedCharset : Charset.defaultCharset();
            if (CommonUtils.isSpecialPath(file.toString())) {
                // Special paths are written as bytes through GFileOutputStream. Other paths go
                // through an OutputStreamWriter.
                final OutputStream zos = new GFileOutputStream(f);
                try {
                    // Converts "\n" back to the ending recorded at load time. For example, with
                    // format 3 the text "a\nb" is written as "a\r\nb".
                    if (lineFormat == 2)
                        zos.write(noteEditor.getText().toString().replace("\n", "\r")
                                .getBytes(cs));
                    else if (lineFormat == 3)
                        zos.write(noteEditor.getText().toString().replace("\n", "\r\n")
                                .getBytes(cs));
                    else
                        zos.write(noteEditor.getText().toString().getBytes(cs));
                    zos.flush();
                } finally {
                    zos.close();
                }
            } else {
                OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(file.toString()), cs);

                final BufferedWriter bw = new BufferedWriter(fos);

                try {
                    if (lineFormat == 2)
                        bw.write(noteEditor.getText().toString().replace("\n", "\r"));
                    else if (lineFormat == 3)
                        bw.write(noteEditor.getText().toString().replace("\n", "\r\n"));
                    else
                        bw.write(noteEditor.getText().toString());
                } finally {
                    bw.close();
                }
            }
            // Only reached after the stream is closed without an exception. Any failure goes to
            // the catch blocks, which show dialog 7 or 5 and set readOnly.
            CommonUtils.showToast(R.string.text_editor_save_ok);
            String name = GFile.fromPath((String)file).getName();
            setToolbarTitle(name);
            this.filePath = file;
            isNewFile = false;
            lastModified = GFile.fromPath(file.toString()).lastModified();
            tempFilename = "";

            addRecentFile(file);

        } catch (Exception e) {
            creatingFile = false;
            openingFile = false;
            if (file.toString().indexOf("/sdcard/") == 0) {
                showDialog(7);
            } else {
                showDialog(5);
            }
            readOnly = true;
        } catch (OutOfMemoryError e) {
            creatingFile = false;
            openingFile = false;
            if (file.toString().indexOf("/sdcard/") == 0) {
                showDialog(7);
            } else {
                showDialog(5);
            }
            readOnly = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 rebuilds the editor with an empty title, leaving it enabled and re-reading the
        // display preferences. Requests 2 and 3 show a dialog only when result data came back,
        // with the dialog id depending on autoComplete.
        switch (requestCode) {
            case 1: {
                setupEditor("");
                break;
            }
            case 2: {
                if (data != null) {
                    if (autoComplete)
                        showDialog(11);
                    else
                        showDialog(2);
                }
                break;
            }
            case 3: {
                if (data != null) {
                    if (autoComplete)
                        showDialog(10);
                    else
                        showDialog(1);
                }
                break;
            }
        }
    }

    /**
     * Saves the title, path, modification time, selection range, line format and intent flag to
     * "FE_TEXT_EDITOR". Quote counts are stored next to the title and the path. Nothing is written
     * before noteEditor exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
        SharedPreferences settings = getSharedPreferences("FE_TEXT_EDITOR", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        if (prefEditor != null && noteEditor != null) {
            String text = "";
            String title = currentTitle().toString();
            prefEditor.putString("fntext", title);
            prefEditor.putInt("fntext-quotes", countQuotes(title));

            if (filePath != null) {
                text = filePath.toString();
            }
            prefEditor.putString("filename", text);
            prefEditor.putLong("lastModified", lastModified);
            prefEditor.putInt("filename-quotes", countQuotes(text));
            prefEditor.putInt("selection-start", noteEditor.getSelectionStart());
            prefEditor.putInt("selection-end", noteEditor.getSelectionEnd());
            prefEditor.putInt("fileformat", lineFormat);
            prefEditor.putBoolean("openingIntent", openingIntent);
            prefEditor.commit();
        }
    }

    /**
     * The title starting with '*' is the only signal used. An empty title makes charAt throw,
     * which is caught and read as unmodified.
     */
    public boolean isModified() {
        boolean modified = false;
        CharSequence title = currentTitle();
        try {
            if (title.charAt(0) == '*')
                modified = true;
        } catch (Exception e) {
        }
        return modified;
    }

    // Counts the double quote characters in text
    public static int countQuotes(String text) {
        int index = -1;
        int qnum = -1;
        do {
            index = text.indexOf('\"', index + 1);
            qnum++;
        } while (index != -1);
        return qnum;
    }

    /**
     * Rebuilds the static list from rf_numfiles entries. It reuses and clears the existing list
     * rather than creating a new one.
     */
    protected void loadRecentFiles() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int numfiles = settings.getInt("rf_numfiles", 0);
        if (recentFiles == null)
            recentFiles = new ArrayList<String>();
        recentFiles.clear();
        for (int i = 0; i < numfiles; i++)
            recentFiles.add(settings.getString("rf_file" + i, "" + i));
    }

    /**
     * Moves the file to the front. Matching entries are removed first, with i and n stepped back
     * so the next element is not skipped. Adding one entry can grow the list to at most 8, so
     * removing index 7 keeps it at 7. Old rf_file keys past the new count stay in preferences but
     * are bounded by rf_numfiles.
     */
    protected void addRecentFile(CharSequence file) {
        if (recentFiles == null)
            loadRecentFiles();
        int n = recentFiles.size();
        for (int i = 0; i < n; i++) {
            if (recentFiles.get(i).equals(file.toString())) {
                recentFiles.remove(i);
                i--;
                n--;
            }
        }
        recentFiles.add(0, file.toString());
        if (recentFiles.size() > 7)
            recentFiles.remove(7);

        SharedPreferences.Editor prefEditor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        for (int i = 0; i < recentFiles.size(); i++) {
            prefEditor.putString("rf_file" + i, recentFiles.get(i));
        }
        prefEditor.putInt("rf_numfiles", recentFiles.size());
        prefEditor.commit();
    }

    /**
     * With unsaved changes it asks whether to save. Otherwise, in viewing mode it asks the host
     * activity's file list to refresh (event -3) and closes. In edit mode it only leaves edit
     * mode.
     */
    @Override
    public void onBackPressed() {
        if (isModified()) {
            BackSaveYesListener backSaveYesListener = new BackSaveYesListener(this);
            BackSaveNoListener backSaveNoListener = new BackSaveNoListener(this);
            (new FeDialog.Builder(this))
                    .setTitle(getResources().getString(R.string.tip))
                    .setMessage(getResources().getString(R.string.text_editor_save_modified_file))
                    .setPositiveButton(R.string.text_editor_type_yes,backSaveYesListener)
                    .setNegativeButton(R.string.text_editor_type_no, backSaveNoListener).show();
        } else {
            if (!editMode) {
                BaseActivity activity = BaseActivity.getInstance();
                if (activity != null){
                    ContentListFragmentBase filelist =  activity.getContentListFragment();
                    filelist.setRefreshEvent(-3);
                    filelist.refresh();
                }
                finish();
            } else {
                toggleEditMenu();
            }
        }
    }

    /**
     * Relies on the first toolbar menu item being the edit/save item that toggleEditMode
     * reconfigures.
     */
    final void toggleEditMenu() {
        MenuItem editMenuItem = toolbar.getMenu().getItem(0);
        toggleEditMode(editMenuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is passed to the superclass, which leads on to onBackPressed. Every
        // key reaching this method reports as handled, so other keys do nothing more here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
