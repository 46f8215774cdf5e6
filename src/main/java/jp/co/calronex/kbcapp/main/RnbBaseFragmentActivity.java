/*
 * Base activity that gives the login point bonus at most once per calendar day and lets subclasses
 * send other point requests. onCreate reads the last award date from preferences and calls
 * callLoginPointAddApi when no date is stored or the stored date differs from today. Both request
 * methods build form parameters from stored preferences and post them on the thread pool through
 * an AsyncTask. Back on the UI thread, each shows any returned "message" through the shared dialog
 * builder. Only the login path writes today's date back, and only after a reply that parses as
 * JSON, so a failed request is retried on the next creation.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.calronex.kbcapp.util.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

/*
*   FragmentActivityクラス
*/
public class RnbBaseFragmentActivity extends FragmentActivity {

    // ログ用タグ
    static final String TAG = "RnbBaseFragmentActivity";

    // ネイティブ側アクション
    static final String ACTION_LOGIN = "1";
    static final String ACTION_MOVIE = "3";
    static final String ACTION_MESSAGE = "4";
    static final String ACTION_PRIZE  = "5";
    static final String ACTION_PUSH2 = "11";

    // SharedPreferences
    SharedPreferences mSp;

    // AccessInfo
    public AccessInfo accessInfo;

    // ポイントアラートダイアログ
    AlertDialog.Builder pointAlertDialog;

