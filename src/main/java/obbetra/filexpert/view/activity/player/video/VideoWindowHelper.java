/*
 * Plays video in a floating system window over other apps, using its own VideoPlayer created with
 * auto-play on the inflated SurfaceView. The player and the popupShown flag are static, so
 * stopPlayback and isShown reach them without an instance. showPopup inflates and adds the window;
 * touches drag it and toggle its close and back buttons; hidePopup and the 60 s idle timer save
 * the position to VideoPlaylist and free the player. This class is also the player's
 * ProgressListener and passes some states on to the service's WindowActionListener as action
 * codes.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;

/**
 * Helper class for popup window mode
 */
public class VideoWindowHelper implements View.OnClickListener, View.OnKeyListener,
        View.OnTouchListener, ProgressListener {

    /**
     * Static so stopPlayback can reach it; set in inflateView and nulled wherever it is released.
     */
    private static VideoPlayer playbackController;

    /**
     * Set by showPopup before the window is added, and cleared by hidePopup or by a failed add.
     */
    private static boolean popupShown = false;
    /**
     * Set by stopPlayback and cleared by the constructor or by the next state -1, which then shows
     * a bottom message.
     */
    private static boolean stopRequested = false;

    private final String logTag = VideoWindowHelper.class.getSimpleName();
    private final int hideDelaySeconds = 60;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    private View popupView = null;
    private Context context;
    private RelativeLayout controlsLayout;
    private ImageView closeButton;
    private ImageView backButton;

    private float touchStartX = 0f;
    private float touchStartY = 0f;
    private float lastPinchDistance = 0f;

    private VideoWindowService.WindowActionListener serviceCallback = null;

    /**
     * After 60 s without a restart, hides visible controls and fully releases the player, saving
     * its position first; the window itself stays.
     */
    private final CountDownTimer hideTimer = new CountDownTimer(hideDelaySeconds * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Log.d(logTag, "setUpView: onFinish");
            if (controlsLayout.isShown()) {
                controlsLayout.setVisibility(View.INVISIBLE);
                if (playbackController != null) {
                    VideoPlaylist.setStartPosition(playbackController.getCurrentPositionMs());
                    playbackController.releasePlayer();
                    playbackController.releaseSurface();
                    playbackController.cancelPendingMessages();
                    playbackController = null;
                }
            }
        }
    };

    public VideoWindowHelper(Context context, VideoWindowService.WindowActionListener actionListener) {
        this.context = context;
        serviceCallback = actionListener;
        // Clearing the flag keeps a stop requested before this instance from carrying over.
        stopRequested = false;
    }

    /**
     * Turns raw screen coordinates into window coordinates by taking the status bar height, read
     * as the top of the visible frame, off y; raw y 500 with a 60 px bar gives 440.
     */
    private void updatePosition(int x, int y) {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int tempX = x;
        int tempY = y - statusBarHeight;

        layoutParams.x = tempX;
        layoutParams.y = tempY;
        addOrUpdateView();
    }

    public static boolean isShown() {
        return popupShown;
    }

    /**
     * Marks the stop and calls playCurrent on the player; onProgress consumes the flag on state
     * -1.
     */
    public static void stopPlayback() {
        stopRequested = true;
        if (playbackController != null) {
            playbackController.playCurrent();
        }
    }

    /**
     * Saves the position and frees the player only while the window is showing; the timer, buttons
     * and callback are handled in every case, passing cause on to the service.
     */
    private void hidePopup(int cause) {
        Log.d(logTag, "hide " + popupShown);

        if (popupShown && popupView != null) {
            Log.d(logTag, "hidePopupWindow");

            if (playbackController != null) {
                VideoPlaylist.setStartPosition(playbackController.getCurrentPositionMs());
                playbackController.releasePlayer();
                playbackController.releaseSurface();
                playbackController.cancelPendingMessages();
                playbackController = null;
            }

            windowManager.removeView(popupView);
            popupShown = false;
        }

        hideTimer.cancel();
        closeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        if (serviceCallback != null) {
            serviceCallback.onAction(cause);
        }
    }

    /**
     * Updates the layout when the window is already added and adds it otherwise; failures are only
     * printed, which leaves popupShown unchanged.
     */
    private void addOrUpdateView() {
        try {
            if (popupShown) {
                windowManager.updateViewLayout(popupView, layoutParams);
            } else {
                windowManager.addView(popupView, layoutParams);
                popupShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is created here with autoPlay set; focusable-in-touch-mode lets onKey receive key
     * events such as back.
     */
    private View inflateView() {
        Log.d(logTag, "setUp view");
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.gm, null);
        SurfaceView surface = (SurfaceView) root.findViewById(R.id.a02);
        controlsLayout = (RelativeLayout) root.findViewById(R.id.a03);
        closeButton = (ImageView) root.findViewById(R.id.a05);
        backButton = (ImageView) root.findViewById(R.id.a06);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        root.setFocusableInTouchMode(true);
        root.setOnTouchListener(this);
        root.setOnKeyListener(this);
        PlaybackInfo info = new PlaybackInfo();
        info.surface = surface;
        info.autoPlay = true;

        playbackController = new VideoPlayer(context, info, this);

        return root;
    }

    /**
     * Restarts the 60 s countdown each time the controls appear.
     */
    private void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        hideTimer.start();
    }

    private void hideControls() {
        if (controlsLayout.isShown()) {
            controlsLayout.setVisibility(View.INVISIBLE);
        }
        hideTimer.cancel();
    }

    @Override
    public void onProgress(int state) {
        // States 0 and 11 close the window with cause 0, and states -1 and 10 send action 3 to the
        // service.
        switch (state) {
            case -1:
                if (stopRequested) {
                    UiEvents.showBottomMessage(R.string.yi);
                    stopRequested = false;
                }
                if (serviceCallback != null) {
                    serviceCallback.onAction(3);
                }
                hideControls();
                break;
            case 0:
            case 11:
                hidePopup(0);
                break;
            case 4:
            case 5:
                showControls();
                break;
            case 6:
            case 7:
                hideControls();
                break;
            case 10:
                if (serviceCallback != null) {
                    serviceCallback.onAction(3);
                }
                break;
            default:
                break;
        }
    }

    public void showPopup() {
        Log.d(logTag, "showPopupWindow");
        // A second call while the window is shown is ignored.
        if (popupShown) {
            Log.d(logTag, "return cause already shown");
            return;
        }
        // Set before inflating and adding, so a second call returns at once. It is cleared again if
        // addView below throws.
        popupShown = true;

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        popupView = inflateView();

        // A toast-type, non-focusable window that keeps the screen on, starts at the right edge
        // centred vertically, and wraps its content.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        try {
            windowManager.addView(popupView, layoutParams);
        } catch (Exception e) {
            Log.e(logTag, "addView failed", e);
            // A failed add also frees the player that inflateView just created.
            popupShown = false;
            if (playbackController != null) {
                playbackController.releasePlayer();
                playbackController.releaseSurface();
                playbackController.cancelPendingMessages();
                playbackController = null;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a06:
                hidePopup(1);
                break;
            case R.id.a05:
                hidePopup(2);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(logTag, "onKey");
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hidePopup(2);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Switching gravity to START|TOP on every touch makes x and y count from the top-left,
        // which the raw coordinates passed to updatePosition need.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        int eventId = event.getAction() & MotionEvent.ACTION_MASK;

        switch (eventId) {
            case MotionEvent.ACTION_DOWN:
                // Touch offset inside the view; subtracting it from raw coordinates while moving
                // keeps the grab point, so raw x 300 with offset 40 places the window at x 260.
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Distance from the first touch to the second pointer, kept so it can be compared
                // when that pointer lifts.
                float pointerDownX = event.getX(1);
                float pointerDownY = event.getY(1);
                lastPinchDistance = (float) Math.sqrt(
                        (pointerDownX - touchStartX) * (pointerDownX - touchStartX)
                                + (pointerDownY - touchStartY) * (pointerDownY - touchStartY));
                Log.d(logTag, "oldPath = " + lastPinchDistance);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Pointer 0 becomes the new anchor and the new span is compared with the old one;
                // the result is only logged.
                touchStartX = event.getX(0);
                touchStartY = event.getY(0);
                float pointerUpX = event.getX(1);
                float pointerUpY = event.getY(1);
                float newPinchDistance = (float) Math.sqrt(
                        (pointerUpX - touchStartX) * (pointerUpX - touchStartX)
                                + (pointerUpY - touchStartY) * (pointerUpY - touchStartY));
                if (lastPinchDistance > newPinchDistance) {
                    Log.d(logTag, "\u7f29\u5c0f oldPath = " + lastPinchDistance + ", newPath = " + newPinchDistance);
                } else {
                    Log.d(logTag, "\u653e\u5927 oldPath = " + lastPinchDistance + ", newPath = " + newPinchDistance);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition((int) (event.getRawX() - touchStartX), (int) (event.getRawY() - touchStartY));
                break;

            case MotionEvent.ACTION_UP:
                // Every lift, including the end of a drag, toggles the close and back buttons.
                if (closeButton.isShown()) {
                    closeButton.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Always consumes the event so the window receives the whole gesture.
        return true;
    }

}
