/*
 * Hosts the pedometer web pages in a WebView and turns the custom links those pages follow into
 * native actions. These actions switch step counting between Health Connect and the in-app
 * StepSensorService, request the activity-recognition and Health Connect permissions, and open
 * login, settings or external pages. onCreate checks the network, configures and loads the WebView
 * from the "url" extra, and registers the Health Connect permission launcher. After that, every
 * link the page follows goes through commonShouldOverrideUrlLoading. The user's choices live in
 * shared preferences under sp.stepsensor.user.available, sp.step.use.healthconnect and
 * sp.step.can.read.healthconnect, and onResume reads them to decide whether to push today's Health
 * Connect step count into the page script. The needReload, needClearHistory, firstPageUrl and
 * backPageIndex fields carry state between dialog clicks, lifecycle callbacks and goBack.
 */
package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.smartPhoneChannel.util.HealthConnectManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import jp.co.calronex.kbcapp.service.StepSensorService;
import jp.co.calronex.kbcapp.util.CustomContinuation;
import jp.co.calronex.kbcapp.util.EnpDb;

import org.apache.commons.io.FilenameUtils;

/**
 * setHeaderTitle, accessInfo and mSp are used below but not declared in this class, so they come
 * from RnbBaseActivity.
 */
public class WebHosuuActivity extends RnbBaseActivity {
    /**
     * Intent extra key for the address of the first page; goBack treats that address as the root
     * of this screen.
     */
    static final String INTENT_ACTION_EXTRA_URL = "url";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code sent along with the ACTIVITY_RECOGNITION permission request in
     * requestSensorPermissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE_SENSOR = 1;

    /**
     * Stays null when onCreate returns early on a network failure, and is set to null again in
     * onDestroy, which is why callbacks and lifecycle methods test it before use.
     */
    WebView webView;
    /**
     * Root page address: goBack finishes the activity when the WebView shows exactly this string,
     * and onResume rewrites it with a user_name parameter after login so that this comparison
     * still matches the reloaded root.
     */
    private String firstPageUrl = "";
    /**
     * History index saved just before the ranking page is opened, so that back from the ranking
     * page can jump there in one move; -1 means no index is saved.
     */
    private int backPageIndex = -1;

    // 他のActivity(ログイン画面等)から戻ってきたときにリロードするかのフラグ
    private boolean needReload = false;
    // リロードしたときに履歴を削除するかのフラグ
    private boolean needClearHistory = false;

