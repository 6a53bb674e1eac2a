package obbetra.filexpert.model.implement.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obbetra.filexpert.model.implement.FileInfo;

/**
 * Archives as the MainActivity lists and tasks reach them: CopyTask compresses through the Archive2 that
 * ArchiveFactory opens for the target, the list opens an archive as a folder, ExtractTask extracts
 * all or the selected entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> sources() throws IOException {
        File src = tmp.newFolder();
        write(new File(src, "a.txt"), "alpha");
        new File(src, "dir").mkdir();
        write(new File(src, "dir/b.txt"), "beta");
        return Arrays.asList(new File(src, "a.txt").getPath(), new File(src, "dir").getPath());
    }

    private static void write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static List<String> names(List children) {
        List<String> names = new ArrayList<String>();
        for (Object o : children) {
            names.add(((FileInfo) o).getName());
        }
        Collections.sort(names);
        return names;
    }

    private String compress(String name, String password) throws Exception {
        String dest = new File(tmp.getRoot(), name).getPath();
        assertEquals(1, ArchiveFactory.open(dest, password).compress(sources(), dest, 2, password, new Bundle(), null));
        return dest;
    }

    private void assertRoundTrip(String archive, String password) throws Exception {
        Archive2 opened = ArchiveFactory.open(archive, password);
        assertEquals(Arrays.asList("a.txt", "dir"), names(opened.listChildren(false)));
        File out = tmp.newFolder();
        final List<String> done = new ArrayList<String>();
        int status = opened.extractAll(out.getPath(), password, null, new Bundle(), new ExtractCallback() {
            public void onProgress(long bytes) {
            }

            public void onCurrentFile(String source) {
            }

            public void onExtracted(boolean success, String dst, String source) {
                done.add(dst);
            }
        });
        assertEquals(1, status);
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "dir/b.txt")));
        assertTrue(done.contains(new File(out, "a.txt").getPath()));
    }

    @Test
    public void zipWithAndWithoutPasswordRoundTrips() throws Exception {
        String plain = compress("plain.zip", "");
        assertFalse(ArchiveFactory.open(plain, "").isEncrypted());
        assertRoundTrip(plain, "");

        String locked = compress("locked.zip", "secret");
        assertTrue(ArchiveFactory.open(locked, "secret").isEncrypted());
        assertRoundTrip(locked, "secret");
    }

    @Test
    public void wrongOrMissingPasswordIsReportedAndWritesNothing() throws Exception {
        String locked = compress("locked.zip", "secret");
        File out = tmp.newFolder();
        assertEquals(5, ArchiveFactory.open(locked, "wrong").extractAll(out.getPath(), "wrong", null, new Bundle(), null));
        assertEquals(5, ArchiveFactory.open(locked, "").extractAll(out.getPath(), "", null, new Bundle(), null));
        assertEquals(0, out.list().length);
    }

    /** Outside the storage volumes SafFileOps.movePath renames by its legacy copy, then drops the old file: reported done. */
    @Test
    public void renameAnArchiveOutsideTheVolumes() throws Exception {
        String renamed = new File(tmp.getRoot(), "new.tar").getPath();
        String old = compress("old.tar", "");
        assertTrue(ArchiveFactory.open(old, "").renameTo2(renamed));
        assertFalse(new File(old).exists());
        assertRoundTrip(renamed, "");
    }

    @Test
    public void sevenZipAndTarRoundTrip() throws Exception {
        assertRoundTrip(compress("set.7z", ""), "");
        assertRoundTrip(compress("set.tar", ""), "");
    }

    @Test
    public void browsingAnEncryptedZipOpensEntriesAndExtractsOnlyTheSelection() throws Exception {
        String zip = compress("sel.zip", "secret");
        Archive2 root = ArchiveFactory.open(zip, "secret");
        FileInfo dir = null;
        Archive2 file = null;
        for (Object o : root.listChildren(false)) {
            if (((FileInfo) o).isDirectory()) {
                dir = (FileInfo) o;
            } else {
                file = (Archive2) o;
            }
        }
        // opening an entry, as a tap in the list does: the password is asked for, then it goes to a cache folder
        assertTrue(file.isEncrypted());
        String cache = tmp.newFolder().getPath();
        assertEquals("alpha", read(new File(file.extractSingle(cache, "secret", "UTF-8", null))));

        assertEquals(zip + "/dir", dir.getPath3());
        assertEquals(Collections.singletonList("b.txt"), names(dir.listChildren(false)));

        File out = tmp.newFolder();
        assertEquals(1, root.extractSelected(Collections.singletonList(dir), out.getPath(), "secret", null, new Bundle(), null));
        assertEquals("beta", read(new File(out, "dir/b.txt")));
        assertFalse(new File(out, "a.txt").exists());
    }

    /** Selecting a folder extracts that folder only, not a sibling whose name starts with its name. */
    @Test
    public void selectingAFolderLeavesASiblingWithALongerName() throws Exception {
        for (String name : Arrays.asList("pre.zip", "pre.tar", "pre.7z")) {
            File src = tmp.newFolder();
            new File(src, "dir").mkdir();
            write(new File(src, "dir/b.txt"), "beta");
            new File(src, "dir2").mkdir();
            write(new File(src, "dir2/c.txt"), "gamma");
            String dest = new File(tmp.getRoot(), name).getPath();
            assertEquals(1, ArchiveFactory.open(dest, "").compress(Arrays.asList(new File(src, "dir").getPath(),
                    new File(src, "dir2").getPath()), dest, 2, "", new Bundle(), null));
            Archive2 root = ArchiveFactory.open(dest, "");
            FileInfo dir = null;
            for (Object o : root.listChildren(false)) {
                if ("dir".equals(((FileInfo) o).getName())) {
                    dir = (FileInfo) o;
                }
            }
            File out = tmp.newFolder();
            assertEquals(name, 1, root.extractSelected(Collections.singletonList(dir), out.getPath(), "", null, new Bundle(), null));
            assertEquals(name, "beta", read(new File(out, "dir/b.txt")));
            assertFalse(name, new File(out, "dir2").exists());
        }
    }

    @Test
    public void anEmptyTarListsNoEntries() throws Exception {
        String dest = new File(tmp.getRoot(), "empty.tar").getPath();
        assertEquals(1, ArchiveFactory.open(dest, "").compress(Collections.<String>emptyList(), dest, 2, "", new Bundle(), null));
        assertEquals(0, ArchiveFactory.open(dest, "").listChildren(false).size());
    }
}
