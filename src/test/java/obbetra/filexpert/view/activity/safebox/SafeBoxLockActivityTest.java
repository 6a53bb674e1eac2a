package obbetra.filexpert.view.activity.safebox;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.view.activity.setting.SecuritySettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The safe box pattern: set it as SafeBoxDisclaimerActivity does (draw, then draw again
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
    public static void draw(SafeBoxLockActivity activity, int... cells) {
        draw(activity.findViewById(R.id.g4), cells);
    }

    /** Drags a finger through the cells (row * 3 + column) of a 3x3 pattern view. */
    public static void draw(View lock, int... cells) {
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

    /**
     * The app lock: the security settings' switch asks for a pattern (drawn twice) and a
     * recovery e-mail, then the lock is on; its pattern is kept encoded in the settings and
     * checked on unlock.
     */
    @Test
    public void appLockPatternIsSetAndChecked() {
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.en);
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            ArrayList<View> found = new ArrayList<>();
            rows.findViewHolderForAdapterPosition(p).itemView.findViewsWithText(found, settings.getString(R.string.om),
                    View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                rows.findViewHolderForAdapterPosition(p).itemView.performClick();
            }
        }
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        SafeBoxLockActivity setup = Robolectric.buildActivity(SafeBoxLockActivity.class, asked.intent).setup().get();
        draw(setup, 4, 0, 1, 2);
        draw(setup, 4, 0, 1, 2);
        assertTrue(setup.isFinishing());
        assertEquals("4012", StreamUtils.decode(PreferenceUtils.getString2("cryptoguard_password", null)));
        SecurityEmailActivity email = Robolectric.buildActivity(SecurityEmailActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        ((EditText) email.findViewById(R.id.g1)).setText("ann@example.com");
        email.findViewById(R.id.fz).performClick();
        assertTrue(email.isFinishing());
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(PreferenceUtils.getBoolean3(settings, "cryptoguard_opened", false));

        SafeBoxLockActivity wrong = open(1, 4);
        draw(wrong, 4, 0, 3, 6);
        assertFalse(wrong.isFinishing());
        SafeBoxLockActivity unlock = open(1, 4);
        draw(unlock, 4, 0, 1, 2);
        assertTrue(unlock.isFinishing());
    }
}
