/*
 * Runs the launch screen. It shows a stored splash image and works out where the app should open,
 * from a dynamic link, an https deep link, push extras or a kbcapp URI, keeping the result in
 * mTarget. It then chains network steps: a version check leads to checkYouTube and registerUser,
 * which registers or updates the device user before starting six loads. Those loads are the token,
 * pref list, city list, tab menu, loadKoukokuData and the phone fix. Each load sets its
 * mHasCompleted_ flag and calls startMainActivityIfPrepared. That method waits until all six flags
 * are set, the activity is resumed and about 500 ms have passed, then startMainActivity picks the
 * next screen.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.beaconbank.entities.coordination.ContentInfo;
import jp.beaconbank.entities.coordination.NotificationCreatorInfo;
import jp.beaconbank.manager.BbManager;
import jp.co.calronex.kbcapp.service.StepSensorService;
import jp.co.calronex.kbcapp.util.AppVersion;
import jp.co.calronex.kbcapp.util.EmergencyEventSwitch;
import jp.co.calronex.kbcapp.util.FirebaseUserPropety;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.MySplashUtils;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AsyncTask onPostExecute callbacks and the Task listeners below run on the main thread, so
 * the plain boolean flags they share are read and written without locking.
 */
public class SplashActivity extends Activity {

    /**
     * Extra key for the push id: a non-empty value is logged with the PUSH access log entry and
     * sent as k_id when a same-day push point is added.
     */
    final static String INTENT_EXTRA_KEY_ID = "pish_id";
    /**
     * Extra holding the push send date as yyyy-MM-dd text; addPushPoint awards points only when it
     * equals today's date in that same format.
     */
    final static String INTENT_EXTRA_KEY_SEND_DATE = "send_date";
    /**
     * Extra key for the navigation target, read from the launching intent and written again on the
     * MainActivity intent, so both sides rely on this one constant.
     */
    public final static String INTENT_EXTRA_KEY_TARGET = "target";

    private static final String TAG = "SplashActivity";
    private final boolean DEBUG = false;

    /**
     * 起動時刻
     */
    private long mStartTime;

    /**
     *　Userアクセス情報
     */
    private AccessInfo mAccessInfo;

    // preference
    SharedPreferences mSp;

    // interruption
    private boolean interruption = false;

    // YouTubeLive
    private boolean isYouTubeLive = false;

    // handler
    private Handler mHandler;
    /**
     * Pending delayed transition posted by startMainActivityIfPrepared; it is kept together with
     * mHandler so onDestroy can cancel it.
     */
    private Runnable mRunnable;
    /**
     * True between onPause and onResume; while set, startMainActivityIfPrepared and the delayed
     * runnable do nothing, and onResume retries the transition.
     */
    private boolean mIsPausing = false;

    /* api completed flags */
    private boolean mHasCompleted_pref = false;
    /**
     * Each of the six completion flags is set once its startup load reports back (some also on
     * failure); startMainActivityIfPrepared proceeds only when every one of them is true.
     */
    private boolean mHasCompleted_city = false;
    private boolean mHasCompleted_toekn = false;
    private boolean mHasCompleted_tabmenu = false;
    private boolean mHasCompleted_koukoku = false;
    private boolean mHasCompleted_tel_fix = false; // 電話番号更新フラグ

    /**
     * Set on the first startMainActivity call, so later calls from the error dialog, a delayed
     * runnable or onResume only finish this activity instead of launching another screen.
     */
    private Boolean mIsStarted = Boolean.valueOf(false);
    /**
     * Ensures at most one server error dialog appears even when several loads fail one after
     * another.
     */
    private Boolean mHasFailed = Boolean.valueOf(false);
    /**
     * Whether the launch came from a tapped push; forwarded to MainActivity together with the
     * target.
     */
    private Boolean mPushTapped = Boolean.valueOf(false);

    // ターゲット
    private String mTarget = null;

    // ダイナミックリンク関連
    private boolean isDeepLinks = false;

    // 設定画面からバージョンアップ確認が行われるか
    private boolean isSettingVersionUp = false;

