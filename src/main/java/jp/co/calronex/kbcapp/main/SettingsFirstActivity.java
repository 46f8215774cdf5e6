/*
 * Runs the first-launch settings screen: it asks for notification permission, ends with an error
 * dialog when there is no network, and otherwise starts the beacon SDK's terms-of-use check and
 * listens for SDK events through a local broadcast receiver. An agree event either shows a
 * description overlay, whose close button marks it as seen, or goes straight to the location and
 * Bluetooth permission chain in checkBbLocationPermission. A grant for request code
 * PERMISSIONS_REQUEST_BEACONBANK can then lead to a background-location prompt in
 * onRequestPermissionsResult. The next button saves setup flags, uploads push settings as JSON
 * when a push token exists, and opens MainActivity after a save dialog; the two point buttons
 * upload the same data and open WebPointActivity instead.
 */
package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.HashMap;

import jp.beaconbank.manager.BbManager;
import jp.co.calronex.kbcapp.util.AppVersion;
import jp.co.calronex.kbcapp.util.FirebaseUserPropety;
import jp.co.calronex.kbcapp.util.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初回設定画面
 *
 */
public class SettingsFirstActivity extends RnbBaseActivity {
    // CHECKSTYLE:OFF
    /** local const **/
    private final boolean DEBUG = false;
    /**
     * Log tag used when a settings upload fails with an IOException.
     */
    private final String TAG = SettingsFirstActivity.class.getSimpleName();

    AlertDialog.Builder inputErrDialog;
    AlertDialog.Builder dispHomeDialog;
    AlertDialog.Builder mSaveDialog;

    /**
     * Read from the launching Intent's "is_youtube_live" extra and passed on to MainActivity, so
     * the flag survives this screen.
     */
    boolean isYouTubeLive = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    // CHECKSTYLE:ON

    boolean isFirstFlagHukuoka = true;

    /**
     * Compared against the KEY_EVENT_CODE string extra in BeaconBankBroadcastManager; only the
     * agree code leads to further work.
     */
    public static final String EVENT_TERMS_AGREE = "bb.event.terms.agree";
    public static final String EVENT_TERMS_NOT_AGREE = "bb.event.terms.notAgree";
    public static final String KEY_EVENT_CODE = "bb.event.code";

    /**
     * The single action the receiver's IntentFilter accepts; broadcasts with any other action are
     * never delivered to it.
     */
    public static final String ACTION_BB_CALLBACK = "action.bb.callback";

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult acts only on
     * PERMISSIONS_REQUEST_BEACONBANK, and the other codes reach nothing but super.
     */
    private static final int PERMISSIONS_REQUEST_NOTIFICATION = 0;
    private static final int PERMISSIONS_REQUEST_BEACONBANK = 1;
    private static final int PERMISSIONS_REQUEST_BACKGROUND_BEACONBANK = 2;
    private static final int PERMISSIONS_REQUEST_BACKGROUND = 3;

    /**
     * These three stay null when onCreate returns early for lack of network, which is why
     * onDestroy checks them before unregistering.
     */
    private BbManager bbManager = null;
    private LocalBroadcastManager localBroadcastManager = null;
    private BeaconBankBroadcastManager broadcastManager = null;

