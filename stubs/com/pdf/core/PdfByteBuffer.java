package com.pdf.core;

/** Stand-in for the PDF library's byte buffer: the bytes of a whole PDF file. */
public class PdfByteBuffer {
    private final byte[] mBytes;

    public PdfByteBuffer(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] array() {
        return mBytes;
    }
}
