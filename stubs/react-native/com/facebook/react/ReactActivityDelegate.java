// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Starts the app's React context on create and shows a plain root view for the main component;
 * passes host resume and activity results to the context.
 */
public class ReactActivityDelegate {
    private final Activity mActivity;
    private final @Nullable String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        getReactContext();
        // Sets a view even for a null name; React Native then loads none.
        mActivity.setContentView(new ReactRootView(mActivity, mMainComponentName));
    }

    protected void onResume() {
        getReactContext().onHostResume(mActivity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactContext().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    private ReactApplicationContext getReactContext() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactApplicationContext();
    }
}
