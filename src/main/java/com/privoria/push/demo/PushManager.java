/*
 * Static entry points that schedule notifications through DateTimeService. Each scheduling call
 * starts the service, sets its storage path from the cache directory, then adds or removes a queue
 * entry by id, with delays given in seconds. StartAllPushes picks texts by language and schedules
 * two repeating entries a day apart, and StopAllPushes removes them by the same ids.
 */
package com.privoria.push.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.Locale;

public class PushManager {

    public static void initPushService(Context context) {
        Intent intent = new Intent(context, DateTimeService.class);

        context.getApplicationContext().startService(intent);
    }

    /**
     * startDelay and delay are seconds, converted to milliseconds, and count becomes countLeft, so
     * 0 repeats without end. Example: startDelay 60, delay 3600 and count 2 show a notification in
     * a minute and once more an hour later.
     */
    public static void showPush(Context context, int id, int startDelay, int delay, int count, String icon, String title, String description) {
        context.getApplicationContext().startService(new Intent(context, DateTimeService.class));

        // Sets path before addInfoSet because startService returns before the service runs, so the
        // first load may happen right here.
        DateTimeService.path = context.getCacheDir().getPath();

        // startDelay * 1000L is computed as a long, so large delays do not overflow int.
        DateTimeService.addInfoSet(new PushInfo(new Date().getTime() + startDelay * 1000L, id, title, description, icon, count, (long) delay * 1000));
    }

    public static void stopPushId(Context context, int id) {
        context.getApplicationContext().startService(new Intent(context, DateTimeService.class));

        DateTimeService.path = context.getCacheDir().getPath();

        DateTimeService.delInfoSet(id);
    }


    public static void StartAllPushes(final Activity activity) {
        String currentLang=Locale.getDefault().getLanguage();

        // Random jitter of up to four hours, in seconds.
        int delayRand=4 * 60 * 60;
        int day=24*60*60;
        // Hour and minute of the day taken from epoch milliseconds, which carry no time zone, so
        // the 17:00 below is UTC.
        long curHour = ((new Date()).getTime()/1000/60/60) % 24;
        long curMin = ((new Date()).getTime()/1000/60) % 60;
        // Minutes until 17:00, wrapped into the next day if that time has passed. Example: at
        // 15:30 this is 1020 - 900 - 30 = 90; at 18:00 it is -60, which becomes 1380.
        int minuteDelta = (int) (17*60 - curHour*60 - curMin);
        if ( minuteDelta < 0 ) {
            minuteDelta += 24 * 60;
        }
        switch (currentLang)
        {
            case "ru":
                // Id 101 fires after the wait plus jitter and 102 a day later; both repeat every
                // two days with count 0, so the two alternate daily.
                showPush(activity, 101, (int)(Math.random() * delayRand) + minuteDelta * 60, 2 * day, 0, "notify_icon", "Mini Football 3", "Сыграй пару футбольных матчей прямо сейчас!");
                showPush(activity, 102, (int)(Math.random() * delayRand) + day + minuteDelta * 60, 2 * day, 0, "notify_icon", "Mini Football 3", "Давай сыграем в футбол! Оппонент ждет!");
            break;
            default:
                showPush(activity, 101, (int)(Math.random() * delayRand) + minuteDelta * 60, 2 * day, 0, "notify_icon", "Mini Football 3", "Play football right now!");
                showPush(activity, 102, (int)(Math.random() * delayRand) + day + minuteDelta * 60, 2 * day, 0, "notify_icon", "Mini Football 3", "Let's play football!");
        }
    }

    public static void StopAllPushes(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPushId(activity, 101);
                stopPushId(activity, 102);
            }
        });
    }
}
