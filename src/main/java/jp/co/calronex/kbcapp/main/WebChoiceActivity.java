/*
 * Hosts a WebView that loads a URL passed in the launching intent and decides, link by link, what
 * stays inside it. Navigation goes through commonShouldOverrideUrlLoading: in-app prize links
 * start a server check on a background task, other schemes, PDFs and off-domain links are handed
 * to external apps, and pages on the broadcaster.example domain load in place. Each time the page
 * file name changes, onPageStarted sends one analytics event and one access-log entry, taking both
 * from the shared PAGES and ACCESS tables and the currentPage field. The prize result then opens
 * an ad list, a hook URL, or the subscription form, and the activity finishes.
 */
package jp.co.calronex.kbcapp.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebChoiceActivity extends RnbBaseActivity {

    static final boolean DEBUG = false;
    static final String TAG = "WebChoiceActivity";
    /**
     * Intent extra key for the URL to load; when it is absent, onCreate loads nothing and
     * registers no JavaScript bridge.
     */
    public static final String INTENT_ACTION_EXTRA_URL  = "INTENT_ACTION_EXTRA_URL";

    private FirebaseAnalytics mFirebaseAnalytics;
    private MyAdInterstitialManager myAdInterstitialManager;

    /**
     * Boolean extra; when true, pressing back on the first page reopens MainActivity before
     * finishing.
     */
    static final String INTENT_ACTION_EXTRA_START_LINK = "start_link";
    private boolean startLinkFlag = false;
    /**
     * Keys are bare file names, because onPageStarted looks them up by the last path segment, so
     * directories and query strings never affect the match.
     */
    private static final Map<String, String> PAGES;
    static {
        Map<String, String> tmp = new HashMap<String, String>();
        tmp.put("question_list.php", "kbc_question_list");
        tmp.put("question_parent.php", "kbc_question_parent_list");
        tmp.put("question_question.php", "kbc_question_answer_select");
        tmp.put("question_response_confirm.php", "kbc_question_answer_confirm");
        tmp.put("question_response_entry.php", "kbc_question_answer_complete");
        tmp.put("question_response.php", "kbc_question_result");
        tmp.put("question_prize.php", "kbc_question_apply_input");
        tmp.put("question_prize_confirm.php", "kbc_question_apply_confirm");
        tmp.put("question_prize_entry.php", "kbc_question_apply_complete");
        tmp.put("contact.php", "kbc_question_contact");
        PAGES = Collections.unmodifiableMap(tmp);
    }

    /**
     * Uses the same file-name keys as PAGES; each value is the label passed to the access-log call
     * for that page.
     */
    private static final Map<String, String> ACCESS;
    static {
        Map<String, String> tmp = new HashMap<String, String>();
        tmp.put("question_list.php", "4択一覧");
        tmp.put("question_parent.php", "4択質問一覧");
        tmp.put("question_question.php", "4択アンケート選択");
        tmp.put("question_response_confirm.php", "4択回答選択");
        tmp.put("question_response_entry.php", "4択回答完了");
        tmp.put("question_response.php", "4択回答結果確認");
        tmp.put("question_prize.php", "アンケート抽選結果選択");
        tmp.put("question_prize_confirm.php", "アンケート当選後入力");
        tmp.put("question_prize_entry.php", "アンケート当選後応募完了");
        tmp.put("contact.php", "アンケート抽選結果一覧");
        ACCESS = Collections.unmodifiableMap(tmp);
    }

    private WebView mWv;
    /**
     * Name of the last page seen by onPageStarted; starting empty lets the first page be counted,
     * and equal names in a row (a reload, say) are not logged twice.
     */
    private String currentPage = "";

    /**
     * Created in onCreate on the main thread, so runnables posted by the ad methods run on the UI
     * thread whichever thread calls them.
     */
    Handler mHandler;

    @SuppressWarnings({ "deprecation", "unused" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.activity_webview );

        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mHandler = new Handler();

        // Returning here leaves mWv null, which is why the lifecycle methods and back handling all
        // null-check it; the dialog's OK button finishes the activity.
        if (!AppModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }

        setHeaderTitle("番組に参加");

        // The header back button walks the WebView history first and closes the screen only when
        // there is nothing to go back to.
        findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mWv != null && mWv.canGoBack() ){
                    mWv.goBack();
                }else{
                    finish();
                }
            }
        });

        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomApplication.returnHomeTab(WebChoiceActivity.this);
            }
        });

        mWv = (WebView) findViewById( R.id.webView );
        initWebView();

        // Remote debugging of the page follows the build type, so only debug builds expose it.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // パラメータの受け取り.
        Intent intent = getIntent();
        if( intent != null ){
            startLinkFlag = intent.getBooleanExtra(INTENT_ACTION_EXTRA_START_LINK, false);
            String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);

            // The JavaScript bridge is registered under the name "kbcapp" before loadUrl, so the
            // first page can already reach it; clearing the cache makes each launch fetch pages
            // fresh.
            if( url != null ){
                RnbJavascriptInterface jInterface = new RnbJavascriptInterface(this);
                jInterface.setAdMobFlag();
                mWv.addJavascriptInterface(jInterface, "kbcapp");

                mWv.clearCache(true);

                mWv.loadUrl(url);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mWv != null) {
            mWv.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Loading is stopped before the WebView is paused so that no page keeps working while the
        // activity is in the background.
        if (mWv != null) {
            mWv.stopLoading();
            mWv.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown order is clear state, then destroy; nulling the field makes the other null
        // checks skip the destroyed view.
        if (mWv != null) {
            mWv.removeAllViews();
            mWv.clearHistory();
            mWv.clearCache(true);
            mWv.destroy();
            mWv = null;
        }
    }

    private void initWebView () {
        setWebViewClient(mWv);
        initWebSettings(mWv.getSettings());

        mWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The progress callback is empty, so page progress is not shown anywhere.
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * Each call builds a new manager, replacing any earlier one, and starts loading with the two
     * unit IDs from string resources.
     */
    public void preparAdMob() {
        mHandler.post(new Runnable() {
            public void run() {
                myAdInterstitialManager = new MyAdInterstitialManager(
                        WebChoiceActivity.this,
                        getString(R.string.gam_unit_fullscreen_question),
                        getString(R.string.admob_app_unit_fullscreen_question)
                        );
                myAdInterstitialManager.load();
            }
        });
    }

    /**
     * Does nothing unless an ad has finished loading; both callbacks are empty, so nothing happens
     * after the ad closes or fails to show.
     */
    public void showAdMob() {
        if (myAdInterstitialManager != null && myAdInterstitialManager.isAdLoaded()) {
            mHandler.post(new Runnable() {
                public void run() {
                    myAdInterstitialManager.show(WebChoiceActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError p0) {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }

                    });

                }
            });
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads pass the URL string to the same routing method, so
     * the older and newer callback forms behave alike.
     */
    void setWebViewClient(WebView webView){
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                try {
                    URL httpURL = new URL(url);
                    String pageName = FilenameUtils.getName(httpURL.getPath());

                    if (!currentPage.equals(pageName) && pageName != null) {
                        if (PAGES.containsKey(pageName)) {
                            final String eventName = PAGES.get(pageName);

                            mFirebaseAnalytics.logEvent(
                                eventName,
                                new Bundle()
                            );
                        }

                        if (ACCESS.containsKey(pageName)) {
                            final String accessMsg = ACCESS.get(pageName);
                            accessInfo.callAccessLogApi(accessMsg);
                        }

                        // Unknown pages also become currentPage, so returning to a known page
                        // after one of them logs that page again.
                        currentPage = pageName;
                    }
                } catch (java.net.MalformedURLException e) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        });
    }

    void initWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);

        //// 読み込み関係.
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources instead of blocking
        // all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        String oldAgent = settings.getUserAgentString();
        // The marker is appended with no separator, so it sits at the very end of the WebView's
        // default user-agent string.
        String newAgent = oldAgent + "kbcapp_40005";
        settings.setUserAgentString(newAgent);
    }

    /**
     * A missing handler app is logged and swallowed instead of crashing; the result is false on
     * both paths, and callers ignore it.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN events are handled here: menu is consumed, and back either steps
        // through the history or leaves, reopening MainActivity with CLEAR_TOP first when started
        // from a link.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_BACK) {
                if( mWv != null && mWv.canGoBack() ){
                    mWv.goBack();
                } else {
                    if (startLinkFlag) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                }

                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void showServerErrorDialog() {
        // Showing a dialog on a finishing or destroyed activity would fail, so it is skipped; this
        // dialog's OK closes the screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(R.string.alert_message_network_error);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        ad.create().show();
    }

    /**
     * Returning true stops the WebView from loading the URL, and false lets it load. The checks
     * run in order: prize scheme, non-HTTP schemes, PDFs, own domain, and anything else goes to an
     * external app.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        final String inAppSchema = "in-app://prize/";

        if (url.startsWith(inAppSchema)) {
            final String prize_id = url.substring(inAppSchema.length());
            if (!prize_id.isEmpty()){
                openSubscriptionFromTelop(prize_id);
            }
            else{
                showErrorDialog(R.string.subscription_get_error_msg);
            }
            return true;
        }

        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // Checked before the host test, so a PDF link opens in an external viewer even on the
            // app's own domain.
            if (extension != null && extension.contains("pdf")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);
                return true;
            }

            String host = Uri.parse(url).getHost();
            if (host != null) {
                // Only the broadcaster.example domain, its subdomains and the API prefix stay in
                // the WebView; every other http or https host opens externally.
                if (host.equals("broadcaster.example") || host.endsWith(".broadcaster.example") || url.startsWith("https://ap.broadcaster.example/api/")) {
                    return false;
                }
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }
    }


    /**
     * Reads the stored rnb_id, fetches the prize check off the main thread, then chooses the next
     * screen in onPostExecute on the UI thread.
     */
    public void openSubscriptionFromTelop(final String prize_id){
        SharedPreferences pref = SpAppPref.getPref(this);
        final String uuid = pref.getString("rnb_id", "");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... nothing) {
                HttpManager manager = new HttpManager();
                String response = null;

                try {
                    String url = "https://ap.broadcaster.example/api/interface/prize/get_prize_check.php?id=" + prize_id + "&uuid=" + uuid;
                    response = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                // A null response means doGet threw IOException in the background, so the network
                // error dialog closes the screen.
                if (response == null) {
                    // サーバーにアクセスできなかったときのエラー
                    showServerErrorDialog();
                } else {
                    try {
                        JSONObject json = new JSONObject(response);

                        // Missing fields fall back to "0", so a reply without status counts as an
                        // error. Example: has_sent "0" and status "1" go on to the hook URL or ad
                        // checks.
                        String has_sent = json.optString("has_sent", "0");
                        String status = json.optString("status", "0");

                        if ("1".equals(has_sent)) {
                            showErrorDialog(R.string.subscription_applied_msg);
                        } else if ("0".equals(status)) {
                            showErrorDialog(R.string.subscription_get_error_msg);
                        } else {
                            // A non-empty hook_url takes priority over the ad and form paths: it
                            // opens externally and this screen finishes.
                            String koukoku_hookUrl = json.optString("hook_url", "");
                            if (!koukoku_hookUrl.equals("")) {
                                Uri uri = Uri.parse(koukoku_hookUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivitySafely(intent);
                                finish();
                                return;
                            }
                            String use_koukoku = json.optString("use_koukoku", "");
                            String koukoku_timing = json.optString("koukoku_timing", "");
                            // The ad list opens only when both flags are "1"; any other
                            // combination goes straight to the subscription form.
                            if ("1".equals(use_koukoku) && "1".equals(koukoku_timing)) {
                                final Intent intent = new Intent(WebChoiceActivity.this, SubscriptionListActivity.class);
                                SharedPreferences pref = SpAppPref.getPref(WebChoiceActivity.this);
                                String sex = pref.getString("SEX", "");
                                int age = AppModel.getAge(WebChoiceActivity.this);
                                String ageString = "";
                                // A negative age from AppModel.getAge is sent as an empty a=
                                // parameter, not as a number.
                                if(age >= 0) {
                                    ageString = String.valueOf(age);
                                }
                                // These defaults are used only when no prefecture or city code has
                                // been stored in preferences.
                                String pref_code = pref.getString("PREF_CODE", "40");
                                String city_code = pref.getString("CITY_CODE", "4013000");
                                accessInfo.callAccessLogApiWithParam("応募広告表示", prize_id);
                                // Builds the query from the prize id and the stored profile, for
                                // example id=12 and age 30 giving
                                // ?id=12&s=<sex>&a=30&p=<pref>&c=<city>.
                                intent.putExtra("url", "https://ap.broadcaster.example/api/public_html/prize_koukoku.php" + String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", prize_id, sex, ageString, pref_code, city_code));
                                startActivity(intent);
                                finish();
                            } else {
                                openSubscriptionForm(prize_id);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; no dialog appears and the activity
                        // stays open.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches the prize details and, when they arrive on the UI thread, opens one of two screens,
     * finishing this activity in both cases.
     */
    void openSubscriptionForm(final String prize_id){
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... nothing) {
                HttpManager manager = new HttpManager();
                String response = null;

                try {
                    String url = "https://ap.broadcaster.example/api/interface/prize/get_prize.php?id=" + prize_id;
                    response = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }

                SubscriptionInfoData data;

                try {
                    JSONObject json = new JSONObject(response);
                    String hook_url = json.optString("hook_url", "");
                    // A hook_url of two or more characters opens inside the app's WebViewActivity
                    // instead of the native form.
                    if (hook_url != "" && hook_url.length() > 1){
                        Log.d("hook_url", "URL : "+ hook_url);
                        Intent intent = new Intent(WebChoiceActivity.this, WebViewActivity.class);
                        intent.putExtra("url", hook_url);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    else {
                        // Without a hook URL the whole reply becomes a SubscriptionInfoData passed
                        // under the "data" extra; a JSONException from either parse only logs,
                        // leaving the user on this screen.
                        data = new SubscriptionInfoData(json);
                    }
                    Intent intent = new Intent(WebChoiceActivity.this, SubscriptionActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same finishing guard as showServerErrorDialog, but OK only dismisses the dialog, so the user
     * stays on the current page.
     */
    private void showErrorDialog(int messageResource) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
        ad.setMessage(messageResource);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
            }
        });
        ad.create().show();
    }
}
