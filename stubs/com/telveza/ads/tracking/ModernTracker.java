/*
 * sendEvent only logs, at info level under tag ModernTracker.
 */
package com.telveza.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ad SDK's event tracker: it writes each event and its parameters to
 * android.util.Log and sends nothing.
 */
public class ModernTracker {
    private static ModernTracker instance;

    public static synchronized ModernTracker getInstance(Context context) {
        if (instance == null)
            instance = new ModernTracker();
        return instance;
    }

    public void sendEvent(String event, Map<String, String> params) {
        Log.i("ModernTracker", event + " " + params);
    }
}
