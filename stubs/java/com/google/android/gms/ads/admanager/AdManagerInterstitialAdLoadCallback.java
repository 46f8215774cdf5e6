// Stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAdLoadCallback, which no registry serves in a usable version; loads no ad.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
