package obbetra.filexpert.model.implement.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;

import static org.junit.Assert.assertEquals;

/** The order a browse list shows: folders first, then by the chosen mode and direction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileComparatorTest {

    private static FileInfo entry(final String name, final boolean dir, final long size) {
        return (FileInfo) Proxy.newProxyInstance(FileInfo.class.getClassLoader(), new Class[]{FileInfo.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        switch (m.getName()) {
                            case "getName": return name;
                            case "isDirectory": return dir;
                            case "getSize2": return size;
                            case "getModifiedTime": return size;
                            case "toString": return name;
                            default: return null;
                        }
                    }
                });
    }

    private static List<String> sorted(int mode, int desc, FileInfo... entries) {
        List<FileInfo> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(list, new FileComparator(mode, desc));
        List<String> names = new ArrayList<>();
        for (FileInfo f : list) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void foldersComeFirstInEitherDirection() {
        FileInfo[] entries = {entry("b.txt", false, 1), entry("Zed", true, 0), entry("a.txt", false, 2), entry("alpha", true, 0)};
        assertEquals(Arrays.asList("alpha", "Zed", "a.txt", "b.txt"), sorted(1, 1, entries));
        assertEquals(Arrays.asList("Zed", "alpha", "b.txt", "a.txt"), sorted(1, 0, entries));
    }

    @Test
    public void sizeAndExtensionModes() {
        assertEquals(Arrays.asList("small.zip", "big.apk"),
                sorted(3, 1, entry("big.apk", false, 900), entry("small.zip", false, 3)));
        assertEquals(Arrays.asList("x.apk", "a.zip"),
                sorted(2, 1, entry("a.zip", false, 0), entry("x.apk", false, 0)));
    }
}
