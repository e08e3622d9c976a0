// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** The delegate with the New Architecture flags; neither changes anything in this stand-in. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
                                        boolean fabricEnabled, boolean concurrentReactEnabled) {
        super(activity, mainComponentName);
    }
}
