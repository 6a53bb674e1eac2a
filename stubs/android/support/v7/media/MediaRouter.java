package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7 is not served). This device has
 * only its own default route: no remote route is ever found, so no Cast route is selected.
 */
public final class MediaRouter {
    private static MediaRouter instance;
    private final RouteInfo defaultRoute = new RouteInfo(new Bundle());
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private RouteInfo selected = defaultRoute;

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selected;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selected) {
            return;
        }
        RouteInfo old = selected;
        selected = route;
        for (Callback c : new ArrayList<Callback>(callbacks)) {
            c.onRouteUnselected(this, old);
            c.onRouteSelected(this, route);
        }
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Only the default route exists, and it matches no remote control category. */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        return selector == null || selector.getControlCategories().isEmpty();
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final Bundle extras;

        RouteInfo(Bundle extras) {
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
