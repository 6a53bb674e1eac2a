package com.valvolio.files;

import java.io.File;

/**
 * File handles for paths given as strings.
 */
public class FileUtils {
    public static File getFile(String path) {
        return new File(path);
    }

    public static File getChildFile(String parentPath, String name) {
        return new File(parentPath, name);
    }
}
