package obbetra.filexpert.textedit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text editor on a VIEW of a text file: the text loads, an edit marks the title, leaving with
 * "yes" saves the file, and a picked encoding reads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditTest {

    /** Opens file as a VIEW of it does and waits until its text is in the editor. */
    private static TextEdit open(File file) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(RuntimeEnvironment.getApplication(), TextEdit.class);
        TextEdit activity = Robolectric.buildActivity(TextEdit.class, intent).setup().get();
        for (int i = 0; i < 100 && !activity.findViewById(R.id.note).isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void aPickedEncodingReadsTheFileAgain() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gbk.txt");
        Files.write(file.toPath(), "\u4e2d\u6587".getBytes("GBK"));
        TextEdit activity = open(file);
        assertNotEquals("\u4e2d\u6587", ((EditText) activity.findViewById(R.id.note)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.encoding);
        Dialog encodings = ShadowDialog.getLatestDialog();
        shadowOf(findList(encodings.getWindow().getDecorView())).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("\u4e2d\u6587", ((EditText) activity.findViewById(R.id.note)).getText().toString());
    }

    /** A file read in a picked encoding is written back in that encoding when saved on leaving. */
    @Test
    public void aFileReadInAPickedEncodingIsSavedInIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gbk-save.txt");
        Files.write(file.toPath(), "\u4e2d\u6587".getBytes("GBK"));
        TextEdit activity = open(file);
        shadowOf(activity).clickMenuItem(R.id.encoding);
        shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
        ShadowLooper.idleMainLooper();

        ((EditText) activity.findViewById(R.id.note)).setText("\u4e2d\u6587\u5b57");
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\u4e2d\u6587\u5b57", new String(Files.readAllBytes(file.toPath()), "GBK"));
    }

    @Test
    public void opensEditsAndSavesATextFileOnLeaving() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "first line\r\nsecond line".getBytes("UTF-8"));
        TextEdit activity = open(file);
        EditText text = (EditText) activity.findViewById(R.id.note);
        assertEquals("first line\nsecond line", text.getText().toString());
        assertEquals("notes.txt", activity.getTitle().toString());

        text.setText("first line\nedited");
        assertEquals("*notes.txt", activity.getTitle().toString());
        activity.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the CRLF line endings of the file are kept
        assertEquals("first line\r\nedited", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(activity.isFinishing());
    }

    /** A search handed to the open editor selects the next match, and the query is kept as a suggestion. */
    @Test
    public void aSearchSelectsTheNextMatch() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "words.txt");
        Files.write(file.toPath(), "one two one".getBytes("UTF-8"));
        TextEdit activity = open(file);
        EditText text = (EditText) activity.findViewById(R.id.note);

        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "one"));
        assertEquals(0, text.getSelectionStart());
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "one"));
        assertEquals(8, text.getSelectionStart());
        assertEquals(11, text.getSelectionEnd());

        Uri suggestions = Uri.parse("content://" + SearchSuggestions.AUTHORITY + "/suggestions");
        int rows = 0;
        for (int i = 0; i < 100 && rows == 0; i++) {
            Thread.sleep(20);
            try (Cursor c = activity.getContentResolver().query(suggestions, null, null, null, null)) {
                rows = c.getCount();
            }
        }
        assertEquals(1, rows);
    }
}
