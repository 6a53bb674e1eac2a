/*
 * Sends a stored file to the Android print framework as a ready-made document. onStart loads the
 * whole file into memory and opens it as a PdfFile. onLayout uses that reader's page count to
 * describe the document or to fail the layout. onWrite streams the file's original bytes into the
 * print destination, and onFinish closes the host if it is a PrintingActivity.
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

import obbetra.filexpert.model.implement.FileItem;

@TargetApi(19)
public class FileDocumentAdapter extends PrintDocumentAdapter {
    private Activity activity;
    private FileItem fileModel;
    /**
     * Set by onStart and stays null if loading failed, so onLayout then sees zero pages and
     * reports a failure.
     */
    private PdfFile pdfReader;
    private int pageCount = 0;

    public FileDocumentAdapter(Activity _activity, FileItem fileModel) {
        activity = _activity;
        this.fileModel = fileModel;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The file is fully buffered by readAll before parsing. An IOException here is only
            // logged, which leaves pdfReader null.
            pdfReader = new PdfFile(new PdfByteBuffer(readAll(fileModel.getInputStream())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        PrintDocumentInfo info = null;
        // A cancelled layout must be reported through onLayoutCancelled and must build no document
        // info.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        if (pdfReader != null) {
            pageCount = pdfReader.getPageCount();
        }

        if (pageCount > 0) {
            info = new PrintDocumentInfo.Builder(fileModel.getName())
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // Passing true marks the layout as changed on every call.
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count calculation failed.");
        }

    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        FileOutputStream output = null;
        // When pages is null, nothing is written and no callback is made. Otherwise the whole file
        // is copied in 1 KB chunks whatever ranges were asked for, and those ranges are then
        // reported back as written.
        if (pages != null) {
            try {
                byte[] buf = new byte[1024];
                int bytesRead;
                input = fileModel.getInputStream();
                output = new FileOutputStream(destination.getFileDescriptor());
                while ((bytesRead = input.read(buf)) > -1) {
                    output.write(buf, 0, bytesRead);
                }
                output.flush();
            } catch (IOException e) {
                // A read or write error fails the job and returns before onWriteFinished, while
                // the finally block still closes both streams.
                callback.onWriteFailed(e.toString());
                return;
            } finally {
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

    /**
     * Drains the stream into memory in 8 KB chunks and closes it. It returns null both for a null
     * stream and on any IOException, so callers cannot tell these cases apart.
     */
    private byte[] readAll(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                o.write(buf, 0, n);
            }
            input.close();
            o.close();
            return o.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onFinish() {
        // Only a PrintingActivity is finished, so other hosts stay open after printing.
        if (activity instanceof PrintingActivity) {
            activity.finish();
        }
    }
}
