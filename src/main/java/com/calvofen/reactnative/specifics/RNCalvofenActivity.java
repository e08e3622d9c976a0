package com.calvofen.reactnative.specifics;

import com.facebook.react.ReactActivity;

/**
 * The React Native activity that apps built on the SDK extend.
 */
public abstract class RNCalvofenActivity extends ReactActivity {
}
