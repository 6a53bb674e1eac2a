package obbetra.filexpert.view.activity.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help screen on its custom-link route (fe_help_type 3): a swipe-back activity whose fragment
 * gets its web view by xUtils injection and loads the given page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void customLinkLoadsTheGivenPageInTheInjectedWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("fe_help_type", 3)
                .putExtra("fe_help_titile", "Release notes")
                .putExtra("fe_help_url", "http://127.0.0.1:8080/notes.html");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        WebView webView = ((HelpActivity.HelpFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://127.0.0.1:8080/notes.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Release notes", activity.getTitleText());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        boolean swipeBack = false;
        for (int i = 0; i < decor.getChildCount(); i++) {
            swipeBack |= decor.getChildAt(i) instanceof SwipeBackLayout;
        }
        assertTrue("content sits in a SwipeBackLayout", swipeBack);
    }

    /** After a turn of the device the screen shows its help page once, not a second one over it. */
    @Test
    public void aTurnOfTheDeviceKeepsOneHelpPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("fe_help_type", 3)
                .putExtra("fe_help_titile", "Release notes")
                .putExtra("fe_help_url", "http://127.0.0.1:8080/notes.html");
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.ij)).getChildCount());
    }
}
