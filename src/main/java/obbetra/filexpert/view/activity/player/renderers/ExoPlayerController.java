package obbetra.filexpert.view.activity.player.renderers;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * Wraps an ExoPlayer for the music and video players: the data source factory builds the
 * renderers when prepare runs (slot 0 video, slot 1 audio), the surface goes to the video renderer,
 * and the player's state changes and errors are passed on to the one listener.
 */
public class ExoPlayerController implements ExoPlayer.Listener, ExtractorSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener {

    /** Builds the renderers for one item and hands them back through setRenderers. */
    public interface DataSourceFactory {
        void buildRenderers(ExoPlayerController player);

        void cancel();
    }

    public interface ExoPlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private static final int RENDERER_COUNT = 4;

    private final DataSourceFactory factory;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final Handler handler;
    private ExoPlayerListener listener;
    private Surface surface;
    private TrackRenderer videoRenderer;

    public ExoPlayerController(DataSourceFactory factory) {
        this.factory = factory;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        handler = new Handler(Looper.getMainLooper());
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setListener(ExoPlayerListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    private void pushSurface() {
        if (videoRenderer != null) {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /** Builds the renderers; a factory-less controller (no media URI) reports an error instead. */
    public void prepare() {
        videoRenderer = null;
        if (factory == null) {
            onPlayerError(new ExoPlaybackException("no media to play"));
            return;
        }
        factory.buildRenderers(this);
    }

    /** Called by the factory with the built renderers; null slots get a dummy renderer. */
    public void setRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        videoRenderer = renderers[0];
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        pushSurface();
        player.prepare(renderers);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void stop() {
        player.stop();
    }

    /** Stops any renderer building still running and lets go of the surface. */
    public void stopPlayback() {
        if (factory != null) {
            factory.cancel();
        }
        surface = null;
        pushSurface();
    }

    public void release() {
        if (factory != null) {
            factory.cancel();
        }
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (listener != null) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
