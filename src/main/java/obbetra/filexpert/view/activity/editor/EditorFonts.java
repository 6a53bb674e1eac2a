/*
 * Maps editor menu choices, given as string resource ids, to Typeface objects and style flags, and
 * unpacks a bundled font archive from the assets into a data folder. fontDir is shared static
 * state: extractFonts and isFontInstalled each assign it, and the file-font case of getTypeface
 * builds its path from it, so one of them must run before that case is used.
 */
package obbetra.filexpert.view.activity.editor;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;

public class EditorFonts {

    private static String fontFolder = "fonts";
    private static String fontDir;
    private static String fontFileName = "Oswald-Light.ttf";

    /**
     * Any id not listed falls to SANS_SERIF. In the file-font case a failed load is caught and
     * logged, which leaves Typeface.DEFAULT as the result.
     */
    public static Typeface getTypeface(int type) {
        Typeface typeface = Typeface.DEFAULT;

        switch (type) {
            case R.string.a2t:
                typeface = Typeface.MONOSPACE;
                break;
            case R.string.a2u:
                // fontDir is null until extractFonts or isFontInstalled has run; the load then
                // fails and the catch below handles it.
                String fontPath = fontDir + File.separator + fontFileName;
                try {
                    typeface =  Typeface.createFromFile(fontPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.string.a2w:
                typeface = Typeface.SERIF;
                break;
            default:
                typeface = Typeface.SANS_SERIF;
        }

        return typeface;
    }

    /**
     * 将assets中的fonts.zip解压到字体目录
     */
    public static void extractFonts(Context context) {

        // Sets the shared fontDir that getTypeface later reads; every entry is written relative to
        // this folder.
        fontDir = FileUtils2.getDataDir(fontFolder).getAbsolutePath();
        File baseDir = new File(fontDir);
        ZipInputStream zin = null;

        try {
            InputStream inputStream = context.getAssets().open("fonts.zip");
            zin = new ZipInputStream(inputStream);
            ZipEntry entry = null;

            while ((entry = zin.getNextEntry()) != null) {

                String name = entry.getName();

                if (entry.isDirectory()) {
                    // Directory entry names end in a separator, so dropping the last character
                    // gives the folder name; mkdirs also creates any missing parents.
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(baseDir, name);
                    folder.mkdirs();
                } else {
                    File file = new File(baseDir, name);
                    file.createNewFile();
                    FileOutputStream fout = new FileOutputStream(file);
                    int c;
                    byte bytes[] = new byte[1024];

                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive, so each file is copied in 1024-byte chunks until its
                        // own entry ends.
                        while ((c = zin.read(bytes)) != -1) {
                            fout.write(bytes, 0, c);
                            fout.flush();
                        }
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops extraction at that entry and is only logged; files already written
            // stay on disk.
            e.printStackTrace();
        } finally {

            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断字体文件包是否已经解压缩并存在
     */
    public static boolean isFontInstalled() {
        // Reassigns the shared fontDir, this time with a trailing separator, so the file name is
        // appended directly.
        fontDir = FileUtils2.getRootPath() + ".pluginThumb" + File.separator + fontFolder + File.separator;
        String fontPath = fontDir + fontFileName;
        return FileUtils.fileExists(fontPath);
    }


    /**
     * Any id not listed, including the normal-style id, keeps Typeface.NORMAL.
     */
    public static int toTypeStyle(int index) {

        int style = Typeface.NORMAL;

        switch (index) {
            case R.string.in:
                style = Typeface.BOLD;
                break;
            case R.string.ip:
                style = Typeface.ITALIC;
                break;
            case R.string.io:
                style = Typeface.BOLD_ITALIC;
                break;
        }

        return style;
    }

}
