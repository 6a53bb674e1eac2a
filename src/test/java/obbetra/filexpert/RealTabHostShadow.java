package obbetra.filexpert;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost and TabSpec run (registered in robolectric.properties): Robolectric's
 * ShadowTabHost puts each tab's indicator on the host instead of its TabWidget, where clearAllTabs
 * leaves it, so the lister could not rebuild its tabs after one is closed.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
