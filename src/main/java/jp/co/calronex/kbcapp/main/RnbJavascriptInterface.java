/*
 * Exposes app storage, ads and analytics to JavaScript in a WebView through @JavascriptInterface
 * methods. The set…Json methods read the preferences from SpAppPref on each call and serialize
 * chosen profile fields into a JSON string. The save and remove methods write or delete keys
 * through one editor per call, then refresh Firebase user properties from those preferences. Ad
 * calls reach the hosting activity only after the host has enabled the matching flag. Readers and
 * writers share preference key names, so a renamed key must change in every method that uses it.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.calronex.kbcapp.service.StepSensorService;
import jp.co.calronex.kbcapp.util.AppVersion;
import jp.co.calronex.kbcapp.util.EnpDb;
import jp.co.calronex.kbcapp.util.FirebaseUserPropety;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView and JavaScript interface class
 */
public class RnbJavascriptInterface {
    /**
     * Log tag passed to the Log.e calls in saveZokusei and overWritePointUser.
     */
    static final String TAG = "RnbJavascriptInterface";

    /**
     * Maps JSON keys of an imported user payload to the preference keys they are stored under.
     * overWritePointUser walks every entry, so an input of {"tel":"…"} writes TEL_NUMBER.
     */
    private static final Map<String, String> POINT_USERDATA_SAVES;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("user_name", "pointUserName");
        map.put("name", "FULL_NAME");
        map.put("furigana", "NAME_KANA");
        map.put("zipcode", "ZIP_CODE");
        map.put("prefcode", "PREF_CODE");
        map.put("citycode", "CITY_CODE");
        map.put("cityname", "CITY_NAME");
        map.put("addr1", "TOWN");
        map.put("addr2", "ROOM");
        map.put("tel", "TEL_NUMBER");
        map.put("mailaddress", "MAIL_ADDRESS");
        map.put("nickname", "CONTRIBUTION_NAME");
        map.put("birthdate", "BIRTHDATE");
        map.put("sex", "SEX");

