/*
 * Adapts a Millennial Media inline banner to the mediation framework's adapter interface.
 * initialize builds a FrameLayout container, initializes the SDK and creates an InlineAd bound to
 * that container and to the shared listener. loadAd then requests an ad sized from the wrapper's
 * parameters, and the listener relays load, failure and click outcomes to the AdapterListener.
 * getAdView returns the container. abort cancels the request and clears inlineAd, after which
 * loadAd reports an error until initialize runs again.
 */
package com.telveza.ads.ad.mediation.adapters.millennial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.telveza.ads.ad.mediation.AdWrapper;
import com.telveza.ads.ad.mediation.AdapterListener;
import com.telveza.ads.ad.mediation.MediationAdapter;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.utils.D;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMSDK;

public class MillennialInlineAdapter extends MediationAdapter {

    /**
     * Null when SDK setup in initialize failed or after abort; loadAd checks this.
     */
    private InlineAd inlineAd;
    /**
     * Single listener reused for every request this adapter makes.
     */
    final InlineAd.InlineListener listener = new InlineAd.InlineListener() {
        @Override
        public void onRequestSucceeded(final InlineAd inlineAd) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdLoaded(MillennialInlineAdapter.this);
                    D.log(this.getClass().getSimpleName(), "Inline Ad loaded.");
                }
            });
        }

        @Override
        public void onRequestFailed(final InlineAd inlineAd, final InlineAd.InlineErrorStatus inlineErrorStatus) {
            adListener.onAdFailed(MillennialInlineAdapter.this);
            D.log(this.getClass().getSimpleName(), inlineErrorStatus.toString());
        }

        @Override
        public void onClicked(final InlineAd inlineAd) {
            adListener.onAdClicked(MillennialInlineAdapter.this);
            D.log(this.getClass().getSimpleName(), "Inline Ad clicked.");
        }

        @Override
        public void onResize(final InlineAd inlineAd, final int width, final int height) {
            D.log(this.getClass().getSimpleName(), "Inline Ad starting resize.");
        }

        @Override
        public void onResized(final InlineAd inlineAd, final int width, final int height, final boolean toOriginalSize) {
            D.log(this.getClass().getSimpleName(), "Inline Ad resized.");
        }

        @Override
        public void onExpanded(final InlineAd inlineAd) {
            D.log(this.getClass().getSimpleName(), "Inline Ad expanded.");
        }

        @Override
        public void onCollapsed(final InlineAd inlineAd) {
            D.log(this.getClass().getSimpleName(), "Inline Ad collapsed.");
        }

        @Override
        public void onAdLeftApplication(InlineAd inlineAd) {
            D.log(this.getClass().getSimpleName(), "Inline Ad left application.");
        }
    };
    private FrameLayout layout;

    @Override
    public void loadAd() {
        if (inlineAd == null) {
            adListener.onAdError(this, "failed init");
        } else {
            prepareLoad();
            // The size comes from the wrapper's parameters, so the request asks for the slot size
            // configured for this ad.
            InlineAd.InlineAdMetadata metadata = new InlineAd.InlineAdMetadata().setAdSize(
                    new InlineAd.AdSize(adWrapper.getParameters().getSize().getWidth(), adWrapper.getParameters().getSize().getHeight()));
            inlineAd.request(metadata);
        }
    }

    @Override
    public View getAdView() {
        // Returns the container even before an ad loads; the SDK places its view inside it.
        return layout;
    }


    @Override
    public Ad getAd() {
        return adWrapper.getAd();
    }

    @Override
    public void abort(AdapterListener adListener) {
        // Aborts the pending request and drops the instance, so initialize must run again before
        // another load can succeed.
        if (inlineAd != null) {
            inlineAd.abort(new InlineAd.InlineAbortListener() {
                @Override
                public void onAborted(final InlineAd inlineAd) {
                    D.log(this.getClass().getSimpleName(), "onAborted");
                }

                @Override
                public void onAbortFailed(final InlineAd inlineAd) {
                    D.log(this.getClass().getSimpleName(), "onAbortedFailed");
                }
            });
            inlineAd = null;
        }
    }

    @Override
    public void initialize(Context context, AdWrapper adWrapper, AdapterListener adListener) {
        super.initialize(context, adWrapper, adListener);
        // Created before the SDK calls, so getAdView has a container even if SDK setup throws.
        layout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setContentDescription("my layout");


        try {
            // context must be an Activity here; a failed cast or an SDK error is caught below and
            // leaves inlineAd null.
            MMSDK.initialize((Activity) context);
            // The ad's first key and the layout are passed in, and the SDK fills that layout with
            // the ad view.
            inlineAd = InlineAd.createInstance(adWrapper.getAd().getKey(0), layout);
            inlineAd.setListener(listener);
        } catch (Throwable throwable) {
            D.error(this.getClass().getSimpleName(), throwable);
        }
    }
}