    /*************************
    * アクティビティー初回起動時処理
    ************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // AccessInfoクラス生成
        accessInfo = new AccessInfo(this);

        // SharedPreferencesを取得し、前回のログイン日を取得する。
        mSp = SpAppPref.getPref(this);
        // An empty stored user name selects the device-wide key pointDate, otherwise
        // pointUserDate, the same rule callLoginPointAddApi uses when it writes the date back.
        String strDate;
        if ("".equals(mSp.getString("pointUserName",""))) {
            strDate = mSp.getString("pointDate","");
        } else {
            strDate = mSp.getString("pointUserDate","");
        }

        // ポイントアラートダイアログ設定
        pointAlertDialog = new AlertDialog.Builder(this);

        // 前回ログイン日と処理日が同じでなければ、ログインに伴うポイント加算処理を行う。
        Boolean blnCallApi = false;
        // No stored date means no award has been recorded yet, so the call is always made.
        if("".equals(strDate)) {
            blnCallApi = true;
        } else {
            Date execDate = new Date();
            // The pattern and Locale.US match the write in onPostExecute, so the same day gives
            // identical strings. The default time zone decides the day, so a date saved just
            // before local midnight differs from one formatted just after it, and the award
            // becomes due again.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            String execDateStr = sdfDate.format(execDate);
            if (strDate.equals(execDateStr)) {
                blnCallApi = false;
            } else {
                blnCallApi = true;
            }
        }
        // This check runs on every creation, recreation included. Until a reply arrives and the
        // date is saved, another creation sends a second request.
        if (blnCallApi) {
            // ログイン日を変更する。
            callLoginPointAddApi();
        }
    }

    /*************************
    * ログインに伴うポイント加算処理を行う。
    ************************/
    private void callLoginPointAddApi() {

        // パラメータ設定
        // uuid:端末の一意なID（固有ID）
        String rnb_id = mSp.getString("rnb_id","");
        // type：[1]ログイン
        // user_name：ユーザー名(ユーザ名が存在する場合のみ指定)
        String pointUserName = mSp.getString("pointUserName","");
        // uuid is the stored rnb_id, or an empty string if none is saved. user_name is added only
        // when a name is stored.
        HashMap<String, String> postParams = new HashMap<String, String>();

        postParams.put("uuid", rnb_id);         // 端末の一意なID（固有ID）
        postParams.put("type", ACTION_LOGIN);            // ポイント付与タイプ
        if (!"".equals(pointUserName)) {
            postParams.put("user_name", pointUserName);
        }

        // HttpManager生成
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                // Runs off the UI thread. An IOException is logged and becomes null, which
                // onPostExecute treats as no reply.
                HttpManager manager = new HttpManager();
                String strRet = null;
                try {
                    strRet = manager.doPost("https://ap.tvstation.example/api/interface/point/add_point_history.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return null;
                }
                return strRet;
            }

            @Override
            protected void onPostExecute(String result) {

                // A null here covers both a failed post and a null from doPost. Neither shows a
                // dialog nor saves the date, so the next onCreate asks again.
                if (result == null ) {
                    return;
                }

                try {

                    // A body that is not a JSON object throws JSONException, which skips both the
                    // dialog and the date update.
                    JSONObject root = new JSONObject(result);
                    String pointMessage = root.optString("message", "");
                    // The same Builder is reused for every reply, so each call overwrites the
                    // previous title and message. Nothing is shown when "message" is absent or
                    // empty, or when the screen was left or recreated before the reply.
                    if (!pointMessage.equals("") && !isFinishing() && !isDestroyed()) {
                        pointAlertDialog.setTitle("ポイント");
                        pointAlertDialog.setMessage(pointMessage);
                        pointAlertDialog.setPositiveButton("OK", null);
                        pointAlertDialog.show();
                    }

                    // The date is saved even when the reply has no message, so any reply that
                    // parses marks today as done.
                    Date execDate = new Date();
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String strExecDate = sdf1.format(execDate);

                    //前回ログイン日付を切り替える
                    SharedPreferences.Editor editor = mSp.edit(); // Preferenceを開く
                    // The choice uses pointUserName as captured when the request was built, so the
                    // key written is the one onCreate read at that time, even if the stored name
                    // has changed since.
                    if ("".equals(pointUserName)) {
                        editor.putString("pointDate", strExecDate); // pointDate に
                    } else {
                        editor.putString("pointUserDate", strExecDate);
                    }
                    editor.apply();                        // SharedPreferenceを書き出し (非同期)
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The method returns before the request finishes; the outcome is handled only in
        // onPostExecute.
        return;
    }

    /*************************
    * ポイント処理を行う。
    * パラメータ
    *  リクエストポイントタイプ
    *  リクエストＫＩＤ
    ************************/
    protected void callPointAddApiWithType(String typeRequest, String kId) {

        // パラメータ設定
        // uuid:端末の一意なID（固有ID）
        Log.i(TAG, "callPointAddApiWithType");
        // The request matches the login call but takes a caller-supplied type and an optional
        // k_id. It never writes a date, so it has no effect on the daily check in onCreate.
        String rnb_id = mSp.getString("rnb_id","");
        // type：リクエストポイントタイプ
        // user_name：ユーザー名(ユーザ名が存在する場合のみ指定)
        String pointUserName = mSp.getString("pointUserName","");
        HashMap<String, String> postParams = new HashMap<String, String>();

        postParams.put("uuid", rnb_id);         // 端末の一意なID（固有ID）
        postParams.put("type", typeRequest);            // ポイント付与タイプ
        Log.i(TAG, "ポイントタイプ："+typeRequest);
        if (!"".equals(pointUserName)) {
            postParams.put("user_name", pointUserName);
        }
        // The empty-string test does not filter null, so a null kId is put into the map as a null
        // value.
        if (!"".equals(kId)) {
            postParams.put("k_id", kId);
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                HttpManager manager = new HttpManager();
                String strRet = null;
                try {
                    strRet = manager.doPost("https://ap.tvstation.example/api/interface/point/add_point_history.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return null;
                }
                return strRet;
            }

            @Override
            protected void onPostExecute(String result) {

                if (result == null ) {
                    return;
                }
                Log.i(TAG, result);
                try {

                    JSONObject root = new JSONObject(result);
                    String pointMessage = root.optString("message", "");
                    // The reply handling matches the login reply, but nothing is stored afterward.
                    if (!pointMessage.equals("") && !isFinishing() && !isDestroyed()) {
                        pointAlertDialog.setTitle("ポイント");
                        pointAlertDialog.setMessage(pointMessage);
                        pointAlertDialog.setPositiveButton("OK", null);
                        pointAlertDialog.show();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return;
    }
}