    /**
     * Requests only on Android 13 (TIRAMISU) and above, where POST_NOTIFICATIONS is a runtime
     * permission; on lower versions, or when already granted, nothing is requested.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSIONS_REQUEST_NOTIFICATION);
            }
        }
    }

    // CHECKSTYLE:OFF
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs before the network check, so the notification prompt is requested even when the
        // screen then closes with the network error dialog.
        checkNotificationPermission();

        // タイトルを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_settings_first);

        // When offline, the dialog's OK finishes the activity; the return skips SDK setup,
        // receiver registration and every button listener below.
        if (!AppModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }
        // Both managers must be set before registerBeaconBankReceiver, which uses
        // localBroadcastManager, and the receiver is registered before confirmTermsOfUse is
        // called, so a callback broadcast sent in response has a receiver waiting.
        bbManager = BbManager.getInstance(getApplicationContext());
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // BeaconBankからのコールバック受信を登録
        registerBeaconBankReceiver();

        // BeaconBank利用規約同意チェック
        bbManager.confirmTermsOfUse(true, false, true, null);

        // A missing extra leaves isYouTubeLive false.
        Intent intent = getIntent();
        if (intent != null) {
            isYouTubeLive = intent.getBooleanExtra("is_youtube_live", false);
        }


        // 戻るボタン非表示
        findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);


        // 次へリスナー
        ImageView imageview_next = findViewById(R.id.settingFirstPushNext);
        // Order per click: preferences are saved and the upload started, then the save dialog is
        // shown; its OK button is what opens MainActivity.
        imageview_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // SP データ更新
                setSettingData();

                // 保存ダイアログ作成・表示
                createSaveDialog();
                // createSaveDialog builds a fresh builder on every click, so mSaveDialog is
                // non-null here.
                mSaveDialog.show();

                // アクセス情報
                accessInfo.callAccessLogApi("初回設定完了");
            }
        });


        // RNB未登録リスナー
        findViewById(R.id.settingFirstPointReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // SP データ更新
                setSettingDataLogin();

                // アクセス情報
                accessInfo.callAccessLogApi("ユーザー登録開始");

                // An unset rnb_id gives an empty string, producing a URL ending in "uuid=" with no
                // value.
                SharedPreferences prefs = SpAppPref.getPref(SettingsFirstActivity.this);
                String serverUrl = "https://ap.broadcaster.example/api/point/user_reg.php?uuid=" + prefs.getString("rnb_id", "");

                // ポイントWEBページに遷移
                Intent intent = new Intent(SettingsFirstActivity.this, WebPointActivity.class);
                intent.putExtra("url", serverUrl);
                // This activity is not finished here, so it stays in the back stack beneath
                // WebPointActivity.
                intent.putExtra("from_first_setting", true);
                startActivity(intent);
            }
        });


        // RNB台帳登録済リスナー
        findViewById(R.id.settingFirstPointLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // SP データ更新
                setSettingDataLogin();

                // アクセス情報
                accessInfo.callAccessLogApi("ユーザー情報引継ぎ開始");

                SharedPreferences prefs = SpAppPref.getPref(SettingsFirstActivity.this);
                // Same flow as the registration button, but targets index.php and appends
                // useroverwrite=1 after the uuid.
                String serverUrl = "https://ap.broadcaster.example/api/point/index.php" +
                        "?uuid=" + prefs.getString("rnb_id", "") +
                        "&useroverwrite=1";

                // ポイントWEBページに遷移
                Intent intent = new Intent(SettingsFirstActivity.this, WebPointActivity.class);
                intent.putExtra("url", serverUrl);
                intent.putExtra("from_first_setting", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.closeDialogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once this flag is true, later terms-agree events skip the overlay and go
                // straight to checkBbLocationPermission.
                SharedPreferences.Editor editor = SpAppPref.getPref(CustomApplication.getInstance()).edit();
                editor.putBoolean("HAS_SHOW_BB_DESCRIPTION", true);
                editor.apply();

                findViewById(R.id.permissionBackGround).setVisibility(View.GONE);
                // The permission chain starts only after the overlay is hidden.
                checkBbLocationPermission();
            }
        });

        // Returning true consumes every touch on the overlay, so views beneath it get no taps
        // while it is visible.
        findViewById(R.id.permissionBackGround).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 透過タッチ反応対策
                return true;
            }
        });

    }

    /**
     * Used only for the offline case in onCreate; OK closes this screen.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFirstActivity.this);
        builder.setMessage(R.string.alert_message_network_error);
        // はいのリスナー
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                finish();
            }
        });
        builder.create().show();
    }


    /** 項目編集後、SP のデータを更新
     */
    private void setSettingData() {
        SharedPreferences prefs = SpAppPref.getPref(this);
        SharedPreferences.Editor edtPrefs = prefs.edit();

        // 初回設定フラグ OFF
        edtPrefs.putBoolean("FIRST_SETTING2", false);

        // 最後に開いたバージョン情報の更新
        edtPrefs.putInt("OPENED_APP_VERSION", AppVersion.getVersionCode(getApplication()));
        // FIRST_SETTING2 false marks first setup as done and OPENED_APP_VERSION records the
        // current version code; commit writes synchronously before the Firebase properties are set
        // and the upload starts.
        edtPrefs.commit();

        // Firebase カスタムユーザーセグメント
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
        // User properties are derived from the same preferences just written.
        firebaseUserPropety.setAppUserPropety(prefs, firebaseAnalytics);

        // With no PUSH_TOKEN stored, nothing is uploaded; only the local flags above change.
        String token = prefs.getString("PUSH_TOKEN", "");

        if (!token.equals("")) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("token", token);
                // Unset keys fall back to defaults: status "1", citycode "4013000", empty sex and
                // birth year, every weekday flag false and time 0.
                jsonObj.put("status", prefs.getString("PUSH_STATUS", "1"));
                jsonObj.put("citycode", prefs.getString("WARNING", "4013000"));
                jsonObj.put("sex", prefs.getString("SEX", ""));
                jsonObj.put("yearofbirth", prefs.getString("BIRTHDATE", ""));
                jsonObj.put("asaichi_push", prefs.getBoolean("PUSH_TEIJI", false));
                jsonObj.put("asaichi_sun", prefs.getBoolean("TEIJI_SUN", false));
                jsonObj.put("asaichi_mon", prefs.getBoolean("TEIJI_MON", false));
                jsonObj.put("asaichi_tue", prefs.getBoolean("TEIJI_TUE", false));
                jsonObj.put("asaichi_wed", prefs.getBoolean("TEIJI_WED", false));
                jsonObj.put("asaichi_thu", prefs.getBoolean("TEIJI_THU", false));
                jsonObj.put("asaichi_fri", prefs.getBoolean("TEIJI_FRI", false));
                jsonObj.put("asaichi_sat", prefs.getBoolean("TEIJI_SAT", false));
                jsonObj.put("asaichi_time", prefs.getInt("TEIJI_TIME", 0));

                // Sent as false regardless of any stored preference.
                jsonObj.put("horoscope_push", false);
            } catch (JSONException e) {
                // On a JSONException the trace is printed and the partly filled object is still
                // uploaded.
                e.printStackTrace();
            }

