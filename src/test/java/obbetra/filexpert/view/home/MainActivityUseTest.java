package obbetra.filexpert.view.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import obbetra.filexpert.R;
import obbetra.filexpert.view.operation.dialog.DialogView;

import static org.junit.Assert.assertEquals;

/**
 * The G3 main screen driven as a user drives it on own files: the action sheet's compress,
 * password extract and the recycle bin. The screen is started as MainActivityOperationTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUseTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    /** Two files selected, the sheet's compress writes one zip that holds both. */
    @Test
    public void compressTwoFilesIntoAZip() throws IOException {
        screen.select("a.txt");
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        MainActivityOperationTest.row(list, "set.zip").performClick();
        screen.pick(R.string.cy);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.hs)).setText("two");
        MainActivityOperationTest.find(root, DialogView.class).getmPositiveButton().performClick();
        File zip = new File(screen.dir, "two.zip");
        screen.waitFor(() -> zip.length() > 0 && screen.activity.getCurrentPage().getSelectedItems().isEmpty());
        List<String> names = new ArrayList<>();
        try (ZipFile opened = new ZipFile(zip)) {
            opened.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        assertEquals("[a.txt, set.zip]", names.toString());
    }
}
