/*
 * Plain holder for one playback's view, surface, source uri and url, auto-play flag and completion
 * flag.
 */
package obbetra.filexpert.view.activity.player;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

public class PlaybackInfo {
    public View view;
    public Uri uri;
    public String url;
    public SurfaceView surface;
    public Boolean autoPlay;
    public boolean completed = false;
    
}
