/*
 * Handles a tap on a notification by sending a click event to the tracker, opening
 * UnityPlayerActivity and clearing every notification this app shows.
 */
package com.privoria.push.demo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telveza.ads.tracking.ModernTracker;

import football.soccer.hockey.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class TransitionPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentTarget = new Intent();
        intentTarget.setClass(context, UnityPlayerActivity.class);
        intentTarget.setAction(UnityPlayerActivity.class.getName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's non-activity
        // context, and the launched task is kept out of the recent-apps list.
        intentTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Map<String, String> param = new HashMap<>();

        param.put("aff",   "sampleaffiliate");
        param.put("pub",   "SamplePublisher");
        param.put("app",   "airhockey");
        ModernTracker.getInstance(context).sendEvent("PUSH_CLICK", param);
        context.startActivity(intentTarget);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll clears every notification of this app, not just the one tapped.
        mNotificationManager.cancelAll();
    }
}
