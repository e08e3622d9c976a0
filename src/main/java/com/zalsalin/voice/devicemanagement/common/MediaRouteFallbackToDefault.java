/*
 * Forces live-audio routing back to the default MediaRouter route. startObserving registers a
 * callback for live-audio route selections and corrects the current selection at once. Each later
 * selection triggers the same check until stopObserving removes the callback. The mObserving flag,
 * guarded by this object's lock, makes both calls idempotent.
 */
package com.zalsalin.voice.devicemanagement.common;

import android.content.Context;
import android.media.MediaRouter;

import com.zalsalin.voice.devicemanagement.NLog;

import java.util.Objects;

/**
 * While observing, keeps live audio on the default media route: any other route that gets
 * selected (a cast or remote display, say) is switched back to the default one.
 */
public class MediaRouteFallbackToDefault {
    private static final String TAG = "MediaRouteFallback";

    private final MediaRouter mMediaRouter;
    private final NLog mLog;
    /**
     * Guarded by this object's lock. It keeps the callback from being added twice or removed when
     * it was never added.
     */
    private boolean mObserving = false;

    private final MediaRouter.Callback mCallback = new MediaRouter.SimpleCallback() {
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            // Called for every selection, including the reselection of the default route made
            // below, where fallbackToDefault finds nothing to change.
            fallbackToDefault();
        }
    };

    public MediaRouteFallbackToDefault(Context context, NLog log) {
        mMediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mLog = Objects.requireNonNull(log);
    }

    public synchronized void startObserving() {
        if (!mObserving) {
            mObserving = true;
            mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, mCallback);
            // Corrects a route selected before observing began, since the callback reports only
            // later selections.
            fallbackToDefault();
        }
    }

    public synchronized void stopObserving() {
        if (mObserving) {
            mObserving = false;
            mMediaRouter.removeCallback(mCallback);
        }
    }

    private void fallbackToDefault() {
        MediaRouter.RouteInfo defaultRoute = mMediaRouter.getDefaultRoute();
        // When the default route is already selected nothing happens. This also keeps the
        // selectRoute below from triggering onRouteSelected again and again.
        if (mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO) != defaultRoute) {
            mLog.i(TAG, "Media route falls back to the default route");
            mMediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, defaultRoute);
        }
    }
}
