package valvolio.simpletouchimageview.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import valvolio.utils.Logger;

/**
 * ImageView that plays a GIF decoded by GifDecoder on a background thread and posts each frame to
 * the main thread. The worker stores the decoded frame in frame, then posts frameUpdater. stop,
 * recycle or a newer thread end the worker through the playing flag and the check that thread
 * still refers to it. A thread starts only when playing is set, a decoder exists and no thread is
 * running, so setBytes plays at once only after start has been called.
 */
public class GifImageView extends ImageView implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    GifDecoder decoder;
    Bitmap frame;
    volatile Thread thread;
    private boolean playing = false;
    private boolean recycled = false;
    private final Runnable frameUpdater = new FrameUpdater(this);
    private final Runnable stopRunnable = new StopRunnable(this);

    public GifImageView(Context paramContext) {
        super(paramContext);
    }

    public GifImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void setBytes(byte[] paramArrayOfByte) {
        this.decoder = new GifDecoder();
        try {
            this.decoder.read(paramArrayOfByte);
        } catch (OutOfMemoryError localOutOfMemoryError) {
            // Out of memory leaves no decoder, so shouldPlay stays false and nothing plays.
            this.decoder = null;
            Logger.error("GifDecoderView", localOutOfMemoryError.getMessage(), localOutOfMemoryError);
            return;
        }
        if (shouldPlay()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void start() {
        this.playing = true;
        if (shouldPlay()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        this.playing = false;
        if (this.thread != null) {
            // The interrupt wakes the worker from its frame delay, and nulling thread makes it
            // fail the ownership check and exit.
            this.thread.interrupt();
            this.thread = null;
        }
    }

    public void recycle() {
        this.recycled = true;
        stop();
        this.decoder = null;
    }

    private boolean shouldPlay() {
        return (this.playing) && (this.decoder != null) && (this.thread == null);
    }

    @Override
    public void run() {
        GifDecoder decoder = this.decoder;
        int i = decoder != null ? decoder.getFrameCount() : 0;
        do {
            // The inner loop plays each frame once. The outer loop repeats the animation while
            // playing is set and this thread still owns the view; with zero frames it runs once
            // and ends.
            for (int j = 0; (j < i) && (this.playing) && (this.thread == Thread.currentThread()); j++) {
                try {
                    this.frame = decoder.getNextFrame();
                    if (!this.playing)
                        break;

                    this.handler.post(this.frameUpdater);
                } catch (Exception localException) {
                    Log.w("GifDecoderView", localException);
                }
                if (!this.playing || this.thread != Thread.currentThread()) {
                    break;
                }
                decoder.advance();
                try {
                    // An interrupt from stop is swallowed here, and the ownership checks then end
                    // the loop.
                    Thread.sleep(decoder.getNextDelay());
                } catch (InterruptedException localInterruptedException) {
                }
            }
        } while (this.playing && i > 0 && this.thread == Thread.currentThread());

        // stopRunnable is posted only after a recycle, and only once the worker has left its loop.
        if (this.recycled)
            this.handler.post(this.stopRunnable);
    }
}
