/*
 * Defines a text source that is read or written either whole or one page at a time, decoding with
 * a charset the caller chooses.
 */
package obbetra.filexpert.view.activity.editor;

import java.nio.charset.Charset;

public interface TextSource {
    int getCurrentPage();

    int getPageCount();

    String readAll(Charset charset);

    String readPage(int page, Charset charset);

    void mergePages();

    void savePage(String text, int page);

    void saveAll(String text);

    void deletePages();
}
