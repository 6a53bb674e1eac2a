/*
 * Reads the "change_skin" preference, default 1, and turns it into a theme. getSkinTheme and
 * applySkinTheme look it up in ResourceMaps' style map, while applyThemeStyle uses a fixed switch
 * with two outcomes. resolveColorAttr looks up a theme attribute and falls back to a fixed color
 * resource when the attribute does not resolve.
 */
package obbetra.filexpert.view.contextmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util.ResourceMaps;

/**
 * ThemeHelper: Theme and style resolution.
 */
public class ThemeHelper {

    public static int getSkinTheme() {
        int themeIndex = PreferenceUtils.getInt2("change_skin", 1);
        return ResourceMaps.getStyleMap().get(themeIndex);
    }

    public static int getThemeColor(Context context) {
        return resolveColorAttr(context, R.attr.z);
    }

    public static int resolveColorAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Returns the attribute's resource id, not a color value; passing true resolves
        // references.
        return theme.resolveAttribute(attr, typedValue, true) ? typedValue.resourceId : R.color.fc;
    }

    public static void applySkinTheme(Activity activity) {
        int themeIndex = PreferenceUtils.getInt2("change_skin", 1);
        activity.setTheme(ResourceMaps.getStyleMap().get(themeIndex));
    }

    public static void applyThemeStyle(Activity activity) {
        int theme = PreferenceUtils.getInt2("change_skin", 1);
        switch (theme) {
            case 0:
                activity.setTheme(R.style.cp);
                break;
            case 1:
                activity.setTheme(R.style.cq);
                break;
            default:
                activity.setTheme(R.style.cq);
                break;
        }
    }
}
