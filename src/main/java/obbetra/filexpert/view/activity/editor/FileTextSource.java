/*
 * Adapts one file to the PagedText interface as a single page: only readAll and writeAll do work,
 * and the other page methods return fixed values or do nothing. The charset passed to readAll is
 * remembered so that writeAll saves with the same encoding; if readAll has not run, writeAll uses
 * the platform default.
 */
package obbetra.filexpert.view.activity.editor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;

public class FileTextSource implements PagedText {

    private FileInfo model;

    private Charset readCharset;

    public FileTextSource(String filePath) {
        model = ModelProvider.getModelByName(filePath);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public String readPage(int i, Charset charset) {
        return null;
    }

    @Override
    public String readAll(Charset charset) {
        // If reading fails, the IOException is logged and a single space is returned instead of
        // the file text.
        String content = " ";
        readCharset = charset;

        try {
            content = FileUtils.readStreamToString(model.openInputStream(), charset.displayName());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    public void writePage(String content, int pageIndex) {

    }

    @Override
    public void writeAll(String content) {
        OutputStreamWriter writer = readCharset != null
                ? new OutputStreamWriter(model.openOutputStream(), readCharset)
                : new OutputStreamWriter(model.openOutputStream());
        try {
            // The whole string is written in one call, and close flushes it to the file.
            writer.write(content, 0, content.length());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void mergePages() {

    }


    @Override
    public void deletePageFiles() {

    }
}
