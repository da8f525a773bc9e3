/*
 * Robolectric tests of the push plug-in: PushManager calls schedule, cancel and save pushes, the
 * started DateTimeService registers a receiver for time broadcasts, and ticks post due pushes as
 * notifications. Tests read the saved schedule file straight off disk, drive ticks through the
 * main looper, and simulate a process restart by clearing static state. The schedule outlives a
 * test in static fields and the cache file, so each test ends by removing every id it could have
 * scheduled.
 */
package com.privoria.push.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import football.soccer.hockey.R;
import football.soccer.hockey.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Ids 101 and 102 are the two reminders StartAllPushes schedules; the others are the ids tests
     * pass to showPush.
     */
    @After
    public void emptySchedule() {
        for (int id : new int[]{1, 2, 3, 101, 102})
            PushManager.stopPushId(app, id);
    }

    private List<String> savedSchedule() throws Exception {
        return Files.readAllLines(new File(app.getCacheDir(), "setFile.dat").toPath());
    }

    /** Starts DateTimeService as Android does for the intent that PushManager sent. */
    private ServiceController<DateTimeService> startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DateTimeService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Sends the broadcast, then runs the main looper so the registered receiver handles it before
     * the test checks notifications.
     */
    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The process dies: the static schedule and path are gone, the file stays. */
    private static void restart() {
        ReflectionHelpers.setStaticField(DateTimeService.class, "pushInfoSet", null);
        DateTimeService.path = "";
    }

    @Test
    public void initPushServiceStartsServiceThatListensForTimeBroadcasts() {
        PushManager.initPushService(activity);
        ServiceController<DateTimeService> service = startService();
        // Each of the three time actions reaches the service's receiver: minute ticks, date
        // changes and clock changes.
        for (String action : new String[]{Intent.ACTION_TIME_TICK, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED})
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).get(0)
                    instanceof DateTimeService.DateTimePushReceiver);
        // showPush and stopPushId start the running service again: it still listens once.
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        // Destroying the service unregisters its receiver.
        service.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
    }

    @Test
    public void showPushSavesScheduleAndIgnoresScheduledId() throws Exception {
        long before = new Date().getTime();
        PushManager.showPush(activity, 1, 60, 120, 3, "notify_icon", "Title", "Text");
        // The same id 1 with other values while id 1 is still scheduled: the file keeps the first
        // call's entry.
        PushManager.showPush(activity, 1, 5, 5, 0, "notify_icon", "Other", "Other");
        List<String> lines = savedSchedule();
        assertEquals(List.of("1", "Title", "Text", "notify_icon", "1", "120000", "3"),
                List.of(lines.get(0), lines.get(2), lines.get(3), lines.get(4), lines.get(5), lines.get(6), lines.get(7)));
        long time = Long.parseLong(lines.get(1));
        // The third argument is seconds until the first showing, so the saved time is 60,000 ms
        // after a moment between the two date reads; the fourth, 120 s, is saved as 120000 ms.
        assertTrue(time >= before + 60000 && time <= new Date().getTime() + 60000);
    }

    @Test
    public void stopPushIdCancelsOnePushAndRewritesFile() throws Exception {
        PushManager.showPush(activity, 1, 60, 60, 0, "notify_icon", "One", "One");
        PushManager.showPush(activity, 2, 60, 60, 0, "notify_icon", "Two", "Two");
        PushManager.stopPushId(activity, 1);
        List<String> lines = savedSchedule();
        // After removing id 1 the count is 1 and the first record's id, at index 5, is 2.
        assertEquals("1", lines.get(0));
        assertEquals("2", lines.get(5));
    }

    @Test
    public void startAllPushesSchedulesGameRemindersInDeviceLanguage() throws Exception {
        Locale.setDefault(new Locale("ru"));
        PushManager.StartAllPushes(activity);
        assertReminders("Сыграй пару футбольных матчей прямо сейчас!", "Давай сыграем в футбол! Оппонент ждет!");
        // Clears 101 and 102 so the English run writes fresh entries instead of meeting ids still
        // scheduled.
        emptySchedule();
        Locale.setDefault(Locale.ENGLISH);
        PushManager.StartAllPushes(activity);
        assertReminders("Play football right now!", "Let's play football!");
    }

    private void assertReminders(String first, String second) throws Exception {
        List<String> lines = savedSchedule();
        // Both reminders share the title, repeat every 172,800,000 ms (two days) with count 0,
        // which repeats without end, and carry ids 101 and 102.
        assertEquals(List.of("2", "Mini Football 3", first, "101", "172800000", "0", "Mini Football 3", second, "102"),
                List.of(lines.get(0), lines.get(2), lines.get(3), lines.get(5), lines.get(6), lines.get(7), lines.get(9), lines.get(10), lines.get(12)));
        long time101 = Long.parseLong(lines.get(1));
        // Epoch ms divided by 3,600,000, mod 24, is the UTC hour whatever the time zone:
        // 68,400,000 gives 19, within 17 to 21.
        long hourUtc = time101 / (60 * 60 * 1000L) % 24;
        assertTrue(hourUtc >= 17 && hourUtc <= 21);
        long apart = Long.parseLong(lines.get(8)) - time101;
        // The second reminder comes between 20 and 28 hours after the first.
        assertTrue(apart > DAY - 4 * 60 * 60 * 1000L && apart < DAY + 4 * 60 * 60 * 1000L);
    }

    @Test
    public void stopAllPushesCancelsBothReminders() throws Exception {
        PushManager.StartAllPushes(activity);
        PushManager.StopAllPushes(activity);
        // Idles the main looper before reading, so anything StopAllPushes posted there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0"), savedSchedule());
    }

    /** Schedules push 1, due now, and lets the started service's receiver post it. */
    private Notification postDuePush(int count) {
        // Delay 0 makes the push due at once; it comes back 60 s after each showing while the
        // count allows.
        PushManager.showPush(activity, 1, 0, 60, count, "notify_icon", "Title", "Text");
        startService();
        tick();
        return notifications.getNotification(1);
    }

    @Test
    public void timeTickPostsDuePushAndReschedulesIt() throws Exception {
        Notification notification = postDuePush(2);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("Text", shadowOf(notification).getContentText());
        assertEquals(R.drawable.notify_icon, notification.getSmallIcon().getResId());
        assertEquals("android.intent.OPEN_PUSH_MF3", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertEquals("OPEN_PUSH_MF3 {aff=sampleaffiliate, app=airhockey, pub=SamplePublisher}",
                ShadowLog.getLogsForTag("ModernTracker").get(0).msg);
        // The count of 2 went down to 1 after one showing.
        assertEquals("1", savedSchedule().get(7));
    }

    @Test
    public void tappingPushOpensGameAndClearsNotifications() throws Exception {
        postDuePush(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ModernTracker").get(1).msg.startsWith("PUSH_CLICK"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The new-task flag is what lets an activity start from a context that is not itself an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, notifications.size());
    }

    @Test
    public void scheduleSurvivesRestartOfServiceAndReceiver() throws Exception {
        // Interval 0 makes the push due again at once, and count 2 allows exactly two showings
        // across the restarts.
        PushManager.showPush(activity, 1, 0, 0, 2, "notify_icon", "Title", "Text");
        restart();
        startService();
        tick();
        assertEquals(1, notifications.size());
        manager.cancelAll();
        restart();
        // Called directly with no service started, the receiver still posts, so it reloads the
        // schedule from the file after the restart.
        new DateTimeService.DateTimePushReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals(1, notifications.size());
        manager.cancelAll();
        // That was the last showing: after another restart nothing is left to post.
        restart();
        new DateTimeService.DateTimePushReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals(0, notifications.size());
    }

    @Test
    public void countRuleDropsLastShowingRepeatsZeroForeverAndCountsDown() throws Exception {
        PushManager.showPush(activity, 1, 0, 60, 1, "notify_icon", "One", "One");
        PushManager.showPush(activity, 2, 0, 60, 0, "notify_icon", "Two", "Two");
        PushManager.showPush(activity, 3, 0, 60, 3, "notify_icon", "Three", "Three");
        startService();
        // The test relies on three ticks posting all three due pushes.
        for (int i = 0; i < 3; i++)
            tick();
        assertEquals(3, notifications.size());
        List<String> lines = savedSchedule();
        // Saved afterwards: 2 pushes, id 2 first with count still 0, then id 3 with 3 counted down
        // to 2; id 1, count 1, was dropped after its one showing.
        assertEquals(List.of("2", "2", "0", "3", "2"),
                List.of(lines.get(0), lines.get(5), lines.get(7), lines.get(12), lines.get(14)));
    }

    @Test
    public void earliestDuePushIsPostedFirstAndPushNotYetDueWaits() {
        PushManager.showPush(activity, 1, 0, 60, 1, "notify_icon", "Due", "Due");
        // A negative delay puts push 2 ten seconds in the past, ahead of push 1, which is due now.
        PushManager.showPush(activity, 2, -10, 60, 1, "notify_icon", "Earlier", "Earlier");
        PushManager.showPush(activity, 3, 3600, 60, 1, "notify_icon", "Later", "Later");
        startService();
        tick();
        assertEquals(2, notifications.getActiveNotifications()[0].getId());
        tick();
        tick();
        // Two more ticks add only push 1: push 3 is an hour away.
        assertEquals(2, notifications.size());
    }
}
