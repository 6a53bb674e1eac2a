/*
 * Empty base type for fragments shown by the toolbar activity.
 */
package obbetra.filexpert.activity.toolbarActivity;

import android.support.v4.app.Fragment;

public abstract class ToolbarFragmentBase extends Fragment {
}
