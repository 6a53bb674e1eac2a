package obbetra.filexpert.view.activity.safebox;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The safe box pattern (#68): set it as SafeBoxDisclaimerActivity does (draw, then draw again
 * to confirm), then unlock the box with it; a wrong drawing leaves the box shut.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxLockActivityTest {

    private static SafeBoxLockActivity open(int source, int lockType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeBoxLockActivity.class)
                .putExtra("fromLockOrSafe", source).putExtra("lock_type", lockType);
        return Robolectric.buildActivity(SafeBoxLockActivity.class, intent).setup().get();
    }

    /** Drags a finger through the cells (row * 3 + column) of the lock view. */
    static void draw(SafeBoxLockActivity activity, int... cells) {
        View lock = activity.findViewById(R.id.g4);
        lock.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void setPatternThenUnlockWithIt() {
        SafeBoxLockActivity setup = open(2, 0);
        draw(setup, 0, 1, 2, 5);
        assertFalse(setup.isFinishing());
        draw(setup, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
        assertEquals("[(0&0), (0&1), (0&2), (1&2)]", SafeBoxDatabase.getInstance().getBoxPath());

        SafeBoxLockActivity wrong = open(2, 4);
        draw(wrong, 0, 3, 6, 7);
        assertFalse(wrong.isFinishing());

        SafeBoxLockActivity unlock = open(2, 4);
        draw(unlock, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
    }

    /** The app lock (#69): its pattern is kept encoded in the settings and checked on unlock. */
    @Test
    public void appLockPatternIsSetAndChecked() {
        SafeBoxLockActivity setup = open(1, 0);
        draw(setup, 4, 0, 1, 2);
        draw(setup, 4, 0, 1, 2);
        assertTrue(setup.isFinishing());
        assertEquals("4012", StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", null)));

        SafeBoxLockActivity wrong = open(1, 4);
        draw(wrong, 4, 0, 3, 6);
        assertFalse(wrong.isFinishing());
        SafeBoxLockActivity unlock = open(1, 4);
        draw(unlock, 4, 0, 1, 2);
        assertTrue(unlock.isFinishing());
    }
}
