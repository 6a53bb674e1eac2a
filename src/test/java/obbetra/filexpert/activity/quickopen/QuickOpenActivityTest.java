package obbetra.filexpert.activity.quickopen;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Open a file: VIEW of a zip opens it in one tab that lists its entries. */
@RunWith(RobolectricTestRunner.class)
public class QuickOpenActivityTest {

    @Test
    public void viewOfAZipListsItsEntries() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "pack.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] { "a.txt", "b.txt" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
            out.closeEntry();
        }
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickOpenActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(zip));
        QuickOpenActivity activity = Robolectric.buildActivity(QuickOpenActivity.class, intent).setup().get();
        RecyclerView list = activity.fragments.get(0).getRecyclerView();
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("a.txt", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.list_item_title)).getText().toString());
    }
}
