package com.valvolio.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The stream a PDF document is written to: the file is created, or emptied if it exists.
 */
public class PdfFileWriter extends FileOutputStream {
    public PdfFileWriter(File file) throws FileNotFoundException {
        super(file);
    }
}
