/*
 * Feeds a file to the Android print framework as a PDF document. onStart reads the whole file into
 * memory and parses it with PdfFile, onLayout takes the page count from that parse to describe the
 * document, and onWrite copies the file's bytes unchanged into the destination the framework
 * supplies. pageReader and pageCount carry the parse from onStart to onLayout, so the framework's
 * start, layout, write order matters. onFinish closes the hosting activity only when it is a
 * PrintingActivity.
 */
package obbetra.filexpert.view.activity.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.pdf.core.PdfByteBuffer;
import com.pdf.core.PdfFile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.model.implement.FileInfo;

@TargetApi(19)
public class FilePrintAdapter extends PrintDocumentAdapter {
    private Activity activity;
    private FileInfo fileModel;
    /**
     * Stays 0 until onLayout reads it from pageReader, and while it is 0 every layout fails.
     */
    private int pageCount = 0;
    /**
     * Set by onStart; stays null if opening the file throws IOException, and then onLayout leaves
     * pageCount at 0.
     */
    private PdfFile pageReader;

    public FilePrintAdapter(Activity activity, FileInfo fileModel) {
        this.activity = activity;
        this.fileModel = fileModel;
    }

    /**
     * Copies the stream into a byte array in 8 KB chunks and closes it; returns null for a null
     * stream or when a read or close throws IOException.
     */
    private byte[] readAllBytes(InputStream inputStream) {
        if (inputStream == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public void onFinish() {
        if (activity instanceof PrintingActivity) {
            activity.finish();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metaData) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // With no parsed reader, pageCount keeps its previous value, which is 0 unless an
            // earlier layout set it.
            if (pageReader != null) {
                pageCount = pageReader.getPageCount();
            }

            if (pageCount > 0) {
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileModel.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(pageCount).build();
                // Passing true marks the layout as changed, so the framework goes on to request
                // content through onWrite.
                callback.onLayoutFinished(info, true);
            } else {
                callback.onLayoutFailed("Page count calculation failed.");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The whole file is held in memory for parsing, and this runs before the framework
            // asks for any layout.
            byte[] buffer = readAllBytes(fileModel.openInputStream());
            pageReader = new PdfFile(new PdfByteBuffer(buffer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        if (pages != null) {
            InputStream input = null;
            OutputStream output = null;

            try {
                // The source bytes are streamed as they are, 1 KB at a time, with no page
                // selection applied.
                byte[] buf = new byte[1024];
                input = fileModel.openInputStream();
                output = new FileOutputStream(destination.getFileDescriptor());

                int bytesRead;

                while ((bytesRead = input.read(buf)) > -1) {
                    output.write(buf, 0, bytesRead);
                }

                output.flush();
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
                // Returning here still runs the finally block, and it keeps onWriteFinished from
                // also being called after a failure.
                return;
            } finally {
                // Output is closed before input; an exception from either close is only printed
                // and not reported to the callback.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            callback.onWriteFinished(pages);
        }
    }

}
