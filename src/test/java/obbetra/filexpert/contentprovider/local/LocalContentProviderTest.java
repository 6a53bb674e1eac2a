package obbetra.filexpert.contentprovider.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalContentProviderTest {
	private ContentResolver resolver;
	private File dir;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		dir = new File(Environment.getExternalStorageDirectory(), "docs");
		new File(dir, "sub").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "b.txt"));
		out.write("hello".getBytes("UTF-8"));
		out.close();
		new File(dir, "A.jpg").createNewFile();
		new File(dir, ".hidden").createNewFile();
	}

	private List<String> titles(Cursor cursor) {
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
		}
		cursor.close();
		return titles;
	}

	@Test
	public void listsAFolderFoldersFirstWithoutHiddenFiles() {
		Uri uri = FeContentProviderContractBase.buildLocalFileUri(dir.getAbsolutePath());
		Cursor cursor = resolver.query(uri, null, "parent", null, "is_file ASC, title COLLATE NOCASE ASC");

		assertEquals(3, cursor.getCount());
		cursor.moveToPosition(2);
		assertEquals(5, cursor.getLong(cursor.getColumnIndex("_size")));
		assertEquals("txt", cursor.getString(cursor.getColumnIndex("suffix")));
		assertEquals(new File(dir, "b.txt").getAbsolutePath(), cursor.getString(cursor.getColumnIndex("_data")));
		cursor.moveToPosition(-1);
		List<String> titles = titles(cursor);
		assertEquals("sub", titles.get(0));
		assertEquals("A.jpg", titles.get(1));

		// a refresh of the same folder lists it again, with what changed on disk
		new File(dir, "b.txt").delete();
		assertEquals(2, resolver.query(uri, null, "refresh", null, null).getCount());
	}

	@Test
	public void rootListsThePrimaryStorageWithItsUri() {
		Cursor cursor = resolver.query(Uri.parse(FeContentProviderContractBase.LOCAL_ROOT), null, "parent", null, null);
		// the primary storage comes last, after any other volumes
		assertTrue(cursor.moveToLast());
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(storage, cursor.getString(cursor.getColumnIndex("_data")));
		assertEquals(FeContentProviderContractBase.buildLocalFileString(storage),
				cursor.getString(cursor.getColumnIndex("uri")));
	}

	@Test
	public void clientTellsTheProviderAndMakesAndDeletesFiles() {
		FeContentProviderClient client = new FeContentProviderClient(RuntimeEnvironment.getApplication(),
				"obbetra.filexpertcore.contentprovider.local");
		Uri uri = FeContentProviderContractBase.buildLocalFileUri(dir.getAbsolutePath());

		assertEquals(1, client.getContentProviderId(uri));
		assertTrue(FeContentProviderContractBase.isSupportTab(client.getProviderCapList(uri)));
		assertEquals(dir.getAbsolutePath(), client.getFilePath(uri));
		assertEquals(1, client.mkDir(uri, "made"));
		assertEquals(2, client.mkDir(uri, "made"));
		assertTrue(new File(dir, "made").isDirectory());

		assertEquals(1, client.delete(FeContentProviderContractBase.buildLocalFileUri(dir.getAbsolutePath() + "/sub"),
				null, null));
		assertFalse(new File(dir, "sub").exists());
	}

	@Test
	public void aZipIsBrowsedLikeAFolder() throws Exception {
		File zip = new File(dir, "pack.zip");
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "a.txt", "inner/", "inner/b.txt" }) {
			out.putNextEntry(new java.util.zip.ZipEntry(name));
			if (!name.endsWith("/")) {
				out.write(name.getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		out.close();

		Uri root = FeContentProviderContractBase.buildLocalFileUri(zip.getAbsolutePath());
		List<String> top = titles(resolver.query(root, null, "parent", null, "title ASC"));
		assertEquals(2, top.size());
		assertTrue(top.contains("a.txt"));
		assertTrue(top.contains("inner"));
		Uri inner = FeContentProviderContractBase.buildLocalFileUri(zip.getAbsolutePath() + "/inner");
		assertEquals("b.txt", titles(resolver.query(inner, null, "parent", null, null)).get(0));
	}

	@Test
	public void aFolderWithAnArchiveSuffixInsideItsNameIsListedAsAFolder() throws Exception {
		File folder = new File(dir, "old.zip.parts");
		folder.mkdirs();
		new File(folder, "c.txt").createNewFile();
		Uri uri = FeContentProviderContractBase.buildLocalFileUri(folder.getAbsolutePath());
		assertEquals("c.txt", titles(resolver.query(uri, null, "parent", null, null)).get(0));
	}

	@Test
	public void aZipFileItselfIsLookedUpByItsPath() throws Exception {
		File zip = new File(dir, "one.zip");
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
		out.closeEntry();
		out.close();

		Cursor cursor = resolver.query(FeContentProviderContractBase.buildLocalFileUri(zip.getAbsolutePath()),
				null, "_data", null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(zip.getAbsolutePath(), cursor.getString(cursor.getColumnIndex("_data")));
		cursor.close();
	}
}
