// Stand-in for the Google Mobile Ads SDK class AdLoadCallback, which no registry serves in a usable version; loads no ad.
// The full-screen ad loads of this stand-in call only onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
