/*
 * Tests MillennialInlineAdapter against InlineAd: each test initializes the adapter with an Ad
 * whose single key serves as placement id and a 320x50 size, calls loadAd, then checks the
 * recorded listener calls and the views in the adapter's container. InlineAd answers inside
 * request, so the callbacks are already recorded when loadAd returns.
 */
package com.telveza.ads.ad.mediation.adapters.millennial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.telveza.ads.ad.mediation.AdWrapper;
import com.telveza.ads.ad.mediation.AdapterListener;
import com.telveza.ads.ad.mediation.MediationAdapter;
import com.telveza.ads.ad.models.Ad;

import football.soccer.hockey.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MillennialInlineAdapterTest {
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final MillennialInlineAdapter adapter = new MillennialInlineAdapter();
    /**
     * Holds each listener call as text, in arrival order, so a test compares the whole sequence at
     * once.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdapterListener listener = new AdapterListener() {
        @Override
        public void onAdLoaded(MediationAdapter adapter) {
            calls.add("loaded");
        }

        @Override
        public void onAdFailed(MediationAdapter adapter) {
            calls.add("failed");
        }

        @Override
        public void onAdClicked(MediationAdapter adapter) {
            calls.add("clicked");
        }

        @Override
        public void onAdError(MediationAdapter adapter, String message) {
            calls.add("error " + message);
        }
    };

    private Ad initialize(Context context, String key) {
        Ad ad = new Ad(key);
        adapter.initialize(context, new AdWrapper(ad, new AdWrapper.Parameters(new Size(320, 50))), listener);
        return ad;
    }

    private View shownAd() {
        // getAdView is the container InlineAd fills; its first child is the view sized from the
        // request.
        return ((ViewGroup) adapter.getAdView()).getChildAt(0);
    }

    @Test
    public void loadAdShowsInlineAdOfRequestedSize() {
        Ad ad = initialize(activity, "placement-1");
        adapter.loadAd();
        assertEquals(List.of("loaded"), calls);
        assertEquals(320, shownAd().getLayoutParams().width);
        assertEquals(50, shownAd().getLayoutParams().height);
        assertSame(ad, adapter.getAd());
    }

    @Test
    public void clickOnShownAdIsReported() {
        initialize(activity, "placement-1");
        adapter.loadAd();
        shownAd().performClick();
        assertEquals(List.of("loaded", "clicked"), calls);
    }

    @Test
    public void failedRequestIsReportedAndLogged() {
        // An empty key reaches InlineAd as an empty placement id, which it rejects; the adapter
        // reports failed and its log carries InlineAd's error text.
        initialize(activity, "");
        adapter.loadAd();
        assertEquals(List.of("failed"), calls);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("no placement id")));
    }

    @Test
    public void loadAfterAbortOrFailedSetupReportsFailedInit() {
        initialize(activity, "placement-1");
        // After abort, loadAd adds no view and reports an error instead of loading.
        adapter.abort(listener);
        adapter.loadAd();
        assertEquals(0, ((ViewGroup) adapter.getAdView()).getChildCount());
        // Re-initializing with the Application instead of an Activity makes setup fail with a
        // ClassCastException, logged under the adapter's tag, and loadAd again reports failed
        // init.
        initialize(RuntimeEnvironment.getApplication(), "placement-1");
        adapter.loadAd();
        assertEquals(List.of("error failed init", "error failed init"), calls);
        assertTrue(ShadowLog.getLogsForTag("MillennialInlineAdapter").get(0).throwable instanceof ClassCastException);
        assertEquals(0, ((ViewGroup) adapter.getAdView()).getChildCount());
    }
}
