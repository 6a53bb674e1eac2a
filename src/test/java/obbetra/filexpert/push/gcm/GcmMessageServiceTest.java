package obbetra.filexpert.push.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.push.PushClickCountReceiver;
import obbetra.filexpert.view.customview.NotificationHelper;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpert.view.home.MainActivity;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message handed to the GCM listener service shows its notification, and the
 * notification's click (a broadcast to PushClickCountReceiver) opens the main screen and is
 * counted at the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmMessageServiceTest {

    @Test
    public void messageShowsNotificationWhoseClickOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // NotificationHelper keeps the manager of the first application it served; each test has its own.
        java.lang.reflect.Field cached = NotificationHelper.class.getDeclaredField("notificationManager");
        cached.setAccessible(true);
        cached.set(null, null);
        Bundle data = new Bundle();
        data.putString("MessageData", new JSONObject().put("Type", "Message").put("Level", 1)
                .put("Title", "New version").put("Content", "2.0 is out").put("Link", "")
                .put("Id", "m42").put("Open", 1).toString());
        Robolectric.setupService(GcmMessageService.class).onMessageReceived("sender", data);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New version", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2.0 is out", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        final StringBuilder counted = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            synchronized (counted) {
                counted.append(body);
            }
        });
        server.start();
        try {
            SettingsStore.getInstance(app).putString("pushUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/push/");
            Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            assertEquals("m42", click.getStringExtra("message_Id"));
            new PushClickCountReceiver().onReceive(app, click);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            for (int i = 0; i < 200 && counted.length() == 0; i++) {
                Thread.sleep(50);
            }
            synchronized (counted) {
                assertEquals("m42", new JSONObject(counted.toString()).getString("Id"));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Tapping a push of open type 7 whose link redirects to the market: the tap does not wait on the
     * link's server, and the market page opens once the server answers.
     */
    @Test
    public void redirectingLinkIsFollowedOffTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field cached = NotificationHelper.class.getDeclaredField("notificationManager");
        cached.setAccessible(true);
        cached.set(null, null);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/go", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().add("Location", "market://details?id=com.example.app");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            Bundle data = new Bundle();
            data.putString("MessageData", new JSONObject().put("Type", "Message").put("Level", 1)
                    .put("Title", "Try it").put("Content", "A new app").put("Id", "m7").put("Open", 7)
                    .put("Link", "http://127.0.0.1:" + server.getAddress().getPort() + "/go").toString());
            Robolectric.setupService(GcmMessageService.class).onMessageReceived("sender", data);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            answer.countDown();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                    shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }
}
