// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a JS component renders into; here it only keeps the component's name. */
public class ReactRootView extends FrameLayout {
    private final String mJSModuleName;

    public ReactRootView(Context context, String jsModuleName) {
        super(context);
        mJSModuleName = jsModuleName;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
