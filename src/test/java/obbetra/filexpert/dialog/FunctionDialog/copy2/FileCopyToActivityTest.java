package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The copy-to dialog as its callers open it: the app settings pick the backup folder with it (the
 * safebox's move-out: SafeboxLoginActivityTest.aFileMovedOutOfTheBoxIsBackDecrypted).
 */
@RunWith(RobolectricTestRunner.class)
public class FileCopyToActivityTest {

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Opens the dialog on intent, enters folder name in its list and presses OK. */
    public static FileCopyToActivity pick(Intent intent, String name) {
        ActivityController<FileCopyToActivity> controller = Robolectric.buildActivity(FileCopyToActivity.class, intent).setup();
        FileCopyToActivity activity = controller.get();
        ListView list = (ListView) ((ViewGroup) activity.currentPage().getView()).getChildAt(1);
        int row = 0;
        while (!name.equals(((Map) list.getAdapter().getItem(row)).get("key"))) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), FileCopyToActivity.class)
                .putExtra("DLG_TITLE", R.string.choice_dir).putExtra("SHOW_TAB_LIMIT", 1)
                .putExtra("START_PATH", root().getPath()).putExtra("IS_FILE_OPER", false);
    }

    @Test
    public void theBackupSettingGetsThePickedFolder() {
        new File(root(), "backups").mkdirs();

        FileCopyToActivity activity = pick(intent().putExtra("selectFilePathMode", "selectAppBackupDir"), "backups");

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(new File(root(), "backups").getPath(), shadow.getResultIntent().getStringExtra("desPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFolderIsNotCopiedIntoItself() {
        File album = new File(root(), "album");
        new File(album, "inner").mkdirs();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(album.getPath());
        Intent copy = intent().putExtra("START_PATH", album.getPath()).putExtra("IS_FILE_OPER", true)
                .putStringArrayListExtra("FILE_PATH_LIST", paths);

        pick(copy, "inner");

        assertEquals(0, new File(album, "inner").list().length);
    }
}
