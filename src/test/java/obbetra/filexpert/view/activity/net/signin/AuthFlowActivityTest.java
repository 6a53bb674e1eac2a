package obbetra.filexpert.view.activity.net.signin;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.box.BoxApi;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.activity.net.account.AccountMgrActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OAuth web sign-in: Box's redirect with a code is exchanged on 127.0.0.1, stored, listed and removed. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowActivityTest {

    private HttpServer server;
    private String exchanged;

    private void serve(String path, String json) {
        server.createContext(path, exchange -> {
            if (path.endsWith("token")) exchanged = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/oauth2/token", "{\"access_token\":\"tok\",\"refresh_token\":\"ref\"}");
        serve("/2.0/users/me", "{\"name\":\"ben\",\"space_amount\":100,\"space_used\":40}");
        server.start();
        BoxApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static RecyclerView list(AccountMgrActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.en);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static AuthFlowActivity redirect(Intent started, String url) {
        AuthFlowActivity flow = Robolectric.buildActivity(AuthFlowActivity.class, started).setup().get();
        WebView web = (WebView) flow.findViewById(R.id.ga);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return flow;
    }

    @Test
    public void deniedSignInClosesWithoutAccount() {
        AuthFlowActivity flow = redirect(new Intent().putExtra("data_id", 14080), "https://redirect.example/?error=access_denied");
        assertTrue(flow.isFinishing());
        assertNull(exchanged); // no code went to the token endpoint, so no account was made
    }

    /** Add, list and remove: the account signed in is listed, and its menu's remove deletes it. */
    @Test
    public void boxRedirectWithCodeStoresListsAndRemovesAccount() throws Exception {
        AccountMgrActivity add = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 1)).setup().get();
        int boxRow = PermissionUtils.getDataIds().indexOf(14080);
        list(add).findViewHolderForAdapterPosition(boxRow).itemView.performClick();
        Intent started = shadowOf(add).getNextStartedActivity();
        assertEquals(AuthFlowActivity.class.getName(), started.getComponent().getClassName());

        redirect(started, "https://redirect.example/?state=x&code=abc");
        for (int i = 0; DaoManager.getYandexDao().loadAll().isEmpty() && i < 50; i++) {
            Thread.sleep(100);
        }
        assertTrue(exchanged, exchanged.startsWith("POST ") && exchanged.contains("code=abc")); // the token endpoint takes POST only

        AccountMgrActivity mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup().get();
        RecyclerView accounts = list(mgr);
        StringBuilder shown = new StringBuilder(";");
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null) shown.append(subtitle.getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains(";ben;"));

        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null && "ben".contentEquals(subtitle.getText())) {
                accounts.getChildAt(i).findViewById(R.id.ex).performClick();
            }
        }
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp)).performItemClick(0); // remove
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick(); // confirm
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DaoManager.getYandexDao().loadAll().isEmpty());
        RecyclerView after = list(mgr);
        for (int i = 0; i < after.getChildCount(); i++) {
            TextView subtitle = (TextView) after.getChildAt(i).findViewById(R.id.eu);
            assertTrue(subtitle == null || !"ben".contentEquals(subtitle.getText()));
        }
    }
}
