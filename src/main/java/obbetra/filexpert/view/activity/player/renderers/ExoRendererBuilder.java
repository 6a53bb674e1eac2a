/*
 * Builds ExoPlayer video and audio track renderers for one source and hands them to an
 * ExoPlayerController. buildRenderers picks a data source and wraps it in an extractor-based
 * sample source that reads from uri. It then builds one video renderer and one audio renderer on
 * that shared sample source, all reporting events to the controller through its handler. It
 * finishes by passing the renderers and the bandwidth meter to the controller's setRenderers.
 */
package obbetra.filexpert.view.activity.player.renderers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExoRendererBuilder implements ExoPlayerController.DataSourceFactory {

    private final Context context;
    private final String url;
    private final String[] headers;
    private final Uri uri;

    public ExoRendererBuilder(Context context, String url, Uri uri, String[] headers) {
        this.context = context;
        this.url = url;
        this.uri = uri;
        this.headers = headers;
    }

    /**
     * Building runs synchronously inside buildRenderers, so there is nothing to cancel.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void buildRenderers(ExoPlayerController player) {
        // Buffer memory is handed out in 65536-byte (64 KiB) segments.
        DefaultAllocator allocator = new DefaultAllocator(65536);
        Handler mainHandler = player.getHandler();
        // Bandwidth events would go through the controller's handler, but no bandwidth listener is
        // registered.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);

        // Without headers DefaultUriDataSource is used; with headers an HTTP-only source is used
        // so that request properties can be set on it.
        DataSource dataSource = headers == null ? new DefaultUriDataSource(context, bandwidthMeter, url) :
                new DefaultHttpDataSource(url, null);

        // Headers are given as name/value pairs
        if (dataSource instanceof DefaultHttpDataSource && headers != null) {
            for (int i = 0; i < headers.length; i += 2) {
                ((DefaultHttpDataSource) dataSource).setRequestProperty(headers[i], headers[i + 1]);
            }
        }

        // The 16777216-byte buffer equals 256 of the allocator's 64 KiB segments; loading events
        // go to the controller, tagged with source id 0.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri,
                dataSource, allocator, 16777216, mainHandler, player, 0);

        // Video may take up to 5000 ms to join, and dropped frames are reported to the controller
        // once 50 have been dropped.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000L, mainHandler, player, 50);

        // No DRM session manager is passed.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, mainHandler, player,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // Build the renderers
        TrackRenderer[] renderers = new TrackRenderer[4];
        // Of the four slots only video at 0 and audio at 1 are filled; slots 2 and 3 stay null.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;

        // Invoke the callback.
        player.setRenderers(renderers, bandwidthMeter);
    }

}
