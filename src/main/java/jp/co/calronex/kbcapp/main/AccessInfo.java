/*
 * Builds and sends one access-log record per call. callAccessLogApi forwards with an empty custom
 * parameter to callAccessLogApiWithParam, which reads the user ID and profile values from
 * SharedPreferences, flattens them into a form map and posts it on a background thread. Profile
 * attributes come from preferences only when the log-agreement flag is set; otherwise most of the
 * same keys are sent with -1, blank or 0 values. Nothing is sent when no user ID is stored, and
 * the server reply is discarded.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.calronex.kbcapp.util.HttpManager;

public class AccessInfo {

    static final String TAG = "AccessInfo";
    /**
     * Read from the application instance's preferences rather than the passed context, so any
     * context may be given.
     */
    SharedPreferences mSp;
    private Context context;

    public AccessInfo(Context context) {
        mSp = SpAppPref.getPref(CustomApplication.getInstance());
    }

    /**
     * アクセスログ送信を行う
     * @param event
     */
    public void callAccessLogApi(String event) {
        callAccessLogApiWithParam(event, "");
    }

    /**
     * アクセスログ送信を行う（パラメータあり）
     * @param event
     * @param customParam
     */
    public void callAccessLogApiWithParam(String event, String customParam) {
        // 通信
        final String RNB_MEMBERS_API_URL = "https://db2.newsapp.example/api/interface/user/access_log2.php";

        // ユーザーID
        String uuid = mSp.getString("rnb_id", "");

        // UUIDがなければログ送信しない
        if ("".equals(uuid)) {
            // An empty or missing rnb_id ends the call before any map or network work.
            return;
        }

        // 送信パラメータ
        final HashMap<String, String> postParams = new HashMap<>();

        postParams.put("uuid", uuid);
        postParams.put("event_name", event);
        postParams.put("custom_param", customParam);


        // 都道府県コード
        String code = mSp.getString("PREF_CODE", "40");
        // Sent even without log agreement and defaults to "40"; it also decides the citycode value
        // below.
        postParams.put("prefcode", code);

        // ログ送信に同意している場合のみ属性情報を送信
        if (mSp.getBoolean("HAS_LOG_AGREEMENT", false)) {

            // 性別
            String sex = mSp.getString("SEX", "-1");
            // The stored value is sent shifted by one, so stored "0" goes out as "1"; an empty
            // value sends -1, and a non-numeric value throws NumberFormatException.
            postParams.put("sex", String.valueOf(("".equals(sex) ? -1 : Integer.parseInt(sex) + 1)));

            // 年代
            String birth = mSp.getString("BIRTHDATE", "");
            if ("".equals(birth)){
                postParams.put("age", "-1");
            } else {
                // Both dates are yyyyMMdd integers, so month and day digits sit below 10000: a
                // difference of 345000 gives 34 whole years, sent as age 3 after the extra /10.
                // BIRTHDATE must be all digits for parseInt.
                int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd",  Locale.US).format(new Date()));
                int dif = today - Integer.parseInt(birth);
                postParams.put("age", String.valueOf((dif / 10000) / 10));
            }

            // 住所地
            if(AppModel.MAIN_PREF_NAME_INFO.containsKey(code)) {
                // The stored city code is used only when the prefecture code is a key of
                // MAIN_PREF_NAME_INFO; any other prefecture sends 9999999.
                String cityCode = mSp.getString("CITY_CODE", "4013000");
                postParams.put("citycode", cityCode);
            } else {
                postParams.put("citycode", "9999999");
            }

            // 市区町村名
            postParams.put("cityname", mSp.getString("CITY_NAME", "福岡市"));

            // 職業
            postParams.put("occupation", String.valueOf(mSp.getInt("OCCUPATION", 0)));

            // 所得
            postParams.put("income", String.valueOf(mSp.getInt("INCOME", 0)));

            // 家族構成
            postParams.put("structure", String.valueOf(mSp.getInt("STRUCTURE", 0)));

            // 住居形態
            postParams.put("housing", String.valueOf(mSp.getInt("HOUSING", 0)));

            // 世帯構成
            postParams.put("generation", String.valueOf(mSp.getInt("GENERATION", 0)));

            // 興味部分
            for (int i = 1; i <= AppModel.INTEREST.length; i++) {
                // Keys are 1-based, one per element of AppModel.INTEREST, and every index is sent
                // as 1 or 0, so the full set always goes out.
                if(mSp.getBoolean("INTEREST"+i, false)) {
                    postParams.put("interest"+i, "1");
                } else {
                    postParams.put("interest"+i, "0");
                }
            }

            // 趣味
            for (int i = 1; i <= AppModel.HOBBY.length; i++) {
                if(mSp.getBoolean("HOBBY"+i, false)) {
                    postParams.put("hobby"+i, "1");
                } else {
                    postParams.put("hobby"+i, "0");
                }
            }
        } else {
            // 性別
            postParams.put("sex", "-1");

            // 年代
            postParams.put("age", "-1");

            // 住所地
            postParams.put("citycode", "");

            // 職業
            postParams.put("occupation", "");

            // 所得
            postParams.put("income", "");

            // 家族構成
            postParams.put("structure", "");

            // 住居形態
            postParams.put("housing", "");

            // 世帯構成
            postParams.put("generation", "");

            // 興味部分
            for (int i = 1; i <= AppModel.INTEREST.length; i++) {
                // Interest and hobby keys are still sent, all 0, while cityname is left out of
                // this branch.
                postParams.put("interest"+i, "0");
            }

            // 趣味
            for (int i = 1; i <= AppModel.HOBBY.length; i++) {
                postParams.put("hobby"+i, "0");
            }

        }

        // The thread pool executor keeps this post from queuing behind serially executed
        // AsyncTasks; the URL and map are final so the task can capture them.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String returnString = null;
                try {
                    HttpManager manager = new HttpManager();
                    returnString = manager.doPost(RNB_MEMBERS_API_URL, postParams, "UTF-8");
                } catch (IOException e) {
                    // A network failure is only logged; null is returned and nothing retries.
                    Log.e(TAG, e.getMessage(), e);
                }
                return returnString;
            }
            @Override
            protected void onPostExecute(final String result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
