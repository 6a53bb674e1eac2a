package obbetra.filexpert.dialog.FunctionDialog.copy2;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick send's "add a file": the chooser opened with FE_GET_FILE hands back the file clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChoiceActivityTest {

    private static int rowOf(ListView list, String path) {
        int row = 0;
        while (!path.equals(list.getAdapter().getItem(row))) {
            row++;
        }
        return row;
    }

    @Test
    public void aFileClickedInASubfolderIsReturned() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        File file = new File(docs, "report.pdf");
        file.createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChoiceActivity.class)
                .putExtra("DLG_TITLE", R.string.choice_file).putExtra("FE_GET_FILE", true);

        FileChoiceActivity activity = Robolectric.buildActivity(FileChoiceActivity.class, intent).setup().get();
        ListView list = (ListView) activity.listLayout.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(rowOf(list, docs.getPath()));
        shadowOf(list).performItemClick(rowOf(list, file.getPath()));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(file.getPath(), shadow.getResultIntent().getStringExtra("filePath"));
    }
}
