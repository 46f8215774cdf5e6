// Stand-in for the Google Mobile Ads SDK class RewardItem, which no registry serves in a usable version; loads no ad.
// This stand-in never rewards, so no RewardItem is ever made.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