    /**
     * ダイナミックリンク処理
     */
    private void checkDynamicLinks() {
        // The lookup is asynchronous: the listeners run after this method has returned. A
        // successful result sets isDeepLinks and mTarget whenever it arrives, and a failure is
        // ignored.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                // 成功時のリスナーがリンク内の URL を処理する
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // A null result means the intent carried no dynamic link, so nothing
                        // changes.
                        if (data != null) {
                            isDeepLinks = true;

                            Uri deepLink = data.getLink();
                            if (deepLink != null) {
                                String url = deepLink.toString();

                                if (url.startsWith("https://s.example/")) {
                                    // スタンプ
                                    String index = url.substring(18);
                                    if ("".equals(index)) {
                                        mTarget = "in-app://stamprally/";
                                    } else {
                                        mTarget = "in-app://stamp_pass/" + index;
                                    }
                                } else if (url.startsWith("https://g.example/")) {
                                    // ガチャ
                                    String index = url.substring(18);
                                    // An empty suffix leaves mTarget unchanged for this prefix,
                                    // although isDeepLinks is already true.
                                    if (!"".equals(index)) {
                                        mTarget = "in-app://gacha_qr_link/" + index;
                                    }
                                } else if (url.startsWith("https://m.example/")) {
                                    // ゲーム
                                    mTarget = "in-app://game/";
                                }
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        MySplashUtils.setContext(getApplicationContext());
        // The layout's own image stays in place unless a stored splash path is returned and that
        // file exists; then the decoded bitmap replaces it.
        String path = MySplashUtils.getNowSplashImagePath();
        if (path != null) {
            File newFile = new File(path);
            if (newFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                ImageView imageView = findViewById(R.id.splashView);
                imageView.setImageBitmap(bitmap);
            }
        }

        // Starts ad SDK initialization with a callback that does nothing, so startup never waits
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // start
        mSp = SpAppPref.getPref(this);
        // Reference time for the minimum splash duration computed in startMainActivityIfPrepared.
        mStartTime = System.currentTimeMillis();

        mAccessInfo = new AccessInfo(this);
        // Logs every launch; a first launch is logged a second time, with its own label, in
        // startMainActivity.
        mAccessInfo.callAccessLogApi("アプリ起動");

        // ダイナミックリンク処理
        checkDynamicLinks();

        /**
         * Deeplinkをチェック
         */
        final Intent i = getIntent();

        // Only https app.html links are handled here. Setting isDeepLinks stops the push and
        // URI-scheme checks below from overriding a matched link.
        if (!isDeepLinks && i != null) {
            Uri targetUrl = getIntent().getData();
            if (targetUrl != null) {

                String url = targetUrl.toString();

                if (url.startsWith("https://app.example/api/app.html") || url.startsWith("https://app.example/api/public_html/app.html")) {
                    isDeepLinks = true;

                    String type = targetUrl.getQueryParameter("type");

                    if ("stamp".equals(type)) {
                        // スタンプラリー
                        String masterId = targetUrl.getQueryParameter("master_id");
                        String spotId = targetUrl.getQueryParameter("spot_id");

                        if (masterId != null && !masterId.isEmpty() && spotId != null && !spotId.isEmpty()) {
                            // スタンプスポット
                            String param = "master_" + masterId + "_spot_" + spotId;

                            mTarget = "in-app://stamp_pass/" + param;

                        } else {
                            // スタンプ一覧
                            mTarget = "in-app://stamprally/";
                        }
                    } else if ("gacha".equals(type)) {
                        // ガチャ
                        String id = targetUrl.getQueryParameter("id");

                        // A gacha link without an id leaves mTarget unset, yet isDeepLinks stays
                        // true, so the push handling below is skipped for it.
                        if (id != null && !id.isEmpty()) {
                            mTarget = "in-app://gacha_qr_link/" + id;
                        }
                    } else if ("game".equals(type)) {
                        mTarget = "in-app://game/";
                    }
                }
            }
        }

        if (!isDeepLinks && i != null) {
            // DLのチェックがなければ、プッシュ通知処理

            // BeaconBankの通知からの開封を確認
            BbManager.getInstance(getApplicationContext()).onReceiveNotificationIntentExtras(getIntent().getExtras());

            // Replaces any earlier target with the push extra, which is null when the intent has
            // none.
            mTarget = i.getStringExtra(INTENT_EXTRA_KEY_TARGET);
            // The pushTap extra defaults to false; addPushPoint removes it from the intent once it
            // has been used.
            mPushTapped = Boolean.valueOf(i.getBooleanExtra("pushTap", false));
            // 通知からの起動なら、ポイントを付与
            if (mPushTapped.booleanValue()) {
                addPushPoint();
            }

            String keyId = i.getStringExtra(INTENT_EXTRA_KEY_ID);

            // Only push opens with a non-empty id are logged with that id.
            if (keyId != null && !"".equals(keyId)) {
                mAccessInfo.callAccessLogApiWithParam("PUSH通知", keyId);
            }

            // The data URI is read as a kbcapp-style URI only when the push extras supplied no
            // target.
            if (mTarget == null) {
                Uri targetUrl = i.getData();

                if (targetUrl != null) {
                    checkScheme(targetUrl);
                }
            }

            // ビーコンバンクPUSHのURIスキームもチェック
            checkBeaconBankIntent(i.getExtras());
        }

        // Marks on the application object that the launch screen has run.
        CustomApplication app = (CustomApplication) getApplicationContext();
        app.setLaunchedApp(true);

        // ステップカウント開始
        startStepService();

        // アプリ起動フラグを立てる
        SharedPreferences pref = SpAppPref.getPref(this);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean("LAUNCHED_APP", true);
        // Map and radio tab values are cleared here and written again by loadTabMenuData, so old
        // entries do not remain when the server omits those sections or the load fails.
        e.remove("MapTitle");
        e.remove("MapUrl");
        e.remove("RadioTitle");
        e.remove("RadioUrl");
        e.apply();

        // FirebaseUserPropety設定
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
        firebaseUserPropety.setAppUserPropety(pref, mFirebaseAnalytics);

        // アプリバージョンチェック
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    // Runs off the main thread; an IOException is logged and yields null, which
                    // onPostExecute treats as a failed check.
                    json = hm.doGet("https://app.example/api/version_info_android.json");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                // On any failure the error dialog is shown, but registerUser still runs, so the
                // loads continue behind the dialog; tapping OK moves on without waiting for them.
                if (json == null) {
                    Log.e(TAG, "App Version Failed");
                    showServerErrorDialog();
                    registerUser();
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // A missing required_version yields -1 and is handled the same way as a failed
                    // fetch.
                    int requiredVersion = jsonObj.optInt("required_version", -1);

                    if (requiredVersion >= 0) {
                        // For example, installed version code 5 with required_version 6 shows the
                        // update dialog and stops here. No user registration or loads run, and the
                        // dialog's button finishes the activity.
                        if (AppVersion.getVersionCode(getApplication()) < requiredVersion) {
                            // アップデート必要
                            String updateUrl = jsonObj.optString("update_url", "");
                            String title = jsonObj.optString("title", null);
                            String message = jsonObj.optString("message", null);
                            String buttonText = jsonObj.optString("btn_text", null);
                            showUpdateAnnounce(updateUrl, title, message, buttonText);
                            return;
                        }
                    } else {
                        // バージョン取得に失敗したので、処理を終了。
                        showServerErrorDialog();
                        registerUser();
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                    showServerErrorDialog();
                    registerUser();
                    return;
                }

                // 特に問題無いので続行
                checkYouTube();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles a notification opened through BbManager. Only when the bundle holds both the creator
     * info and content info, and the content URL uses the kbcapp scheme, is it routed through
     * checkScheme; because this runs after the push checks, a recognised host overrides their
     * target.
     */
    private void checkBeaconBankIntent(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // BeaconBankの通知のURIスキームを開く。

        // NotificationCreatorが無ければ、無視する
        // これと ContentInfo で判断
        if (!(bundle.getParcelable("BB_NotificationCreator") instanceof NotificationCreatorInfo)) {
            return;
        }

        Parcelable parcelable = bundle.getParcelable("BB_Content");
        if (!(parcelable instanceof ContentInfo)) {
            return;
        }
        ContentInfo content = (ContentInfo) parcelable;
        // An empty content URL is skipped, and a URL with any other scheme is ignored as well.
        if (!content.getUrl().isEmpty()) {
            // URIに変換して、さらにチェック
            Uri uri = Uri.parse(content.getUrl());
            // 今回定めるURIのスキームは "kbcapp" のみ。
            if ("kbcapp".equals(uri.getScheme())) {
                checkScheme(uri);
            }
        }
    }

    private void checkScheme(Uri uri) {
        String host = uri.getHost();

        if ("bb_point".equals(host)) {
            // 位置情報ポイント
            String type = uri.getQueryParameter("type");
            String isInApp = uri.getQueryParameter("in-app");
            String url = uri.getQueryParameter("url");

            if ("geo_point".equals(type)) {
                // ホーム(ポイント)
                mTarget = "in-app://home_point/";
            } else if ("geo_point_history".equals(type)) {
                // ポイント履歴
                mTarget = "in-app://point_history/";
            } else if ("geo_stamp".equals(type)) {
                // スタンプラリー
                mTarget = "in-app://stamprally/";
            } else if ("geo_present".equals(type)) {
                // 懸賞
                mTarget = "in-app://prize/";
            } else if ("geo_mypage".equals(type)) {
                // ポイント
                mTarget = "in-app://point/";
            } else if ("geo_myticket".equals(type)) {
                // チケット
                mTarget = "in-app://ticket/";
            } else if ("geo_game".equals(type)) {
                // ゲーム
                mTarget = "in-app://game/";
            } else {
                // web
                if (url == null || "".equals(url)) {
                    // urlがない場合は、ホームに遷移
                    mTarget = "in-app://home_point/";
                } else {
                    try {
                        String decodeUrl = URLDecoder.decode(url, "UTF-8");
                        if ("1".equals(isInApp)) {
                            // in appならアプリ内で起動、そうでなければ通常通り。
                            mTarget = "in-app://web/" + decodeUrl;
                        } else {
                            mTarget = decodeUrl;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java runtime must support, so this branch
                        // leaves mTarget untouched in practice.
                        return;
                    }
                }
            }
        } else if ("bb_stamp".equals(host)) {
            // スタンプラリー
            String param = uri.getQueryParameter("param");

            // Without a param value the stamp host leaves mTarget unchanged.
            if (param != null) {
                mTarget = "in-app://stamp_pass/" + param;
            }
        } else if ("message".equals(host)) {
            // メッセージ一覧
            mTarget = "in-app://message/";
        } else if ("prize".equals(host)) {
            // 懸賞
            mTarget = "in-app://prize/";
        } else if ("movie".equals(host)) {
            // テレらんちょ
            mTarget = "in-app://movie/";
        } else if ("photo".equals(host)) {
            // 360°写真館
            mTarget = "in-app://photo/";
        } else if ("step".equals(host)) {
            // 一日一万歩チャレンジ
            mTarget = "in-app://pedometer/";
        } else if ("stamp".equals(host)) {
            // スタンプラリー一覧
            mTarget = "in-app://stamprally/";
        } else if ("home_asadesu".equals(host)) {
            // あさデスホーム
            mTarget = "in-app://home_asadesu/";
        } else if ("home_hawks".equals(host)) {
            // ホークスホーム
            mTarget = "in-app://home_hawks/";
        } else if ("home_radio".equals(host)) {
            // ラジオホーム
            mTarget = "in-app://home_radio/";
        } else if ("home_gallery".equals(host)) {
            // ギャラリーホーム
            mTarget = "in-app://home_gallery/";
        } else if ("home_point".equals(host)) {
            // ホーム(ポイント)
            mTarget = "in-app://home_point/";
        } else if ("game".equals(host)) {
            // ゲーム
            mTarget = "in-app://game/";
        } else if ("shop_item".equals(host)) {
            // ショップ
            String id = uri.getQueryParameter("id");

            // Without an id value the shop_item host leaves mTarget unchanged.
            if (id != null) {
                mTarget = "in-app://shop_item/" + id;
            }
        } else if ("shopping_history".equals(host)) {
            // ショッピング履歴
            mTarget = "in-app://shopping_history/";
        } else if ("enquete".equals(host)) {
            // アンケート
            mTarget = "in-app://enquete/";
        } else if ("ticket".equals(host)) {
            // チケット
            mTarget = "in-app://ticket/";
        }
    }

    /**
     * The type 11 point call is made only when the send_date extra equals today's date. The
     * pushTap extra is then removed from the activity's intent in every case, whether or not
     * points were sent.
     */
    private void addPushPoint() {
        Intent i = getIntent();

        // 1日に１回
        String id = i.getStringExtra(INTENT_EXTRA_KEY_ID);
        String sendDate = i.getStringExtra(INTENT_EXTRA_KEY_SEND_DATE);
        Date date = new Date();
        // Locale.US keeps the digits ASCII, so the formatted yyyy-MM-dd text can match the
        // send_date string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String now = dateFormat.format(date);
        if (now.equals(sendDate)) {
            callPointAddApiWithType("11", id);
        }

        i.removeExtra("pushTap");
    }

    /**
     * Posts a point history entry for the stored rnb_id; an empty user name or key id is left out
     * of the request, and the response is only logged.
     */
    private void callPointAddApiWithType(final String type, String keyId) {
        // ポイントを付与
        SharedPreferences pref = SpAppPref.getPref(this);
        final String uuid = pref.getString("rnb_id", "");
        String userName = pref.getString("pointUserName", "");

        final HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("type", type);
        if (!"".equals(userName)) {

            params.put("user_name", userName);
        }
        if (!"".equals(keyId)) {
            params.put("k_id", keyId);
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doPost("https://app.example/api/interface/point/add_point_history.php", params, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                if (json == null) {
                    return;
                }
                Log.i(TAG, json);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server for its list data; an is_live value of 1 sets isYouTubeLive, which onThrough
     * later passes to the next screen. A fetch or parse failure just leaves it false, and
     * registerUser runs on every path.
     */
    private void checkYouTube() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager httpManager = new HttpManager();
                String responseText = null;
                try {
                    responseText = httpManager.doGet("https://app.example/api/interface/youtube/get_youtube_list3.php");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return responseText;
            }

            @Override
            protected void onPostExecute(String responseText) {
                if (responseText == null) {
                    registerUser();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    int isLive = jsonObject.optInt("is_live", 0);
                    if (isLive == 1) {
                        isYouTubeLive = true;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                registerUser();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a non-cancelable update dialog. Title, message and button text fall back to built-in
     * text when absent, and the literal text null counts as absent. The button opens update_url
     * when it is not empty and finishes the activity either way, so startup ends here.
     */
    private void showUpdateAnnounce(final String update_url, String caption, String message, String buttonText) {

        String title = "アップデートのお知らせ";
        if (caption != null && !caption.equals("null")) {
            title = caption;
        }
        String mes = "最新バージョンのアプリが公開されています。アプリをアップデートしてください。";
        if (message != null && !message.equals("null")) {
            mes = message;
        }
        String btn = "OK";
        if (buttonText != null && !buttonText.equals("null")) {
            btn = buttonText;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(mes);
        builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!update_url.equals("")) {
                    // Jumps to update URL
                    Uri uri = Uri.parse(update_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                }
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Starts the intent and swallows ActivityNotFoundException, so a device with no handler for
     * the URL does not crash before finish runs.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * サーバエラー発生時
     */
    private void showServerErrorDialog() {
        // Only the first failure shows the dialog. mHasFailed is set before the isFinishing check,
        // so later failures stay silent either way.
        if (mHasFailed.booleanValue()) {
            return;
        }
        this.mHasFailed = Boolean.valueOf(true);
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("エラー");
        builder.setMessage("通信に失敗しました");
        // OK calls startMainActivity directly, bypassing the completion flags, so the app moves on
        // with whatever data did load.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startMainActivity();
            }
        });
        builder.create().show();
    }

    /**
     * ユーザー登録
     */
    private void registerUser() {

        // Makes sure the device has a server user before the loads run, because requestFCMToken,
        // sendTokenData and checkTelFix read rnb_id and rnb_key from preferences.
        final SharedPreferences sp = SpAppPref.getPref(this);

        String uuid = sp.getString("rnb_id", "");
        // An empty rnb_id means the device was never registered: a random UUID is posted to
        // reg_user.php and stored only after the server returns a non-negative result and a
        // non-empty key.
        if (uuid.equals("")) {
            final String newUuid = UUID.randomUUID().toString();
            final int appVersion = AppVersion.getVersionCode(getApplication());
            final String osVersion = Build.VERSION.RELEASE;

            // add
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... arg0) {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", newUuid);
                    params.put("type", "2");
                    params.put("app_version", String.valueOf(appVersion));
                    params.put("os_version", osVersion);

                    HttpManager httpManager = new HttpManager();
                    String json = null;
                    try {
                        json = httpManager.doPost("https://app.example/api/interface/user/reg_user.php", params, "UTF-8");
                    } catch (IOException e) {
                    }
                    return json;
                }

                @Override
                protected void onPostExecute(String json) {
                    try {
                        // json parse
                        JSONObject jobj = new JSONObject(json);
                        int result = jobj.getInt("result");
                        // A negative result or a missing key finishes the activity and skips every
                        // load, leaving rnb_id empty so the next launch tries again.
                        if (0 > result) {
                            Log.e(TAG, "device_add json result error");
                            finish();
                            return;
                        }

                        String key = jobj.optString("key", "");
                        if (key == null || key.equals("")) {
                            Log.e(TAG, "device_add json key error");
                            finish();
                            return;
                        }

                        // preferenceに保存
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("rnb_id", newUuid);
                        e.putString("rnb_key", key);
                        e.putInt("APP_VERSION", appVersion);
                        e.putString("OS_VERSION", osVersion);
                        // commit writes synchronously, so the id and key are already in
                        // preferences when the loads below read them.
                        e.commit();
                    } catch (JSONException e) {
                        Log.e(TAG, "device_add json error", e);
                        finish();
                        return;
                    } catch (NullPointerException e) {
                        // A null response from a network failure makes the parse throw
                        // NullPointerException; nothing is stored and startup carries on with the
                        // loads anyway.
                        interruption = true;
                    }

                    // All six loads start together and run in parallel, so their completions can
                    // arrive in any order.
                    requestFCMToken();
                    loadPrefData();
                    loadCityData();
                    loadTabMenuData();
                    loadKoukokuData();
                    checkTelFix();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // 最新のアプリバージョンかアップデートあり
            int verAppPref = sp.getInt("APP_VERSION", -1);
            // An update is sent when no version was stored, the version code rose, or the OS
            // release string differs; for example, stored 5 and current 6 triggers upd_user.php.
            int verAppCurrent = AppVersion.getVersionCode(getApplication());
            // 最新のOsバージョンかアップデートあり
            String verOsPref = sp.getString("OS_VERSION", "-1.-1.-1");
            final String verOsCurrent = Build.VERSION.RELEASE;

            // Update，または、処理中断(json,結果エラー)された場合
            if (verAppPref == -1 || verAppCurrent > verAppPref || "-1.-1.-1".equals(verOsPref) || !verOsPref.equals(verOsCurrent)) {
                final String userKey = sp.getString("rnb_key", "");

                // update
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... arg0) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", uuid);
                        params.put("key", userKey);
                        params.put("app_version", Integer.toString(verAppCurrent));
                        params.put("os_version", verOsCurrent);

                        HttpManager httpManager = new HttpManager();
                        String json = null;
                        try {
                            json = httpManager.doPost("https://app.example/api/interface/user/upd_user.php", params, "UTF-8");
                        } catch (IOException e) {
                        }
                        return json;
                    }

                    @Override
                    protected void onPostExecute(String json) {
                        try {
                            // json parse
                            JSONObject jobj = new JSONObject(json);
                            int result = jobj.getInt("result");

                            // A negative result finishes without saving the new versions, so the
                            // same check repeats on the next launch.
                            if (0 > result) {
                                Log.e(TAG, "device_upd json result error");
                                finish();
                                return;
                            }

                            // preferenceに保存
                            SharedPreferences.Editor e2 = sp.edit();
                            e2.putInt("APP_VERSION", verAppCurrent);
                            e2.putString("OS_VERSION", verOsCurrent);
                            e2.commit();

                        } catch (JSONException e) {
                            Log.e(TAG, "device_upd json error", e);
                            finish();
                            return;
                        } catch (NullPointerException e) {
                            // On a network failure the stored versions stay old, so the update is
                            // attempted again on the next launch.
                            interruption = true;
                        }
                        requestFCMToken();
                        loadPrefData();
                        loadCityData();
                        loadTabMenuData();
                        loadKoukokuData();
                        checkTelFix();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Nothing changed since the last stored versions, so the loads start straight
                // away.
                requestFCMToken();
                loadPrefData();
                loadCityData();
                loadTabMenuData();
                loadKoukokuData();
                checkTelFix();
            }
        }
    }

    // 電話番号更新
    private void checkTelFix() {
        // Only a stored TEL_NUMBER containing @ asks the server for the number. On that path and
        // on every failure the flag is still set, so this step never holds startup back.
        final SharedPreferences pref = SpAppPref.getPref(this);
        String tel = pref.getString("TEL_NUMBER", "");

        if (!tel.contains("@")) {
            // 仮登録の電話番号でなければ、チェック不要。
            mHasCompleted_tel_fix = true;
            startMainActivityIfPrepared();
            return;
        }

        // ユーザー情報を取得
        SharedPreferences sp = SpAppPref.getPref(this);
        String uuid = sp.getString("rnb_id", "");
        String userName = sp.getString("pointUserName", "");

        final HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("user_name", userName);

        // 電話番号の取得
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doPost("https://app.example/api/interface/fix_tel.php", params, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                if (json == null) {
                    Log.e(TAG, "Pref Data Error");
                    mHasCompleted_tel_fix = true;
                    startMainActivityIfPrepared();
                    return;
                }
                try {
                    // 内容を取得
                    JSONObject jsonObj = new JSONObject(json);
                    String tel = jsonObj.optString("tel", "");

                    // 続いてチェック
                    if (!"".equals(tel) && tel.matches("^[0-9-]+$")) {
                        // 取得に成功( 00000-00000としていたので、そのまま取得 )
                        SharedPreferences.Editor e = pref.edit();
                        e.putString("TEL_NUMBER", tel);
                        e.apply();
                    }
                } catch (JSONException e) {
                    // JSON 変換エラー
                    Log.e(TAG, StringUtils.convertStackTrace(e));
                    mHasCompleted_tel_fix = true;
                    startMainActivityIfPrepared();
                    return;
                }

                mHasCompleted_tel_fix = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reuses a stored PUSH_TOKEN when one exists: it is registered with BbManager and the token
     * flag is set without contacting the server.
     */
    private void requestFCMToken() {
        final SharedPreferences sp = SpAppPref.getPref(this);
        final String token = sp.getString("PUSH_TOKEN", "");

        if (!"".equals(token)) {
            mHasCompleted_toekn = true;
            BbManager.getInstance(getApplicationContext()).registerFcmToken(token);
            startMainActivityIfPrepared();
            return;
        }

        // Otherwise a new token is fetched. A failed fetch still sets the flag, while a successful
        // one saves and registers the token and leaves setting the flag to sendTokenData.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            mHasCompleted_toekn = true;
                            startMainActivityIfPrepared();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("PUSH_TOKEN", token);

                        BbManager.getInstance(getApplicationContext()).registerFcmToken(token);

                        e.commit();

                        sendTokenData(token);
                    }
                });
    }

    /**
     * Builds a JSON object from the token and the stored push settings (status, city code, weekday
     * flags and time) and posts it as the data field with the user id and key. The token flag is
     * set whether the post succeeds or not, and also when building the JSON fails.
     */
    private void sendTokenData(final String token) {
        final SharedPreferences prefs = SpAppPref.getPref(getApplicationContext());

        // Push Token情報をJSONにまとめる
        JSONObject pObj = new JSONObject();

        try {
            pObj.put("token", token);
            pObj.put("status", prefs.getString("PUSH_STATUS", "1")); // Push状態

            pObj.put("citycode", prefs.getString("WARNING", "")); // 警戒するcitycode

            // 定時Push情報
            pObj.put("asaichi_push", prefs.getBoolean("PUSH_TEIJI", false));

            pObj.put("asaichi_sun", prefs.getBoolean("TEIJI_SUN", false));
            pObj.put("asaichi_mon", prefs.getBoolean("TEIJI_MON", false));
            pObj.put("asaichi_tue", prefs.getBoolean("TEIJI_TUE", false));
            pObj.put("asaichi_wed", prefs.getBoolean("TEIJI_WED", false));
            pObj.put("asaichi_thu", prefs.getBoolean("TEIJI_THU", false));
            pObj.put("asaichi_fri", prefs.getBoolean("TEIJI_FRI", false));
            pObj.put("asaichi_sat", prefs.getBoolean("TEIJI_SAT", false));
            pObj.put("asaichi_time", prefs.getInt("TEIJI_TIME", 0));
        } catch (JSONException e) {
            e.printStackTrace();
            // JSONの作成に失敗したとき
            // 失敗しても起動は続行させる。
            mHasCompleted_toekn = true;
            startMainActivityIfPrepared();
            return;
        }


        // ユーザー情報の呼び出し
        final String user_id = prefs.getString("rnb_id", "");
        final String user_key = prefs.getString("rnb_key", "");

        // Json文字列 データを送信(POST)
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... param) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("user_key", user_key);
                // param[0] is the JSON text passed as the argument to executeOnExecutor below.
                params.put("data", param[0]);// 1番目のデータ

                HttpManager httpManager = new HttpManager();
                String json = null;
                try {
                    json = httpManager.doPost("https://app.example/api/interface/user/reg_android_token.php", params, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String responsoStr) {
                mHasCompleted_toekn = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pObj.toString());


    }

    /**
     * 設定関連
     */
    private void loadPrefData() {
        // Loads the pref list into the app model as [prefcode, prefname] pairs, skipping entries
        // with an empty prefcode; for example, {"prefcode":"01","prefname":"A"} becomes
        // ["01","A"]. Each array element is cast to a JSON object.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doGet("https://app.example/api/interface/get_pref_list.php");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                // A failure shows the error dialog and leaves mHasCompleted_pref false, so only
                // the dialog's OK button can move the app on.
                if (json == null) {
                    Log.e(TAG, "Pref Data Error");
                    showServerErrorDialog();
                    return;
                }

                try {
                    // JSON文字列をクラスに格納
                    JSONArray jsonArray = new JSONArray(json);
                    @SuppressWarnings("unchecked")
                    ArrayList<String[]> list = new ArrayList();

                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        String prefCode = JSONUtils.optString(jsonObj, "prefcode", "");

                        if (!prefCode.equals("")) {
                            String preName = JSONUtils.optString(jsonObj, "prefname", "");
                            list.add(new String[]{prefCode, preName});
                        }
                    }

                    ((CustomApplication) getApplicationContext()).getModel().setPrefList(list);
                } catch (JSONException e) {
                    // JSON 変換エラー
                    Log.e(TAG, StringUtils.convertStackTrace(e));
                    showServerErrorDialog();
                    return;
                }
                mHasCompleted_pref = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * 設定関連
     */
    private void loadCityData() {
        // Builds one city list per key of AppModel.MAIN_PREF_CODE_INFO. A city belongs to a key
        // when the first two characters of its citycode equal that key, so citycode 01100 goes
        // into the 01 list; the whole array is scanned once per key.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doGet("https://app.example/api/interface/get_city_list.php");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                // As with the pref list, a failure shows the dialog and leaves mHasCompleted_city
                // false.
                if (json == null) {
                    Log.e(TAG, "City Data Error");
                    showServerErrorDialog();
                    return;
                }

                try {
                    // JSON文字列をクラスに格納
                    JSONArray jsonArray = new JSONArray(json);
                    int length = jsonArray.length();

                    for (String prefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
                        // A fresh list is made for each key, and that same list instance is handed
                        // to both setCityList and setWeatherCityList.
                        @SuppressWarnings("unchecked")
                        ArrayList<String[]> list = new ArrayList();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            String citycode = JSONUtils.optString(jsonObj, "citycode", "");
                            if (!citycode.equals("")) {
                                String cityName = JSONUtils.optString(jsonObj, "cityname", "");

                                if (prefCode.equals(citycode.substring(0, 2))) {
                                    list.add(new String[]{citycode, cityName});
                                }

                            }
                        }
                        ((CustomApplication) getApplicationContext()).getModel().setCityList(prefCode, list);
                        ((CustomApplication) getApplicationContext()).getModel().setWeatherCityList(prefCode, list);
                    }
                } catch (JSONException e) {
                    // JSON 変換エラー
                    Log.e(TAG, StringUtils.convertStackTrace(e));
                    showServerErrorDialog();
                    return;
                }
                mHasCompleted_city = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For each tab section present in the response, stores its title, url and in_app flag
     * (defaulting to 1). A section that is present but lacks title or url raises JSONException and
     * counts as a failure. The fetch time is saved as GetHomeTabDate.
     */
    private void loadTabMenuData() {
        // The editor is created before the request and used in onPostExecute, where a single
        // commit writes every value at once.
        final SharedPreferences.Editor e = SpAppPref.getPref(CustomApplication.getInstance()).edit();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doGet("https://app.example/api/interface/gallery/get_home_tab4.php");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                // A failed fetch or parse shows the dialog and leaves mHasCompleted_tabmenu false.
                if (json == null) {
                    showServerErrorDialog();
                    return;
                }

                try {
                    // JSON文字列をクラスに格納
                    JSONObject jsonObj = new JSONObject(json);

                    JSONObject mapObj = jsonObj.optJSONObject("map");
                    if (mapObj != null) {
                        e.putString("MapTitle", mapObj.getString("title"));
                        e.putString("MapUrl", mapObj.getString("url"));
                        e.putInt("MapInApp", mapObj.optInt("in_app", 1));
                    }

                    JSONObject radioObj = jsonObj.optJSONObject("radio");
                    if (radioObj != null) {
                        e.putString("RadioTitle", radioObj.getString("title"));
                        e.putString("RadioUrl", radioObj.getString("url"));
                        e.putInt("RadioInApp", radioObj.optInt("in_app", 1));
                    }

                    JSONObject hawksObj = jsonObj.optJSONObject("hawks");
                    if (hawksObj != null) {
                        e.putString("HawksTitle", hawksObj.getString("title"));
                        e.putString("HawksUrl", hawksObj.getString("url"));
                        e.putInt("HawksInApp", hawksObj.optInt("in_app", 1));
                    }

                    JSONObject asadesuObj = jsonObj.optJSONObject("asadesu");
                    if (asadesuObj != null) {
                        e.putString("AsadesuTitle", asadesuObj.getString("title"));
                        e.putString("AsadesuUrl", asadesuObj.getString("url"));
                        e.putInt("AsadesuInApp", asadesuObj.optInt("in_app", 1));
                    }
                    JSONObject wishObj = jsonObj.optJSONObject("wish");
                    if (wishObj != null) {
                        e.putString("WishTitle", wishObj.getString("title"));
                        e.putString("WishUrl", wishObj.getString("url"));
                        e.putInt("WishInApp", wishObj.optInt("in_app", 1));
                    }
                    JSONObject newsObj = jsonObj.optJSONObject("news");

                    if (newsObj != null) {
                        e.putString("NewsTabTitle", newsObj.getString("title"));
                        e.putString("NewsTabUrl", newsObj.getString("url"));
                        e.putInt("NewsTabInApp", newsObj.optInt("in_app", 1));
                    }

                    Date date = new Date();
                    long time = date.getTime();
                    e.putLong("GetHomeTabDate", time);
                    e.commit();

                } catch (JSONException e) {
                    // JSON 変換エラー
                    Log.e(TAG, StringUtils.convertStackTrace(e));
                    showServerErrorDialog();
                    return;
                }
                mHasCompleted_tabmenu = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears every stored ad key before fetching, so a slot the server omits, or a failed fetch,
     * leaves no old ad behind.
     */
    private void loadKoukokuData() {
        final SharedPreferences.Editor e = SpAppPref.getPref(CustomApplication.getInstance()).edit();

        // 取得前にリセット
        e.remove("AdIdLeft");
        e.remove("AdUrlLeft");
        e.remove("AdImgUrlLeft");
        e.remove("AdIdRight");
        e.remove("AdUrlRight");
        e.remove("AdImgUrlRight");
        e.remove("AdIdBottom");
        e.remove("AdUrlBottom");
        e.remove("AdImgUrlBottom");
        e.remove("AdIdHawkd");
        e.remove("AdUrlHawks");
        e.remove("AdImgUrlHawks");
        e.remove("AdIdPoint");
        e.remove("AdUrlPoint");
        e.remove("AdImgUrlPoint");
        e.apply();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                String json = null;
                try {
                    json = hm.doGet("https://app.example/api/interface/app_ad/get_ad.php");
                } catch (IOException e) {
                    Log.e(TAG, StringUtils.convertStackTrace(e), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String json) {
                if (json == null) {
                    showServerErrorDialog();
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    // Each slot that is present needs id, url and img_url, or the whole response
                    // is treated as failed; the values already put on the editor are then never
                    // applied.
                    JSONObject leftObj = jsonObj.optJSONObject("left");
                    if (leftObj != null) {
                        e.putInt("AdIdLeft", leftObj.getInt("id"));
                        e.putString("AdUrlLeft", leftObj.getString("url"));
                        e.putString("AdImgUrlLeft", leftObj.getString("img_url"));
                    }

                    JSONObject rightObj = jsonObj.optJSONObject("right");
                    if (rightObj != null) {
                        e.putInt("AdIdRight", rightObj.getInt("id"));
                        e.putString("AdUrlRight", rightObj.getString("url"));
                        e.putString("AdImgUrlRight", rightObj.getString("img_url"));
                    }

                    JSONObject bottomObj = jsonObj.optJSONObject("bottom");
                    if (bottomObj != null) {
                        e.putInt("AdIdBottom", bottomObj.getInt("id"));
                        e.putString("AdUrlBottom", bottomObj.getString("url"));
                        e.putString("AdImgUrlBottom", bottomObj.getString("img_url"));
                    }

                    JSONObject hawksObj = jsonObj.optJSONObject("hawks");
                    if (hawksObj != null) {
                        e.putInt("AdIdHawkd", hawksObj.getInt("id"));
                        e.putString("AdUrlHawks", hawksObj.getString("url"));
                        e.putString("AdImgUrlHawks", hawksObj.getString("img_url"));
                    }

                    JSONObject pointObj = jsonObj.optJSONObject("point");
                    if (pointObj != null) {
                        e.putInt("AdIdPoint", pointObj.getInt("id"));
                        e.putString("AdUrlPoint", pointObj.getString("url"));
                        e.putString("AdImgUrlPoint", pointObj.getString("img_url"));
                    }
                    e.apply();
                } catch (JSONException e) {
                    // JSON 変換エラー
                    Log.e(TAG, StringUtils.convertStackTrace(e));
                    showServerErrorDialog();
                    return;
                }
                mHasCompleted_koukoku = true;
                startMainActivityIfPrepared();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * メインへの移行処理。
     * 全ての非同期通信が完了したらフラグを立てる。
     * 全てのフラグが立ったら移行処理開始。
     * また、さきに完了していた時の休憩処理も行う。
     */
    private void startMainActivityIfPrepared() {

        if (mIsPausing) {
            // 一時停止中はここで止まる
            return;
        }
        // Every one of the six loads must have reported; otherwise the last one to finish calls
        // this method again.
        if (!this.mHasCompleted_pref
                || !this.mHasCompleted_city
                || !this.mHasCompleted_toekn
                || !this.mHasCompleted_tabmenu
                || !this.mHasCompleted_koukoku
                || !this.mHasCompleted_tel_fix
        ) {
            return;
        }

        // uuidをbbに送信
        final SharedPreferences prefs = SpAppPref.getPref(this);
        final String uuid = prefs.getString("rnb_id", "");
        // Sends the stored user id to BbManager as extra info once everything is ready.
        BbManager.getInstance(getApplicationContext()).setExtraInfo("uuid", uuid);

        // Keeps the splash visible for about 500 ms from onCreate. After 350 ms the remainder is
        // 150, so the transition is posted 150 ms later; after 420 ms it is 80, at most 100, so
        // the transition happens at once.
        long remainingTime = 500 - (System.currentTimeMillis() - this.mStartTime);
        if (remainingTime <= 100) {
            // 500ms 以上経過しているか、残り100ms以下ならそのうえで処理を行う。
            startMainActivity();
        } else {
            // 残り時間だけ待ってから遷移する
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // If the activity paused before the delay ran out, nothing happens here;
                    // onResume then calls startMainActivityIfPrepared again, which schedules a
                    // fresh transition.
                    if (!mIsPausing) {
                        startMainActivity();
                    }
                }
            };
            mHandler.postDelayed(mRunnable, remainingTime);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPausing = false;
        // Picks up loads that completed while paused, since their calls returned early at the
        // pause check.
        startMainActivityIfPrepared();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPausing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a transition that is still waiting, so it does not start an activity after this
        // one is destroyed.
        if (mHandler != null && mRunnable != null) {
            // 遅延実行中の遷移を取り消す
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }

    private void startMainActivity() {
        // Both flags default to true, so a device that has saved neither counts as a first launch.
        boolean fs1 = SpAppPref.getPref(this).getBoolean("FIRST_SETTING", true);
        boolean fs2 = SpAppPref.getPref(this).getBoolean("FIRST_SETTING2", true);
        /* 初回起動ならtrue、そうでなければfalse */
        boolean isFirstLaunch = fs1 && fs2;

        // A repeated call, for example from the error dialog after a normal transition, skips
        // straight to finish.
        if (!mIsStarted) {
            mIsStarted = Boolean.valueOf(true);
            if (isFirstLaunch) {

                mAccessInfo.callAccessLogApi("アプリ初回起動");
                // The emergency-event switch decides the screen. The return skips finish here
                // because its callbacks finish the activity themselves.
                switchEmergencyEvent(SettingsFirstActivity.class);
                return;
            } else {
                // ディープリンク優先
                if (mTarget == null) {
                    switchEmergencyEvent(MainActivity.class);
                    return;
                } else {
                    // With a target, the emergency check is skipped and MainActivity receives the
                    // target and push flag; is_youtube_live is not passed on this path.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(INTENT_EXTRA_KEY_TARGET, mTarget);
                    intent.putExtra("pushTap", mPushTapped);
                    startActivity(intent);
                    mIsStarted = Boolean.valueOf(true);
                }
            }
        }
        finish();
    }

    /**
     * 緊急イベント
     *
     * @param nextActivity イベントが無い場合の遷移先
     */
    void switchEmergencyEvent(final Class<?> nextActivity) {

        // EmergencyEventSwitch runs on a new thread, given a Handler created here on the calling
        // thread and preferences from sharedPreferences. Both callbacks start an activity, set
        // mIsStarted and finish this one.
        new Thread(new EmergencyEventSwitch(new Handler()) {
            @Override
            protected SharedPreferences sharedPreferences() {
                return SpAppPref.getPref(SplashActivity.this);
            }

            @Override
            protected void onOpen(String url) {
                // イベントモード開催時
                Intent intent = new Intent(SplashActivity.this, WebSpecialActivity.class);
                intent.putExtra("url", url);

                mAccessInfo.callAccessLogApiWithParam("災害・イベントモード", url);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mIsStarted = Boolean.valueOf(true);
                finish();
            }

            @Override
            protected void onThrough(Integer status, String url) {
                // Status 0 opens the same event page as onOpen; any other status, or null, goes to
                // nextActivity with the is_youtube_live flag.
                if (status != null && status.intValue() == 0) {
                    Intent intent = new Intent(SplashActivity.this, WebSpecialActivity.class);
                    intent.putExtra("url", url);

                    mAccessInfo.callAccessLogApiWithParam("災害・イベントモード", url);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, nextActivity);
                    intent.putExtra("is_youtube_live", isYouTubeLive);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
                mIsStarted = Boolean.valueOf(true);
                finish();
            }
        }).start();
    }

    /**
     * Starts StepSensorService only when it is not already running, step sensors were not found
     * missing on an earlier launch, and the user has enabled counting.
     */
    private void startStepService() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
        String className = StepSensorService.class.getName();
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            if (serviceInfo.service.getClassName().equals(className)) {
                return;
            }
        }
        // センサーの有無をここでも判定
        SharedPreferences prefs = SpAppPref.getPref(this);
        // True means the sensors have not been found unavailable. A device lacking either the step
        // detector or the step counter stores false, so later launches skip the sensor lookup.
        boolean stepSensorAvailable = prefs.getBoolean("sp.stepsensor.available", true);
        // Defaults to false, so the service starts only after this flag has been saved as true.
        boolean stepSensorUserAvailable = prefs.getBoolean("sp.stepsensor.user.available", false);
        // そもそも未判定なら判定
        if (stepSensorAvailable) {
            // 端末判定
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

            if (stepCounter == null || stepDetector == null) {
                // sensorが存在してないと起動できない
                SharedPreferences.Editor e = SpAppPref.getPref(this).edit();
                e.putBoolean("sp.stepsensor.available", false);
                e.apply();
                return;
            }
        } else {
            // センサーが使えないので何もしない
            return;
        }

        // Both flags are required; the model's database is initialized before
        // StepSensorService.start is called.
        if (stepSensorAvailable && stepSensorUserAvailable) {
            ((CustomApplication) getApplicationContext()).getModel().initDB();
            StepSensorService.start(this);
        }
    }
}
