package obbetra.filexpert.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.utils.CommonUtils;

import static org.junit.Assert.assertEquals;

/** File details: the MainClassActivity details screen shows a real file's size, type and folder from its provider row. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void showsSizeTypeAndFolderOfALocalFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
        folder.mkdirs();
        File file = new File(folder, "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("file_uri", FeContentProviderContractBase.buildLocalFileString(file.getPath()));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        assertEquals(CommonUtils.formatFileSize(2048) + " ( 2048 bytes ) ",
                ((TextView) activity.findViewById(R.id.tv_content_size)).getText().toString());
        assertEquals("txt", ((TextView) activity.findViewById(R.id.tv_content_type)).getText().toString());
        assertEquals(folder.getPath() + "/", ((TextView) activity.findViewById(R.id.tv_content_path)).getText().toString());
    }
}
