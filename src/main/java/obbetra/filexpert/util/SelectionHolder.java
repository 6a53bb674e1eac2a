package obbetra.filexpert.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The records chosen on one screen and handed to the save-to dialog, which reads and clears them.
 */
public class SelectionHolder {
    private static final Set<Object> selection = new HashSet<Object>();

    public static Set<Object> getSelection() {
        return selection;
    }
}
