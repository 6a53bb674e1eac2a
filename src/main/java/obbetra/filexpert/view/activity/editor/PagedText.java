/*
 * Contract for the editor's text source: whole-file or per-page reads and writes, page tracking,
 * merging pages back, and cleanup.
 */
package obbetra.filexpert.view.activity.editor;

import java.nio.charset.Charset;

public interface PagedText {
    String readAll(Charset charset);

    void writeAll(String text);

    void deletePageFiles();

    int getCurrentPage();

    int getPageCount();

    void mergePages();

    void writePage(String text, int toPage);

    String readPage(int toPage, Charset charset);
}
