// Stand-in for the Google Mobile Ads SDK class RewardedAdLoadCallback, which no registry serves in a usable version; loads no ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