            uploadTokenData(jsonObj);
        }
    }


    /**
     * Unlike setSettingData, leaves FIRST_SETTING2 and the version untouched and forces
     * PUSH_STATUS to "1" before building the same payload.
     */
    private void setSettingDataLogin() {
        SharedPreferences prefs = SpAppPref.getPref(this);
        SharedPreferences.Editor edtPrefs = prefs.edit();

        // プッシュ通知 ON
        edtPrefs.putString("PUSH_STATUS", "1");
        // apply updates the in-memory preferences at once, so the status read below already
        // returns "1" even before the disk write finishes.
        edtPrefs.apply();

        String token = prefs.getString("PUSH_TOKEN", "");

        if (!token.equals("")) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("token", token);
                jsonObj.put("status", prefs.getString("PUSH_STATUS", "1"));
                jsonObj.put("citycode", prefs.getString("WARNING", "4013000"));
                jsonObj.put("sex", prefs.getString("SEX", ""));
                jsonObj.put("yearofbirth", prefs.getString("BIRTHDATE", ""));
                jsonObj.put("asaichi_push", prefs.getBoolean("PUSH_TEIJI", false));
                jsonObj.put("asaichi_sun", prefs.getBoolean("TEIJI_SUN", false));
                jsonObj.put("asaichi_mon", prefs.getBoolean("TEIJI_MON", false));
                jsonObj.put("asaichi_tue", prefs.getBoolean("TEIJI_TUE", false));
                jsonObj.put("asaichi_wed", prefs.getBoolean("TEIJI_WED", false));
                jsonObj.put("asaichi_thu", prefs.getBoolean("TEIJI_THU", false));
                jsonObj.put("asaichi_fri", prefs.getBoolean("TEIJI_FRI", false));
                jsonObj.put("asaichi_sat", prefs.getBoolean("TEIJI_SAT", false));
                jsonObj.put("asaichi_time", prefs.getInt("TEIJI_TIME", 0));

                jsonObj.put("horoscope_push", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            uploadTokenData(jsonObj);
        }
    }


    /** 保存ダイアログ作成 **/
    private void createSaveDialog() {
        // アラートダイアログ
        mSaveDialog = new AlertDialog.Builder(this);
        // Only builds the dialog; the click handler calls show on the builder.
        mSaveDialog.setMessage(R.string.msg_save_comp);
        // 閉じるのリスナー
        mSaveDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Finishing after starting MainActivity removes this screen from the back stack,
                // so Back from MainActivity does not return here.
                Intent intent = new Intent(SettingsFirstActivity.this, MainActivity.class);
                intent.putExtra("is_youtube_live", isYouTubeLive);
                startActivity(intent);
                finish();
            }
        });

        mSaveDialog.create();
    }


    /** 作成したユーザー情報を APP サーバーにアップロードする
     * @param jsonObj
     */
    private void uploadTokenData(final JSONObject jsonObj) {
        // Credentials are read on the calling thread and captured as finals for the background
        // task; unset values become empty strings.
        SharedPreferences prefs = SpAppPref.getPref(this);
        final String user_id = prefs.getString("rnb_id", "");
        final String user_key = prefs.getString("rnb_key", "");

        // The thread pool executor lets uploads run concurrently, for example when the next button
        // is tapped twice in quick succession.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(final String... params) {
                // Form fields sent: user_id, user_key and data, which holds the JSON text passed
                // in as params[0].
                HashMap<String, String> para = new HashMap<>();
                para.put("user_id", user_id);
                para.put("user_key", user_key);
                para.put("data", params[0]);

                String response = null;
                HttpManager httpManager = new HttpManager();
                // On IOException the error is logged and null is returned; nothing retries.
                try {
                    response = httpManager.doPost("https://ap.broadcaster.example/api/interface/user/reg_android_token.php", para, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return response;
            }

            // The server response is ignored, so the user gets no feedback on success or failure.
            @Override
            protected void onPostExecute(final String result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObj.toString());
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back falls through to the default handling while dispHomeDialog is null; otherwise the
        // dialog is shown and the key consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dispHomeDialog == null) {
                return super.onKeyDown(keyCode, event);
            } else {
                dispHomeDialog.show();
                return true;
            }
        } else {
            // Keys other than Back return false without calling super.
            return false;
        }
    }


    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // A Menu key press is swallowed here; every other event goes to the normal dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Broadcastの登録解除
        if (localBroadcastManager != null && broadcastManager != null) {
            // The null checks cover the offline path, where the receiver was never registered.
            localBroadcastManager.unregisterReceiver(broadcastManager);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the beacon request code is handled, and it rechecks the current fine-location state
        // rather than reading grantResults.
        if (requestCode == PERMISSIONS_REQUEST_BEACONBANK) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // On Android 10 and above a non-cancelable dialog asks for always-on location; its
                // positive button requests ACCESS_BACKGROUND_LOCATION with
                // PERMISSIONS_REQUEST_BACKGROUND.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle("位置情報設定のお願い");
                    builder.setMessage("より効果的な広告表示のために位置情報の取得を常に許可してください。");

                    builder.setPositiveButton("設定する", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //「常時許可」もプロンプトがでる
                            String[] permission = new String[]{ Manifest.permission.ACCESS_BACKGROUND_LOCATION };
                            ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BACKGROUND);
                        }
                    });

                    builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    builder.show();
                    // HAS_REQUEST_BACKGROUND is stored as soon as the dialog appears, whichever
                    // button the user then picks.
                    SharedPreferences.Editor editor = SpAppPref.getPref(CustomApplication.getInstance()).edit();
                    editor.putBoolean("HAS_REQUEST_BACKGROUND", true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Registered on the local broadcast manager in registerBeaconBankReceiver and removed in
     * onDestroy; it touches views of this activity through findViewById.
     */
    private class BeaconBankBroadcastManager extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SDKから送信されたインテントの取得
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Intents with no action or a different action are ignored.
            if (action == null || !action.equals(ACTION_BB_CALLBACK)) {
                return;
            }
            String event_code = intent.getStringExtra(KEY_EVENT_CODE);
            // An intent without an event code is dropped; unknown codes fall through the switch
            // with no effect.
            if (event_code == null) {
                return;
            }
            switch (event_code) {
                case EVENT_TERMS_AGREE:
                    // 利用規約の同意結果を受け取る
                    SharedPreferences prefs = SpAppPref.getPref(CustomApplication.getInstance());
                    // First agree: the flag is false, so the overlay appears and its close button
                    // sets the flag and runs the permission check. Any later agree: the flag is
                    // true, so the check runs at once.
                    if (!prefs.getBoolean("HAS_SHOW_BB_DESCRIPTION", false)) {
                        findViewById(R.id.permissionBackGround).setVisibility(View.VISIBLE);
                    } else {
                        checkBbLocationPermission();
                    }
                    break;
                // Refusal of the terms triggers no action.
                case EVENT_TERMS_NOT_AGREE:
                    // 利用規約の同意結果を受け取る
                    break;
            }
        }
    }

    /**
     * BeaconBankからのコールバックを受け取るレシーバーを登録する
     */
    private void registerBeaconBankReceiver() {
        // BeaconBankのイベントを受け取る登録
        IntentFilter bbFilter = new IntentFilter();
        // Relies on localBroadcastManager already being assigned, so it must be called after
        // getInstance in onCreate.
        bbFilter.addAction(ACTION_BB_CALLBACK);
        broadcastManager = new BeaconBankBroadcastManager();
        this.localBroadcastManager.registerReceiver(broadcastManager, bbFilter);
    }

    /**
     * Makes at most one permission request per call and returns after it; it does nothing when
     * isSupportOs is false. Example: Android 12 with nothing granted requests fine location plus
     * BLUETOOTH_SCAN under code 1; with fine granted but scan denied, it requests scan alone under
     * code 2.
     */
    private void checkBbLocationPermission() {
        if (bbManager.isSupportOs()) {
            int hasFineLocationPermissionCode = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            // True only when ACCESS_FINE_LOCATION is currently granted.
            boolean hasFineLocationPermission = (hasFineLocationPermissionCode == PackageManager.PERMISSION_GRANTED) ? true : false;

            // Android 12 (S) and above also needs BLUETOOTH_SCAN, checked only after fine location
            // is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // ① Fine Locationチェック
                if (!hasFineLocationPermission) {
                    String[] permission = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN };
                    ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BEACONBANK);

                    // リクエストしたので処理を抜ける
                    return;
                }

                // ② BLEチェック
                int hasBluetoothScanPermissionCode = ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
                boolean hasBluetoothScanPermission = (hasBluetoothScanPermissionCode == PackageManager.PERMISSION_GRANTED) ? true : false;

                if (!hasBluetoothScanPermission) {
                    String[] permission = new String[]{ Manifest.permission.BLUETOOTH_SCAN };
                    ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BACKGROUND_BEACONBANK);

                    // リクエストしたので処理を抜ける
                    return;
                }
            } else {
                // ① Fine Locationチェック
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11 asks for fine location alone; background location is left to the
                    // dialog in onRequestPermissionsResult.
                    if (!hasFineLocationPermission) {
                        String[] permission = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
                        ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BEACONBANK);

                        // リクエストしたので処理を抜ける
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 can request background together with fine location in one prompt,
                    // under code 1.
                    if (!hasFineLocationPermission) {
                        String[] permission = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
                        ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BEACONBANK);

                        // リクエストしたので処理を抜ける
                        return;
                    }

                    // Example: Android 10 with fine granted but background denied requests
                    // background alone under code 2, which onRequestPermissionsResult does not
                    // handle.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // 常時許可が未許可の場合はリクエストする
                        String[] permission = new String[]{ Manifest.permission.ACCESS_BACKGROUND_LOCATION };
                        ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BACKGROUND_BEACONBANK);

                        // リクエストしたので処理を抜ける
                        return;
                    }
                } else {
                    // Android 9以下
                    if (!hasFineLocationPermission) {
                        // Android 9 and below need only fine location.
                        String[] permission = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
                        ActivityCompat.requestPermissions(SettingsFirstActivity.this, permission, PERMISSIONS_REQUEST_BEACONBANK);

                        // リクエストしたので処理を抜ける
                        return;
                    }
                }
            }
        }
    }
}
