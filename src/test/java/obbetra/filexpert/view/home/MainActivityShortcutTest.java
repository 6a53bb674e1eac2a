package obbetra.filexpert.view.home;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A folder pinned to the launcher from the action menu (ShortcutCreator), and the shortcut's
 * intent routed by IntentHandler back into the main screen at that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShortcutTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void folderShortcutOpensTheFolder() {
        screen.act("docs", R.string.dx);
        Intent install = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertEquals("docs", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        screen.controller.newIntent(shortcut);
        String docs = new File(screen.dir, "docs").getPath();
        screen.waitFor(() -> screen.activity.getCurrentPage().getAdapter() != null
                && screen.activity.getCurrentPage().getAdapter().getCurrentFolder() != null
                && docs.equals(screen.activity.getCurrentPage().getAdapter().getCurrentFolder().getPath3()));
    }
}
