package obbetra.filexpert.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parentsAndNamesOfFilesAndFolders() {
		assertEquals("/a", FileUtils.getParentPath("/a/b.txt"));
		assertEquals("/a", FileUtils.getParentPath("/a/b/"));
		assertEquals("/", FileUtils.getParentPath("/a"));
		assertEquals("/a/", FileUtils.getParentDir("/a/b.txt"));
		assertEquals("/a/b/", FileUtils.getParentDir("/a/b/"));
		assertEquals("/a/b/c", FileUtils.appendSeparator("/a/b") + "c");
		assertEquals("/a/b/c", FileUtils.appendSeparator("/a/b/") + "c");
		assertEquals("b", FileUtils.getFileName("/a/b/"));
		assertEquals("/x/y/", FileUtils.normalizePath("//x\\y"));
		assertEquals("a b.txt", FileUtils.getLastSegment("http://h/d/a%20b.txt?x=1"));
		assertEquals("/a", DirTreeHelperPaths.previous("/a/b"));
	}

	@Test
	public void extensionsAndMimeTypes() {
		assertEquals("jpg", FileUtils.getExtension("/d/Photo.JPG"));
		assertEquals("", FileUtils.getExtension("/d/.nomedia"));
		assertEquals("", FileUtils.getExtension("/d.x/readme"));
		assertEquals("image/jpeg", FileUtils.getMimeType("a.jpeg"));
		assertEquals("application/vnd.android.package-archive", FileUtils.getMimeType("x.apk"));
		assertEquals("*/*", FileUtils.getMimeType("file.unknownext"));
		assertTrue(FileUtils.isImageType("image/png"));
		assertTrue(FileUtils.isVideoFile("/m/clip.mkv"));
		assertFalse(FileUtils.isAudio("/m/clip.mkv"));
		assertTrue(FileUtils.isDocExt("r.DOCX"));
		assertTrue(FileUtils.isInvalidName("a:b"));
		assertTrue(FileUtils.isReservedName(".."));
		assertFalse(FileUtils.isInvalidName("ok name.txt"));
	}

	@Test
	public void uniquePathCountsUpBesideTakenNames() throws IOException {
		File a = tmp.newFile("a.txt");
		tmp.newFile("a (1).txt");
		assertEquals(new File(tmp.getRoot(), "a (2).txt").getPath(), FileUtils.getUniquePath(a.getPath()));
		String free = new File(tmp.getRoot(), "b.txt").getPath();
		assertEquals(free, FileUtils.getUniquePath(free));
	}

	@Test
	public void copyStreamReportsEveryChunkAndStopsWhenTold() throws IOException {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int[] total = { 0 };
		FileUtils.copyStream(new ByteArrayInputStream(data), out, 4096, new FileUtils.ProgressListener() {
			@Override
			public void onProgress(int bytes) {
				total[0] += bytes;
			}
		});
		assertArrayEquals(data, out.toByteArray());
		assertEquals(data.length, total[0]);

		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		try {
			FileUtils.copyStream(new ByteArrayInputStream(data), cut, 4096, new FileUtils.ProgressListener() {
				@Override
				public void onProgress(int bytes) throws IOException {
					throw new IOException("cancelled");
				}
			});
			fail();
		} catch (IOException expected) {
			assertEquals(4096, cut.size());
		}
	}

	/** The older lister's path steps agree with FileUtils. */
	private static class DirTreeHelperPaths {
		static String previous(String p) {
			return obbetra.filexpert.util.DirTreeHelper.getPreviousDir(p);
		}
	}
}
