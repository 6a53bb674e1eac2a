package obbetra.filexpert.view.activity.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.push.gcm.GcmMessageService;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainActivity settings screen: the push switch row stores "close_push", and the push handler then shows
 * no ordinary message.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainSettingActivityTest {

    @Test
    public void pushSwitchStopsOrdinaryMessages() throws Exception {
        NewMainSettingActivity activity = Robolectric.buildActivity(NewMainSettingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.en);
        String title = activity.getString(R.string.zv);
        View row = null;
        for (int p = 0; p < rows.getAdapter().getItemCount() && row == null; p++) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<View> found = new ArrayList<>();
            rows.findViewHolderForAdapterPosition(p).itemView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            row = found.isEmpty() ? null : rows.findViewHolderForAdapterPosition(p).itemView;
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getBoolean3(activity, "close_push", false));

        Bundle data = new Bundle();
        data.putString("MessageData", new JSONObject().put("Type", "Message").put("Level", 0)
                .put("Title", "Tips").put("Content", "Try the cleaner").put("Link", "")
                .put("Id", "m7").put("Open", 1).toString());
        Robolectric.setupService(GcmMessageService.class).onMessageReceived("sender", data);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
