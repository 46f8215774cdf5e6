package jp.co.calronex.kbcapp.util;

import org.json.JSONObject;

/**
 * JSONで使うUtilityクラス<br>
 * org.jsonのoptStringはJSONのnullを文字列"null"で返すため、nullと未設定をどちらも既定値にそろえる。
 */
public class JSONUtils {

    /**
     * 文字列を取得する。
     * @param json JSONオブジェクト
     * @param key キー
     * @return 値（未設定・nullの場合は空文字）
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    /**
     * 文字列を取得する。
     * @param json JSONオブジェクト
     * @param key キー
     * @param fallback 未設定・nullの場合に返す値
     * @return 値
     */
    public static String optString(JSONObject json, String key, String fallback) {
        // isNull is true both for a missing key and for a JSON null.
        if (json.isNull(key)) {
            return fallback;
        }
        return json.optString(key, fallback);
    }
}
