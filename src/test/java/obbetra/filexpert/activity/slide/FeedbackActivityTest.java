package obbetra.filexpert.activity.slide;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.R;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen (slide menu, contact dialog): the toolbar's send posts the form to the
 * feedback server that the "feedbackUrl" setting names, and a 200 answer closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendPostsTheFormToTheFeedbackServer() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feedback/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = in.read()) != -1;) {
                body.write(n);
            }
            received.add(body.toString("UTF-8"));
            byte[] answer = "{\"Status\":200}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("feedbackUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback/");
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edt_send_name)).setText("user@example.com");
            ((EditText) activity.findViewById(R.id.edt_subject)).setText("Copy");
            ((EditText) activity.findViewById(R.id.edt_message)).setText("Copying to the SD card stops at 99%");
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                    .performIdentifierAction(R.id.action_send_feedback, 0);

            JSONObject data = new JSONObject(received.poll(20, TimeUnit.SECONDS)).getJSONObject("Data");
            assertEquals("Copying to the SD card stops at 99%", data.getString("Message"));
            assertEquals("user@example.com", data.getString("Email"));
            assertEquals("Copy", data.getString("Subject"));
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("a sent feedback closes the screen", activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }
}
