package com.valvolio.util;

import java.io.File;

/**
 * File handles for paths given as strings.
 */
public class FileUtils {
    public static File getFile(String path) {
        return new File(path);
    }

    public static File toFile(String path) {
        return new File(path);
    }
}
