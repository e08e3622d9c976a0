package com.calvofen.reactnative.specifics;

import android.os.Bundle;

import com.calvofen.sdk.services.screenshare.ScreenCapturerService;
import com.facebook.react.ReactActivity;

/**
 * The React Native activity that apps built on the SDK extend; the screen share's foreground
 * service is started and stopped through it.
 */
public abstract class RNCalvofenActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenCapturerService.register(this);
    }

    @Override
    protected void onDestroy() {
        ScreenCapturerService.unregisterActivity();
        super.onDestroy();
    }
}
