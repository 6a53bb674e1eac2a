package obbetra.filexpert.dataprovider.clss.video.youtube.ui;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey
{
  /**
   * A compile-time constant, so it is inlined into every class that reads it.
   */
  public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
}
