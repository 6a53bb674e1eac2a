package obbetra.filexpert;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The memory manager writes the thresholds through root; with no su it says so. */
@RunWith(RobolectricTestRunner.class)
public class MemoryManagerActivityTest {

    @Test
    public void applyWithoutRootSaysSo() {
        MemoryManagerActivity activity = Robolectric.buildActivity(MemoryManagerActivity.class).setup().get();
        int[] edits = {R.id.foregroundedit, R.id.visibleedit, R.id.secondaryedit, R.id.hiddenedit,
                R.id.contentprovideredit, R.id.emptyedit};
        for (int id : edits) {
            ((EditText) activity.findViewById(id)).setText("8");
        }
        activity.findViewById(R.id.applybutton).performClick();
        assertEquals(activity.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyWithAnEmptyFieldKeepsTheScreen() {
        MemoryManagerActivity activity = Robolectric.buildActivity(MemoryManagerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.foregroundedit)).setText("");
        activity.findViewById(R.id.applybutton).performClick();
        assertFalse(activity.isFinishing());
    }
}
