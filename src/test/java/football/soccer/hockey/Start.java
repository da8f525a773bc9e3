/*
 * Runs the whole program once: the activity acts as the game, which starts the push service and
 * reminders, schedules a due push, lets a clock tick post it and a tap open the game, then stops
 * all pushes. It then acts as the mediation layer, loading a 320x50 inline ad, clicking it,
 * aborting and loading again. Log output goes to standard out, so tracker events and adapter logs
 * appear between the printed steps.
 */
package football.soccer.hockey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.privoria.push.demo.DateTimeService;
import com.privoria.push.demo.PushManager;
import com.telveza.ads.ad.mediation.AdWrapper;
import com.telveza.ads.ad.mediation.AdapterListener;
import com.telveza.ads.ad.mediation.MediationAdapter;
import com.telveza.ads.ad.mediation.adapters.millennial.MillennialInlineAdapter;
import com.telveza.ads.ad.models.Ad;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start, not a test: under Robolectric it does the part of the hosts that cannot run
 * here, the Unity game calling the push plug-in and the ad SDK's mediation layer calling the inline
 * adapter, and prints what comes back at each step. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Game: UnityPlayerActivity started; initPushService, StartAllPushes");
        PushManager.initPushService(game);
        PushManager.StartAllPushes(game);
        printSchedule();

        System.out.println("Game: showPush 7, due now; Android starts DateTimeService and sends TIME_TICK");
        // Interval 3600 s and count 1: the push is dropped after this one showing.
        PushManager.showPush(game, 7, 0, 3600, 1, "notify_icon", "Mini Football 3", "A match is waiting!");
        // Builds the service from the intent showPush sent; create and startCommand register its
        // time receiver.
        Robolectric.buildService(DateTimeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The receiver runs on the main looper, so idling it posts notification 7 before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification push = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        System.out.println("Notification 7: " + shadowOf(push).getContentTitle() + " / " + shadowOf(push).getContentText());

        System.out.println("User: taps the notification");
        push.contentIntent.send();
        // Running the looper lets the tap's handling log PUSH_CLICK and start UnityPlayerActivity.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity started: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        System.out.println("Game: StopAllPushes");
        PushManager.StopAllPushes(game);
        shadowOf(Looper.getMainLooper()).idle();
        printSchedule();

        System.out.println("Mediation: initialize MillennialInlineAdapter (key placement-1, 320x50), loadAd");
        AdapterListener listener = new AdapterListener() {
            @Override
            public void onAdLoaded(MediationAdapter adapter) {
                System.out.println("Listener: onAdLoaded");
            }

            @Override
            public void onAdFailed(MediationAdapter adapter) {
                System.out.println("Listener: onAdFailed");
            }

            @Override
            public void onAdClicked(MediationAdapter adapter) {
                System.out.println("Listener: onAdClicked");
            }

            @Override
            public void onAdError(MediationAdapter adapter, String message) {
                System.out.println("Listener: onAdError " + message);
            }
        };
        MillennialInlineAdapter adapter = new MillennialInlineAdapter();
        adapter.initialize(game, new AdWrapper(new Ad("placement-1"), new AdWrapper.Parameters(new Size(320, 50))), listener);
        // InlineAd answers inside loadAd, so onAdLoaded prints before the next line.
        adapter.loadAd();
        View ad = ((ViewGroup) adapter.getAdView()).getChildAt(0);
        System.out.println("Ad view: " + ad.getLayoutParams().width + "x" + ad.getLayoutParams().height + "; user clicks it");
        ad.performClick();
        System.out.println("Mediation: abort, loadAd");
        adapter.abort(listener);
        // After abort this load reports onAdError with failed init and adds no view.
        adapter.loadAd();
    }

    private void printSchedule() throws Exception {
        List<String> lines = Files.readAllLines(new File(app.getCacheDir(), "setFile.dat").toPath());
        System.out.println("Saved schedule: " + lines.get(0) + " pushes");
        // i + 6 < size keeps only complete records: with two pushes, 15 lines, i takes 1 and 8,
        // and 15 ends the loop.
        for (int i = 1; i + 6 < lines.size(); i += 7)
            System.out.println("  id " + lines.get(i + 4) + " at " + new Date(Long.parseLong(lines.get(i)))
                    + ": " + lines.get(i + 1) + " / " + lines.get(i + 2));
    }
}
