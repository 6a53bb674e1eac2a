package obbetra.filexpert.dataprovider.clss.downloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;
import com.valvolio.downloader.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.ServerController;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderPagesTest {

	/** A finished download is listed on the tools page's download manager, and its toolbar deletes it. */
	@Test
	public void finishedDownloadIsListedAndDeleted() throws Exception {
		assertFalse(downloadListAndDelete(true).exists());
		assertTrue(DownloaderService.getFinishedMap().isEmpty());
	}

	/** Deleting a finished download with "also delete the file" left unchecked keeps the downloaded file. */
	@Test
	public void deletingAFinishedDownloadKeepsItsFileUnlessAsked() throws Exception {
		assertEquals(3000, downloadListAndDelete(false).length());
	}

	/** Downloads page.bin, lists it in the download manager and deletes it from its toolbar; returns its saved file. */
	private File downloadListAndDelete(boolean alsoFile) throws Exception {
		final byte[] body = new byte[3000];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page.bin", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<DownloaderService> service = null;
		try {
			FileLister lister = Robolectric.buildActivity(FileLister.class,
					new Intent(RuntimeEnvironment.getApplication(), FileLister.class)).setup().get();
			waitFor(lister::isListerShown);
			// as the lister's download dialog hands a link over, with one thread
			ServerController.startDownloadService(lister, "http://127.0.0.1:" + server.getAddress().getPort()
					+ "/page.bin", null, 0L, 1, "");
			service = Robolectric.buildService(DownloaderService.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			for (int i = 0; i < 600 && DownloaderService.getFinishedMap().isEmpty(); i++) {
				Thread.sleep(50);
			}
			File saved = new File(DownloaderService.getFinishedMap().values().iterator().next().getSaveAsPath());
			assertEquals(body.length, saved.length());

			lister.gotoDirGeneric(ClassDataProvider.ToolURL, DIR_ENTER_MODE.FORWARD, 12);
			final LegacyPageData<?> docs = pageAt(lister, ClassDataProvider.ToolURL);
			tap(docs, lister.getString(R.string.download_manager));
			waitFor(() -> docs.getCurrentProvider() instanceof FileDownloaderProvider);
			FileDownloaderProvider page = (FileDownloaderProvider) docs.getCurrentProvider();
			assertEquals(Arrays.asList(lister.getString(R.string.downloading_file) + " (0)",
					lister.getString(R.string.already_downloding) + " (1)", "page.bin"), page.getContentsNames());

			page.setChecked(2, true);
			docs.onItemClick(R.id.toolbar_filedownloader_delete);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			((CheckBox) confirm.findViewById(R.id.download_del_checkbox)).setChecked(alsoFile);
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> page.getFinishedDownloads().isEmpty());
			return saved;
		} finally {
			if (service != null) {
				service.destroy();
			}
			server.stop(0);
		}
	}
}
