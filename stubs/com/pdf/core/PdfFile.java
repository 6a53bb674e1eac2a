package com.pdf.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF library's PdfFile, for the one thing the code asks of it: the page count.
 * It is the /Count of the page tree's root (the largest /Count of a /Type /Pages dictionary), or,
 * when no page tree is readable (e.g. it sits in a compressed object stream), the number of
 * /Type /Page objects.
 */
public class PdfFile {
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final int mPageCount;

    public PdfFile(PdfByteBuffer buffer) throws IOException {
        byte[] bytes = buffer == null ? null : buffer.array();
        if (bytes == null || bytes.length < 5) {
            throw new IOException("no PDF data");
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file");
        }
        mPageCount = countPages(text);
    }

    private static int countPages(String text) {
        int count = -1;
        Matcher pages = PAGES.matcher(text);
        while (pages.find()) {
            int start = text.lastIndexOf("<<", pages.start());
            int end = text.indexOf(">>", pages.end());
            if (start < 0 || end < 0) {
                continue;
            }
            Matcher m = COUNT.matcher(text.substring(start, end));
            if (m.find()) {
                count = Math.max(count, Integer.parseInt(m.group(1)));
            }
        }
        if (count >= 0) {
            return count;
        }
        int pageObjects = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pageObjects++;
        }
        return pageObjects;
    }

    public int getPageCount() {
        return mPageCount;
    }
}
