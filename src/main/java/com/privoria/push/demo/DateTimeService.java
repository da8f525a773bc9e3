/*
 * Keeps a persistent queue of scheduled notifications and shows them as time passes. addInfoSet
 * and delInfoSet change an in-memory TreeSet plus an id index, then rewrite the whole queue to a
 * text file in the cache directory. loadSetFromFile rebuilds both structures from that file the
 * first time either is needed. The sticky service registers DateTimePushReceiver for clock
 * broadcasts. On each broadcast the receiver shows the earliest entry if it is due, removes it,
 * and re-adds it with a later time while repeats remain. The static path must hold the cache
 * directory before the first load or write.
 */
package com.privoria.push.demo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.telveza.ads.tracking.ModernTracker;

import football.soccer.hockey.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DateTimeService extends Service {
    /**
     * Ordered by PushInfo's natural ordering, so iterator().next() yields the entry the receiver
     * treats as next; null means the queue has not been loaded yet.
     */
    private static Set<PushInfo> pushInfoSet = null;
    /**
     * Index from id to the same object held in pushInfoSet, so an entry can be found and removed
     * from the set by id; addInfoSet, delInfoSet and loadSetFromFile always update both structures
     * together.
     */
    private static Map<Integer, PushInfo> IDintoObj = null;
    /**
     * Directory of setFile.dat, set from getCacheDir() by onStartCommand, by the receiver and by
     * PushManager before they touch the queue.
     */
    public static String path = "";
    public static String PNAME = "football.soccer.hockey";
    private DateTimePushReceiver dateTimeReceiver = null;

    /**
     * An id already present is ignored rather than replaced, so a pending entry is changed by
     * calling delInfoSet first. Example: calling showPush twice with id 101 keeps the first
     * schedule.
     */
    public static void addInfoSet(PushInfo pushInfo) {
        if (pushInfoSet == null) {
            loadSetFromFile();
        }
        if (!IDintoObj.containsKey(pushInfo.id)) {
            IDintoObj.put(pushInfo.id, pushInfo);
            pushInfoSet.add(pushInfo);
            // Passes 0, so a failed write gets no retry.
            writeSetInFile(0);
        }
    }

    /**
     * An unknown id does nothing and causes no write.
     */
    public static void delInfoSet(int ID) {
        if (pushInfoSet == null) {
            loadSetFromFile();
        }
        if (IDintoObj.containsKey(ID)) {
            // The entry is removed from the set through the indexed object before the index entry
            // is dropped, because the set is searched by PushInfo's ordering, not by id.
            pushInfoSet.remove(IDintoObj.get(ID));
            IDintoObj.remove(ID);
            writeSetInFile(0);
        }
    }

    /**
     * Rewrites the whole file from pushInfoSet: a count line, then seven lines per entry in the
     * order loadSetFromFile reads them. REPEAT is the number of further attempts after an
     * exception, and each retry rebuilds the text from scratch.
     */
    private static void writeSetInFile(int REPEAT) {
        String FILE_NAME = path + "/setFile.dat";
        BufferedWriter br = null;
        try {
            File file = new File(FILE_NAME);
            file.deleteOnExit();
            // FileWriter without append truncates the existing file, so each call replaces the
            // previous snapshot.
            br = new BufferedWriter(new FileWriter(FILE_NAME));
            StringBuilder strToWrite = new StringBuilder();
            // The leading count tells loadSetFromFile how many seven-line records to read.
            strToWrite.append(pushInfoSet.size());
            strToWrite.append("\n");
            for (PushInfo temp : pushInfoSet) {
                strToWrite.append(temp.time);
                strToWrite.append("\n");

                strToWrite.append(temp.title);
                strToWrite.append("\n");

                strToWrite.append(temp.description);
                strToWrite.append("\n");

                strToWrite.append(temp.icon);
                strToWrite.append("\n");

                strToWrite.append(temp.id);
                strToWrite.append("\n");

                strToWrite.append(temp.delay);
                strToWrite.append("\n");

                strToWrite.append(temp.countLeft);
                strToWrite.append("\n");
            }
            br.write(strToWrite.toString());
        } catch (Exception e) {
            if (REPEAT > 0)
                writeSetInFile(REPEAT - 1);
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Replaces both structures with empty ones before reading, so a missing file yields an empty
     * queue. Records whose id was already read are skipped. A parse error stops reading but keeps
     * the entries added before it, and the exception is only printed.
     */
    private static void loadSetFromFile() {
        IDintoObj = new TreeMap<>();
        String FILE_NAME = path + "/setFile.dat";
        File file = new File(FILE_NAME);
        pushInfoSet = new TreeSet<>();
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(FILE_NAME));
                int count = Integer.parseInt(br.readLine());
                for (int i = 0; i < count; i++) {
                    PushInfo temp = new PushInfo();
                    // Field order here must match writeSetInFile exactly: time, title,
                    // description, icon, id, delay, countLeft.
                    temp.time = Long.parseLong(br.readLine());
                    temp.title = br.readLine();
                    temp.description = br.readLine();
                    temp.icon = br.readLine();
                    temp.id = Integer.parseInt(br.readLine());
                    temp.delay = Long.parseLong(br.readLine());
                    temp.countLeft = Integer.parseInt(br.readLine());
                    if (!IDintoObj.containsKey(temp.id)) {
                        IDintoObj.put(temp.id, temp);
                        pushInfoSet.add(temp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null)
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refreshes path on every start, including a sticky restart with a null intent, before the
        // lazy load.
        path = getCacheDir().getPath();
        if (pushInfoSet == null)
            loadSetFromFile();
        // These time broadcasts reach only receivers registered at runtime, hence registration in
        // code, once per service: showPush and stopPushId start it again. TIME_TICK arrives every
        // minute.
        if (dateTimeReceiver == null) {
            dateTimeReceiver = new DateTimePushReceiver();
            registerReceiver(dateTimeReceiver, new IntentFilter(
                    Intent.ACTION_TIME_TICK));
            registerReceiver(dateTimeReceiver, new IntentFilter(
                    Intent.ACTION_DATE_CHANGED));
            registerReceiver(dateTimeReceiver, new IntentFilter(
                    Intent.ACTION_TIME_CHANGED));
        }
        // START_STICKY has the system recreate the service after it is killed, so the receiver is
        // registered again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // One unregisterReceiver call removes the receiver from all three filters it was
        // registered with.
        if (dateTimeReceiver != null)
            unregisterReceiver(dateTimeReceiver);
        super.onDestroy();
    }

    /**
     * Static nested class, so it reaches the queue only through the outer class's static fields
     * and methods.
     */
    public static class DateTimePushReceiver extends BroadcastReceiver {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onReceive(Context context, Intent intent) {
            System.out.println("Exec Reciever!");
            path = context.getCacheDir().getPath();
            if (pushInfoSet == null)
                loadSetFromFile();
            // Only the first entry is examined per broadcast, so when several are due at once they
            // are shown on successive broadcasts, one each.
            if((pushInfoSet!=null)&&(pushInfoSet.size()>0))
            {
                PushInfo pushInfo = pushInfoSet.iterator().next();
                // Compares against epoch milliseconds, so an overdue entry is shown on the next
                // broadcast received rather than skipped.
                if (new Date().getTime() >= pushInfo.time) {
                    // Looks up the drawable by the stored icon name in this package; getIdentifier
                    // returns 0 when no such drawable exists.
                    int idIcon = context.getResources().getIdentifier(pushInfo.icon,"drawable",context.getPackageName());
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent resultIntent = new Intent(context, UnityPlayerActivity.class);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(resultIntent);

                    Intent intentPush = new Intent("android.intent.OPEN_PUSH_MF3");

                    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                    // broadcast PendingIntent for this action.
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification.Builder mBuilder =
                            new Notification.Builder(context)
                                    .setSmallIcon(idIcon)
                                    .setContentTitle(pushInfo.title)
                                    .setContentText(pushInfo.description);
                    mBuilder.setContentIntent(pIntent);

                    // The entry id doubles as the notification id, so a later notification with
                    // the same id replaces the one on screen.
                    mNotificationManager.notify(pushInfo.id, mBuilder.build());

                    Map<String, String> param = new HashMap<>();

                    param.put("aff",   "sampleaffiliate");
                    param.put("pub",   "SamplePublisher");
                    param.put("app",   "airhockey");
                    ModernTracker.getInstance(context).sendEvent("OPEN_PUSH_MF3", param);

                    // Deleting first and re-adding afterwards reinserts the entry under its new
                    // time; changing time in place while the entry sits in a TreeSet would not
                    // reorder it.
                    delInfoSet(pushInfo.id);

                    // countLeft 1 marks the last showing, and 0 repeats forever because it is
                    // never decremented. Example: countLeft 3 is shown and becomes 2, then 1, then
                    // is shown a third time and dropped.
                    if (pushInfo.countLeft != 1) {
                        // The next time is counted from the scheduled time, not from now, so an
                        // overdue entry can fall due again at once.
                        pushInfo.time += pushInfo.delay;
                        if (pushInfo.countLeft != 0)
                            pushInfo.countLeft -= 1;
                        addInfoSet(pushInfo);
                    }
                }
            }
        }
    }
}
