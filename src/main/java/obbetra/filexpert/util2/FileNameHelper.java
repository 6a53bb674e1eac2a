/*
 * Derives a free file path by putting "_n" between the base name and the extension, counting n up
 * from 1 until no file on disk has that name. Names are split at their last dot, and a base name
 * that already ends in "_digits" loses that suffix first, so copies of "a_2.txt" become "a_1.txt"
 * and "a_3.txt" rather than "a_2_1.txt".
 */
package obbetra.filexpert.util2;

import java.io.File;
import java.util.regex.Pattern;

public class FileNameHelper
{
    public static String getExtension(final String s) {
        // With no dot, lastIndexOf gives -1, so the whole name comes back lowercased: "README"
        // gives "readme", and "Song.MP3" gives "mp3".
        return s.substring(s.lastIndexOf('.') + 1, s.length()).toLowerCase();
    }
    
    private static String appendIndex(final String s, final int n) {
        return s.concat("_").concat(String.valueOf(n));
    }
    
    public static String removeExtension(final String s) {
        // s must contain a dot, because otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws.
        return s.substring(0, s.lastIndexOf('.'));
    }
    
    public static String makeUniquePath(String path) {
        final File file = new File(path);
        if (file.exists()) {
            final String name = file.getName();
            final String baseName = getBaseName(name);
            final String extension = getExtension(name);
            final String parent = file.getParent();
            int n = 0;
            // Example: for an existing "/d/a_2.txt", with base "a" and extension "txt", the loop
            // tries "/d/a_1.txt", then "/d/a_2.txt", and so on, and returns the first path that
            // does not exist.
            do {
                ++n;
                path = parent + File.separator + appendIndex(baseName, n) + "." + extension;
            } while (new File(path).exists() && file.exists());
        }
        return path;
    }
    
    /**
     * At least one digit is needed, so "" is not numeric.
     */
    public static boolean isNumeric(final String s) {
        return Pattern.compile("[0-9]+").matcher(s).matches();
    }
    
    private static String getBaseName(final String s) {
        final String base = removeExtension(s);
        if (hasIndexSuffix(base)) {
            return stripIndexSuffix(base);
        }
        return base;
    }
    
    private static String stripIndexSuffix(final String s) {
        return s.substring(0, s.lastIndexOf("_"));
    }
    
    private static boolean hasIndexSuffix(final String s) {
        // The underscore must come after index 0 and be followed by digits, so "a_" does not
        // qualify.
        return s.lastIndexOf("_") > 0 && isNumeric(s.substring(s.lastIndexOf("_") + 1));
    }
}
