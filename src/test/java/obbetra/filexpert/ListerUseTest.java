package obbetra.filexpert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileGeneralSetting;
import obbetra.filexpert.util.Shortcut;
import obbetra.filexpert.webserver.WebServerService;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.longPress;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lister driven as a user drives it: rows tapped and long-pressed through their own views, the options menu, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ListerUseTest {

	private File dir;
	private ActivityController<FileLister> controller;
	private FileLister lister;

	@Before
	public void makeFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "use");
		new File(dir, "sub").mkdirs();
		new File(dir, "deep/inner").mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, ".dot").toPath(), new byte[1]);
	}

	private LegacyPageData<?> launch(Intent intent) {
		controller = Robolectric.buildActivity(FileLister.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FileLister.class)).setup();
		lister = controller.get();
		waitFor(lister::isListerShown);
		return pageAt(lister, dir.getPath());
	}

	private LegacyPageData<?> openFolder() {
		LegacyPageData<?> page = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir)));
		waitFor(() -> names(page).contains("b.txt"));
		return page;
	}

	private void toolbar(LegacyPageData<?> page, int id) {
		page.onItemClick(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensAFolderAndAFile() {
		LegacyPageData<?> page = openFolder();
		tap(page, "sub");
		pageAt(lister, new File(dir, "sub").getPath());
		assertTrue(lister.backProcess());
		tap(pageAt(lister, dir.getPath()), "a.txt");
		Intent started = shadowOf(lister).getNextStartedActivity();
		assertEquals(new File(dir, "a.txt").getPath(), started.getData().getPath());
	}

	@Test
	public void longPressSelectsTheFileAndShowsTheDropTarget() {
		LegacyPageData<?> page = openFolder();
		longPress(page, "a.txt");
		LegacyDataProviderBase provider = (LegacyDataProviderBase) page.getCurrentProvider();
		assertTrue(provider.isChecked(names(page).indexOf("a.txt")) && !provider.isChecked(names(page).indexOf("b.txt")));
		assertEquals(View.VISIBLE, lister.findViewById(R.id.del_view).getVisibility());
		assertEquals(View.GONE, lister.findViewById(R.id.control_bar).getVisibility());
	}

	@Test
	public void copiesThenCutsTwoFilesIntoAFolder() {
		LegacyPageData<?> page = openFolder();
		longPress(page, "a.txt");
		longPress(page, "b.txt");
		toolbar(page, R.id.toolbar_file_copy);
		tap(page, "sub");
		LegacyPageData<?> sub = pageAt(lister, new File(dir, "sub").getPath());
		toolbar(sub, R.id.toolbar_paste_paste);
		waitFor(() -> new File(dir, "sub/a.txt").length() == 5 && new File(dir, "sub/b.txt").length() == 5);

		assertTrue(lister.backProcess());
		page = pageAt(lister, dir.getPath());
		longPress(page, "a.txt");
		longPress(page, "b.txt");
		toolbar(page, R.id.toolbar_file_cut);
		tap(page, "deep");
		toolbar(pageAt(lister, new File(dir, "deep").getPath()), R.id.toolbar_paste_paste);
		waitFor(() -> new File(dir, "deep/a.txt").exists() && new File(dir, "deep/b.txt").exists());
		assertFalse(new File(dir, "a.txt").exists() || new File(dir, "b.txt").exists());
	}

	@Test
	public void renamesThenDeletesAFile() {
		LegacyPageData<?> page = openFolder();
		longPress(page, "a.txt");
		toolbar(page, R.id.toolbar_file_rename);
		AlertDialog rename = dialog();
		((EditText) rename.findViewById(R.id.et_rename)).setText("c.txt");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(dir, "c.txt").length() == 5 && names(page).contains("c.txt"));

		longPress(page, "c.txt");
		toolbar(page, R.id.toolbar_file_delete);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(dir, "c.txt").exists());
	}

	@Test
	public void compressesTwoFilesButNotUnderAnEmptyName() {
		LegacyPageData<?> page = openFolder();
		longPress(page, "a.txt");
		longPress(page, "b.txt");
		toolbar(page, R.id.toolbar_file_zip);
		AlertDialog zip = dialog();
		((EditText) zip.findViewById(R.id.et_zip_name)).setText("");
		zip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, ".zip").exists());

		longPress(page, "a.txt");
		longPress(page, "b.txt");
		toolbar(page, R.id.toolbar_file_zip);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// one archive, named after the folder
		waitFor(() -> {
			try (ZipFile z = new ZipFile(new File(dir, "use.zip"))) {
				return z.getEntry("a.txt") != null && z.getEntry("b.txt") != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void theMenuSearchFindsNamesInSubfoldersWhateverTheirCase() throws Exception {
		Files.write(new File(dir, "zebra-notes.txt").toPath(), new byte[1]);
		Files.write(new File(dir, "deep/inner/ZEBRA.png").toPath(), new byte[1]);
		LegacyPageData<?> page = openFolder();
		shadowOf(lister).clickMenuItem(R.id.menu_search);
		EditText query = (EditText) lister.getCurrentFragment().findViewById(R.id.et_search);
		assertTrue(query.isShown());
		query.setText("zebra");
		query.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> {
			java.util.List<String> found = names((LegacyPageData<?>) lister.getCurrentPageData());
			java.util.Collections.sort(found);
			return found.equals(Arrays.asList("ZEBRA.png", "zebra-notes.txt"));
		});
	}

	@Test
	public void hiddenFilesTurnedOnInTheSettingsShowOnReturn() {
		LegacyPageData<?> page = openFolder();
		assertFalse(names(page).contains(".dot"));
		shadowOf(lister).clickMenuItem(R.id.SYS_MORE);
		ListView more = FileListerTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < more.getCount(); i++) {
			if (lister.getString(R.string.settings).equals(more.getItemAtPosition(i).toString())) {
				shadowOf(more).performItemClick(i);
			}
		}
		Intent settings = shadowOf(lister).getNextStartedActivity();
		assertEquals(FileGeneralSetting.class.getName(), settings.getComponent().getClassName());
		controller.pause().stop();
		ActivityController<FileGeneralSetting> screen = Robolectric.buildActivity(FileGeneralSetting.class, settings).setup();
		ListView prefs = screen.get().getListView();
		for (int i = 0; i < prefs.getCount(); i++) {
			View row = prefs.getAdapter().getView(i, null, prefs);
			TextView title = row.findViewById(android.R.id.title);
			if (title != null && "FileExpertShowHiddenDirs".equals(title.getText().toString())) {
				prefs.performItemClick(row, i, i);
			}
		}
		screen.pause().stop().destroy();
		controller.restart().start().resume();
		waitFor(() -> names(pageAt(lister, dir.getPath())).contains(".dot"));
	}

	@Test
	public void aFileShortcutOpensTheFileOnAColdStart() {
		Intent shortcut = new Intent(Intent.ACTION_MAIN).putExtra(Shortcut.FE_INTENT_TYPE, Shortcut.START_FILE)
				.putExtra("PATH", new File(dir, "a.txt").getPath());
		controller = Robolectric.buildActivity(FileLister.class,
				shortcut.setClass(RuntimeEnvironment.getApplication(), FileLister.class)).setup();
		lister = controller.get();
		waitFor(lister::isListerShown);
		waitFor(() -> {
			Intent started = shadowOf(lister).peekNextStartedActivity();
			return started != null && started.getData() != null
					&& new File(dir, "a.txt").getPath().equals(started.getData().getPath());
		});
	}

	@Test
	public void aWebSharingShortcutStartsTheFileServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		FeApp.getSettings().setHttpPort(port);
		Intent shortcut = new Intent(Intent.ACTION_MAIN).putExtra(Shortcut.FE_INTENT_TYPE, Shortcut.WEB_SHARING)
				.putExtra("PATH", dir.getPath());
		controller = Robolectric.buildActivity(FileLister.class,
				shortcut.setClass(RuntimeEnvironment.getApplication(), FileLister.class)).setup();
		lister = controller.get();
		waitFor(lister::isListerShown);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(WebServerService.class, started).create().startCommand(0, 1);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("a.txt"));
		}
	}
}
