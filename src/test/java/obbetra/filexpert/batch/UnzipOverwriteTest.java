package obbetra.filexpert.batch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.progressdlg.FeProgressDialog;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UnzipOverwriteTest {

	/** Unzipping over an existing file waits for the user: skip keeps the file, overwrite replaces it. */
	@Test
	public void existingFilesAreOverwrittenOnlyWhenTheUserSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "zips");
		File out = new File(dir, "out");
		out.mkdirs();
		File zip = new File(dir, "a.zip");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
		zo.putNextEntry(new ZipEntry("x.txt"));
		zo.write("new".getBytes(StandardCharsets.UTF_8));
		zo.close();
		File x = new File(out, "x.txt");
		Files.write(x.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		FileLister lister = Robolectric.buildActivity(FileLister.class,
				new Intent(RuntimeEnvironment.getApplication(), FileLister.class)).setup().get();

		unzip(lister, zip, out, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("old", new String(Files.readAllBytes(x.toPath()), StandardCharsets.UTF_8));
		unzip(lister, zip, out, DialogInterface.BUTTON_POSITIVE);
		assertEquals("new", new String(Files.readAllBytes(x.toPath()), StandardCharsets.UTF_8));
	}

	/** An entry whose data cannot be read leaves no file behind; the entries after it are still extracted. */
	@Test
	public void anEntryThatFailsToExtractLeavesNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "zips");
		File out = new File(dir, "out");
		out.mkdirs();
		File zip = new File(dir, "b.zip");
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zip));
		zo.putNextEntry(new ZipEntry("bad.txt"));
		zo.write("damaged".getBytes(StandardCharsets.UTF_8));
		zo.putNextEntry(new ZipEntry("ok.txt"));
		zo.write("fine".getBytes(StandardCharsets.UTF_8));
		zo.close();
		// the first entry's deflated data starts after its 30-byte header and its name
		RandomAccessFile raf = new RandomAccessFile(zip, "rw");
		raf.seek(30 + "bad.txt".length());
		raf.write(0xFF);
		raf.close();
		FileLister lister = Robolectric.buildActivity(FileLister.class,
				new Intent(RuntimeEnvironment.getApplication(), FileLister.class)).setup().get();

		final FileZipWorker worker = new FileZipWorker(zip.getPath(), out.getPath(), FileZipWorker.UNZIP_MODE, lister);
		new FeProgressDialog(lister, worker).start();
		waitFor(() -> worker.getState() == 2);
		assertEquals("fine", new String(Files.readAllBytes(new File(out, "ok.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(out, "bad.txt").exists());
	}

	private static void unzip(FileLister lister, File zip, File out, int answer) {
		final FileZipWorker worker = new FileZipWorker(zip.getPath(), out.getPath(), FileZipWorker.UNZIP_MODE, lister);
		final FeProgressDialog progress = new FeProgressDialog(lister, worker);
		progress.start();
		// the worker waits (state 1) while the overwrite question is up
		waitFor(() -> worker.getState() == 1 && ShadowDialog.getLatestDialog() != progress.feDlg);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		waitFor(() -> worker.getState() == 2);
	}
}
