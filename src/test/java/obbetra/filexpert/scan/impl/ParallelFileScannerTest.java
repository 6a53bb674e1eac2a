package obbetra.filexpert.scan.impl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import obbetra.filexpert.scan.FileScanner;
import obbetra.filexpert.scan.ScanCallback;
import obbetra.filexpert.scan.ScannerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The walk the :slave process runs over each volume to fill the search table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParallelFileScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<String> scan(File root, boolean scanFiles, int threads) throws Exception {
        final Set<String> seen = new ConcurrentSkipListSet<>();
        FileScanner scanner = ScannerFactory.create(1, new ScanCallback() {
            public Object processFile(File file) {
                return file.getPath();
            }

            public void onBatch(List list) {
                for (Object path : list) {
                    seen.add((String) path);
                }
            }
        }, scanFiles, threads);
        scanner.scan(root);
        int size = -1;
        for (int i = 0; i < 50 && seen.size() != size; i++) {
            size = seen.size();
            Thread.sleep(200);
        }
        return seen;
    }

    private File make(String relative, boolean dir) throws Exception {
        File f = new File(tmp.getRoot(), relative);
        f.getParentFile().mkdirs();
        assertTrue(dir ? f.mkdirs() : f.createNewFile());
        return f;
    }

    @Test
    public void reportsTheWholeTreeButTheExcludedRootFolders() throws Exception {
        make("Android/data", true);
        make("LOST.DIR/x.bin", false);
        make("docs/android/keep.txt", false);
        for (int i = 0; i < 30; i++) {
            make("docs/many/f" + i + ".txt", false);
        }
        make("top.txt", false);
        String root = tmp.getRoot().getPath();

        Set<String> all = scan(tmp.getRoot(), true, 3);

        assertTrue(all.contains(root + "/docs/android/keep.txt"));
        assertTrue(all.contains(root + "/top.txt"));
        for (int i = 0; i < 30; i++) {
            assertTrue(all.contains(root + "/docs/many/f" + i + ".txt"));
        }
        for (String path : all) {
            assertTrue(path, !path.startsWith(root + "/Android") && !path.startsWith(root + "/LOST.DIR"));
        }
        assertEquals(3 + 1 + 30 + 1, all.size());
    }

    @Test
    public void withoutFilesOnlyFoldersAreReported() throws Exception {
        make("a/b/c.txt", false);
        make("d.txt", false);
        String root = tmp.getRoot().getPath();

        Set<String> dirs = scan(tmp.getRoot(), false, 1);

        assertEquals(2, dirs.size());
        assertTrue(dirs.contains(root + "/a") && dirs.contains(root + "/a/b"));
    }
}
