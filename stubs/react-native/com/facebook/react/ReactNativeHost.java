// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** Holds the app's React context, created once with the native modules of the app's packages. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                mReactContext.getNativeModules().addAll(reactPackage.createNativeModules(mReactContext));
            }
        }
        return mReactContext;
    }
}
