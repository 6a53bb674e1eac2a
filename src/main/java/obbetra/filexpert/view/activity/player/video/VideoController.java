/*
 * Drives the controls of the full-screen video player, sending each action either to a local
 * VideoPlayer on a SurfaceView or, while the casting flag is set, to the shared CastManager. Both
 * players report integer states through playerListener, which mostly posts what-codes to
 * ControllerHandler so view updates run from the handler's queue. The constructor must bind views
 * before initCast and createPlayer, because initCast hands the bound castButton to the cast
 * manager. The static VideoPlaylist decides the current file and whether it is local, and it
 * carries the playback position into VideoWindowService when switching to the popup window.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.util.DeviceUtils;
import obbetra.filexpert.view.activity.player.util.MediaUtils;
import obbetra.filexpert.view.cast.CastManager;
import obbetra.filexpert.view.cast.MediaItem;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class VideoController implements View.OnClickListener {

    /**
     * Message codes for ControllerHandler; MSG_SHOW_DIALOG and MSG_HIDE_LOADING end in the same
     * branch, which shows the loading dialog only for a non-local playlist.
     */
    private static final int MSG_FINISH_PLAY = 0;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_TOGGLE_CONTROL = 2;
    private static final int MSG_SHOW_MESSAGE_IN_VIEW = 3;
    private static final int MSG_HIDE_DIALOG = 6;
    private static final int MSG_SHOW_DIALOG = 7;
    private static final int MSG_HIDE_LOADING = 8;
    private static final int MSG_CHECK_AUTO_PLAY = 9;

    private Context context;
    private View rootView;
    private VideoPlayer playbackController;
    private TextView titleText;
    private ImageView openWithButton;
    private ImageView popupButton;
    private ImageView playPauseButton;
    private LoadingDialog dialog;
    /**
     * When true, the check posted 2.5 s after initCast clicks popupButton, which starts a cast of
     * the current item.
     */
    private boolean autoPlay = false;
    private MediaRouteButton castButton;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView durationText;
    private Timer progressTimer;
    private TimerTask progressTask;

    private ControllerHandler handler;
    private ProgressListener eventListener;
    /**
     * True from state 20 until stopCasting; selects CastManager over the local player for seeking,
     * toggling, progress and isPlaying.
     */
    private boolean casting = false;
    /**
     * Keeps showDialog from building a second LoadingDialog and keeps hideDialog from hiding one
     * that was never shown.
     */
    private boolean dialogShown = false;

    /**
     * Set only by initCast for a local current file and cleared in releasePlayer, so every cast
     * path checks it for null first.
     */
    private CastManager videoPlayer;

    /**
     * Runs 60 s in 1 s ticks once the loading dialog appears; ticks pass false, which updateDialog
     * ignores, and the finish changes the dialog text, clears the progress and hides the dialog 3
     * s later.
     */
    private CountDownTimer hideTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateDialog(false);
        }

        @Override
        public void onFinish() {
            updateDialog(true);
            handler.sendEmptyMessage(MSG_FINISH_PLAY);
            handler.sendEmptyMessageDelayed(MSG_HIDE_DIALOG, 3000);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (casting) {
                if (videoPlayer != null) {
                    // Maps the bar position onto the stream length: with max 1000, progress 250
                    // and a 600000 ms stream, the seek target is 150000 ms. Without a cast manager
                    // the seek is dropped.
                    int to = (int) (progress * videoPlayer.getStreamDuration() / seekBar.getMax());
                    videoPlayer.seek(to);
                }
            } else {
                // Widens to long before multiplying so progress times a long duration stays in
                // range; progress 500 of max 1000 on a 7200000 ms video seeks to 3600000.
                int to = (int) ((long) progress * playbackController.getDurationMs() / seekBar.getMax());
                playbackController.seekToPosition(to);
            }
        }
    };

    /**
     * Most states are posted to the handler instead of touching views here; states 6, 9, 11, 20
     * and 21 call controller methods directly, and state 10 is passed on to the caller's listener.
     */
    private ProgressListener playerListener = new ProgressListener() {
        @Override
        public void onProgress(int state) {
            switch (state) {
                case -1:
                    handler.sendEmptyMessage(MSG_SHOW_MESSAGE_IN_VIEW);
                    break;
                case 4:
                    handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    break;
                case 5:
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                    break;
                case 6:
                    handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                    updatePlayButton();
                    break;
                case 7:
                    handler.sendEmptyMessage(MSG_HIDE_DIALOG);
                    break;
                case 8:
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    break;
                case 9:
                    updatePlayButton();
                    break;
                case 10:
                    eventListener.onProgress(state);
                    break;
                case 11:
                    updatePlayButton();
                    // State 11 advances the playlist through playPrevious, which calls
                    // VideoPlaylist.next.
                    playPrevious();
                    break;
                case 20:
                    startCasting();
                    break;
                case 21:
                    playPrevious();
                    break;
                case 23:
                    handler.sendEmptyMessage(MSG_FINISH_PLAY);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * info.view must contain every control id that bindViews looks up; the local player is created
     * last, with auto-play off.
     */
    public VideoController(Context context, PlaybackInfo info, ProgressListener listener) {
        this.context = context;
        this.eventListener = listener;
        this.rootView = info.view;
        // The completed flag of the incoming info becomes the auto-cast switch read by
        // performAutoPlay.
        this.autoPlay = info.completed;
        handler = new ControllerHandler(this);
        bindViews();
        initCast();
        createPlayer(info.surface);
    }

    private void showMessageInView() {
        DensityUtils.showMessageInView(context, rootView, R.string.yi);
    }

    /**
     * A fresh PlaybackInfo is built so the local player does not auto-start, whatever the caller's
     * info holds; it is bound to the application context and reports to playerListener.
     */
    private void createPlayer(SurfaceView surface) {
        PlaybackInfo info = new PlaybackInfo();
        info.surface = surface;
        info.autoPlay = false;
        playbackController = new VideoPlayer(context.getApplicationContext(), info, playerListener);
    }

    /**
     * Only the final call (finish true) changes anything, and only while the dialog is shown: the
     * spinner is hidden and the message replaced.
     */
    private void updateDialog(boolean finish) {
        if (dialog != null && dialogShown && finish) {
            dialog.setLoadingVisibility(View.GONE);
            dialog.setMessage(context.getString(R.string.lp));
        }
    }

    /**
     * Four controls are looked up only to attach this click listener; updateTitle comes last
     * because it needs titleText.
     */
    private void bindViews() {
        rootView.findViewById(R.id.zj).setOnClickListener(this);
        rootView.findViewById(R.id.zp).setOnClickListener(this);
        rootView.findViewById(R.id.zr).setOnClickListener(this);
        rootView.findViewById(R.id.zv).setOnClickListener(this);
        openWithButton = (ImageView) rootView.findViewById(R.id.zm);
        playPauseButton = (ImageView) rootView.findViewById(R.id.zq);
        titleText = (TextView) rootView.findViewById(R.id.zk);
        progressBar = (SeekBar) rootView.findViewById(R.id.zt);
        currentTimeText = (TextView) rootView.findViewById(R.id.zs);
        durationText = (TextView) rootView.findViewById(R.id.zu);
        popupButton = (ImageView) rootView.findViewById(R.id.zl);
        castButton = (MediaRouteButton) rootView.findViewById(R.id.zn);
        popupButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        openWithButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(seekListener);
        updateTitle();
    }

    /**
     * Casting is set up only when the playlist is local and has a current item; the manager gets
     * that item's path as its pending url and reports to playerListener, and MSG_CHECK_AUTO_PLAY
     * fires 2.5 s later.
     */
    private void initCast() {
        FileInfo info = VideoPlaylist.getCurrent();
        if (VideoPlaylist.isLocal() && info != null) {
            videoPlayer = CastManager.getInstance();
            videoPlayer.init(context.getApplicationContext());
            videoPlayer.startDiscovery();
            videoPlayer.attachRouteButton(castButton);
            videoPlayer.setPendingUrl(info.getPath3());
            videoPlayer.setProgressListener(playerListener);
            handler.sendEmptyMessageDelayed(MSG_CHECK_AUTO_PLAY, 2500);
        }
    }

    /**
     * Needs the manager, Play services and a visible route; toggleControls shows popupButton only
     * when this holds.
     */
    private boolean isCastReady() {
        return videoPlayer != null
                && videoPlayer.isPlayServicesAvailable()
                && videoPlayer.isRouteVisible();
    }

    /**
     * Stops any cast first, then detaches and drops the cast manager so later cast calls are
     * skipped, frees the local player and its surface, and reports state 0 to the caller's
     * listener.
     */
    private void releasePlayer() {
        if (casting) {
            stopCasting();
        }
        if (videoPlayer != null) {
            videoPlayer.setProgressListener(null);
            videoPlayer = null;
        }
        playbackController.releasePlayer();
        playbackController.releaseSurface();
        eventListener.onProgress(0);
    }

    private void openWithExternal() {
        FileInfo info = VideoPlaylist.getCurrent();
        if (VideoPlaylist.isLocal() && info != null) {
            File file = new File(info.getPath3());
            OperationViewHelper.shareFile(context, file, "video/*");
        }
    }

    /**
     * Unsupported paths get a message and no cast. When a device is connected the item is loaded;
     * otherwise the route button is clicked so the user can pick a device.
     */
    private void startCast() {
        FileInfo info = VideoPlaylist.getCurrent();
        if (videoPlayer == null || info == null) {
            return;
        }
        if (!MediaItem.isSupported(info.getPath3())) {
            DensityUtils.showMessageInView(context, rootView, R.string.yh);
            return;
        }
        if (videoPlayer.isConnected()) {
            MediaItem item = MediaItem.fromPath(info.getPath3());
            videoPlayer.loadMedia(item);
        } else {
            castButton.performClick();
        }
    }

    /**
     * Steps the playlist with VideoPlaylist.previous, then resets the title and progress before
     * starting the new item on whichever player is active.
     */
    private void playNext() {
        VideoPlaylist.previous();
        updateTitle();
        resetProgress();
        if (casting) {
            startCast();
        } else {
            playbackController.playCurrent();
        }
    }

    /**
     * Same as playNext but steps with VideoPlaylist.next.
     */
    private void playPrevious() {
        VideoPlaylist.next();
        updateTitle();
        resetProgress();
        if (casting) {
            startCast();
        } else {
            playbackController.playCurrent();
        }
    }

    /**
     * While casting without a manager, the press does nothing.
     */
    public void togglePlayPause() {
        if (casting) {
            if (videoPlayer != null) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                } else {
                    videoPlayer.play();
                }
            }
        } else {
            playbackController.togglePlayback();
        }
    }

    /**
     * Without overlay permission, the user is asked to open app settings and no switch happens; if
     * showing that dialog throws, the switch happens anyway.
     */
    private void checkPermission() {
        if (!DeviceUtils.hasOverlayPermission(context)) {
            try {
                DialogHelper.showRunnableConfirm(context, R.string.zr,
                        R.string.c5, R.string.rk, new Runnable() {
                    @Override
                    public void run() {
                        openAppSettings();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                switchToPopup();
            }
        } else {
            switchToPopup();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Reads the position before releasePlayer frees the local player, and stores it in
     * VideoPlaylist before starting VideoWindowService.
     */
    private void switchToPopup() {
        VideoPlaylist.setStartPosition(playbackController.getCurrentPositionMs());
        releasePlayer();
        Intent intent = new Intent(context, VideoWindowService.class);
        context.startService(intent);
    }

    private void updateTitle() {
        FileInfo info = VideoPlaylist.getCurrent();
        if (info != null) {
            titleText.setText(MediaUtils.getDisplayName(info.getName()));
        }
    }

    private void updatePlayButton() {
        if (isPlaying()) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.q4));
        } else {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.q3));
        }
    }

    /**
     * Reads from whichever player is active; buffered stays 0 while casting. Views are left
     * untouched when the duration is unknown (0 or less) or the position is past it.
     */
    private void updateProgress() {
        int position = 0;
        int duration = 0;
        int buffered = 0;
        if (casting) {
            if (videoPlayer != null) {
                position = (int) videoPlayer.getStreamPosition();
                duration = (int) videoPlayer.getStreamDuration();
                // Near the end of the cast stream
                if (position > duration - 2000) {
                    // Within the last 2000 ms, e.g. position 598500 of 600000, the cast manager's
                    // auto-play flag is set.
                    videoPlayer.setAutoPlay(true);
                }
            }
        } else {
            position = playbackController.getCurrentPositionMs();
            duration = playbackController.getDurationMs();
            buffered = playbackController.getBufferedPercent();
        }
        if (duration <= 0 || position > duration) {
            return;
        }
        // Scaled in long: max 1000, position 90000 and duration 360000 give 250.
        long tempProgress = (long) progressBar.getMax() * position / duration;
        currentTimeText.setText(MediaUtils.formatDuration(position));
        durationText.setText(MediaUtils.formatDuration(duration));
        progressBar.setProgress((int) tempProgress);
        // The buffered percent is passed to the secondary progress unscaled.
        progressBar.setSecondaryProgress(buffered);
    }

    private void resetProgress() {
        currentTimeText.setText(MediaUtils.formatDuration(0));
        durationText.setText(MediaUtils.formatDuration(0));
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
    }

    /**
     * popupButton is the cast button, so this starts a cast of the current item.
     */
    private void performAutoPlay() {
        if (autoPlay) {
            popupButton.performClick();
        }
    }

    /**
     * Shows view zo, restarts the 1 s poll so only one timer runs, and frees the local player
     * because the cast device now plays.
     */
    private void startCasting() {
        rootView.findViewById(R.id.zo).setVisibility(View.VISIBLE);
        casting = true;
        stopProgressTimer();
        startProgressTimer();
        playbackController.releasePlayer();
    }

    private void stopCasting() {
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }
        stopProgressTimer();
        casting = false;
    }

    /**
     * A cancelled Timer cannot take new tasks, so stopProgressTimer nulls both and this call
     * creates fresh ones; the task posts an update only while the cast manager is playing.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    }
                }
            };
        }
        if (progressTimer != null) {
            progressTimer.schedule(progressTask, 0, 1000);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Builds a new LoadingDialog whose action button reports to onClick, then starts the 60 s
     * countdown.
     */
    private void showDialog() {
        if (!dialogShown) {
            dialog = new LoadingDialog.LoadingDialogBuilder(context)
                    .setMessage(this.context.getString(R.string.lo))
                    .setActionText(context.getString(R.string.c5))
                    .setActionListener(this).build();
            dialog.show();
            hideTimer.start();
            dialogShown = true;
        }
    }

    /**
     * The countdown is cancelled even when no dialog is shown.
     */
    private void hideDialog() {
        if (dialogShown) {
            dialog.hide();
            dialogShown = false;
        }
        hideTimer.cancel();
    }

    /**
     * Showing the controls refreshes the buttons: cast only for a local item with a ready route,
     * open-with only for a local item. While not casting, the controls hide again after 5 s;
     * removing pending toggles first leaves one timeout.
     */
    public void toggleControls() {
        if(rootView.isShown()){
            rootView.setVisibility(View.GONE);
        }else{
            rootView.setVisibility(View.VISIBLE);
            if (isCastReady() && VideoPlaylist.isLocal()) {
                popupButton.setVisibility(View.VISIBLE);
            } else {
                popupButton.setVisibility(View.GONE);
            }
            if (VideoPlaylist.isLocal()) {
                openWithButton.setVisibility(View.VISIBLE);
            } else {
                openWithButton.setVisibility(View.GONE);
            }
            if (!casting) {
                handler.removeMessages(MSG_TOGGLE_CONTROL);
                handler.sendEmptyMessageDelayed(MSG_TOGGLE_CONTROL, 5000);
            }
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (casting) {
            if (videoPlayer != null) {
                playing = videoPlayer.isPlaying();
            }
        } else {
            playing = playbackController.isPlaying2();
        }
        return playing;
    }

    /**
     * Drops every pending handler message and the local player's pending messages; it neither
     * frees the player nor stops casting.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (playbackController != null) {
            playbackController.cancelPendingMessages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the loading dialog and reports state 0 to the caller's listener.
            case R.id.gp:
                dialog.hide();
                dialogShown = false;
                eventListener.onProgress(0);
                break;
            case R.id.zj:
                // Closing frees both players and resets the playlist.
                releasePlayer();
                VideoPlaylist.reset();
                break;
            case R.id.zr:
                playPrevious();
                break;
            case R.id.zp:
                playNext();
                break;
            case R.id.zq:
                togglePlayPause();
                break;
            case R.id.zm:
                openWithExternal();
                break;
            case R.id.zl:
                startCast();
                break;
            case R.id.zv:
                checkPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the controller through a WeakReference so queued messages do not keep it alive;
     * messages arriving after it is collected are dropped.
     */
    private static class ControllerHandler extends Handler {

        private final WeakReference controllerRef;

        public ControllerHandler(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoController controller = (VideoController) controllerRef.get();
            if (controller == null) return;
            switch (msg.what) {
                case MSG_FINISH_PLAY:
                    controller.resetProgress();
                    break;
                case MSG_UPDATE_PROGRESS:
                    controller.updateProgress();
                    break;
                case MSG_TOGGLE_CONTROL:
                    controller.toggleControls();
                    break;
                case MSG_SHOW_MESSAGE_IN_VIEW:
                    controller.showMessageInView();
                    controller.updatePlayButton();
                    controller.resetProgress();
                    break;
                case MSG_HIDE_DIALOG:
                    controller.hideDialog();
                    break;
                case MSG_CHECK_AUTO_PLAY:
                    controller.performAutoPlay();
                    break;
                // Both codes show the dialog only for a non-local playlist.
                case MSG_SHOW_DIALOG:
                case MSG_HIDE_LOADING:
                    if (!VideoPlaylist.isLocal()) {
                        controller.showDialog();
                    }
                    break;
            }
        }
    }
}
