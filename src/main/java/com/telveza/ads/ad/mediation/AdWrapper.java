/*
 * Pairs an ad with its request parameters, of which size is the only one; constructors store the
 * references as given, without null checks, and getters return those same objects.
 */
package com.telveza.ads.ad.mediation;

import android.util.Size;

import com.telveza.ads.ad.models.Ad;

/** An ad to show together with the parameters it is requested with. */
public class AdWrapper {
    private final Ad ad;
    private final Parameters parameters;

    public AdWrapper(Ad ad, Parameters parameters) {
        this.ad = ad;
        this.parameters = parameters;
    }

    public Ad getAd() {
        return ad;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static class Parameters {
        private final Size size;

        public Parameters(Size size) {
            this.size = size;
        }

        public Size getSize() {
            return size;
        }
    }
}
