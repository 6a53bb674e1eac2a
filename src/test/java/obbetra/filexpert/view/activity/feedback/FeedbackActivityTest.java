package obbetra.filexpert.view.activity.feedback;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.setting.NewMainSettingActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the MainActivity screens: the settings' feedback row opens the form, whose send posts it to the "feedbackUrl" server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void theSettingsFeedbackFormIsPostedToTheFeedbackServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feedback/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("feedbackUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback/");
            NewMainSettingActivity settings = Robolectric.buildActivity(NewMainSettingActivity.class).setup().get();
            RecyclerView rows = (RecyclerView) settings.findViewById(R.id.en);
            String title = settings.getString(R.string.s3);
            for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
                rows.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
                ArrayList<View> found = new ArrayList<>();
                rows.findViewHolderForAdapterPosition(p).itemView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    rows.findViewHolderForAdapterPosition(p).itemView.performClick();
                    break;
                }
            }
            Intent open = shadowOf(settings).getNextStartedActivity();
            FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
            // the form on top (the screen's set-up adds its page twice, the one drawn last takes the input)
            List<Fragment> pages = form.getSupportFragmentManager().getFragments();
            View page = pages.get(pages.size() - 1).getView();
            ((EditText) page.findViewById(R.id.l8)).setText("user@example.com");
            ((EditText) page.findViewById(R.id.l_)).setText("The editor loses the last line");
            form.findViewById(R.id.fz).performClick();

            JSONObject data = new JSONObject(received.poll(20, TimeUnit.SECONDS)).getJSONObject("Data");
            assertEquals("The editor loses the last line", data.getString("Message"));
            assertEquals("user@example.com", data.getString("Email"));
            assertEquals(form.getString(R.string.hk), data.getString("Subject"));
            for (int i = 0; i < 100 && !form.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("a sent feedback closes the form", form.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    /** Back on the "sending" dialog closes the form, as the dialog's key handling says. */
    @Test
    public void backOnTheSendingDialogClosesTheForm() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("feedbackUrl", "http://127.0.0.1:9/feedback/");
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        List<Fragment> pages = form.getSupportFragmentManager().getFragments();
        View page = pages.get(pages.size() - 1).getView();
        ((EditText) page.findViewById(R.id.l8)).setText("user@example.com");
        ((EditText) page.findViewById(R.id.l_)).setText("The editor loses the last line");
        form.findViewById(R.id.fz).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("Back while sending closes the form", form.isFinishing());
    }
}
