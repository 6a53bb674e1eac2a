package obbetra.filexpert.view.home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock at MainActivity's start: with the lock on (as the security settings
 * leave it), the screen asks for the pattern first; a wrong drawing keeps the lock up, the right
 * one lets the screen stay. The screen is set up as in MainActivityActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAppLockTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        PreferenceUtils.putBoolean3(RuntimeEnvironment.getApplication(), "cryptoguard_opened", true);
        PreferenceUtils.putString2("cryptoguard_password", StreamUtils.encode("4012"));
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void theLockOpensTheMainScreenOnlyForTheRightPattern() {
        ShadowActivity.IntentForResult asked = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(SafeBoxLockActivity.class.getName(), asked.intent.getComponent().getClassName());
        SafeBoxLockActivity lock = Robolectric.buildActivity(SafeBoxLockActivity.class, asked.intent).setup().get();
        SafeBoxLockActivityTest.draw(lock, 4, 0, 3, 6);
        assertFalse(lock.isFinishing());
        SafeBoxLockActivityTest.draw(lock, 4, 0, 1, 2);
        assertTrue(lock.isFinishing());
        shadowOf(screen.activity).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
        assertFalse(screen.activity.isFinishing());
    }
}
