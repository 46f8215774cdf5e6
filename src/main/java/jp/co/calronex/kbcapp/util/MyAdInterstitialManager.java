/*
 * Loads one interstitial ad and shows it on request, trying a GAM unit first and an AdMob unit
 * only when the GAM request fails. load() waits for the shared AdvertisementManager to report
 * initialization before requestGamAd() sends the GAM request; the AdMob request starts only from
 * the GAM failure callback. Each success stores the ad in its own field. isAdLoaded() and show()
 * read those fields, and show() clears the one it used. So each loaded ad is shown at most once,
 * and load() must run again before the next show.
 */
package jp.co.calronex.kbcapp.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * インタースティシャル広告の管理クラス
 */
public class MyAdInterstitialManager {
    private static final String TAG = "AdInterstitial";

    private final Context context;
    private final String gamAdUnitId;
    private final String admobAdUnitId;

    /**
     * Set by the load callbacks; null means no ad of this kind is ready.
     */
    private AdManagerInterstitialAd gamAd;
    private InterstitialAd admobAd;

    public MyAdInterstitialManager(Context context, String gamAdUnitId, String admobAdUnitId) {
        this.context = context;
        this.gamAdUnitId = gamAdUnitId;
        this.admobAdUnitId = admobAdUnitId;
    }

    /**
     * 広告を読み込む（GAM優先、失敗時AdMob）
     */
    public void load() {
        // The request starts only after initialization reports success; on failure only a log line
        // is written and both fields keep their current values.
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
        // The GAM request comes from AdvertisementManager, while the AdMob fallback below builds a
        // plain default request.
        AdManagerAdRequest adRequest = AdvertisementManager.getInstance().createGamRequest();
        AdManagerInterstitialAd.load(context, gamAdUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                gamAd = ad;
                Log.d(TAG, "GAM広告読み込み成功");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "GAM広告読み込み失敗");
                // AdMobにフォールバック
                AdRequest admobRequest = new AdRequest.Builder().build();
                // Reached only from the GAM failure callback, so a single load() call fills at
                // most one of the two fields.
                InterstitialAd.load(context, admobAdUnitId, admobRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        admobAd = ad;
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
        // True when either kind is ready; it turns false again once show() has used the ad.
        return gamAd != null || admobAd != null;
    }

    /**
     * 広告を表示
     * @param activity 表示するActivity
     * @param callback 広告の表示状態を受け取るコールバック
     */
    public void show(Activity activity, FullScreenContentCallback callback) {
        // GAM wins when both are present. Each branch clears its field right after show(), so the
        // same ad object is not shown twice. With neither loaded the call does nothing and the
        // callback is never invoked.
        if (gamAd != null) {
            gamAd.setFullScreenContentCallback(callback);
            gamAd.show(activity);
            gamAd = null;
        } else if (admobAd != null) {
            admobAd.setFullScreenContentCallback(callback);
            admobAd.show(activity);
            admobAd = null;
        }
    }
}
