package obbetra.filexpert.model.implement.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The back stack a browse tab keeps: folders with their scroll positions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationStackTest {

    @Test
    public void stackSpecHoldsEveryFolderFromTheBaseDown() {
        assertEquals("/sdcard:0,/sdcard/a:0,/sdcard/a/b:0", NavigationStack.toStackSpec("/sdcard", "/sdcard/a/b"));
        assertEquals("/:0,/data:0", NavigationStack.toStackSpec("/", "/data"));
        assertEquals("/sdcard:0", NavigationStack.toStackSpec("/sdcard", "/sdcard"));
        assertNull(NavigationStack.toStackSpec("", "/sdcard"));
    }

    @Test
    public void aSavedStackRestoresPathsAndPositions() {
        NavigationStack stack = new NavigationStack();
        stack.push("/sdcard", 0);
        stack.push("/sdcard/Music", 12);
        NavigationStack restored = new NavigationStack();
        restored.restoreFromString(stack.toString());

        assertEquals("/sdcard/Music", restored.getCurrentPath());
        assertEquals(12, restored.getCurrentPosition());
        assertEquals("/sdcard", restored.popPath());
        assertNull(restored.popPath());
        assertEquals("", restored.getCurrentPath());
    }

    @Test
    public void popUntilStopsAtTheFolderOrEmptiesTheStack() {
        NavigationStack stack = new NavigationStack();
        stack.restoreFromString(NavigationStack.toStackSpec("/sdcard", "/sdcard/a/b/c"));

        assertEquals("/sdcard/a", stack.popUntil("/sdcard/a"));
        assertEquals(2, stack.getPathList().size());
        assertNull(stack.popUntil("/elsewhere"));
        assertEquals(0, stack.getPathList().size());
    }
}
