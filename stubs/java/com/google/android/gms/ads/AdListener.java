// Stand-in for the Google Mobile Ads SDK class AdListener, which no registry serves in a usable version; loads no ad.
// A banner view of this stand-in calls only onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
