// Stand-in for the Google Mobile Ads SDK class OnUserEarnedRewardListener, which no registry serves in a usable version; loads no ad.
// This stand-in never rewards, so nothing calls it.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
