/*
 * Base activity for screens that award and check points through the app's point API. In onCreate
 * it creates the AccessInfo and loads the app preferences. It then posts the daily login-point
 * request unless today's date is already stored under the key for the current user state. A
 * successful reply may show its message in a dialog and records today's date so later screens skip
 * the call. Subclasses call callPointAddApiWithType for other point actions, and checkPointLogin
 * to confirm the point login; when the server rejects it, cached profile values are cleared and
 * Firebase user properties are refreshed. Each request runs on a background pool and handles its
 * reply on the main thread.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.calronex.kbcapp.util.FirebaseUserPropety;
import jp.co.calronex.kbcapp.util.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RnbBaseActivity extends AppCompatActivity {

    static final String TAG = "RnbBaseActivity";

    // 指定ヘッダタイトルをセット
    public final static String INTENT_ACTION_EXTRA_HEADER_TITLE = "header_title";

    /**
     * Created in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected AccessInfo accessInfo;
    /**
     * Assigned in onCreate, so every method below needs super.onCreate to have run first.
     */
    SharedPreferences mSp;
    /**
     * One builder is shared by every reply. Each reply overwrites its title, message and button
     * before show() creates a new dialog from it.
     */
    AlertDialog.Builder pointAlertDialog;

    // APIタイプ
    static final String ACTION_LOGIN = "1"; // ログイン
    static final String ACTION_MOVIE = "3"; // 動画
    static final String ACTION_MESSAGE = "4"; // メッセージカード取得
    static final String ACTION_PRIZE = "5"; // 懸賞カード取得
    static final String ACTION_PUSH2 = "11"; // プッシュ通知2
    static final String BEACONBANK = "60"; //  BeanconBank

    // 指定ヘッダタイトルをセット
    protected void setHeaderTitle (String pageTitle) {
        // Does nothing if the current layout has no pageTitleText view, or if it is called before
        // setContentView.
        TextView title = (TextView) findViewById(R.id.pageTitleText);
        if (title != null) title.setText(pageTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessInfo = new AccessInfo(this);

        // 毎日のログイン時ポイント
        mSp = SpAppPref.getPref(this);
        String upUserName = mSp.getString("pointUserName","");
        String pointDate;
        // Guest and authenticated users keep separate last-award dates, so signing in on a day
        // already awarded as a guest makes another call.
        if ("".equals(upUserName)) {
            pointDate = mSp.getString("pointDate", "");
        } else {
            pointDate = mSp.getString("pointUserDate", "");
        }
        pointAlertDialog = new AlertDialog.Builder(this);

        Boolean flag = true; // ポイントAPIフラグ
        if (!"".equals(pointDate)) {
            // 日付が同じかどうかのチェック
            Date date = new Date();
            // The date is formatted as year/month/day with slashes in a fixed locale, so the
            // stored and compared strings are built the same way on any device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            // 今日の日付と比較して、同じだったらFalse
            if(pointDate.equals(sdf.format(date))) {
                flag = false; // 実行しない
            }
        }
        if (flag) {
            // ログイン状態ポイント加算APIの呼び出し
            callLoginPointAddApi();
        }
    }

    /**
     * ログイン状態ポイント加算APIの呼び出し
     */
    private void callLoginPointAddApi() {
        // The user id and name are read once here. The request and the choice of date key after
        // the reply both use these values, even if preferences change meanwhile.
        final String userId = mSp.getString("rnb_id", ""); // ユーザーID
        final String checkUserName = mSp.getString("pointUserName",""); // 認証済みユーザー名（ポイント用）
        // The request is run with THREAD_POOL_EXECUTOR so it runs in parallel instead of queuing
        // behind other AsyncTasks on the default serial executor.
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", userId); // ユーザーID
        postParams.put("type", ACTION_LOGIN); // 行動ログパラメータ
        if (!"".equals(checkUserName)) {
            postParams.put("user_name", checkUserName); // ユーザー名（あったら）
        }
        // サーバーへの通信は非同期処理（バックグラウンドで行わなければならない）
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager httpManager = new HttpManager();
                String jsonStr = null;
                try {
                    // A network failure is logged and yields null, which onPostExecute ignores.
                    jsonStr = httpManager.doPost("https://ap.tvapp.example/api/interface/point/add_point_history.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonstr) {
                // With no reply, no date is stored, so the next onCreate of any subclass tries
                // again.
                if (jsonstr == null) {
                    return;
                }
                Log.i(TAG, jsonstr);
                try {
                    JSONObject json = new JSONObject(jsonstr);

                    String message = json.optString("message", "");
                    // A screen left or recreated before the reply has no window for the dialog.
                    if (!message.equals("") && !isFinishing() && !isDestroyed()) {
                        pointAlertDialog.setTitle("ポイント");
                        pointAlertDialog.setMessage(message);
                        pointAlertDialog.setPositiveButton("OK", null);
                        pointAlertDialog.show();
                    }
                    // The date is stored only after the reply parses as JSON, even when there is
                    // no message. It uses the clock at reply time, not request time.
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String stringDate = sdf.format(date);

                    SharedPreferences.Editor edit = mSp.edit();
                    // This uses the same key choice as onCreate, based on the name captured before
                    // the request.
                    if ("".equals(checkUserName)) {
                        edit.putString("pointDate", stringDate);
                    } else {
                        edit.putString("pointUserDate", stringDate);
                    }
                    edit.apply();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ポイント加算APIの呼び出し
     *
     * @param type ポイント発行タイプ
     */
    protected void callPointAddApiWithType(String type, String kId) {
        // Shows the reply message by default.
        callPointAddApiWithType(type, kId, true);
    }

    /**
     * Unlike the login award, this records no date, so each call sends a request. An empty kId
     * leaves out k_id; for example, type "3" with kId "" posts only uuid, type and, if set,
     * user_name.
     */
    protected void callPointAddApiWithType(String type, String kId, boolean dialogFlag) {
        Log.i(TAG, "callPointAddApiWithType");
        final String userId = mSp.getString("rnb_id", ""); // ユーザーID
        final String checkUserName = mSp.getString("pointUserName",""); // ポイント用名前
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", userId); // ユーザーID
        postParams.put("type", type); // ポイントタイプ
        Log.i(TAG,"ポイントタイプ：" + type);
        if (!"".equals(checkUserName)) {
            postParams.put("user_name", checkUserName); // ユーザー名（あったら）
        }
        if (!"".equals(kId)) {
            postParams.put("k_id", kId); // アプリ用制作物ID
        }

        // サーバーへの通信は非同期処理（バックグラウンドで行わなければならない）
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager httpManager = new HttpManager();
                String jsonStr = null;
                try {
                    jsonStr = httpManager.doPost("https://ap.tvapp.example/api/interface/point/add_point_history.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonstr) {
                if (jsonstr == null) {
                    return;
                }
                Log.i(TAG, jsonstr);
                try {
                    JSONObject json = new JSONObject(jsonstr);

                    String message = json.optString("message", "");
                    if (!message.equals("")) {
                        // With dialogFlag false the reply is only logged. The activity check keeps
                        // the dialog off a window that is closing or gone.
                        if (dialogFlag && !isFinishing() && !isDestroyed()) {
                            pointAlertDialog.setTitle("ポイント");
                            pointAlertDialog.setMessage(message);
                            pointAlertDialog.setPositiveButton("OK", null);
                            pointAlertDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ポイント認証済みかチェック
     *
     */
    protected void checkPointLogin() {
        Log.i(TAG, "checkPointLogin");
        final String userId = mSp.getString("rnb_id", ""); // ユーザーID
        final String checkUserName = mSp.getString("pointUserName",""); // 認証済みユーザー名（ポイント用）
        // Users who are not authenticated never reach the server, and their cache is left alone.
        if ("".equals(checkUserName)) {
            return; // ポイント認証していなければ実行しない
        }
        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", userId); // ユーザーID
        postParams.put("user_name", checkUserName); // ユーザー名（ポイント用）

        // サーバーへの通信は非同期処理（バックグラウンドで行わなければならない）
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager httpManager = new HttpManager();
                String jsonStr = null;
                try {
                    jsonStr = httpManager.doPost("https://ap.tvapp.example/api/interface/point/check_point_login.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonstr) {
                if (jsonstr == null) {
                    return;
                }
                Log.i(TAG, jsonstr);
                try {
                    JSONObject json = new JSONObject(jsonstr);

                    // A reply without a result field also defaults to "-1". It clears the cache
                    // just like an explicit rejection.
                    String resultflg = json.optString("result", "-1");
                    if ("-1".equals(resultflg)) {
                        // キャッシュクリアする
                        SharedPreferences.Editor edit = mSp.edit();
                        edit.remove("pointUserName"); // 認証済みユーザー名削除

                        edit.putBoolean("sp.stepsensor.user.available", false); //読み込みフラグ

                        //設定内容
                        edit.remove("OCCUPATION"); //職業
                        edit.remove("INCOME");
                        edit.remove("STRUCTURE");
                        edit.remove("HOUSING");
                        edit.remove("GENERATION");
                        //興味項目
                        for (int i = 1; i <= AppModel.INTEREST.length; i++) {
                            edit.remove("INTEREST" + i);
                        }
                        //趣味項目
                        for (int i = 1; i <= AppModel.HOBBY.length; i++) {
                            edit.remove("HOBBY" + i);
                        }

                        // apply() updates the in-memory preferences at once, so the Firebase
                        // update below already reads the cleared values.
                        edit.apply();

                        // Obtain the FirebaseAnalytics instance.
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(RnbBaseActivity.this); // firebase analytics
                        FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
                        // Pushes the user properties derived from the now-cleared preferences to
                        // Firebase Analytics.
                        firebaseUserPropety.setAppUserPropety(mSp, mFirebaseAnalytics);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Values from 0 to 1 set this window's brightness, and a negative value returns to the user's
     * system setting. The change lasts only while this window is shown.
     */
    protected void setScreenBrightness(float fBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = fBrightness;
        window.setAttributes(attributes);
    }
}
