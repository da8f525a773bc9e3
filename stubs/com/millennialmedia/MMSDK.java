/*
 * initialize ignores its activity and returns at once.
 */
package com.millennialmedia;

import android.app.Activity;

/**
 * Stand-in for Millennial Media's ad SDK entry point. The real SDK sets itself up for the
 * activity; this one has nothing to set up.
 */
public class MMSDK {
    public static void initialize(Activity activity) {
    }
}
