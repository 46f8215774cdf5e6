/*
 * Loads one rewarded ad, trying a GAM unit first and an AdMob unit only after that request fails,
 * and shows it with a reward listener. load() waits for the shared AdvertisementManager to finish
 * initialization before requestGamAd() runs, and both load paths write the single rewardedAd
 * field. show() leaves that field set, so isAdLoaded() keeps returning true after a show until the
 * caller calls releaseAd().
 */
package jp.co.calronex.kbcapp.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * リワード広告の管理クラス
 */
public class MyAdRewardManager {
    private static final String TAG = "AdReward";

    private final Context context;
    private final String gamAdUnitId;
    private final String admobAdUnitId;

    /**
     * Holds whichever ad loaded last, from either unit; null means no ad is ready.
     */
    private RewardedAd rewardedAd;

    public MyAdRewardManager(Context context, String gamAdUnitId, String admobAdUnitId) {
        this.context = context;
        this.gamAdUnitId = gamAdUnitId;
        this.admobAdUnitId = admobAdUnitId;
    }

    /**
     * 広告を読み込む（GAM優先、失敗時AdMob）
     */
    public void load() {
        // The load runs only when initialization reports success; a failure is logged and leaves
        // rewardedAd unchanged.
        AdvertisementManager.getInstance().initialize(context, new AdvertisementManager.InitializationCallback() {
            @Override
            public void onInitializationComplete(boolean success) {
                if (success) {
                    requestGamAd();
                } else {
                    Log.e(TAG, "広告SDKの初期化に失敗しました");
                }
            }
        });
    }

    private void requestGamAd() {
        AdManagerAdRequest adRequest = AdvertisementManager.getInstance().createGamRequest();
        RewardedAd.load(context, gamAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                Log.d(TAG, "GAM広告読み込み成功");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "GAM広告読み込み失敗");
                // AdMobにフォールバック
                AdRequest admobRequest = new AdRequest.Builder().build();
                // Fallback with a default AdMob request; if it also fails, rewardedAd keeps its
                // previous value.
                RewardedAd.load(context, admobAdUnitId, admobRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(TAG, "AdMob広告読み込み成功");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d(TAG, "AdMob広告読み込み失敗");
                    }
                });
            }
        });
    }

    /**
     * 広告が読み込まれているかチェック
     */
    public boolean isAdLoaded() {
        return rewardedAd != null;
    }

    /**
     * 広告を表示
     * @param activity 表示するActivity
     * @param callback 広告の表示状態を受け取るコールバック
     * @param rewardListener 報酬獲得時のリスナー
     */
    public void show(Activity activity, FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        // Does nothing when no ad is loaded, and then neither the content callback nor the reward
        // listener fires.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(callback);
            rewardedAd.show(activity, rewardListener);
        }
    }

    /**
     * 広告を解放
     */
    public void releaseAd() {
        // After this, isAdLoaded() returns false until the next load succeeds.
        rewardedAd = null;
    }
}
