// Stand-in for the Google Mobile Ads SDK class FullScreenContentCallback, which no registry serves in a usable version; loads no ad.
// No full-screen ad ever loads in this stand-in, so nothing calls these.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