    // Health Connect連携
    private HealthConnectManager healthConnectManager;
    /**
     * Launcher for the Health Connect permission screen; it is registered only on API 28 and
     * above, so it stays null on older devices.
     */
    ActivityResultLauncher<Set<String>> mRequestPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_web_hosuu);

        // ネットワークチェック（失敗したら処理を行わずエラーダイアログを表示する）
        if (!AppModel.checkNetwork(WebHosuuActivity.this)) {
            // The dialog's OK button finishes the activity; because webView is never assigned on
            // this path, goBack, onResume and onDestroy treat the WebView as absent.
            showServerErrorDialog();
            return;
        }

        // ------------- ヘッダー -------------
        setHeaderTitle("歩数計");
        ImageView btnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // バックボタン
                goBack();
            }
        });

        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomApplication.returnHomeTab(WebHosuuActivity.this);
            }
        });

        // ------------- WebView表示 -------------
        Intent intent = getIntent();
        firstPageUrl = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);
        webView = (WebView) findViewById(R.id.webView);
        // httpとhttpsの混在を互換モードで許可（画像等のパッシブコンテンツのみ）
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach RnbHosuuJavascriptInterface through the global name jsIF.
        webView.addJavascriptInterface(new RnbHosuuJavascriptInterface(this), "jsIF");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String currentUserAgentString = webView.getSettings().getUserAgentString();
        // The fixed suffix is appended directly to the stock user agent string, with no separating
        // space.
        webView.getSettings().setUserAgentString(currentUserAgentString + "kbcapp_40005");

        // キャッシュの初期化
        webView.clearCache(true);
        // The cache was cleared just before, so despite LOAD_CACHE_ELSE_NETWORK this first load
        // comes from the network; later navigations may reuse cached responses.
        webView.loadUrl(firstPageUrl);

        mFirebaseAnalytics.logEvent("kbc_pedometer_steps", new Bundle());

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Both shouldOverrideUrlLoading overloads reduce the request to its address string and
        // delegate to commonShouldOverrideUrlLoading, so older and newer WebView versions route
        // links the same way.
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // needClearHistory is set by onResume just before it reloads the page with
                // user_name; clearing history once that page finishes drops the entries from
                // before login, so back cannot return to them.
                if (needClearHistory) {
                    needClearHistory = false; // 先にフラグを折らないと無限呼び出しになる
                    webView.clearHistory();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
        });

        webView.setVisibility(View.VISIBLE);

        // ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q), so earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!checkSensorPermissions()) {
                requestSensorPermissions();
            }
        }

        // Must run during onCreate, because registerForActivityResult has to be called before the
        // activity reaches the started state.
        createHealthConnectPermission();
    }

    /**
     * On a full grant, the callback sets sp.step.can.read.healthconnect to true, stops the in-app
     * step service and pushes today's steps to the page. Otherwise it clears that flag and
     * sp.stepsensor.user.available, reloads the current page and shows a toast.
     */
    private void createHealthConnectPermission() {
        if(Build.VERSION.SDK_INT < 28){
            // OSが古いときは何もしない
            return;
        }

        if(healthConnectManager == null){
            healthConnectManager = new HealthConnectManager(this);
        }

        // 許可の結果を受け取るインターフェースを作成
        mRequestPermissions = registerForActivityResult(healthConnectManager.requestPermissionsActivityContract(), (result)->{
            SharedPreferences.Editor edit;

            // The grant counts only if every permission listed by the manager came back granted; a
            // partial grant takes the failure branch.
            if(result.containsAll(healthConnectManager.getPermissions())){
                // 権限取得できた
                Log.i("HealthConnect Test", "Grant Permission OK");

                edit = SpAppPref.getPref(WebHosuuActivity.this).edit();
                edit.putBoolean("sp.step.can.read.healthconnect", true);
                edit.apply();

                // 独自歩数カウントが起動していたら終了する
                try {
                    // The empty catch lets the step read below go ahead even if stopping the
                    // service throws.
                    Intent serviceIntent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
                    CustomApplication.getInstance().stopService(serviceIntent);
                } catch (Exception e) {}

                readTodayStepsDataFromHealthConnect();
            }else{
                edit = SpAppPref.getPref(WebHosuuActivity.this).edit();
                edit.putBoolean("sp.step.can.read.healthconnect", false);
                Log.i("HealthConnect Test", "Grant Permission NG");
                edit.putBoolean("sp.stepsensor.user.available", false);
                edit.apply();
                if (webView != null) {
                    webView.reload();
                }
                Toast.makeText(WebHosuuActivity.this, "ヘルスコネクトで権限が許可されていません", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs when the page signals that Health Connect was chosen. If Health Connect is missing or
     * outdated, it shows the store dialog. Otherwise it asks, asynchronously, whether the
     * permissions are already held. If they are, it sets both Health Connect flags, stops the
     * in-app service and reads today's steps. If not, it opens the permission screen, whose answer
     * arrives in the callback registered by createHealthConnectPermission.
     */
    private void checkHealthConnectPermission(){
        if(Build.VERSION.SDK_INT < 28){
            // OSが古いときは何もしない
            return;
        }

        // healthConnectManager is created in createHealthConnectPermission during onCreate under
        // the same API 28 check, so it is set by the time this line runs.
        if(!healthConnectManager.isHealthConnectAvailable()){
            showHealthConnectDialog();
            return;
        }

        // Errors are only logged and leave the preferences untouched; the callback returns null
        // only because its interface requires a return value.
        healthConnectManager.hasPermissionWithCallback((result, t) -> {
            if(t != null){
                Log.i("HealthConnect Test", "Check permission error : " + t);
                return null;
            }
            Log.i("HealthConnect Test", "Check permission result : " + result);

            SharedPreferences.Editor edit;

            if(result) {
                // 権限取得できた
                edit = SpAppPref.getPref(WebHosuuActivity.this).edit();
                edit.putBoolean("sp.step.can.read.healthconnect", true);
                edit.putBoolean("sp.step.use.healthconnect", true);
                edit.apply();

                // 独自歩数カウントが起動していたら終了する
                try {
                    Intent serviceIntent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
                    CustomApplication.getInstance().stopService(serviceIntent);
                } catch (Exception e) {
                }

                readTodayStepsDataFromHealthConnect();
            }else{
                if (mRequestPermissions != null) {
                    healthConnectManager.requestPermissions(mRequestPermissions);
                }
            }
            return null;
        });
    }

    /**
     * Gives readAndSaveTodayStepCount a CustomContinuation that wraps a CompletableFuture, then
     * reacts when that future completes. On success it hands the count to the page's
     * app_pedometer.setTodayStep function; on failure it only logs.
     */
    private void readTodayStepsDataFromHealthConnect(){
        if(Build.VERSION.SDK_INT < 28){
            // OSが古いときは何もしない
            return;
        }

        final var future = new CompletableFuture<Long>();
        healthConnectManager.readAndSaveTodayStepCount(new CustomContinuation<>(future));

        // whenComplete may run on whichever thread completes the future, so the WebView call is
        // posted with runOnUiThread, since WebView methods must run on the UI thread.
        future.whenComplete((todaySteps, t) ->{
            if(t != null){
                Log.i("HealthConnect Test", "Check permission error : " + t);
                return;
            }
            Log.i("HealthConnect Test", "todaySteps : " + todaySteps);

            runOnUiThread(()->{
                // The activity may be destroyed between the request and the result; onDestroy sets
                // webView to null, and this check covers that case.
                if (webView == null) {
                    return;
                }
                // With 4321 steps, the script becomes app_pedometer.setTodayStep(4321) inside
                // try/catch, so a page without that object only logs a console warning; the null
                // callback discards the script's result.
                webView.evaluateJavascript(
                        "try { "
                                + "app_pedometer.setTodayStep(" + todaySteps + "); "
                                + "} catch(e) { console.warn(e); }",
                        null
                );
            });
        });
    }

    /**
     * Finishes the activity when there is no WebView or when the root page is showing. From the
     * ranking page it jumps straight back to the page saved in backPageIndex. Otherwise it steps
     * back one entry, and if no history is left it reloads the root instead.
     */
    private void goBack() {
        if (webView == null) {
            // バックボタン
            this.finish();
            return;
        }
        String url = webView.getUrl();
        if (url == null || url.equals(firstPageUrl)) {
            // 最初のページなら終了
            this.finish();
            return;
        } else if (url.startsWith("https://ap.station.example/api/pedometer/pedometer_ranking.php")) {
            // ランキングページ
            if (backPageIndex >= 0) {
                // ランキング遷移前のページまで戻る
                WebBackForwardList historyList = webView.copyBackForwardList();
                int currentIndex = historyList.getCurrentIndex();
                // The offset is negative when moving back: with a saved index of 2 and a current
                // index of 5, step is -3, so goBackOrForward moves back three entries at once.
                int step = (backPageIndex - currentIndex);
                if (webView.canGoBackOrForward(step)) {
                    webView.goBackOrForward(step);
                    // The saved index is used at most once; the next ranking link stores a fresh
                    // one.
                    backPageIndex = -1;
                    return;
                } else {
                    backPageIndex = -1;
                }
            }
            // 遷移できなかった場合は最初のページに戻す
            webView.loadUrl(firstPageUrl);
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // canGoBack can be false after clearHistory has run, so the root page is loaded again
            // instead of doing nothing.
            webView.loadUrl(firstPageUrl);
        }
    }

    // ------------- WebView内のURL遷移の共通処理 -------------
    @SuppressWarnings("deprecation")
    private boolean commonShouldOverrideUrlLoading(String url) {
        // A return of true means the app handled the address and the WebView does not load it. A
        // return of false, which happens only for non-PDF https pages under the app's API path,
        // lets the WebView load it. Most kbcapp commands are matched by exact string, so a command
        // with extra characters falls through to the ACTION_VIEW at the end.
        if ("kbcapp://pedometer_setting".equals(url)) {
            // addQueryOnCustomUrl appends uuid and, when a point user is logged in, user_name.
            String fullUrl = addQueryOnCustomUrl("https://ap.station.example/api/pedometer/pedometer_setting2_android.php");
            webView.loadUrl(fullUrl);
            mFirebaseAnalytics.logEvent("kbc_pedometer_setting", new Bundle());
            accessInfo.callAccessLogApi("歩数計設定");
            return true;
        }
        if ("kbcapp://pedometer_campaign_list".equals(url)) {
            String fullUrl = addQueryOnCustomUrl("https://ap.station.example/api/pedometer/pedometer_campaign_list.php");
            webView.loadUrl(fullUrl);
            mFirebaseAnalytics.logEvent("kbc_pedometer_campaign_list", new Bundle());
            accessInfo.callAccessLogApi("歩数計キャンペーン一覧");
            return true;
        }
        if (url.startsWith("kbcapp://pedometer_ranking")) {
            // 戻るボタンでランキング遷移前のページに戻れるよう現在のページIndexを記憶
            WebBackForwardList historyList = webView.copyBackForwardList();
            // The index is read before the ranking page loads, so it points at the page that held
            // the ranking link.
            backPageIndex = historyList.getCurrentIndex();

            final Uri parsedUrl = Uri.parse(url);
            String query = parsedUrl.getQuery();
            // The custom link's query is carried over unchanged; for example, a link ending in
            // ?a=1 opens the ranking page with ?a=1.
            if (query != null && query.length() != 0) {
                url = "https://ap.station.example/api/pedometer/pedometer_ranking.php?" + query;
            } else {
                url = "https://ap.station.example/api/pedometer/pedometer_ranking.php";
            }
            webView.loadUrl(url);
            mFirebaseAnalytics.logEvent("kbc_pedometer_ranking", new Bundle());
            accessInfo.callAccessLogApi("歩数計ランキング");
            return true;
        }
        if ("kbcapp://osSettingPrivacy".equals(url)) {
            // アプリごとのパーミッション設定を開く
            final String packageUri = "package:" + getPackageName();
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageUri)));
            return true;
        }
        if (url.startsWith("in-app://web/")) {
            final int schemeLength = 13;
            final String targetUrl = url.substring(schemeLength);
            final Uri parsedUrl = Uri.parse(targetUrl);

            if (parsedUrl == null) {
                return true;
            }

            // 自社ドメインの場合
            final String host = parsedUrl.getHost();
            // A target whose host contains the app's own domain opens in a separate
            // WebViewActivity; any other host is handed to an external viewer.
            if (host != null && (host.contains("station.example") || url.startsWith("https://ap.station.example/api/"))) {
                // 内部リンク
                final Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", targetUrl);
                startActivity(intent);
                return true;
            }

            // 外部リンク
            startActivitySafely(new Intent(Intent.ACTION_VIEW, parsedUrl));
            return true;
        }
        if (url.startsWith("out-app://web/")) {
            final int schemeLength = 14;
            final Uri parsedUrl = Uri.parse(url.substring(schemeLength));

            if (parsedUrl == null) {
                return true;
            }

            // 外部リンク
            startActivitySafely(new Intent(Intent.ACTION_VIEW, parsedUrl));
            return true;
        }
        // The dialog appears only when no point user name is stored; for a logged-in user the link
        // is consumed and nothing else happens.
        if ("kbcapp://point_user_login".equals(url)) {
            // 未ログインの場合はログインを促す
            SharedPreferences mSp = SpAppPref.getPref(WebHosuuActivity.this);
            String USER_NAME = mSp.getString("pointUserName", "");
            if ("".equals(USER_NAME)) {
                showLoginDialog();
            }
            return true;
        }
        // The choice is recorded first; checkHealthConnectPermission may then turn
        // sp.stepsensor.user.available off again through its dialogs, or flip the read flag
        // through the permission result.
        if ("kbcapp://isHealthConnectEnabled=true".equals(url)) {
            SharedPreferences.Editor edit;
            edit = SpAppPref.getPref(WebHosuuActivity.this).edit();
            edit.putBoolean("sp.stepsensor.user.available", true);
            edit.putBoolean("sp.step.use.healthconnect", true);
            edit.apply();
            checkHealthConnectPermission();
            return true;
        }

        // Switches to the in-app counter. It clears the Health Connect flag, deletes the smart
        // step log for yesterday and writes -1 under LATEST_STEP and LATEST_TIME, then either
        // starts the service or asks the user to log in.
        if ("kbcapp://isPedometerEnabled=true".equals(url)) {
            // 歩数計の利用可否切り替え（有効化）
            SharedPreferences sp = SpAppPref.getPref(WebHosuuActivity.this);
            SharedPreferences.Editor edit;
            edit = sp.edit();
            edit.putBoolean("sp.stepsensor.user.available", true);
            edit.putBoolean("sp.step.use.healthconnect", false);
            edit.apply();

            // DB更新
            AppModel model = CustomApplication.getInstance().getModel();
            model.initDB();
            EnpDb db = model.mDb;
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year boundaries, so on the first day of a month
            // this gives the last day of the previous month; MONTH is zero-based, which is why one
            // is added below.
            calendar.add(Calendar.DATE, -1);
            db.deleteSmartStepLog(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            db.writeUtilityTable("LATEST_STEP", -1L);
            db.writeUtilityTable("LATEST_TIME", -1L);

            // ポイントユーザー名を取得
            String USER_NAME = sp.getString("pointUserName", "");
            // The service starts only for a logged-in point user; the login dialog's cancel button
            // turns the pedometer flag back off.
            if ("".equals(USER_NAME)) {
                // 未登録の場合はダイアログ表示
                showLoginDialog();
            } else {
                // 登録済みの場合
                startStepService();
            }
            return true;
        }

        // Only the user flag is cleared, and sp.step.use.healthconnect is kept; with the user flag
        // false, onResume no longer reads Health Connect steps.
        if ("kbcapp://isPedometerEnabled=false".equals(url)) {
            // 歩数計の利用可否切り替え（無効化）
            SharedPreferences sp = SpAppPref.getPref(WebHosuuActivity.this);
            SharedPreferences.Editor edit;
            edit = sp.edit();
            edit.putBoolean("sp.stepsensor.user.available", false);
            edit.apply();

            // サービスの終了処理
            final Intent serviceIntent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
            CustomApplication.getInstance().stopService(serviceIntent);
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // PDFのリンクは外部ブラウザで開く
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // contains is used rather than equals, so any extension that includes "pdf" opens
            // outside the app.
            if (extension != null && extension.contains("pdf")) {
                final Uri parsedUrl = Uri.parse(url);
                startActivitySafely(new Intent(Intent.ACTION_VIEW, parsedUrl));
                return true;
            }
            // api配下でなければ外部ブラウザで開く
            if (!url.startsWith("https://ap.station.example/api/")) {
                final Uri parsedUrl = Uri.parse(url);
                startActivitySafely(new Intent(Intent.ACTION_VIEW, parsedUrl));
                return true;
            }

            try {
                // Only the last path segment is compared, because URL.getPath excludes the query;
                // a campaign detail address with ?id=3 still logs the event. A malformed address
                // is logged, and the page still loads in the WebView.
                String name = FilenameUtils.getName(new URL(url).getPath());
                if (name != null && name.equals("pedometer_campaign_detail.php")) {
                    mFirebaseAnalytics.logEvent("kbc_pedometer_campaign_detail", new Bundle());
                    accessInfo.callAccessLogApi("歩数計キャンペーン詳細");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // WebViewで表示する
            return false;
        }
        // Every other scheme, including unmatched kbcapp commands, goes to the system as an
        // ACTION_VIEW intent.
        Uri parsedUrl = Uri.parse(url);
        startActivitySafely(new Intent(Intent.ACTION_VIEW, parsedUrl));
        return true;
    }

    /**
     * Concatenates the query by hand, so the base address must not already contain a query. The
     * user name is encoded and rnb_id is not: with rnb_id abc and user name "a b", the result ends
     * in ?uuid=abc&user_name=a%20b.
     */
    private String addQueryOnCustomUrl(String url) {
        SharedPreferences sp = SpAppPref.getPref(WebHosuuActivity.this);
        String rnb_id = sp.getString("rnb_id", "");
        String USER_NAME = sp.getString("pointUserName", "");

        url = url + "?uuid=" + rnb_id;
        if (!"".equals(USER_NAME)) {
            // ログイン済みの場合
            url = url + "&user_name=" + Uri.encode(USER_NAME);
        }
        return url;
    }

    private boolean checkSensorPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACTIVITY_RECOGNITION);
        // Result is true only when ACTIVITY_RECOGNITION is currently granted.
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestSensorPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.ACTIVITY_RECOGNITION },
                REQUEST_PERMISSIONS_REQUEST_CODE_SENSOR);
    }

    /**
     * The register and login buttons both open WebPointActivity with uuid and from_hosuu, then set
     * needReload so that onResume reloads the page with user_name on return. Cancel turns the
     * pedometer off and stops the service. Touches outside the dialog do not dismiss it.
     */
    private void showLoginDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("ログインしてください")
                .setMessage("歩数計を有効にするには、ポイントユーザーでのログインが必要です。")
                .setPositiveButton("登録はこちら", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
                        String rnb_id = sp.getString("rnb_id", "");
                        Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
                        intent.putExtra("url", "https://ap.station.example/api/point/user_reg.php?uuid=" + rnb_id);
                        intent.putExtra("from_hosuu", true);
                        startActivity(intent);
                        // Set after startActivity; the flag is checked when the user comes back
                        // and onResume runs.
                        needReload = true;
                    }
                }).setNegativeButton("ログインはこちら", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
                        String rnb_id = sp.getString("rnb_id", "");
                        Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
                        intent.putExtra("url", "https://ap.station.example/api/point/index.php?uuid=" + rnb_id);
                        intent.putExtra("from_hosuu", true);
                        startActivity(intent);
                        needReload = true;
                    }
                }).setNeutralButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("sp.stepsensor.user.available", false);
                        edit.apply();

                        // サービスの終了処理
                        final Intent serviceIntent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
                        CustomApplication.getInstance().stopService(serviceIntent);
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Both buttons turn the pedometer flag off. The store button opens the Health Connect store
     * page and sets needReload. Cancel stops the in-app service and reloads the page at once.
     */
    private void showHealthConnectDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("ヘルスコネクト")
                .setMessage("バージョンが古くなっているか、アプリがインストールされていません。")
                .setPositiveButton("ストアはこちら", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final SharedPreferences.Editor edit;
                        edit = SpAppPref.getPref(CustomApplication.getInstance()).edit();
                        edit.putBoolean("sp.stepsensor.user.available", false);
                        edit.apply();

                        // Health ConnectのPlayストアページを開く
                        final Uri uri = Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.google.android.apps.healthdata&hl=ja");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivitySafely(intent);
                        // onResume acts on this flag only when a point user name is stored;
                        // otherwise it just clears the flag.
                        needReload = true;
                    }
                }).setNeutralButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor edit;
                        edit = SpAppPref.getPref(CustomApplication.getInstance()).edit();
                        edit.putBoolean("sp.stepsensor.user.available", false);
                        edit.apply();

                        // サービスの終了処理
                        final Intent serviceIntent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
                        CustomApplication.getInstance().stopService(serviceIntent);

                        // ここで画面更新する
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The return value is always false, and every caller here ignores it and returns true on its
     * own.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    // メニューキーを無効化し、戻るキーでWebViewを戻す
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events for menu and back are consumed; all other events, including the
        // matching key-up events, go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showServerErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onCreate stopped before setting up the WebView, so the screen can only be
                // closed.
                WebHosuuActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Resumes the WebView. If all three pedometer flags are true, it pushes today's Health Connect
     * steps to the page. After a login or registration screen, it reloads both the root address
     * and the current page with the stored user_name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();

            // ヘルスコネクトが利用可能なら今日の歩数を取得
            SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
            Boolean isPedometerEnabled = sp.getBoolean("sp.stepsensor.user.available", false); // 歩数計ユーザーの利用可否設定
            Boolean canReadHealthconnect = sp.getBoolean("sp.step.can.read.healthconnect", false);
            Boolean isHealthConnectEnabled = sp.getBoolean("sp.step.use.healthconnect", false);
            if (isPedometerEnabled && canReadHealthconnect && isHealthConnectEnabled) {
                readTodayStepsDataFromHealthConnect();
            }

            // ログイン・登録画面から戻ったときにページを再読み込み
            if (needReload) {
                needReload = false;
                // The current address is captured before anything is rewritten; if it is null or
                // no user name is stored, the flag is still consumed but nothing reloads.
                String url = this.webView.getUrl();

                if (url == null) {
                    return;
                }

                String USER_NAME = mSp.getString("pointUserName", "");
                if ("".equals(USER_NAME)) {
                    return;
                }

                // user_nameを付け直す
                needClearHistory = true; // 再読み込み後に履歴も削除
                // Worked case: root P?uuid=u and user n become P?uuid=u&user_name=n. The rebuild
                // then copies uuid, skips every user_name and appends user_name=n once, giving
                // P?uuid=u&user_name=n. Each remaining parameter name is kept once, with its first
                // value.
                firstPageUrl = firstPageUrl + "&user_name=" + Uri.encode(USER_NAME);
                Uri firstPageUri = Uri.parse(firstPageUrl);
                Uri.Builder firstPageUriBuilder = firstPageUri.buildUpon();
                firstPageUriBuilder.clearQuery();
                for (String name : firstPageUri.getQueryParameterNames()) {
                    if (!name.equals("user_name")) {
                        firstPageUriBuilder.appendQueryParameter(name, firstPageUri.getQueryParameter(name));
                    }
                }
                firstPageUriBuilder.appendQueryParameter("user_name", USER_NAME);
                firstPageUrl = firstPageUriBuilder.build().toString();

                // The current page gets the same treatment; because needClearHistory is already
                // set, onPageFinished clears history after this load.
                Uri uri = Uri.parse(url);
                Uri.Builder uriBuilder = uri.buildUpon();
                uriBuilder.clearQuery();
                for (String name : uri.getQueryParameterNames()) {
                    if (!name.equals("user_name")) {
                        uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                    }
                }
                uriBuilder.appendQueryParameter("user_name", USER_NAME);
                this.webView.loadUrl(uriBuilder.build().toString());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses WebView processing while the activity is not visible; onResume restarts it.
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears and destroys the WebView, then sets the field to null so that late Health Connect
        // callbacks and the lifecycle methods skip it.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }


    /**
     * Scans the running services by class name to see whether StepSensorService is active. In
     * Health Connect mode, it stops that service and turns the pedometer off when no user name is
     * stored. Otherwise, if the service is not running, it starts it only with a user name,
     * sp.stepsensor.available (default true) and the user flag all present. Its one caller sets
     * sp.step.use.healthconnect to false just before calling, so that call runs the else branch.
     */
    private void startStepService() {
        SharedPreferences sp = SpAppPref.getPref(this);
        boolean useHealthConnect = sp.getBoolean("sp.step.use.healthconnect", false);

        // 現時点で歩数計サービスが動作しているかチェック
        ActivityManager manager = (ActivityManager) super.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running service entries as the system will return.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isRun = false;
        String className = StepSensorService.class.getName();

        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) {
                isRun = true;
                break;
            }
        }

        if(useHealthConnect){
            if(isRun){
                // Healthconnectでは独自カウントを使わないので、サービスが起動していたら終了する
                final Intent intent = new Intent(CustomApplication.getInstance(), StepSensorService.class);
                CustomApplication.getInstance().stopService(intent);
            }
            String USER_NAME = sp.getString("pointUserName", "");
            if ("".equals(USER_NAME)) {
                // ポイントユーザー未登録の場合は歩数計を無効にする
                SharedPreferences.Editor edit;
                edit = sp.edit();
                edit.putBoolean("sp.stepsensor.user.available", false);
                edit.apply();
                return;
            }
        }else{
            if (!isRun) {
                // ポイントユーザー未登録の場合は歩数計を無効にする
                String USER_NAME = sp.getString("pointUserName", "");
                if ("".equals(USER_NAME)) {
                    SharedPreferences.Editor edit;
                    edit = sp.edit();
                    edit.putBoolean("sp.stepsensor.user.available", false);
                    edit.apply();
                    return;
                }

                // サービス起動
                Boolean isStepsensorAvailable = sp.getBoolean("sp.stepsensor.available", true); // 歩数計の動作可否設定
                Boolean isPedometerEnabled = sp.getBoolean("sp.stepsensor.user.available", false); // 歩数計ユーザーの利用可否設定
                if (!"".equals(USER_NAME) && isStepsensorAvailable && isPedometerEnabled) {
                    // The model's database is initialised before the service starts, following the
                    // same order as the enable handler in commonShouldOverrideUrlLoading.
                    AppModel model = ((CustomApplication)getApplicationContext()).getModel();
                    model.initDB();
                    StepSensorService.start(this);
                }
            }
        }
    }
}
