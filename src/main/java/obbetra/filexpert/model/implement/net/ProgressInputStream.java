/*
 * Wraps an input stream and tells a ProgressListener how many bytes each array read returns.
 */
package obbetra.filexpert.model.implement.net;

import android.support.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

    /**
     * Must be non-null by the time a read returns data.
     */
    private ProgressListener listener;

    public ProgressInputStream(InputStream in, ProgressListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int n = super.read(buffer);
        // The -1 returned at end of stream is not reported, but a zero-length read still reports
        // 0.
        if (n > -1) {
            listener.onBytes(n);
        }
        return n;
    }
}
