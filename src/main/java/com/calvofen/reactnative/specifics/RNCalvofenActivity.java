package com.calvofen.reactnative.specifics;

import com.calvofen.sdk.services.screenshare.ScreenCapturerService;
import com.facebook.react.ReactActivity;

/**
 * The React Native activity that apps built on the SDK extend; the screen share's foreground
 * service is started and stopped through it.
 */
public abstract class RNCalvofenActivity extends ReactActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Registered after super.onResume() and unregistered before super.onPause(), so the
        // service is only tied to a resumed activity.
        ScreenCapturerService.register(this);
    }

    @Override
    protected void onPause() {
        ScreenCapturerService.unregisterActivity();
        super.onPause();
    }
}
