/*
 * Turns swipes on the video screen into volume and brightness changes, and single taps into a
 * play/pause request. A GestureDetector passes scroll events to an inner listener. A swipe that
 * starts in the right fifth of the screen changes music-stream volume, and one in the left fifth
 * changes window brightness. Each change is measured from the level at the start of the swipe and
 * shown in an overlay with an icon and a bar. hideOverlay must be called when the finger lifts so
 * the next swipe reads a fresh starting level.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.player.ProgressListener;

public class VideoGestureController {

    private int screenWidth;
    private int screenHeight;

    private Window window;
    private AudioManager audioManager;
    private int maxVolume;

    private GestureDetector gestureDetector;

    private View overlayView;
    private ImageView iconView;
    private ImageView progressBar;
    private ImageView trackView;

    /**
     * -1 means no swipe is in progress. The first scroll event of a swipe records the starting
     * level here.
     */
    private int startVolume = -1;
    private float startBrightness = -1;

    private ProgressListener playerCallback;

    public static class ControlViews {
        public View overlay;
        public ImageView icon;
        public ImageView progress;
        public ImageView track;
    }

    public VideoGestureController(Context context, @NonNull ControlViews parameters, ProgressListener pc) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        // The context must be a VideoViewActivity, because its window is cast here and used for
        // brightness.
        window = ((VideoViewActivity) context).getWindow();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        overlayView = parameters.overlay;
        iconView = parameters.icon;
        progressBar = parameters.progress;
        trackView = parameters.track;
        gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureListener());

        playerCallback = pc;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getY();
            // e1 is the swipe's down event, so the zone is fixed by where the swipe started. The
            // distance is the total since then, as a fraction of screen height, and is positive
            // for upward swipes.
            if (mOldX > screenWidth * 4.0 / 5) { // right volume adjustment
                adjustVolume((mOldY - y) / screenHeight);
            } else if (mOldX < screenWidth / 5.0) { // left screen brightness adjustment
                adjustBrightness((mOldY - y) / screenHeight);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Code 45 asks the activity to toggle play and pause.
            playerCallback.onProgress(45);
            return super.onSingleTapConfirmed(e);
        }
    }

    private void adjustVolume(float percent) {
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
            overlayView.setVisibility(View.VISIBLE);
        }

        // Scale the swipe distance to the volume range
        int index = (int) (percent * maxVolume) + startVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;

        // Chooses one of three icons: one for 0, one below half the maximum, and one for the rest.
        if (index == 0) {
            iconView.setImageResource(R.drawable.q6);
        } else if (index < maxVolume / 2) {
            iconView.setImageResource(R.drawable.q5);
        } else {
            iconView.setImageResource(R.drawable.q7);
        }
        // Change the system's volume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // The bar width is the track width scaled by index/maxVolume in integer arithmetic. For
        // example, a 300 px track at 12/15 gives 240.
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        lp.width = trackView.getLayoutParams().width * index / maxVolume;
        progressBar.setLayoutParams(lp);
    }

    private void adjustBrightness(float percent) {
        if (startBrightness < 0) {
            // screenBrightness is negative when the window follows the system setting, so any
            // non-positive value starts from 0.5.
            startBrightness = window.getAttributes().screenBrightness;
            if (startBrightness <= 0.0f)
                startBrightness = 0.5f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
            iconView.setImageResource(R.drawable.h_);
            overlayView.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = window.getAttributes();
        // For example, a start of 0.5 and a swipe of 0.3 of the height give 0.8. The value is
        // clamped to 0.01..1.0, and the bar becomes the track width times that value.
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        window.setAttributes(lpa);

        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        lp.width = (int) (trackView.getLayoutParams().width * lpa.screenBrightness);
        progressBar.setLayoutParams(lp);
    }

    /**
     * Ends a swipe by resetting both starting levels, so the next swipe reads the current volume
     * or brightness again.
     */
    public void hideOverlay() {
        startVolume = -1;
        startBrightness = -1;
        overlayView.setVisibility(View.GONE);
    }

    public boolean handleTouch(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
