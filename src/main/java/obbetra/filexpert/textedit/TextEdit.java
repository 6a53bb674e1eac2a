/*
 * Opens one text file named by the launching intent, shows it in an editable text field and writes
 * it back to disk. onCreate resets the stored editor state, shows a disabled "loading" editor,
 * then starts an OpenFile object on the intent. Loading runs through openUri or openFile, then
 * loadFile, then setFileContent, which normalises line endings to LF and records the original
 * style in fileFormat so that saveFile can restore it. Static fields (action bar, editor,
 * recent-file list, temporary name) are shared by all instances. The "modified" state is read from
 * a leading '*' in the action bar title.
 */
package obbetra.filexpert.textedit;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.SearchRecentSuggestions;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.stats.StatsCollector;
import com.valvolio.files.FileUtils;
import com.valvolio.files.PdfFileWriter;
import com.valvolio.java.Logger;

public class TextEdit extends Activity {
	/**
	 * Static so that static helpers such as isModified can read the title; the title text doubles
	 * as the modified marker.
	 */
	private static ActionBar actionBar = null;
	private static List<String> recentFileNames = null;
	/**
	 * Most recent entry first, at most 7 entries, loaded lazily and mirrored to default
	 * preferences as rf_file0..rf_fileN plus rf_numfiles.
	 */
	private static List<String> recentFiles = null;

	/**
	 * Replaced on every setupEditor call because that method inflates the layout again.
	 */
	protected static EditText noteEditor = null;
	/**
	 * Path of the last file loaded or saved; handleIntent compares incoming intent data against it
	 * so the same file is not reopened.
	 */
	protected CharSequence filePath = "";
	/**
	 * File timestamp taken after each load or save and persisted in onPause.
	 */
	protected long lastModified = 0;

	protected boolean saved = true;

	protected EditText secondaryEditor = null;
	protected EditText tertiaryEditor = null;
	private boolean autoComplete = true;

	/**
	 * Cleared after each load attempt and each successful save; carried across recreation by the
	 * instance-state methods.
	 */
	private static CharSequence tempFilename = "";

	// 1: LF, 2: CR, 3: CRLF line endings
	private int fileFormat;
	/**
	 * Progress flags for the current operation; they are written and read symmetrically in
	 * onSaveInstanceState and onRestoreInstanceState.
	 */
	private boolean creatingFile = false;
	private boolean savingFile = false;
	private boolean openingFile = false;
	private boolean openingError = false;
	private boolean openingRecent = false;
	private boolean openingIntent = false;
	private boolean openingSearch = false;
	private String searchQuery = "";
	private boolean sendingAttachment = false;
	private boolean openingUri = false;
	private static File currentFile = null;
	/**
	 * Set to the name of the file that failed to open, before the error dialog is shown.
	 */
	private CharSequence displayName = "File";
	private boolean saveError = false;

	AppSettings2 settings;

	/**
	 * Returns an empty string instead of null when there is no action bar, so callers can call
	 * toString on the result directly.
	 */
	public static CharSequence getActionBarTitle() {
		if (actionBar != null)
			return actionBar.getTitle();
		else
			return "";
	}

	/**
	 * Scans from just past each hit, counting one fewer than the number of loop passes. Example:
	 * for a"b" the search finds index 1, then 3, then -1, so the result is 2; an empty string
	 * gives 0.
	 */
	public static int countQuotes(final String str) {
		int s = -1;
		int count = -1;
		do {
			s++;
			s = str.indexOf('"', s);
			count++;
		} while (s != -1);
		return count;
	}

	/**
	 * True only when the title begins with '*'. An empty title makes charAt throw; the exception
	 * is swallowed, so the result is false.
	 */
	public static boolean isModified() {
		boolean modified = false;
		CharSequence tempName = getActionBarTitle();
		try {
			if (tempName.charAt(0) == '*') {
				modified = true;
			}
		} catch (Exception e) {
		}
		return modified;
	}

