package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served): a plain
 * button with the cast icon; with no remote routes on this device its chooser has nothing to offer.
 */
public class MediaRouteButton extends View {
    private MediaRouteSelector selector;

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        this.selector = selector;
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        setBackground(d);
    }
}
