// Stand-in for React Native (com.facebook.react), which needs a JS engine and native libraries:
// plain Java, only the members that the app and its npm libraries call.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data);

    void onNewIntent(Intent intent);
}
