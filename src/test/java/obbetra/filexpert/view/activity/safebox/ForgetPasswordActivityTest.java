package obbetra.filexpert.view.activity.safebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.filehost.accounts.SafeBoxResetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forgotten safe box pattern: the lock screen's "forgot" link opens the reset screen, which
 * has the reset service mail a code to the box's recovery address; the code entered opens the
 * lock screen to draw a new pattern, which then guards the box.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /** The code the reset service mailed to the address, once it has. */
    public static String awaitMailedCode(SafeBoxResetServer server, String email) throws InterruptedException {
        for (int i = 0; i < 200 && server.getMailedCode(email) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("a code is mailed to the recovery address", server.getMailedCode(email));
        return server.getMailedCode(email);
    }

    /** Waits for the reset screen to close, as a right code makes it. */
    public static void awaitFinish(Activity reset) throws InterruptedException {
        for (int i = 0; i < 200 && !reset.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("a right code closes the reset screen", reset.isFinishing());
    }

    @Test
    public void theMailedCodeLetsANewPatternBeSet() throws Exception {
        SafeBoxResetServer server = new SafeBoxResetServer();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("safeBoxUrl", server.getUrl());
            SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (1&1), (2&2)]");
            SafeBoxDatabase.getInstance().saveEmailPath("ann@example.com");
            Intent unlock = new Intent(RuntimeEnvironment.getApplication(), SafeBoxLockActivity.class)
                    .putExtra("fromLockOrSafe", 2).putExtra("lock_type", 4);
            SafeBoxLockActivity lock = Robolectric.buildActivity(SafeBoxLockActivity.class, unlock).setup().get();
            lock.findViewById(R.id.g5).performClick();

            ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                    shadowOf(lock).getNextStartedActivity()).setup().get();
            reset.findViewById(R.id.fl).performClick();
            String code = awaitMailedCode(server, "ann@example.com");
            ((EditText) reset.findViewById(R.id.fo)).setText(code);
            reset.findViewById(R.id.fp).performClick();
            awaitFinish(reset);

            Intent relock = shadowOf(reset).getNextStartedActivity();
            SafeBoxLockActivity setNew = Robolectric.buildActivity(SafeBoxLockActivity.class, relock).setup().get();
            SafeBoxLockActivityTest.draw(setNew, 6, 7, 8, 5);
            SafeBoxLockActivityTest.draw(setNew, 6, 7, 8, 5);
            assertTrue(setNew.isFinishing());
            assertEquals("[(2&0), (2&1), (2&2), (1&2)]", SafeBoxDatabase.getInstance().getBoxPath());
        } finally {
            server.stop();
        }
    }
}
