package obbetra.filexpert.view.activity.extrnalcall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app asks for a file: GET_CONTENT resolves to ExtrnalCallActivity, the user opens a
 * folder and taps a file, and the caller gets RESULT_OK with a URI it can read.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrnalCallActivityTest {

    /** Taps the list row showing name. */
    private static void tap(Activity activity, String name) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.en);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.gs)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void getContentReturnsThePickedFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Docs/report.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("quarterly".getBytes("UTF-8"));
        out.close();

        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(ExtrnalCallActivity.class.getName(), target.activityInfo.name);
        request.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        ExtrnalCallActivity activity = Robolectric.buildActivity(ExtrnalCallActivity.class, request).setup().get();

        tap(activity, "Docs");
        tap(activity, "report.txt");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        InputStream in = activity.getContentResolver().openInputStream(result.getData());
        assertEquals("quarterly", new String(in.readAllBytes(), "UTF-8"));
    }
}
