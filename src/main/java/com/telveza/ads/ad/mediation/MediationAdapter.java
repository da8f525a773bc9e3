/*
 * Base for network adapters: initialize stores the context, wrapper and listener in protected
 * fields that subclasses read in loadAd, so it has to come first; prepareLoad is an empty hook a
 * subclass may override.
 */
package com.telveza.ads.ad.mediation;

import android.content.Context;
import android.view.View;

import com.telveza.ads.ad.models.Ad;

/**
 * An ad network's adapter, as the mediation layer drives it: initialize, then loadAd, reporting to
 * the listener.
 */
public abstract class MediationAdapter {
    protected Context context;
    protected AdWrapper adWrapper;
    protected AdapterListener adListener;

    public void initialize(Context context, AdWrapper adWrapper, AdapterListener adListener) {
        this.context = context;
        this.adWrapper = adWrapper;
        this.adListener = adListener;
    }

    /** Called before each ad request. */
    protected void prepareLoad() {
    }

    public abstract void loadAd();

    public abstract View getAdView();

    public abstract Ad getAd();

    public abstract void abort(AdapterListener adListener);
}
