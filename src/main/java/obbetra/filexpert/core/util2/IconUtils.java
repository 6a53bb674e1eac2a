package obbetra.filexpert.core.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import obbetra.filexpert.util2.ThumbnailLoader;

/**
 * The type icons of list rows.
 */
public class IconUtils {
    /** The icon of a MIME type, as a bitmap. */
    public static Bitmap getMimeIcon(Context context, String mimeType) {
        return ThumbnailLoader.getBitmap(context, mimeType);
    }

    /** Names the image a row shows after the file it stands for, or clears the name. */
    public static void loadThumbnail(String name, ImageView view) {
        view.setContentDescription(name);
    }
}
