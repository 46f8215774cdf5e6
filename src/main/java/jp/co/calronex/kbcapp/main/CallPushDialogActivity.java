/*
 * Shows a non-cancelable dialog asking whether to watch a pushed video, using the target, push id
 * and send date read from the launching intent. Choosing yes restarts the app from SplashActivity
 * in a fresh task and passes those values on with a pushTap flag. Choosing no closes the dialog,
 * removes this task, and, only when today's date equals the send date, posts a point-history
 * request on a background thread.
 */
package jp.co.calronex.kbcapp.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.calronex.kbcapp.util.HttpManager;

/**
 * アサデス。用ダイアログ(バックグランドからの動画再生ダイアログ)
 */
public class CallPushDialogActivity extends AppCompatActivity {

    static final String INTENT_EXTRA_KEY_TARGET = "target";
    static final String INTENT_EXTRA_KEY_ID = "push_id";
    static final String INTENT_EXTRA_KEY_SEND_DATE = "send_date";

    private String mTarget = null;

    private String mId;
    private String mSendDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        //target取得　再生ページ情報が含まれている
        mTarget = intent.getStringExtra(INTENT_EXTRA_KEY_TARGET);

        // PUSH通知idを取得
        mId = intent.getStringExtra(INTENT_EXTRA_KEY_ID);

        // PUSHを送信日時を取得
        mSendDate = intent.getStringExtra(INTENT_EXTRA_KEY_SEND_DATE);

        // The instance is not stored, so any effect comes from its constructor running with this
        // activity.
        new AccessInfo(this);

        // モーダルで再生するか確認
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancel disabled, the back key and outside taps cannot close the dialog, so the
        // activity always ends through one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle("動画配信");
        builder.setMessage("アサデス。アプリで動画を視聴しますか？");
        builder.setPositiveButton(R.string.youtube_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // アプリ内再生
                Intent intent = new Intent(CallPushDialogActivity.this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the task that the splash activity
                // starts in, so the app opens fresh from the splash screen with the push extras.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                //target渡す 動画情報を引き渡し
                intent.putExtra("target", mTarget);
                // The receiving side must read the id under this literal key.
                intent.putExtra("pish_id", mId);
                intent.putExtra("send_date", mSendDate);
                intent.putExtra("pushTap",true);

                // アプリを起動
                startActivity(intent);

                // Finishing here keeps the dialog activity from staying behind the newly started
                // app.
                CallPushDialogActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.youtube_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                addPushPoint();
                // finishAndRemoveTask also drops this task from the recent-apps list, not just the
                // activity.
                CallPushDialogActivity.this.finishAndRemoveTask();
            }
        });
        builder.create().show();
    }

    private void addPushPoint() {
        // 配信当日ならポイント加算
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted in the device's default time zone and compared as text, so
        // mSendDate must use the yyyy-MM-dd form; a null send date never matches, so no points are
        // added.
        if (sdf.format(date).equals(mSendDate)) {
            callPointAddApiWithType(RnbBaseActivity.ACTION_PUSH2, mId);
        }
    }

    private void callPointAddApiWithType(String type, String pushId) {
        // Preferences are read through the application instance rather than this activity, so the
        // lookup does not depend on the activity's lifecycle.
        final SharedPreferences pref = SpAppPref.getPref(CustomApplication.getInstance());
        String rnUUID = pref.getString("rnb_id", "");
        String name = pref.getString("pointUserName", ""); //名前
        final HashMap postParams = new HashMap();
        postParams.put("uuid", rnUUID);
        postParams.put("type", type);
        // The user name is sent only when one is stored; the empty default means none is present.
        if(!"".equals(name)) postParams.put("user_name", name);
        // Only an id exactly equal to the empty string is left out; a null id is still put into
        // the map with a null value.
        if(!"".equals(pushId)) postParams.put("k_id", pushId);
        // add point
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager manager = new HttpManager();
                String result = null;
                try {
                    // A failed request gives a null result because the IOException is caught, and
                    // onPostExecute ignores the result either way, so a failure shows nothing to
                    // the user.
                    result = manager.doPost("https://ap.sample.example/api/interface/point/add_point_history.php",
                            postParams, "UTF-8");
                } catch (IOException e) {
                }
                return result;
            }

            // THREAD_POOL_EXECUTOR runs this request in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            @Override
            protected void onPostExecute(String result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
