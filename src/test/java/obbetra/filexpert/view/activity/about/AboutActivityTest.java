package obbetra.filexpert.view.activity.about;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.setting.NewMainSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings' About row opens the About page, which shows the app's version and opens its links. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The row of the list whose title reads exactly title, scrolling to it. */
    private static View row(RecyclerView rows, String title) {
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View item = rows.findViewHolderForAdapterPosition(p).itemView;
            ArrayList<View> found = new ArrayList<>();
            item.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (title.equals(((TextView) view).getText().toString())) {
                    return view.getId() == R.id.eg ? (View) view.getParent() : item;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aboutRowShowsTheVersionAndOpensTheWebsite() {
        NewMainSettingActivity settings = Robolectric.buildActivity(NewMainSettingActivity.class).setup().get();
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "6.2.1";
        row((RecyclerView) settings.findViewById(R.id.en), settings.getString(R.string.az)).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        assertEquals(about.getString(R.string.yf) + " 6.2.1", ((TextView) about.findViewById(R.id.em)).getText().toString());
        row((RecyclerView) about.findViewById(R.id.en), about.getString(R.string.ym)).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
    }
}
