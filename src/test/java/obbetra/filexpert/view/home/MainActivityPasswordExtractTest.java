package obbetra.filexpert.view.home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.view.operation.dialog.DialogView;

import static org.junit.Assert.assertFalse;

/**
 * MainActivity's password extract: a zip made with zip4j (password "s3cret") long-pressed,
 * the action sheet's extract, the password typed in its dialog. The screen is started as
 * MainActivityOperationTest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPasswordExtractTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();

    @Before
    public void start() throws IOException, ZipException {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        Files.write(source.toPath(), "alpha".getBytes("UTF-8"));
        File internal = new File(source.getParentFile(), "internal");
        internal.mkdirs();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("s3cret");
        new net.lingala.zip4j.core.ZipFile(new File(internal, "locked.zip")).addFile(source, parameters);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    private void extract(String password) {
        screen.select("locked.zip");
        screen.pick(R.string.gw);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.kx)).setText(password);
        MainActivityOperationTest.find(root, DialogView.class).getmPositiveButton().performClick();
    }

    @Test
    public void rightPasswordWritesTheFiles() {
        extract("s3cret");
        screen.waitFor(() -> new File(screen.dir, "locked/a.txt").length() == 5);
    }

    @Test
    public void wrongPasswordIsReportedAndWritesNothing() {
        extract("wrong");
        // the screen's toast shows its text in its own view
        screen.waitFor(() -> ShadowToast.getLatestToast() != null
                && screen.activity.getString(R.string.gy).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertFalse(new File(screen.dir, "locked/a.txt").exists());
    }
}
