package com.valvolio.saveTo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's "save to" route: FileDialogActivity opened on a file:// URI, a folder picked in
 * its list, OK pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialogActivityTest {

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Opens the picker on the shared file, enters folder name and presses OK. */
    private static FileDialogActivity saveInto(File shared, String folder) {
        return saveInto(new Intent(RuntimeEnvironment.getApplication(), FileDialogActivity.class)
                .setData(Uri.parse("file://" + shared.getPath())), folder);
    }

    private static FileDialogActivity saveInto(Intent intent, String folder) {
        FileDialogActivity activity = Robolectric.buildActivity(FileDialogActivity.class, intent).setup().get();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) picker.findViewById(R.id.fileListView);
        int row = 0;
        while (!folder.equals(((Map) list.getAdapter().getItem(row)).get("key"))) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void savesTheSharedFileIntoThePickedFolder() throws IOException {
        File inbox = new File(AppUtils.getDefaultSavePath(), "inbox");
        inbox.mkdirs();
        File shared = write(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), "pixels");

        FileDialogActivity activity = saveInto(shared, "inbox");

        assertEquals("pixels", read(new File(inbox, "photo.jpg")));
        assertEquals("pixels", read(shared));
        assertTrue(activity.isFinishing());
    }

    /** Another app shares a file (SEND with EXTRA_STREAM, no data): it is saved the same way. */
    @Test
    public void savesAFileSharedByAnotherApp() throws IOException {
        File inbox = new File(AppUtils.getDefaultSavePath(), "inbox");
        inbox.mkdirs();
        File shared = write(new File(Environment.getExternalStorageDirectory(), "Music/song.mp3"), "tune");
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        send.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());

        saveInto(send, "inbox");

        assertEquals("tune", read(new File(inbox, "song.mp3")));
    }

    @Test
    public void aNameClashIsSkippedOrOverwrittenAsAnswered() throws IOException {
        File inbox = new File(AppUtils.getDefaultSavePath(), "inbox");
        File existing = write(new File(inbox, "note.txt"), "old");
        File shared = write(new File(Environment.getExternalStorageDirectory(), "Download/note.txt"), "new");

        saveInto(shared, "inbox");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("old", read(existing));

        FileDialogActivity activity = saveInto(shared, "inbox");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("new", read(existing));
        assertTrue(activity.isFinishing());
    }
}
