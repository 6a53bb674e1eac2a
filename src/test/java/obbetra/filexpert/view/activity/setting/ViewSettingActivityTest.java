package obbetra.filexpert.view.activity.setting;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.local.LocalFileItem;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The view settings screen (reached from NewMainSettingActivity): the skin row opens the skin
 * list, and a skin picked there is stored and re-colours the screen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSettingActivityTest {

    @Test
    public void pickedSkinIsStoredAndRecoloursTheScreen() {
        ViewSettingActivity activity = Robolectric.buildActivity(ViewSettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.en);
        // group header, then show_hide, show_header, show_dir_info and the skin row
        rows.scrollToPosition(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView skins = (RecyclerView) dialog.findViewById(R.id.gl);
        assertEquals(2, skins.getAdapter().getItemCount());
        skins.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        skins.layout(0, 0, 480, 400);
        skins.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.h8).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(0, PreferenceUtils.getInt3(activity, "change_skin", 1));
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.ey).getBackground();
        assertEquals(0xFF212121, background.getColor());
    }

    /** The hidden-files row stores show_hide, and the local folder lists then hold dotted files. */
    @Test
    public void hiddenFilesRowMakesTheFolderListsShowDottedFiles() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "box");
        dir.mkdirs();
        new File(dir, ".secret").createNewFile();
        new File(dir, "plain.txt").createNewFile();
        assertEquals(1, new LocalFileItem(dir.getPath()).listChildren(false).size());

        ViewSettingActivity activity = Robolectric.buildActivity(ViewSettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.en);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(PreferenceUtils.getBoolean3(activity, "show_hide", false));
        assertEquals(2, new LocalFileItem(dir.getPath()).listChildren(false).size());
    }
}
