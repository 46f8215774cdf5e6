/*
 * Holds one process-wide instance that starts the Google Mobile Ads SDK and builds ad requests.
 * initialize calls MobileAds.initialize until the SDK's completion listener has run; after that it
 * answers callers at once. createGamRequest reads the user's profile from the app's
 * SharedPreferences and turns it into Ad Manager custom-targeting key-values. createAdMobRequest
 * returns a request with no targeting. Neither request builder checks isInitialized, so the caller
 * decides the order of calls.
 */
package jp.co.calronex.kbcapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.calronex.kbcapp.main.AppModel;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.SpAppPref;

/**
 * 広告SDKの初期化と広告リクエストの作成を管理するシングルトンクラス
 */
public class AdvertisementManager {
    private static final String TAG = "AdvertisementManager";

    private static AdvertisementManager instance;
    /**
     * Set only inside the SDK completion listener, so any call made before that listener runs
     * still reaches MobileAds.initialize.
     */
    private boolean isInitialized = false;

    private AdvertisementManager() {
        // コンストラクタをプライベートにしてシングルトンパターンを強制
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * instances; the instance is created on first use.
     */
    public static synchronized AdvertisementManager getInstance() {
        if (instance == null) {
            instance = new AdvertisementManager();
        }
        return instance;
    }

    /**
     * 広告SDKを初期化する
     *
     * @param context  アプリケーションのContext
     * @param callback 初期化完了時のコールバック
     */
    public void initialize(Context context, InitializationCallback callback) {
        // Once initialized, the callback is answered synchronously on the calling thread and the
        // SDK is not asked again.
        if (isInitialized) {
            if (callback != null) {
                callback.onInitializationComplete(true);
            }
            return;
        }

        // Success is reported whenever the SDK signals completion; the InitializationStatus is not
        // inspected, so isSuccess is never false on this path.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                isInitialized = true;
                Log.d(TAG, "広告SDKの初期化に成功しました");
                if (callback != null) {
                    callback.onInitializationComplete(true);
                }
            }
        });
    }

    /**
     * GAM広告リクエストを作成する
     *
     * @return AdManagerAdRequest
     */
    public AdManagerAdRequest createGamRequest() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        SharedPreferences spPref = SpAppPref.getPref(CustomApplication.getInstance());
        //性別
        String sex = spPref.getString("SEX", "");
        if (!sex.isEmpty()) {
            // ユーザの性別を設定
            switch (sex) {
                // Stored codes 0, 1 and 2 are sent shifted up by one; any other non-empty value
                // adds no sex key.
                case "0":
                    builder.addCustomTargeting("sex", "1");
                    break;
                case "1":
                    builder.addCustomTargeting("sex", "2");
                    break;
                case "2":
                    builder.addCustomTargeting("sex", "3");
                    break;
            }
        }
        //世代
        Date currentDate = new Date();
        // Unlike the other keys, gen is always sent: the list gets at most one entry from each of
        // two age schemes, or a fallback.
        List<String> genList = new ArrayList<>();
        String birthdate = spPref.getString("BIRTHDATE", "");
        if (!birthdate.isEmpty()) {
            // 現在日付を「yyyyMMdd」形式に
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String today = sdf.format(currentDate);
            // Subtracting the two yyyyMMdd numbers and dividing by 10000 gives completed years.
            // When today's month and day come before the birth month and day, the difference stays
            // just below the next multiple of 10000, e.g. 249999 / 10000 = 24. BIRTHDATE must be
            // an eight-digit number, or parseInt throws.
            int age = (Integer.parseInt(today) - Integer.parseInt(birthdate)) / 10000;
            // The first scheme covers ages 4 and up in five bands; the second, below, covers ages
            // 10 and up in decades. For example, age 25 adds "1" and then "7", age 45 adds "2" and
            // "9", and age 8 adds only "4".
            if ((4 <= age) && (age <= 12)) {
                genList.add("4");
            } else if ((13 <= age) && (age <= 19)) {
                genList.add("5");
            } else if ((20 <= age) && (age <= 34)) {
                genList.add("1");
            } else if ((35 <= age) && (age <= 49)) {
                genList.add("2");
            } else if (50 <= age) {
                genList.add("3");
            }
            // 十歳刻みの年代区分
            if ((10 <= age) && (age <= 19)) {
                genList.add("6");
            } else if ((20 <= age) && (age <= 29)) {
                genList.add("7");
            } else if ((30 <= age) && (age <= 39)) {
                genList.add("8");
            } else if ((40 <= age) && (age <= 49)) {
                genList.add("9");
            } else if ((50 <= age) && (age <= 59)) {
                genList.add("10");
            } else if ((60 <= age) && (age <= 69)) {
                genList.add("11");
            } else if ((70 <= age) && (age <= 79)) {
                genList.add("12");
            } else if (80 <= age) {
                genList.add("13");
            }
        }
        // Reached when BIRTHDATE is empty or the age matches neither scheme, that is, below 4,
        // which includes a negative age from a future birth date.
        if (genList.isEmpty()) {
            genList.add("14");
        }
        builder.addCustomTargeting("gen", genList);

        //職業
        int occupationSel = spPref.getInt("OCCUPATION", 0);
        // Single-choice fields are stored as 1-based selections, with 0 meaning unset, and an
        // unset field sends no key. The same pattern repeats for inc, fs, cgen and res.
        if (occupationSel != 0) {
            builder.addCustomTargeting("job", occupationSel + "");
        }

        //年収
        int incomeSel = spPref.getInt("INCOME", 0);
        if (incomeSel != 0) {
            builder.addCustomTargeting("inc", incomeSel + "");
        }

        //家族構成
        int structureSel = spPref.getInt("STRUCTURE", 0);
        if (structureSel != 0) {
            builder.addCustomTargeting("fs", structureSel + "");
        }

        //世代区分
        int generationSel = spPref.getInt("GENERATION", 0);
        if (generationSel != 0) {
            builder.addCustomTargeting("cgen", generationSel + "");
        }

        //住居形態
        int housingSel = spPref.getInt("HOUSING", 0);
        if (housingSel != 0) {
            builder.addCustomTargeting("res", housingSel + "");
        }

        //興味
        List<String> check = new ArrayList<>();
        // Checkbox flags are stored as INTEREST1 to INTERESTn, where n is
        // AppModel.INTEREST.length; each checked index is sent as its number, e.g. checks on 2 and
        // 5 send "2" and "5".
        for (int i = 1; i <= AppModel.INTEREST.length; i++) {
            if (spPref.getBoolean("INTEREST" + i, false)) {
                check.add(i + "");
            }
        }
        if (!check.isEmpty()) {
            builder.addCustomTargeting("int", check);
        }

        //趣味
        check = new ArrayList<>();
        for (int i = 1; i <= AppModel.HOBBY.length; i++) {
            if (spPref.getBoolean("HOBBY" + i, false)) {
                check.add(i + "");
            }
        }
        if (!check.isEmpty()) {
            builder.addCustomTargeting("hob", check);
        }

        //賞品カテゴリ
        check = new ArrayList<>();
        // PRIZE_CATEGORY_DATEi holds an expiry time in epoch milliseconds. A category is sent only
        // while now is before that time, and a missing key defaults to 0, so it is never sent.
        long nowMillis = System.currentTimeMillis();
        //期限チェック（今が期限より前であれば追加）
        for (int i = 1; i <= AppModel.PRIZE_CATEGORY.length; i++) {
            String key = "PRIZE_CATEGORY_DATE" + i;
            if (nowMillis < spPref.getLong(key, 0)) {
                check.add(i + "");
            }
        }
        if (!check.isEmpty()) {
            builder.addCustomTargeting("cat", check);
        }

        return builder.build();
    }

    /**
     * AdMob広告リクエストを作成する
     *
     * @return AdRequest
     */
    public AdRequest createAdMobRequest() {
        // A plain AdMob request, with none of the profile targeting used for Ad Manager.
        return new AdRequest.Builder().build();
    }

    /**
     * 初期化完了コールバック
     */
    public interface InitializationCallback {
        /**
         * 広告SDKの初期化完了時に呼び出される
         *
         * @param isSuccess 初期化に成功したかどうか
         */
        void onInitializationComplete(boolean isSuccess);
    }
}
