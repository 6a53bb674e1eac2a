/*
 * Plain holder of player settings, filled field by field by the caller and passed to player
 * constructors, which read the fields they need.
 */
package obbetra.filexpert.view.activity.player;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

public class PlayerConfig {
  public SurfaceView surfaceView;
  public View overlayView;
  public String mediaPath;
  public int playlistIndex;
  public List playlist;
  public Uri netUri;
  public Boolean windowPlay;
  public Integer seekPosition;
  public boolean chromecastNow = false;
}