        // The unmodifiable wrapper keeps this static table from being altered at runtime through
        // the shared reference.
        POINT_USERDATA_SAVES = Collections.unmodifiableMap(map);
    }

    /**
     * Must be the hosting Activity. The ad methods cast it to WebPointActivity, WebChoiceActivity
     * or WebGachaActivity, and savePointUser casts it to Activity, so any other context type
     * throws ClassCastException on those calls.
     */
    private final Context mContext;
    /**
     * Both flags start false, so JavaScript ad calls do nothing until the host enables them. They
     * are only ever set to true, never cleared.
     */
    private Boolean isReward = false;
    private Boolean isAdMob = false;

    public RnbJavascriptInterface(Context context) {
        mContext = context;
    }

    /**
     * Set AdMob Flag
     */
    public void setAdMobFlag() {
        // Enables the four AdMob bridge methods; called by the host before the page uses them.
        isAdMob = true;
    }

    /**
     * Set Reward Flag
     */
    public void setRewardAdFlag() {
        isReward = true;
    }


    /**
     * アドモブ広告読み込み
     */
    @JavascriptInterface
    public void prepareAdMob() {
        // With the flag unset the JavaScript call is silently ignored. With it set, mContext must
        // be a WebPointActivity.
        if (isAdMob) {
            ((WebPointActivity) mContext).preparAdMob();
        }
    }

    /**
     * アドモブ広告表示
     */
    @JavascriptInterface
    public void showAdMob() {
        // The no-argument form passes the string "false" to the one-argument overload.
        showAdMob("false");
    }

    /**
     * アドモブ広告表示
     */
    @JavascriptInterface
    public void showAdMob(String isForceTeminate) {
        // The force-terminate value goes to the activity as the raw string the page sent; it is
        // not parsed here.
        if (isAdMob) {
            ((WebPointActivity) mContext).showAdMob(isForceTeminate);
        }
    }

    /**
     * 設問アドモブ広告読み込み
     */
    @JavascriptInterface
    public void prepareQuestionAdMob() {
        // Question-screen variant: it needs the same AdMob flag, but the host must be a
        // WebChoiceActivity.
        if (isAdMob) {
            ((WebChoiceActivity) mContext).preparAdMob();
        }
    }

    /**
     * 設問アドモブ広告表示
     */
    @JavascriptInterface
    public void showQuestionAdMob() {
        // Same flag check; the cast targets WebChoiceActivity, and no force-terminate argument
        // exists on this path.
        if (isAdMob) {
            ((WebChoiceActivity) mContext).showAdMob();
        }
    }

    /**
     * リワード広告読み込み
     */
    @JavascriptInterface
    public void prepareRewardAd() {
        // Reward ads check isReward rather than isAdMob, and the host must be a WebGachaActivity.
        if (isReward) {
            ((WebGachaActivity) mContext).prepareRewardAd();
        }
    }

    /**
     * リワード広告表示
     */
    @JavascriptInterface
    public void showRewardAd() {
        if (isReward) {
            ((WebGachaActivity) mContext).showRewardAd();
        }
    }

    /**
     * 応募エントリーフォーム情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setFormDataJson() {

        // Preferences are read fresh on every call, so values written by the save methods show up
        // on the page's next request.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        // A JSONException skips the remaining puts, and the partly built object is still returned.
        // Note that the city field is keyed "commoncityname" here, unlike the other getters.
        try {

            // 郵便番号
            obj.put("zip", sp.getString("ZIP_CODE", ""));
            // 都道府県
            obj.put("prefname", sp.getString("PREF_NAME", "福岡県"));
            // 市町村
            obj.put("commoncityname", sp.getString("CITY_NAME", "福岡市"));
            // 大字
            obj.put("townname", sp.getString("TOWN", ""));
            // 字
            obj.put("flatname", sp.getString("ROOM", ""));
            // 氏名
            obj.put("name", sp.getString("FULL_NAME", ""));
            // Eメールアドレス
            obj.put("mailaddress", sp.getString("MAIL_ADDRESS", ""));
            // 応募者名
            obj.put("nickname", sp.getString("CONTRIBUTION_NAME", ""));
            // 性別
            obj.put("sex", sp.getString("SEX", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing preference yields an empty string, except the prefecture and city names, which
        // fall back to fixed defaults.
        return obj.toString();
    }

    /**
     * ユーザ情報取得(フル)
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setUserDataJson() {
        // The fullest profile export: it has the address and contact fields plus birthdate parts,
        // age, attribute codes and interest/hobby flags. Integer attributes are sent as strings,
        // and a missing value becomes "0".
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {

            // 郵便番号
            obj.put("zip", sp.getString("ZIP_CODE", ""));
            // 都道府県
            obj.put("prefname", sp.getString("PREF_NAME", "福岡県"));
            // 市町村
            obj.put("cityname", sp.getString("CITY_NAME", "福岡市"));
            // 大字
            obj.put("townname", sp.getString("TOWN", ""));
            // 字
            obj.put("flatname", sp.getString("ROOM", ""));
            // 氏名
            obj.put("name", sp.getString("FULL_NAME", ""));
            // フリガナ
            obj.put("furigana", sp.getString("NAME_KANA", ""));
            // eメール
            obj.put("mailaddress", sp.getString("MAIL_ADDRESS", ""));
            // 応募者名
            obj.put("nickname", sp.getString("CONTRIBUTION_NAME", ""));
            // 電話番号
            obj.put("tel", sp.getString("TEL_NUMBER", ""));
            //性別
            obj.put("sex", sp.getString("SEX", ""));
            //生年月日
            String birth = sp.getString("BIRTHDATE", "");
            // BIRTHDATE is treated as eight digits in yyyyMMdd form. parseInt drops leading zeros
            // from month and day, so "03" is sent as "3" while the year is sent as sliced.
            if (!"".equals(birth)) {
                obj.put("birthdate_y", birth.substring(0, 4));
                obj.put("birthdate_m", String.valueOf(Integer.parseInt(birth.substring(4, 6))));
                obj.put("birthdate_d", String.valueOf(Integer.parseInt(birth.substring(6))));
                Date date = new Date();
                // Formatting today with the same yyyyMMdd pattern lets both dates be compared as
                // plain integers; Locale.US keeps the digits ASCII for parseInt.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                // Subtracting the two yyyyMMdd integers puts the year difference in the
                // ten-thousands place. When today's MMdd is below the birth MMdd, the lower four
                // digits borrow, so dividing by 10000 yields completed years.
                obj.put("age", String.valueOf(
                        (Integer.parseInt(sdf.format(date)) - Integer.parseInt(birth)) / 10000));
            } else {
                // With no birthdate, the keys are still sent as empty strings, so the page sees
                // the same field set either way.
                obj.put("birthdate_y", "");
                obj.put("birthdate_m", "");
                obj.put("birthdate_d", "");
                obj.put("age", "");
            }
            //職業
            obj.put("occupation", String.valueOf(sp.getInt("OCCUPATION", 0)));
            //年収
            obj.put("income", String.valueOf(sp.getInt("INCOME", 0)));
            //同居人
            obj.put("structure", String.valueOf(sp.getInt("STRUCTURE", 0)));
            //居住形態
            obj.put("housing", String.valueOf(sp.getInt("HOUSING", 0)));
            //世代
            obj.put("generation", String.valueOf(sp.getInt("GENERATION", 0)));
            //関心事項
            for (int key = 1; key <= AppModel.INTEREST.length; key++) {
                // Preference keys INTEREST1…INTERESTn, where n is AppModel.INTEREST.length, become
                // "interest1"…"interestn" holding "1" or "0". The same 1-based numbering is used
                // by saveZokusei and removePointUser.
                if (sp.getBoolean("INTEREST" + key, false)) {
                    obj.put("interest" + key, "1");
                } else {
                    obj.put("interest" + key, "0");
                }
            }
            //趣味
            for (int key = 1; key <= AppModel.HOBBY.length; key++) {
                // Same 1-based scheme for hobbies, bounded by AppModel.HOBBY.length.
                if (sp.getBoolean("HOBBY" + key, false)) {
                    obj.put("hobby" + key, "1");
                } else {
                    obj.put("hobby" + key, "0");
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }


    /**
     * ポイント会員情報登録
     */
    @JavascriptInterface
    public void savePointUser(String userName) {
        // Records the logged-in point user name. When the name changes, it also logs the event and
        // prunes step-log data.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor = sp.edit();
        // The comparison includes the first login, when the stored name is "" and any non-empty
        // userName differs. Saving the same name again skips the access log and the deletion.
        if (!sp.getString("pointUserName", "").equals(userName)) {
            AccessInfo info = new AccessInfo(CustomApplication.getInstance());
            info.callAccessLogApi("ポイントログイン");

            // initDB runs before mDb is read, so the field is fetched only after initialization.
            CustomApplication.getInstance().getModel().initDB();
            EnpDb db = CustomApplication.getInstance().getModel().mDb;
            Calendar oneDayAgoCal = Calendar.getInstance();
            // Calendar.add rolls across month and year borders, so on the first of a month this
            // gives the last day of the previous month.
            oneDayAgoCal.add(Calendar.DATE, -1);

            // Calendar.MONTH is zero-based, so +1 passes a month in the range 1–12 to
            // deleteSmartStepLog.
            db.deleteSmartStepLog(oneDayAgoCal.get(Calendar.YEAR), oneDayAgoCal.get(Calendar.MONTH) + 1, oneDayAgoCal.get(Calendar.DATE));
        }
        // The name is written even when it is unchanged. apply() updates the in-memory preferences
        // at once and writes to disk in the background.
        editor.putString("pointUserName", userName);
        editor.apply();

        // ログ取得に未同意の場合は画面を閉じる
        Boolean hasLogAgreement = sp.getBoolean("HAS_LOG_AGREEMENT", false);
        // If log collection has not been agreed to, the hosting activity is closed right after the
        // name is saved.
        if (!hasLogAgreement) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * 属性情報登録
     */
    @JavascriptInterface
    public void saveZokusei(String userData) {

        // Stores the attribute answers sent by the page as JSON, then refreshes Firebase user
        // properties.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor = sp.edit();
        try {
            // getInt throws if any required attribute, interest or hobby key is missing or not
            // numeric. The catch then skips apply(), so none of this call's edits are saved.
            JSONObject json = new JSONObject(userData);
            //職業
            editor.putInt("OCCUPATION", json.getInt("occupation"));
            //年収
            editor.putInt("INCOME", json.getInt("income"));
            //同居人
            editor.putInt("STRUCTURE", json.getInt("structure"));
            //居住形態
            editor.putInt("HOUSING", json.getInt("housing"));
            //世代
            editor.putInt("GENERATION", json.getInt("generation"));
            //関心事項
            for (int key = 1; key <= AppModel.INTEREST.length; key++) {
                // Only the value 1 counts as true; every other integer stores false.
                editor.putBoolean("INTEREST" + key, 1 == json.getInt("interest" + key));
            }
            //趣味
            for (int key = 1; key <= AppModel.HOBBY.length; key++) {
                editor.putBoolean("HOBBY" + key, 1 == json.getInt("hobby" + key));
            }

            //懸賞申込有効期限
            for (int key = 1; key <= AppModel.PRIZE_CATEGORY.length; key++) {
                // Prize keys are optional. A missing key, an empty value or "0" leaves the stored
                // PRIZE_CATEGORY_DATE for that category untouched.
                String prize_category_date = json.optString("prize_category" + key, "");
                if (!prize_category_date.isEmpty()) {
                    if (!"0".equals(prize_category_date)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
                        // Non-lenient parsing rejects impossible dates such as month 13 instead of
                        // rolling them over. The ParseException is swallowed, so only that
                        // category is skipped.
                        sdf.setLenient(false);
                        try {
                            Date date = sdf.parse(prize_category_date);
                            long time = date.getTime();
                            // 1000*60*60*24 = 86,400,000 still fits in an int; the 365L turns the
                            // final product into a long, 31,536,000,000. In int arithmetic it
                            // would overflow.
                            long oneYear = 1000 * 60 * 60 * 24 * 365L;
                            // Stores the expiry as epoch milliseconds: midnight of the parsed day
                            // in the default time zone, plus 365 days.
                            editor.putLong("PRIZE_CATEGORY_DATE" + key, time + oneYear);
                        } catch (ParseException e) {
                        }
                    }
                }
            }

            editor.apply();
        } catch (JSONException e) {
            // A parse failure is only logged. Execution then falls through to the Firebase update
            // below with the unchanged preferences.
            Log.e(TAG, e.getMessage(), e);
        }

        // Auto Log Event Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        FirebaseUserPropety userPropety = new FirebaseUserPropety();
        // Runs on both paths. After apply(), sp already returns the new values, so the properties
        // reflect this call's edits.
        userPropety.setAppUserPropety(sp, firebaseAnalytics);
    }

    /**
     * ユーザの上書きインポート
     */
    @JavascriptInterface
    public void overWritePointUser(String userData) {

        // Imports a user's profile from JSON, overwriting only the fields that carry values, and
        // marks setup and log agreement as done.
        try {
            JSONObject json = new JSONObject(userData);
            SharedPreferences sp = SpAppPref.getPref(mContext);
            SharedPreferences.Editor editor = sp.edit();

            for (Map.Entry<String, String> entry : POINT_USERDATA_SAVES.entrySet()) {
                String value = json.optString(entry.getKey(), "");
                // 値が空の場合は更新しない
                if (!value.isEmpty()) {
                    // user_name is in the table, so it is staged here too. Staged edits stay
                    // invisible to sp until apply().
                    editor.putString(entry.getValue(), value);
                }
            }

            String importUserName = json.optString("user_name", "");
            // Because apply() has not run yet, sp still returns the previous user name. Step logs
            // from yesterday are pruned only when the imported name is non-empty and differs from
            // it.
            if (!importUserName.isEmpty() && !sp.getString("pointUserName", "").equals(importUserName)) {
                CustomApplication.getInstance().getModel().initDB();
                EnpDb db = CustomApplication.getInstance().getModel().mDb;
                Calendar oneDayAgoCal = Calendar.getInstance();
                oneDayAgoCal.add(Calendar.DATE, -1);

                db.deleteSmartStepLog(oneDayAgoCal.get(Calendar.YEAR), oneDayAgoCal.get(Calendar.MONTH) + 1, oneDayAgoCal.get(Calendar.DATE));
            }

            // These three flags are written on every successful import, whatever fields the
            // payload held.
            editor.putBoolean("FIRST_SETTING2", false);

            // ログ取得の同意許可
            editor.putBoolean("HAS_LOG_AGREEMENT", true);

            // アプリバージョンを保存
            editor.putInt("OPENED_APP_VERSION", AppVersion.getVersionCode(mContext));

            // A single apply() commits the profile fields, the user name and the flags together.
            editor.apply();

            // Auto Log Event Firebase Analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            FirebaseUserPropety userPropety = new FirebaseUserPropety();
            // Firebase properties are refreshed from the just-applied preferences.
            userPropety.setAppUserPropety(sp, firebaseAnalytics);

            // The completion log is sent only when the payload has a non-empty "overwrite" value.
            if (!"".equals(json.optString("overwrite", ""))){
                AccessInfo info = new AccessInfo(CustomApplication.getInstance());
                info.callAccessLogApi("ユーザー情報引継ぎ完了");
            }

        } catch (JSONException e) {
            // Malformed JSON aborts before apply(), so nothing from this call is stored.
            Log.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * ユーザ情報削除
     */
    @JavascriptInterface
    public void removePointUser() {
        // Logout path; it logs "ポイントログアウト".
        removePointUser(false);
    }


    /**
     * ユーザ情報削除
     */
    @JavascriptInterface
    public void deletePointUser() {
        // Account-deletion path; it logs "アカウント削除". Apart from that log entry, it clears the same
        // keys as logout.
        removePointUser(true);
    }

    /**
     * ユーザ情報削除
     *
     * @param isDeleteAll アカウント削除ボタン経由 true
     */
    @JavascriptInterface
    public void removePointUser(boolean isDeleteAll) {
        // The access log is sent before any preferences change.
        AccessInfo info = new AccessInfo(CustomApplication.getInstance());
        if (isDeleteAll) {
            info.callAccessLogApi("アカウント削除");
        } else {
            info.callAccessLogApi("ポイントログアウト");
        }

        SharedPreferences sp = SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor = sp.edit();
        // Only the user name, attributes, interests and hobbies are removed. Address, contact,
        // birthdate and prize-date keys stay stored.
        editor.remove("pointUserName");
        editor.remove("OCCUPATION");
        editor.remove("INCOME");
        editor.remove("STRUCTURE");
        editor.remove("HOUSING");
        editor.remove("GENERATION");
        //関心事項
        for (int key = 1; key <= AppModel.INTEREST.length; key++) {
            editor.remove("INTEREST" + key);
        }
        //趣味
        for (int key = 1; key <= AppModel.HOBBY.length; key++) {
            editor.remove("HOBBY" + key);
        }
        // Turns off the step-sensor availability flag and stops StepSensorService; stopService
        // does nothing if the service is not running.
        editor.putBoolean("sp.stepsensor.user.available", false);
        Intent intent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
        CustomApplication.getInstance().stopService(intent);
        // The removals and the flag are committed together.
        editor.apply();

        // Auto Log Event Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        FirebaseUserPropety userPropety = new FirebaseUserPropety();
        // Called after apply(), so the cleared attributes show in the Firebase properties.
        userPropety.setAppUserPropety(sp, firebaseAnalytics);
    }

    /**
     * クーポンフォーム情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setCouponFormDataJson() {

        // A small subset for the coupon form: city code, sex, the raw yyyyMMdd birthday and the
        // point user name.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {

            // 市町村
            obj.put("citycode", sp.getString("CITY_CODE", "4013000"));
            // 性別
            obj.put("sex", sp.getString("SEX", ""));
            // 生年月日
            obj.put("birthday", sp.getString("BIRTHDATE", ""));
            // ポイントユーザ名
            obj.put("user_name", sp.getString("pointUserName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * クーポンフォーム集計情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setTapDataJson() {
        SharedPreferences sp = SpAppPref.getPref(mContext);
        // Returns the stored string as it is, without parsing. With nothing stored, the page gets
        // a JSON object whose only key and value are empty strings.
        return sp.getString("coupon_shop_dic", "{\"\":\"\"}");
    }

    /**
     * 設問フォーム情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setQuestionFormDataJson() {

        // Like setUserDataJson's address part, but it adds prefecture and city codes, names the
        // kana field "kana", and sends no age.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {
            //郵便番号
            obj.put("zipcode", sp.getString("ZIP_CODE", ""));
            // 都道府県コード
            obj.put("prefcode", sp.getString("PREF_CODE", "40"));
            // 市町村
            obj.put("citycode", sp.getString("CITY_CODE", "4013000"));
            // 都道府県
            obj.put("prefname", sp.getString("PREF_NAME", "福岡県"));
            // 市町村
            obj.put("cityname", sp.getString("CITY_NAME", "福岡市"));
            // 大字
            obj.put("townname", sp.getString("TOWN", ""));
            // 字
            obj.put("flatname", sp.getString("ROOM", ""));
            // 氏名
            obj.put("name", sp.getString("FULL_NAME", ""));
            // フリガナ
            obj.put("kana", sp.getString("NAME_KANA", ""));
            // 応募者名
            obj.put("nickname", sp.getString("CONTRIBUTION_NAME", ""));
            // Eメールアドレス
            obj.put("mailaddress", sp.getString("MAIL_ADDRESS", ""));
            // 電話番号
            obj.put("tel", sp.getString("TEL_NUMBER", ""));
            //生年月日
            String birth = sp.getString("BIRTHDATE", "");
            // Same yyyyMMdd slicing as setUserDataJson, without the age calculation.
            if (!"".equals(birth)) {
                obj.put("birthdate_y", birth.substring(0, 4));
                obj.put("birthdate_m", String.valueOf(Integer.parseInt(birth.substring(4, 6))));
                obj.put("birthdate_d", String.valueOf(Integer.parseInt(birth.substring(6))));
            } else {
                obj.put("birthdate_y", "");
                obj.put("birthdate_m", "");
                obj.put("birthdate_d", "");
            }
            //性別
            obj.put("sex", sp.getString("SEX", ""));
            // ポイントユーザ名
            obj.put("user_name", sp.getString("pointUserName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * 懸賞申込フォーム情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setQuestionPrizeFormDataJson() {
        // Minimal address and phone set for the prize application form.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {
            // 郵便番号
            obj.put("zip", sp.getString("ZIP_CODE", ""));
            // 都道府県
            obj.put("prefname", sp.getString("PREF_NAME", "福岡県"));
            // 市町村
            obj.put("cityname", sp.getString("CITY_NAME", "福岡市"));
            // 大字
            obj.put("townname", sp.getString("TOWN", ""));
            // 字
            obj.put("flatname", sp.getString("ROOM", ""));
            // 氏名
            obj.put("name", sp.getString("FULL_NAME", ""));
            // 電話番号
            obj.put("tel", sp.getString("TEL_NUMBER", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * ユーザID情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setUserIdJson() {
        // Pairs the stored rnb_id with the point user name; rnb_id is only read in this class,
        // never written.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {
            obj.put("uuid", sp.getString("rnb_id", ""));
            obj.put("user_name", sp.getString("pointUserName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();

    }

    /**
     * SpotIdを受けとって保存する
     */
    @JavascriptInterface
    public void getSpotId(String spotId) {
        // Despite its name, it stores the value the page sends under SR_SPOT_ID. Per
        // SharedPreferences, a null value acts like removing the key.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SR_SPOT_ID", spotId);
        editor.apply();
    }

    /**
     * Web画面からのログ出力
     *
     * @param eventName イベント名
     * @param content id と position を含む JSON 文字列
     */
    @JavascriptInterface
    public void webLogEvent(String eventName, String content) {
        AccessInfo info = new AccessInfo(CustomApplication.getInstance());

        // A null event name returns before anything is logged.
        if (eventName == null) {
            return;
        }

        String logName;
        // The event name picks the Firebase event: one containing "表示" maps to the display event,
        // one with "タップ" to the tap event, and "表示" is checked first when both appear. Any other
        // name is dropped.
        if (eventName.contains("表示")) {
            logName = "kbc_app_ad_disp";
        } else if (eventName.contains("タップ")) {
            logName = "kbc_app_ad_tap";
        } else {
            return;
        }

        try {
            // content must hold "id" and "position". If either is missing or the JSON is
            // malformed, the catch below swallows the error and neither log is sent.
            JSONObject json = new JSONObject(content);
            String id = json.getString("id");
            String position = json.getString("position");

            // The server access log is sent before the Firebase event, with only the id; position
            // goes to Firebase alone.
            info.callAccessLogApiWithParam(eventName, id);

            final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mContext);
            Bundle params = new Bundle();
            params.putString("id", id);
            params.putString("position", position);
            analytics.logEvent(logName, params);

        } catch (JSONException e) {

        }
    }

    /**
     * ショップフォーム情報取得
     *
     * @return JSON String
     */
    @JavascriptInterface
    public String setShoppingFormDataJson() {
        // Shopping form data: the same address and contact fields as the question form, without
        // birthdate, sex or user name. JSON errors are ignored and the partial object is returned.
        SharedPreferences sp = SpAppPref.getPref(mContext);
        JSONObject obj = new JSONObject();

        try {
            //郵便番号
            obj.put("zipcode", sp.getString("ZIP_CODE", ""));
            // 都道府県コード
            obj.put("prefcode", sp.getString("PREF_CODE", "40"));
            // 市町村
            obj.put("citycode", sp.getString("CITY_CODE", "4013000"));
            // 市町村
            obj.put("cityname", sp.getString("CITY_NAME", "福岡市"));
            // 大字
            obj.put("townname", sp.getString("TOWN", ""));
            // 字
            obj.put("flatname", sp.getString("ROOM", ""));
            // 氏名
            obj.put("name", sp.getString("FULL_NAME", ""));
            // フリガナ
            obj.put("kana", sp.getString("NAME_KANA", ""));
            // Eメールアドレス
            obj.put("mailaddress", sp.getString("MAIL_ADDRESS", ""));
            // 電話番号
            obj.put("tel", sp.getString("TEL_NUMBER", ""));
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    /**
     * メールアドレスを保存する
     *
     * @param mailAddress メールアドレス
     */
    @JavascriptInterface
    public void saveMailAddress(String mailAddress) {

        SharedPreferences sp = SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites MAIL_ADDRESS with the value from the page, with no format check.
        editor.putString("MAIL_ADDRESS", mailAddress);
        editor.apply();

    }
}
