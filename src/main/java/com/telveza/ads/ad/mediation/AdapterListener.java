/*
 * Each callback passes the adapter that reports it; onAdError also carries a message text.
 */
package com.telveza.ads.ad.mediation;

/** What an adapter reports to the mediation layer. */
public interface AdapterListener {
    void onAdLoaded(MediationAdapter adapter);

    void onAdFailed(MediationAdapter adapter);

    void onAdClicked(MediationAdapter adapter);

    void onAdError(MediationAdapter adapter, String message);
}
