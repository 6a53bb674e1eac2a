/*
 * Plays an animated GIF by decoding frames on a background thread and posting each one to the main
 * thread. setGifData builds the decoder and startAnimation sets running. The thread starts from
 * whichever of the two runs second, because shouldStartThread needs both a decoder and the running
 * flag. The loop ends when running is cleared or the thread is no longer animThread, and
 * stopAnimation does both. After destroy, the ending thread posts destroyTask.
 */
package com.oblerix.android.simpletouchimageview.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import com.valvolio.java.Logger;

public class GifImageView extends ImageView implements Runnable {
    /**
     * isActive compares against this field, so a thread that has been replaced or cleared exits at
     * its next check.
     */
    volatile Thread animThread;
    GifDecoder decoder;
    /**
     * The animation thread writes this, and frameUpdater reads it on the main thread.
     */
    Bitmap currentFrame;

    /**
     * Bound to the main looper, so posts run on the UI thread whichever thread calls post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameUpdater = new FrameUpdater(this);
    private volatile boolean running = false;
    private final Runnable destroyTask = new GifDestroyTask(this);
    private boolean destroyed = false;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean shouldStartThread() {
        return running && decoder != null && animThread == null;
    }

    public void startAnimation() {
        running = true;
        if (shouldStartThread()) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public void setGifData(byte[] source) {
        decoder = new GifDecoder();

        try {
            decoder.read(source);
        } catch (OutOfMemoryError e) {
            // When decoding runs out of memory the decoder is dropped, so shouldStartThread stays
            // false.
            decoder = null;
            Logger.log("GifDecoderView", e.getMessage(), e);
            return;
        }

        if (shouldStartThread()) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public void stopAnimation() {
        running = false;
        if (animThread != null) {
            // The interrupt cuts short the frame sleep, and clearing the field makes isActive
            // false for the old thread.
            animThread.interrupt();
            animThread = null;
        }
    }

    public void destroy() {
        destroyed = true;
        stopAnimation();
        decoder = null;
    }

    private boolean isActive() {
        return running && animThread == Thread.currentThread();
    }

    public void run() {
        // The local copy keeps the loop working after destroy sets the field to null.
        final GifDecoder decoder = this.decoder;
        // The frame count is read once, and all frames repeat until running is false or this
        // thread is no longer the animation thread.
        int frameCount = decoder != null ? decoder.getFrameCount() : 0;

        do {
            for (int idx = 0; idx < frameCount; ++idx) {
                if (!isActive()) {
                    break;
                }

                try {
                    currentFrame = decoder.getCurrentFrame();
                    // Checked again after the frame read so that a stop arriving during decoding
                    // does not post a frame.
                    if (!isActive()) {
                        break;
                    }

                    handler.post(frameUpdater);
                } catch (Exception e) {
                    Log.w("GifDecoderView", e);
                }

                if (!isActive()) {
                    break;
                }

                decoder.advance();

                try {
                    Thread.sleep(decoder.getDelay());
                } catch (InterruptedException e) {}
            }
        } while (isActive() && frameCount > 0);

        if (destroyed) {
            handler.post(destroyTask);
        }
    }
}