	/**
	 * A "number" extra is incremented and stored back on the intent, so each intent acts only on
	 * its first delivery. Search intents record the query and select a match; other intents with
	 * data open it through openUri when its path differs from filePath.
	 */
	public void handleIntent(Intent intent) {
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, "org.example.authority", 1);

			suggestions.saveRecentQuery(query, null);

			int num = intent.getIntExtra("number", 0) + 1;
			intent.putExtra("number", num);

			if (num == 1) { // this is the first time
				openingSearch = true;
				searchQuery = query;
				findQuery();
			}
		} else {
			Uri data = intent.getData();
			if (data != null) {
				int num = intent.getIntExtra("number", 0) + 1;
				intent.putExtra("number", num);
				if (!data.getPath().equals(filePath) && num <= 1) {
					openingUri = true;
					openUri(data);
				}
			}
		}
	}

	/** Selects the next match of searchQuery after the cursor, or else the first one. */
	void findQuery() {
		String text = noteEditor.getText().toString();
		// Searching from the selection end lets repeated searches step forward, and the second
		// lookup wraps to the start. Example: in "abab" with query "ab", selection end 1 finds 2;
		// selection end 3 finds nothing, so the search wraps to 0.
		int at = text.indexOf(searchQuery, noteEditor.getSelectionEnd());
		if (at == -1)
			at = text.indexOf(searchQuery);
		if (at != -1)
			noteEditor.setSelection(at, at + searchQuery.length());
		openingSearch = false;
	}

	/**
	 * Paths that are not regular files, such as content URIs, are read through the content
	 * resolver and given a free name under the "defaultdir" preference. If "attachment" and
	 * "attachment1" exist, the result is "attachment2". The content is only shown in the editor
	 * here, not written to that path. Real files go to openFile.
	 */
	public void openUri(Uri uri) {
		int i = 0;
		Logger.log("EDITLOG", "openFile");

		if (!FileUtils.getFile(uri.getPath()).isFile()) {
			SharedPreferences SP = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			String prefDir = SP.getString("defaultdir", "/sdcard/");

			File tempFile = FileUtils.getFile(prefDir + "/attachment");

			while (tempFile.isFile()) {
				i++;
				tempFile = FileUtils.getFile(prefDir + "/attachment" + i);
			}
			try {
				ParcelFileDescriptor pfd = getContentResolver()
						.openFileDescriptor(uri, "r");

				// FileReader decodes with the platform default charset, not the encoding setting
				// that loadFile uses.
				FileReader inputreader = new FileReader(pfd.getFileDescriptor());
				int bytesRead;
				char[] tempBytes = new char[1100];
				StringBuffer contents = new StringBuffer();
				do {
					bytesRead = inputreader.read(tempBytes);
					if (bytesRead >= 0)
						contents.append(tempBytes, 0, bytesRead);
				} while (bytesRead >= 0);
				inputreader.close();
				pfd.close();

				filePath = tempFile.toString();

				setFileContent(tempFile.toString(), contents);

				// setFileContent has just added this generated name to the recent list, so it is
				// taken out again.
				removeRecentFile(tempFile.toString());

			} catch (Exception e) {
				// Any read failure leaves a disabled editor showing the "cannot be opened" text,
				// because setupEditor disables itself for non-empty text.
				displayName = "attachment";

				openingError = true;
				showDialog(8);
				setupEditor(getResources().getString(
						R.string.file_cannot_be_opened));
			}
		} else {
			openFile(uri.getPath());
		}
	}

	public void openFile(CharSequence fileName) {
		loadFile(fileName, settings.getTextEncoding());
	}

	/**
	 * Reads the whole file with the given encoding. A missing file shows dialog 9. A directory is
	 * turned into an IOException and, like other failures, shows dialog 8. Only a successful read
	 * reaches setFileContent. A zero-length file skips the read loop and loads as empty text.
	 */
	public void loadFile(CharSequence fileName, String encoding) {
		Logger.log("EDITLOG", "openFile name encoding");
		openingFile = false;
		openingError = false;

		Reader inputreaderenc = null;
		Reader inputreader = null;

		StringBuffer contents = new StringBuffer();

		try {
			inputreaderenc = new InputStreamReader(new FileInputStream(
					fileName.toString()), encoding);
			inputreader = new BufferedReader(new FileReader(fileName.toString()));

			File temptest = FileUtils.getFile(fileName.toString());
			if (temptest.isDirectory())
				throw (new IOException());

			if (temptest.length() != 0 && !temptest.isDirectory()) {
				int bytesRead;
				char[] tempBytes = new char[1100];
				do {
					// Reads at most 1000 chars per pass into the 1100-char buffer and appends them
					// until read returns -1.
					bytesRead = inputreaderenc.read(tempBytes, 0, 1000);
					if (bytesRead >= 0)
						contents.append(tempBytes, 0, bytesRead);
				} while (bytesRead >= 0);
			}

		} catch (FileNotFoundException e) {
			Logger.log("EDITLOG", "FileNotFoundException");
			displayName = fileName;

			openingError = true;
			showDialog(9);
			setupEditor(getResources().getString(
					R.string.file_cannot_be_opened));

		} catch (IOException e) {
			Logger.log("EDITLOG", "error reading file");
			displayName = fileName;

			openingError = true;
			showDialog(8);
			setupEditor(getResources().getString(
					R.string.file_cannot_be_opened));
		} catch (Exception e) {
			Logger.log("EDITLOG", e.toString());
			displayName = fileName;

			openingError = true;
			showDialog(8);
			setupEditor(getResources().getString(
					R.string.file_cannot_be_opened));
		} finally {
			if (inputreaderenc != null)
				try {
					inputreaderenc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (inputreader != null)
				try {
					inputreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		if (!openingError)
			setFileContent(fileName, contents);

		// Cleared whether or not the load succeeded.
		saveError = false;
	}

	/**
	 * CRLF must be tested before a lone CR, since CRLF text also contains CR. Example: "a\r\nb"
	 * becomes format 3 with text "a\nb", and "a\rb" becomes format 2 with text "a\nb". Mixed
	 * "a\r\nb\rc" counts as format 3 and loses every CR, giving "a\nbc".
	 */
	public void setFileContent(CharSequence fileName, StringBuffer contents) {
		try {
			Logger.log("EDITLOG", "openFile name result");

			String temp = contents.toString();
			if (temp.indexOf("\r\n", 0) != -1) {
				fileFormat = 3;
				temp = temp.replace("\r", "");
			} else if (temp.indexOf("\r", 0) != -1) {
				fileFormat = 2;
				temp = temp.replace("\r", "\n");
			} else {
				fileFormat = 1;
			}

			final String temp2 = temp.toString();

			// Posts the text to the UI thread so the editor is updated correctly whichever thread
			// did the load.
			runOnUiThread(new LoadTextRunnable(this, fileName, temp2));
			lastModified = FileUtils.getFile(fileName.toString()).lastModified();
			filePath = fileName;
			saved = false;

			addRecentFile(fileName);
			openingRecent = false;

		} catch (Exception e) {
			Logger.log("EditLog", e.toString());

			displayName = fileName;

			openingError = true;
			showDialog(8);
		}
		// Reset on both success and failure.
		openingIntent = false;
		tempFilename = "";
	}

	public void setActionBarTitle(String t) {
		if (actionBar != null) {
			actionBar.setTitle(t);
		}
	}

	/**
	 * Writes a blank state to the "FE_TEXT_EDITOR" preferences and returns the format to LF.
	 * onCreate calls it before loading, so stored selection and file data from a previous session
	 * do not carry over.
	 */
	public void resetEditor() {
		SharedPreferences sp = getSharedPreferences("FE_TEXT_EDITOR", 0);
		SharedPreferences.Editor editor = sp.edit();

		if (editor != null) {
			editor.putInt("mode", 1);
			editor.putString("text", "");
			editor.putInt("text-quotes", 0);

			editor.putString("fntext", getActionBarTitle().toString());
			editor.putInt("fntext-quotes",
					countQuotes(getActionBarTitle().toString()));

			editor.putString("filename", "");
			editor.putInt("filename-quotes", 0);

			editor.putInt("selection-start", -1);
			editor.putInt("selection-end", -1);

			editor.commit();
		}

		fileFormat = 1;
		lastModified = 0;
		saved = true;
		creatingFile = false;

	}

	/**
	 * An existing file must be writable, and a new file needs a writable parent directory.
	 * Otherwise dialog 7 is shown for paths starting with /sdcard/, or 6 for other paths; an
	 * exception during writing shows 7 or 5 instead. LF text is converted back to the loaded
	 * style. Example: "a\nb" with fileFormat 3 is written as "a\r\nb".
	 */
	public void saveFile(CharSequence fileName) {
		Writer fout = null;
		OutputStream outstr = null;
		saveError = false;
		try {
			File temptest = FileUtils.getFile(fileName.toString());

			if ((temptest.exists() && !temptest.canWrite())
					|| (!temptest.exists() && !temptest.getParentFile()
							.canWrite())) {
				creatingFile = false;
				openingFile = false;

				saveError = true;
				if (fileName.toString().indexOf("/sdcard/") == 0)
					showDialog(7);
				else
					showDialog(6);

			} else {
				// Both branches encode with the text encoding setting.
				String encoding = settings.getTextEncoding();
				// AppUtils decides between writing encoded bytes through PdfFileWriter and a
				// buffered character writer; both branches apply the same line-ending conversion.
				if (AppUtils.useStreamOutput(fileName.toString())) {
					outstr = new PdfFileWriter(temptest);
					if (fileFormat == 2)
						outstr.write(noteEditor.getText().toString()
								.replace("\n", "\r").getBytes(encoding));
					else if (fileFormat == 3)
						outstr.write(noteEditor.getText().toString()
								.replace("\n", "\r\n").getBytes(encoding));
					else
						outstr.write(noteEditor.getText().toString().getBytes(encoding));

					outstr.flush();
					outstr.close();
				} else {
					fout = new OutputStreamWriter(new FileOutputStream(fileName.toString()), encoding);
					BufferedWriter bufferWritter = new BufferedWriter(fout);
					if (fileFormat == 2)
						bufferWritter.write(noteEditor.getText().toString()
								.replace("\n", "\r"));
					else if (fileFormat == 3)
						bufferWritter.write(noteEditor.getText().toString()
								.replace("\n", "\r\n"));
					else
						bufferWritter.write(noteEditor.getText().toString());
					bufferWritter.close();
				}

				AppUtils.showToast(R.string.save_ok);

				setActionBarTitle(FileUtils.getFile((String) fileName).getName());
				filePath = fileName;
				saved = false;

				lastModified = FileUtils.getFile(filePath.toString()).lastModified();
				tempFilename = "";

				// Moves the saved file to the front of the recent list.
				addRecentFile(fileName);
			}
		} catch (Exception e) {
			creatingFile = false;
			openingFile = false;

			if (fileName.toString().indexOf("/sdcard/") == 0)
				showDialog(7);
			else
				showDialog(5);

			saveError = true;
			if (fout != null)
				try {
					fout.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			if (outstr != null)
				try {
					outstr.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		}

	}

	/**
	 * Inflates the layout again and rebinds noteEditor. Empty text gives an enabled, editable
	 * field; any other text is shown in a disabled field as a status message, such as "loading" or
	 * the open error. Appearance comes from default preferences: auto-linking, line wrap,
	 * typeface, size and colours.
	 */
	protected void setupEditor(String text) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		/* Retrieve the saved preferences */

		// autoComplete
		autoComplete = prefs.getBoolean("autocomplete", false);
		setContentView(R.layout.text_edit);

		noteEditor = (EditText) findViewById(R.id.note);
		if (text.equals("")) {

			noteEditor.setEnabled(true);
		} else {
			noteEditor.setEnabled(false);

			noteEditor.setText(text);
		}
		noteEditor.addTextChangedListener(new NoteTextWatcher(this));
		boolean linksclickable = prefs.getBoolean("linksclickable", false);
		// Auto-linking is turned on only when the "linksclickable" preference is set.
		if (linksclickable)
			noteEditor.setAutoLinkMask(15);
		else
			noteEditor.setAutoLinkMask(0);

		boolean hidefilename = prefs.getBoolean("hidefilename", false);

		boolean linewrap = prefs.getBoolean("linewrap", true);
		// With line wrap off, lines scroll sideways, so the scroll view also shows a horizontal
		// scroll bar.
		noteEditor.setHorizontallyScrolling(!linewrap);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
		if (scrollView != null) {
			scrollView.setFillViewport(true);
			scrollView.setHorizontalScrollBarEnabled(!linewrap);
		}

		String font = prefs.getString("font", "Monospace");
		if (font.equals("Serif")) {
			noteEditor.setTypeface(Typeface.SERIF);
		} else if (font.equals("Sans Serif")) {
			noteEditor.setTypeface(Typeface.SANS_SERIF);
		} else {
			noteEditor.setTypeface(Typeface.MONOSPACE);
		}

		String textSize = prefs.getString("fontsize", "Medium");
		// Size names map to 12, 16, 20, 24 and 28; an unknown name falls back to 20, the same as
		// Medium.
		if (textSize.equals("Extra Small")) {
			noteEditor.setTextSize(12);
		} else if (textSize.equals("Small")) {
			noteEditor.setTextSize(16);
		} else if (textSize.equals("Medium")) {
			noteEditor.setTextSize(20);
		} else if (textSize.equals("Large")) {
			noteEditor.setTextSize(24);
		} else if (textSize.equals("Huge")) {
			noteEditor.setTextSize(28);
		} else {
			noteEditor.setTextSize(20);
		}

		int color = prefs.getInt("bgcolor", 0xFFCCCCCC);
		noteEditor.setBackgroundColor(color);

		int fontcolor = prefs.getInt("fontcolor", 0xFF000000);
		noteEditor.setTextColor(fontcolor);

		noteEditor.setLinksClickable(true);

	}

	/**
	 * Removes every copy of the name, inserts it first and trims the list to 7 entries. Example:
	 * [a, b, c] plus b gives [b, a, c]. Decrementing i and listSize after each removal keeps the
	 * index loop correct while the list shrinks. Only rf_numfiles limits what is read back, so
	 * older keys beyond it are ignored.
	 */
	protected void addRecentFile(CharSequence fileName) {
		if (recentFiles == null) {
			loadRecentFiles();
		}

		int listSize = recentFiles.size();

		for (int i = 0; i < listSize; ++i) {
			if (recentFiles.get(i).equals(fileName.toString())) {
				recentFiles.remove(i);
				i--;
				listSize--;
			}
		}

		int insertpos = 0;

		recentFiles.add(insertpos, fileName.toString());
		if (recentFiles.size() > 7)
			recentFiles.remove(7);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();

		for (int i = 0; i < recentFiles.size(); i++) {
			edit.putString("rf_file" + i, recentFiles.get(i));
		}

		edit.putInt("rf_numfiles", recentFiles.size());
		edit.commit();
	}

	/**
	 * Reuses the same list object when there is one. A missing rf_file key reads as its own index
	 * in text form.
	 */
	protected void loadRecentFiles() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		int i = prefs.getInt("rf_numfiles", 0);

		if (recentFiles == null) {
			recentFiles = new ArrayList<String>();
		}

		recentFiles.clear();

		for (int j = 0; j < i; j++) {
			recentFiles.add(prefs.getString("rf_file" + j, j
					+ ""));
		}

	}

	/**
	 * Same duplicate-removal loop and preference rewrite as addRecentFile, without the insert.
	 */
	protected void removeRecentFile(CharSequence fileName) {
		if (recentFiles == null) {
			loadRecentFiles();
		}

		int listSize = recentFiles.size();

		for (int i = 0; i < listSize; ++i) {
			if (recentFiles.get(i).equals(fileName.toString())) {
				recentFiles.remove(i);
				i--;
				listSize--;
			}
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();

		for (int i = 0; i < recentFiles.size(); i++) {
			edit.putString("rf_file" + i, recentFiles.get(i));
		}

		edit.putInt("rf_numfiles", recentFiles.size());
		edit.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		return dialog;
	}

	/**
	 * Request 1 rebuilds an empty, editable editor. Requests 2 and 3 act only when a result intent
	 * came back, and the autocomplete preference chooses which dialog id is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			setupEditor("");
		} else if (requestCode == 2) {
			if (intent != null) {
				if (autoComplete)
					showDialog(11);
				else
					showDialog(2);
			}
		} else if (requestCode == 3) {
			if (intent != null) {
				if (autoComplete)
					showDialog(10);
				else
					showDialog(1);
			}
		}
	}

	/**
	 * Prompts only when the title carries the '*' marker. The yes and no listeners receive this
	 * activity, and Cancel has no listener, so it only closes the prompt.
	 */
	@Override
	public void onBackPressed() {
		if (isModified()) {
			SaveOnExitClickListener yesClick = new SaveOnExitClickListener(this);
			DiscardOnExitClickListener noClick = new DiscardOnExitClickListener(this);
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.warning))
					.setMessage(getResources().getString(R.string.save_modified_file))
					.setPositiveButton(R.string.type_yes, yesClick)
					.setNeutralButton(R.string.type_no, noClick)
					.setNegativeButton(R.string.cancel, null).show();
		}else{
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(ChannelHelper.getChannel(this).equals("wangxun") && "amazon".equals("officialwangxun")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Settings must be ready before AppUtils.init and before any encoding lookup in openFile.
		settings = FeApp.getSettings();
		if(settings == null){
			settings = new AppSettings2(this);
		}
		
		AppUtils.init(this,settings);
		StatsCollector.countEvent(71);
		// The reset and the disabled "loading" editor come before the OpenFile start, so a field
		// already exists when the content arrives.
		resetEditor();
		setupEditor(getResources().getString(R.string.loading));
		Intent intent = getIntent();
		Uri uri = intent.getData();
		final File file = FileUtils.getFile(uri.getPath());
		OpenFile ofThread = new OpenFile(this,intent);
		ofThread.start();
		
		
		// The title starts as the bare file name, without the '*' marker, so isModified is false
		// until the title changes.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(file.getName());
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getSupportMenuInflater().inflate(R.menu.menu_textedit, menu);
		return true;
	}

	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The loading and creating flags are cleared for every selected item before it is handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		openingFile = false;
		creatingFile = false;

		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.encoding:
			EncodingClickListener modeClick = new EncodingClickListener(this);
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.encoding))
					.setSingleChoiceItems(R.array.txt_viewer_encodings,
							settings.getTextEncodingIndex(), modeClick)

					.show();
			break;
		case R.id.display_mode:
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			int bgColor = prefs.getInt("bgcolor", 0xFFCCCCCC);
			int fontColor = prefs.getInt("fontcolor", 0xFF000000);

			int newBgColor = Color.BLACK;
			int newFontColor = Color.LTGRAY;
			// Two-state toggle. The default light background 0xFFCCCCCC has the same value as
			// Color.LTGRAY, so light becomes black with light-grey text, and any other value
			// becomes light grey with black text. The icon shows the mode the next press will
			// switch to, and theme type 2 picks the non-dark icon set.
			if (bgColor == 0xFFCCCCCC) {
				if (settings.getThemeType() != 2) {
					item.setIcon(R.drawable.img_txt_sun_icon_dark);
				} else {
					item.setIcon(R.drawable.img_txt_sun_icon);
				}
				newBgColor = Color.BLACK;
				newFontColor = Color.LTGRAY;
			} else {
				if (settings.getThemeType() != 2) {
					item.setIcon(R.drawable.img_txt_moon_icon_dark);
				}else{
					item.setIcon(R.drawable.img_txt_moon_icon);
				}
				newBgColor = Color.LTGRAY;
				newFontColor = Color.BLACK;
			}

			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			// Stored before the colours are applied, so later setupEditor calls keep the chosen
			// mode.
			edit.putInt("bgcolor", newBgColor);
			edit.putInt("fontcolor", newFontColor);
			edit.commit();

			noteEditor.setBackgroundColor(newBgColor);
			noteEditor.setTextColor(newFontColor);

			break;
		}

		return true;
	}

	/**
	 * Saves the title, path, timestamp, selection, line-ending format and openingIntent to
	 * "FE_TEXT_EDITOR", with a quote count beside each text value. Skipped when no editor has been
	 * created.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (noteEditor == null)
			return;

		SharedPreferences sp = getSharedPreferences("FE_TEXT_EDITOR", 0);
		SharedPreferences.Editor editor = sp.edit();

		if (editor != null) {

			CharSequence temp = getActionBarTitle();
			editor.putString("fntext", temp.toString());
			editor.putInt("fntext-quotes", countQuotes(temp.toString()));

			String fileNameText;
			if (filePath != null)
				fileNameText = filePath.toString();
			else
				fileNameText = "";
			editor.putString("filename", fileNameText);

			editor.putLong("lastModified", lastModified);

			editor.putInt("filename-quotes", countQuotes(fileNameText));

			editor.putInt("selection-start", noteEditor.getSelectionStart());
			editor.putInt("selection-end", noteEditor.getSelectionEnd());

			editor.putInt("fileformat", fileFormat);

			editor.putBoolean("openingIntent", openingIntent);

			editor.commit();
		}

	}

	/**
	 * Default colours differ by theme. When no bgcolor is stored, themes other than type 2 treat
	 * the background as black and show the sun icon, while type 2 treats it as light and shows the
	 * moon.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem displayMode = menu.findItem(R.id.display_mode);
		MenuItem encodingMode = menu.findItem(R.id.encoding);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (settings.getThemeType() != 2) {
			int bgColor = prefs.getInt("bgcolor", 0xFF000000);
			encodingMode.setIcon(R.drawable.img_txt_code_icon_dark);
			if (bgColor == 0xFF000000 && displayMode != null) {
				displayMode.setIcon(R.drawable.img_txt_sun_icon_dark);
			} else {
				displayMode.setIcon(R.drawable.img_txt_moon_icon_dark);
			}
		} else {
			int bgColor = prefs.getInt("bgcolor", 0xFFCCCCCC);
			encodingMode.setIcon(R.drawable.img_txt_code_icon);
			if (bgColor == 0xFFCCCCCC && displayMode != null) {
				displayMode.setIcon(R.drawable.img_txt_moon_icon);
			} else {
				displayMode.setIcon(R.drawable.img_txt_sun_icon);
			}
		}
		return true;
	}

	/**
	 * Reads back the same keys that onSaveInstanceState writes.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		creatingFile = savedInstanceState.getBoolean("creatingFile");
		savingFile = savedInstanceState.getBoolean("savingFile");
		openingFile = savedInstanceState.getBoolean("openingFile");
		openingError = savedInstanceState.getBoolean("openingError");
		openingRecent = savedInstanceState.getBoolean("openingRecent");
		openingIntent = savedInstanceState.getBoolean("openingIntent");
		sendingAttachment = savedInstanceState.getBoolean("sendingAttachment");

		tempFilename = savedInstanceState.getString("temp_filename");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("creatingFile", creatingFile);
		outState.putBoolean("savingFile", savingFile);
		outState.putBoolean("openingFile", openingFile);
		outState.putBoolean("openingError", openingError);
		outState.putBoolean("openingRecent", openingRecent);
		outState.putBoolean("openingIntent", openingIntent);
		outState.putBoolean("sendingAttachment", sendingAttachment);
		// The static name is stored as a String and restored by onRestoreInstanceState.
		outState.putString("temp_filename", tempFilename.toString());
		super.onSaveInstanceState(outState);
	}

}
