package com.oblerix.android.simpletouchimageview.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * Plays GIF data through android.graphics.Movie, taken as frames of a fixed delay: frame i is the
 * movie at time i * delay. Data that does not decode gives no frames.
 */
public class GifDecoder {
    static final int FRAME_DELAY = 100;

    private Movie movie;
    private int frameCount;
    private int frameIndex;
    private Bitmap frame;

    public void read(byte[] source) {
        movie = Movie.decodeByteArray(source, 0, source.length);
        frameIndex = 0;
        frameCount = 0;
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            frameCount = Math.max(1, movie.duration() / FRAME_DELAY);
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getDelay() {
        return FRAME_DELAY;
    }

    public void advance() {
        if (frameCount > 0) {
            frameIndex = (frameIndex + 1) % frameCount;
        }
    }

    /** Draws the current frame; the returned bitmap is new for each call. */
    public Bitmap getCurrentFrame() {
        if (frameCount == 0) {
            return null;
        }
        frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(frameIndex * FRAME_DELAY);
        movie.draw(new Canvas(frame), 0, 0);
        return frame;
    }
}
