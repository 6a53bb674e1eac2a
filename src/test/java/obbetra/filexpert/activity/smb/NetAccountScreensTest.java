package obbetra.filexpert.activity.smb;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.ftp.FtpShowActivity;
import obbetra.filexpert.activity.local.LocalFileActivity;
import obbetra.filexpert.activity.local.LocalFileScreen;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpert.model.implement.net.ftp.LocalFtpServer;
import obbetra.filexpert.plugin.net.NetPluginProvider;
import obbetra.filexpertcore.ContentListFragmentBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainClassActivity FTP and SMB screens over a network plug-in's provider (stand-in NetPluginProvider, installed as
 * the plug-in would be): an FTP server in-process on 127.0.0.1, samba on 127.0.0.1 (tools/smb-server.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class NetAccountScreensTest {
	private static final String FTP = "content://obbetra.filexpertcore.contentprovider.ftp/";
	private static final String SMB = "content://obbetra.filexpertcore.contentprovider.smb/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File smbFolder;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		if (smbFolder != null) {
			new File(smbFolder, "a.txt").delete();
			smbFolder.delete();
		}
	}

	/** An FTP server on 127.0.0.1 serving a folder docs (with inner.txt) and hello.txt; its account in the plug-in. */
	private Uri ftpAccount() throws Exception {
		File home = tmp.newFolder("home");
		new File(home, "docs").mkdir();
		Files.write(new File(home, "docs/inner.txt").toPath(), "in".getBytes());
		Files.write(new File(home, "hello.txt").toPath(), "hello".getBytes());
		server = LocalFtpServer.start(false, "alice", "secret", home.getAbsolutePath());
		int port = LocalFtpServer.port(server);
		return account(FTP, "home ftp", "ftp://alice:secret@127.0.0.1:" + port);
	}

	private static Uri account(String plugin, String title, String url) {
		NetPluginProvider provider = Robolectric.setupContentProvider(NetPluginProvider.class, Uri.parse(plugin).getAuthority());
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		return provider.insert(Uri.parse(plugin), values);
	}

	/** The titles the screen's list shows once its provider answered with a row titled expected. */
	private static List<String> titles(FeMainActivityBase screen, String expected) throws Exception {
		RecyclerView list = screen.getCurrentFragment().getRecyclerView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 250 && !titles.contains(expected); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(0, 0);
			list.layout(0, 0, 480, 3200);
			titles.clear();
			for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
				titles.add(((TextView) list.findViewHolderForAdapterPosition(row).itemView
						.findViewById(R.id.list_item_title)).getText().toString());
			}
		}
		return titles;
	}

	private static void tap(FeMainActivityBase screen, String title) throws Exception {
		int position = titles(screen, title).indexOf(title);
		screen.getCurrentFragment().getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!screen.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The FTP screen a plug-in opens by handing the FTP account's tab to the main screen. */
	private FtpShowActivity handedOverFtpAccount() throws Exception {
		Intent handOver = new Intent().putExtra("tab_name", "home ftp").putExtra("tab_uri", ftpAccount() + "/");
		return next(Robolectric.buildActivity(MainClassActivity.class, handOver).setup().get(), FtpShowActivity.class);
	}

	/** A plug-in hands an FTP account's tab to the main screen: FtpShowActivity lists the server's folder; a folder opens. */
	@Test
	public void handedOverFtpAccountListsTheServerFolderAndOpensAFolder() throws Exception {
		FtpShowActivity ftp = handedOverFtpAccount();
		List<String> titles = titles(ftp, "hello.txt");
		assertTrue(titles.toString(), titles.contains("docs"));
		tap(ftp, "docs");
		assertEquals("[inner.txt]", titles(ftp, "inner.txt").toString());
	}

	/** An FTP file selected and copied on the FTP screen is pasted into a local folder: its bytes come from the server. */
	@Test
	public void ftpFileCopiedIsPastedIntoALocalFolder() throws Exception {
		FtpShowActivity ftp = handedOverFtpAccount();
		int position = titles(ftp, "hello.txt").indexOf("hello.txt");
		ftp.getCurrentFragment().getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performLongClick();
		ftp.getFooterLayout().findViewById(R.id.footer_copy).performClick();

		File dest = new File(LocalFileScreen.STORAGE, "Dest");
		dest.mkdirs();
		LocalFileActivity local = LocalFileScreen.openFromHomeTab();
		ContentListFragmentBase tab = LocalFileScreen.showStorageTab(local);
		LocalFileScreen.row(LocalFileScreen.waitForRows(tab, 1), "Dest").performClick();
		LocalFileScreen.waitForRows(tab, 0);
		LocalFileScreen.footer(local, R.id.footer_paste).performClick();
		Intent paste = shadowOf(local).getNextStartedActivityForResult().intent;
		FileCopyToActivity dialog = Robolectric.buildActivity(FileCopyToActivity.class, paste).setup().get();
		dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("hello", new String(Files.readAllBytes(new File(dest, "hello.txt").toPath())));
	}

	/** The FTP plug-in's account screen lists the stored account; a tap opens its files. */
	@Test
	public void ftpAccountScreenListsTheStoredAccountAndOpensIt() throws Exception {
		Uri account = ftpAccount();
		Intent intent = new Intent().putExtra("plugName", "FTP").putExtra("pkgName", "ftp");
		FtpAccountActivity accounts = Robolectric.buildActivity(FtpAccountActivity.class, intent).setup().get();

		assertEquals("[home ftp]", titles(accounts, "home ftp").toString());
		tap(accounts, "home ftp");
		Intent opened = shadowOf(accounts).getNextStartedActivity();
		assertEquals(FtpShowActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(account + "/", opened.getStringExtra("tab_uri"));
	}

	/** The SMB plug-in's account screen opens the account on samba: SMBShowActivity lists the share; a folder opens. */
	@Test
	public void smbAccountOpensTheShareOnSamba() throws Exception {
		smbFolder = new File("/tmp/filexpert-smb/share", "g2" + System.nanoTime());
		assertTrue(smbFolder.mkdir());
		Files.write(new File(smbFolder, "a.txt").toPath(), "smb".getBytes());
		account(SMB, "samba", "smb://fxsmb:fxsmb-pw@127.0.0.1/share/");
		Intent intent = new Intent().putExtra("plugName", "SMB").putExtra("pkgName", "smb");
		SmbAccountActivity accounts = Robolectric.buildActivity(SmbAccountActivity.class, intent).setup().get();
		tap(accounts, "samba");

		SMBShowActivity smb = next(accounts, SMBShowActivity.class);
		assertTrue(titles(smb, smbFolder.getName()).contains(smbFolder.getName()));
		tap(smb, smbFolder.getName());
		assertEquals("[a.txt]", titles(smb, "a.txt").toString());
	}
}
