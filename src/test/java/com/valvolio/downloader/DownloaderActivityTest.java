package com.valvolio.downloader;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cloudvendor.accounts.AccountServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first lister's downloader on a VIEW of a link: "download to this device" and the start
 * dialog's download button hand the link to DownloaderService, which saves the file in storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private DownloaderActivity activity;

    /** Hands the link to the screen as a VIEW does and picks "download to this device". */
    private AlertDialog startDialog(Intent view) {
        activity = Robolectric.buildActivity(DownloaderActivity.class,
                view.setClass(RuntimeEnvironment.getApplication(), DownloaderActivity.class)).setup().get();
        Dialog choice = ShadowDialog.getLatestDialog();
        shadowOf(findList(choice.getWindow().getDecorView())).performItemClick(1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void moreThreadsThanAFreeUserMayUseStartNothing() {
        // the dialog offers the three threads of the settings; a free user may use two
        AlertDialog start = startDialog(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/none.bin")));
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Ticking "login" and typing a name and password: the download gets them as two encoded query parameters. */
    @Test
    public void theLoginNameAndPasswordReachTheDownloadAsQueryParameters() {
        AlertDialog start = startDialog(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/site.txt?k=1")));
        ((EditText) start.findViewById(R.id.edt_inputNums)).setText("1");
        start.findViewById(R.id.downloadRadioBut).performClick();
        ((EditText) start.findViewById(R.id.edt_userName)).setText("ann");
        ((EditText) start.findViewById(R.id.edt_psd)).setText("a b&c");
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1/site.txt?k=1&username=ann&password=a%20b%26c",
                ((DownloadRequest) download.getSerializableExtra("data")).getUrl());
    }

    /** "Save to my cloud" of a link whose query holds a slash: the cloud is asked to fetch it under the file's name. */
    @Test
    public void aLinkWithASlashInItsQueryIsSavedToTheCloudUnderTheFilesName() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[] {'h', 'i'});
            exchange.close();
        });
        web.start();
        AccountServer server = new AccountServer();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject signUp = NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/login", null, new JSONObject()
                .put("Account", "ann@example.com").put("Password", "secret1").put("Type", "NewUser"), false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FeToken", signUp.getString("Token")).commit();
        ServerAddress.setServerBase(server.getUrl());
        try {
            activity = Robolectric.buildActivity(DownloaderActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:" + web.getAddress().getPort() + "/clip.txt?from=/home")).setClass(app, DownloaderActivity.class)).setup().get();
            shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
            for (int i = 0; i < 600 && !server.getFileNames("ann@example.com", "download").contains("clip.txt"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(server.getFileNames("ann@example.com", "download").contains("clip.txt"));
        } finally {
            server.stop();
            web.stop(0);
        }
    }

    @Test
    public void aLinkDownloadsToTheDeviceThroughTheService() throws Exception {
        final byte[] body = new byte[40_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/g1.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                String[] ends = range.substring(6).split("-");
                from = Integer.parseInt(ends[0]);
                to = ends.length < 2 ? to : Math.min(to, Integer.parseInt(ends[1]));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            exchange.getResponseBody().write(body, from, to - from + 1);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<DownloaderService> service = null;
        try {
            Intent view = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/g1.bin"));
            assertTrue(app.getPackageManager().queryIntentActivities(view, 0).stream()
                    .anyMatch(r -> r.activityInfo.name.equals(DownloaderActivity.class.getName())));
            AlertDialog start = startDialog(view);
            // a free user may use two threads
            ((EditText) start.findViewById(R.id.edt_inputNums)).setText("2");
            start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());

            service = Robolectric.buildService(DownloaderService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1);
            for (int i = 0; i < 600 && DownloaderService.getFinishedMap().isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the finished task names the file it saved in storage
            File saved = new File(DownloaderService.getFinishedMap().values().iterator().next().getSaveAsPath());
            assertEquals(new File(AppUtils.getPrimaryStoragePath(), "g1.bin"), saved);
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        } finally {
            if (service != null) {
                service.destroy();
            }
            server.stop(0);
        }
    }
}
