/*
 * Shows one banner ad, trying a Google Ad Manager ad first and falling back to an AdMob ad.
 * setAdUnitIds and setAdSize must be called before loadAd. loadAd tears down any previous banner,
 * waits for AdvertisementManager to report SDK initialization, then runs requestGamAd. A missing
 * GAM ID or a failed GAM load leads to requestAdMobAd, and destroy releases whichever ad views are
 * held.
 */
package jp.co.calronex.kbcapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import jp.co.calronex.kbcapp.util.AdvertisementManager;

public class MyAdBannerView extends FrameLayout {

    private static final String TAG = "AdBannerView";
    /**
     * Shared by both ad kinds; when it is null each falls back to AdSize.BANNER.
     */
    AdSize adSize; // AdSizeを保持する変数

    /**
     * After a loadAd flow at most one of these is non-null, since requestAdMobAd clears the GAM
     * view before building the AdMob one.
     */
    private AdManagerAdView gamAdView;
    private AdView admobAdView;
    
    /**
     * A null or empty ID skips that ad type; with both missing, nothing is shown.
     */
    private String gamAdUnitId;
    private String admobAdUnitId;

    public MyAdBannerView(Context context) {
        super(context);
        init();
    }

    public MyAdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAdUnitIds(String gamAdUnitId, String admobAdUnitId) {
        this.gamAdUnitId = gamAdUnitId;
        this.admobAdUnitId = admobAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * 広告の読み込みを開始
     */
    public void loadAd() {
        // 既存の広告があれば削除
        destroy();
        // destroy only releases the ads and clears the fields, so the old views are detached here
        // as well; otherwise a repeated loadAd would stack banners.
        removeAllViews();
        
        // 広告SDKの初期化状態を確認
        AdvertisementManager.getInstance().initialize(getContext(), new AdvertisementManager.InitializationCallback() {
            @Override
            public void onInitializationComplete(boolean success) {
                // On failure no ad is requested at all, not even the AdMob fallback.
                if (success) {
                    requestGamAd();
                } else {
                    Log.e(TAG, "広告SDKの初期化に失敗しました");
                }
            }
        });
    }

    private void requestGamAd() {
        if (gamAdUnitId == null || gamAdUnitId.isEmpty()) {
            Log.e(TAG, "GAM広告ユニットIDが設定されていません");
            requestAdMobAd(); // GAMのIDがない場合は即座にAdMobをリクエスト
            return;
        }
        
        // GAM広告の作成
        gamAdView = new AdManagerAdView(getContext());
        if (adSize != null) {
            gamAdView.setAdSizes(adSize);
        } else {
            gamAdView.setAdSizes(AdSize.BANNER);
        }
        gamAdView.setAdUnitId(gamAdUnitId);
        // Full width with content height inside this FrameLayout; the AdMob view uses the same
        // parameters.
        gamAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // GAM広告リクエスト
        AdManagerAdRequest adRequest = AdvertisementManager.getInstance().createGamRequest();
        
        // GAM広告のリスナー設定
        gamAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "GAM広告の読み込みが完了しました");
            }
            
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Besides a missing GAM ID, a failed GAM load is the only path to AdMob; AdMob's
                // own failure is only logged.
                Log.d(TAG, "GAM広告の読み込みに失敗したため、AdMob広告にフォールバックします。エラーコード: " + adError.getMessage());
                // GAM広告の読み込みに失敗した場合はAdMob広告にフォールバック
                requestAdMobAd();
            }
            
            @Override
            public void onAdOpened() {
                Log.d(TAG, "GAM広告がクリックされました");
            }
            
            @Override
            public void onAdClosed() {
                Log.d(TAG, "GAM広告が閉じられました");
            }
        });
        
        // ビューに追加して読み込み開始
        addView(gamAdView);
        Log.d(TAG, "GAM広告をリクエスト（ファーストパーティーデータ付き）");
        // The listener is already set, so no load result can arrive without it.
        gamAdView.loadAd(adRequest);
    }
    
    private void requestAdMobAd() {
        // 既存のGAM広告を削除
        if (gamAdView != null) {
            // Removing and destroying the GAM view first leaves only the fallback banner in this
            // layout.
            removeView(gamAdView);
            gamAdView.destroy();
            gamAdView = null;
        }
        
        if (admobAdUnitId == null || admobAdUnitId.isEmpty()) {
            Log.e(TAG, "AdMob広告ユニットIDが設定されていません");
            // Returning here leaves the layout empty, since the GAM view is already gone.
            return;
        }
        
        // AdMob広告の作成
        admobAdView = new AdView(getContext());
        if (adSize != null) {
            admobAdView.setAdSize(adSize);
        } else {
            admobAdView.setAdSize(AdSize.BANNER);
        }
        admobAdView.setAdUnitId(admobAdUnitId);
        admobAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // AdMob広告リクエスト
        AdRequest adRequest = AdvertisementManager.getInstance().createAdMobRequest();
        
        // AdMob広告のリスナー設定
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "AdMob広告の読み込みが完了しました");
            }
            
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // No further fallback follows; the unfilled AdMob view stays attached.
                Log.e(TAG, "AdMob広告の読み込みに失敗しました: " + adError.getMessage());
            }
            
            @Override
            public void onAdOpened() {
                Log.d(TAG, "AdMob広告がクリックされました");
            }
            
            @Override
            public void onAdClosed() {
                Log.d(TAG, "AdMob広告が閉じられました");
            }
        });
        
        // ビューに追加して読み込み開始
        addView(admobAdView);
        Log.d(TAG, "AdMob広告をリクエスト");
        admobAdView.loadAd(adRequest);
    }
    
    /**
     * 広告を破棄します
     */
    public void destroy() {
        // Each view is destroyed once and its field nulled, so a second call does nothing; the
        // views stay attached until loadAd or the caller removes them.
        if (gamAdView != null) {
            gamAdView.destroy();
            gamAdView = null;
        }
        
        if (admobAdView != null) {
            admobAdView.destroy();
            admobAdView = null;
        }
    }

    private void init() {
    }
}
