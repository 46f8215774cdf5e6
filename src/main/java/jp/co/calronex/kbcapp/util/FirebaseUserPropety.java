/*
 * Copies the user's profile from SharedPreferences into Firebase Analytics user properties, but
 * only after the user has agreed to logging. Once past that check, every property is written: a
 * readable value when the field is set, and otherwise an empty string or null.
 */
package jp.co.calronex.kbcapp.util;

import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.calronex.kbcapp.main.AppModel;

public class FirebaseUserPropety {

    /**
     * アプリのユーザプロパティをFireBaseにセットする
     */
    public void setAppUserPropety(SharedPreferences spPref, FirebaseAnalytics mFirebaseAnalytics) {
        // ロギング同意チェック
        boolean hasLog = spPref.getBoolean("HAS_LOG_AGREEMENT", false);
        // Without the agreement, the method returns before writing any property.
        if (!hasLog) {
            //ロギング同意がない場合は何もしない
            return;
        }

        //FireBaseへ登録
        String val = "";
        String sex = spPref.getString("SEX", "");
        if (!"".equals(sex)) {
            // ユーザの性別を設定
            if ("0".equals(sex)) {
                val = "男性";
            } else if ("1".equals(sex)) {
                val = "女性";
            } else if ("2".equals(sex)) {
                val = "その他";
            }
            // A non-empty code other than 0, 1 or 2 leaves val at its initial empty string.
            mFirebaseAnalytics.setUserProperty("app_gender", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_gender", "");
        }

        //年齢
        String birthdate = spPref.getString("BIRTHDATE", "");
        if (!StringUtils.isEmptyTrm(birthdate)) {
            // 現在日付を「yyyyMMdd」形式に
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String today = sdf.format(new Date());
            // Completed years come from the difference of two yyyyMMdd numbers divided by 10000; a
            // non-numeric BIRTHDATE makes parseInt throw.
            int age = (Integer.parseInt(today) - Integer.parseInt(birthdate)) / 10000;
            val = "";
            // Each upper bound is exclusive: age 17 gives "11-17", age 18 gives "18-24", and a
            // negative age from a future birth date falls into "0-10".
            if (age < 11) {
                val = "0-10";
            } else if (age < 18) {
                val = "11-17";
            } else if (age < 25) {
                val = "18-24";
            } else if (age < 35) {
                val = "25-34";
            } else if (age < 45) {
                val = "35-44";
            } else if (age < 55) {
                val = "45-54";
            } else if (age < 65) {
                val = "55-64";
            } else {
                val = "65+";
            }
            mFirebaseAnalytics.setUserProperty("app_age", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_age", "");
        }

        //地域
        String prefCode = spPref.getString("PREF_CODE", "40");
        // When no region is saved, the defaults "40" and the default city name are used, so the
        // result depends on whether "40" is a key of MAIN_PREF_CODE_INFO.
        String cityName = spPref.getString("CITY_NAME", "福岡市");
        // A prefecture code that is not a key of MAIN_PREF_CODE_INFO reports a fixed
        // out-of-prefecture label instead of a city. Inside the covered prefectures, an empty city
        // name or the placeholder 市町村 is sent as an empty string.
        if (!AppModel.MAIN_PREF_CODE_INFO.containsKey(prefCode)) {
            //対象県以外の場合
            val = "県外";
            mFirebaseAnalytics.setUserProperty("app_city", val);
        } else {
            //対象県の場合
            if (!"".equals(cityName) && !"市町村".equals(cityName)) {
                //市区町村が選択されている
                mFirebaseAnalytics.setUserProperty("app_city", cityName);
            } else {
                //市区町村が選択されていない
                mFirebaseAnalytics.setUserProperty("app_city", "");
            }
        }

        //職業
        int selected = spPref.getInt("OCCUPATION", 0);
        if (selected != 0) {
            // Selections are 1-based, with 0 meaning unset, so index selected - 1 picks the label
            // from AppModel.OCCUPATION, and a selection beyond the array length throws. The same
            // pattern follows for income, structure, housing and generation.
            val = AppModel.OCCUPATION[selected - 1];
            mFirebaseAnalytics.setUserProperty("app_occupation", val);
        } else {
            // Unset selections pass null instead of the empty string used for gender, age and
            // city.
            mFirebaseAnalytics.setUserProperty("app_occupation", null);
        }

        //年収
        selected = spPref.getInt("INCOME", 0);
        if (selected != 0) {
            val = AppModel.INCOME[selected - 1];
            mFirebaseAnalytics.setUserProperty("app_income", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_income", null);
        }

        //家族構成
        selected = spPref.getInt("STRUCTURE", 0);
        if (selected != 0) {
            val = AppModel.STRUCTURE[selected - 1];
            mFirebaseAnalytics.setUserProperty("app_structure", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_structure", null);
        }

        //居住形態
        selected = spPref.getInt("HOUSING", 0);
        if (selected != 0) {
            val = AppModel.HOUSING[selected - 1];
            mFirebaseAnalytics.setUserProperty("app_housing", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_housing", null);
        }

        //世代区分
        selected = spPref.getInt("GENERATION", 0);
        if (selected != 0) {
            val = AppModel.GENERATION[selected - 1];
            mFirebaseAnalytics.setUserProperty("app_generation", val);
        } else {
            mFirebaseAnalytics.setUserProperty("app_generation", null);
        }
    }

}
