/*
 * Hosts the point-service web pages in a WebView and connects them to native screens. onCreate
 * checks the network, wires the header back and close buttons, reads the caller's origin flags
 * from the intent, sets up the WebView with a JavaScript bridge, and loads the given URL. Each
 * navigation passes through commonShouldOverrideUrlLoading, which either hands the URL to a native
 * activity or an external app or lets the WebView load it, and each page start logs an analytics
 * event keyed by the page's file name. The origin flags decide where back and close navigation
 * lead, while preparAdMob and showAdMob post interstitial-ad work to a main-thread handler.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;

import org.apache.commons.io.FilenameUtils;

public class WebPointActivity extends RnbBaseActivity {
    /**
     * Intent extra keys. onCreate reads the same string values as literals, so changing a value
     * here alone does not change what onCreate reads.
     */
    static final String INTENT_ACTION_EXTRA_URL = "url";
    static final String INTENT_ACTION_FROM_HOSUU = "from_hosuu";
    static final String INTENT_ACTION_FROM_STAMPRALLY = "from_stamrally";
    static final String INTENT_ACTION_FROM_PRIZE_COMP = "from_prize_comp";
    static final String INTENT_ACTION_FROM_FIRST_SETTING = "from_first_setting";
    WebView webView;
    Handler mHandler;
    /**
     * Origin flags, false until onCreate reads them from the intent. The click listeners and key
     * handling read them when an event fires, so they see the values set after the listeners were
     * attached.
     */
    Boolean isFromHosuu = false;
    Boolean isFromStamprally = false;
    Boolean isFromPrizeComp = false;
    Boolean isFromFirstSetting = false;
    /**
     * File name of the last page handled by onPageStarted. It starts empty, so the first page with
     * a non-empty name passes the change check.
     */
    String currentPage = "";

    private FirebaseAnalytics mFirebaseAnalytics;

    MyAdInterstitialManager myAdInterstitialManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A Handler built without a Looper binds to the thread running onCreate, the main thread,
        // so runnables posted later by the ad methods run on the UI thread that the WebView and ad
        // calls need.
        mHandler = new Handler();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_point);

        // Returning here leaves webView null and no buttons wired, which is why the lifecycle
        // methods below check webView for null.
        if (!AppModel.checkNetwork(this)){
            showServerErrorDialog();
            return;
        }

        final Intent intent = getIntent();

        // A header_title extra replaces the default header label.
        String headerTitle = intent.getStringExtra("header_title");
        if (headerTitle != null) {
          setHeaderTitle(headerTitle);
        } else {
          setHeaderTitle("ポイント情報");
        }
        {
            final ImageView btnheaderback = (ImageView) findViewById(R.id.btnHeaderBack);

            btnheaderback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Walks back through page history first and leaves only when none is left. A
                    // prize-completion origin returns to MainActivity, clearing activities above
                    // an existing instance and reusing it if it is on top. A first-setting origin
                    // does the same only once the HAS_LOG_AGREEMENT preference is true, otherwise
                    // it just finishes, and any other origin just finishes.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else if(isFromPrizeComp) {
                        Intent newIntent = new Intent(WebPointActivity.this, MainActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(newIntent);
                        WebPointActivity.this.finish();
                    } else if(isFromFirstSetting) {
                        if(SpAppPref.getPref(WebPointActivity.this).getBoolean("HAS_LOG_AGREEMENT",false)){
                            Intent newIntent = new Intent(WebPointActivity.this, MainActivity.class);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            startActivity(newIntent);
                            WebPointActivity.this.finish();
                        }else{
                            WebPointActivity.this.finish();
                        }
                    } else {
                        WebPointActivity.this.finish();
                    }
                }
            });
        }

        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ignores page history. Every origin goes to the home tab through
                // CustomApplication.returnHomeTab, except a first-setting origin whose
                // HAS_LOG_AGREEMENT preference is still false, which just finishes.
                if(isFromHosuu || isFromStamprally) {
                    CustomApplication.returnHomeTab(WebPointActivity.this);
                } else if(isFromFirstSetting) {
                    if(SpAppPref.getPref(WebPointActivity.this).getBoolean("HAS_LOG_AGREEMENT",false)){
                        CustomApplication.returnHomeTab(WebPointActivity.this);
                    }else{
                        WebPointActivity.this.finish();
                    }
                } else {
                    CustomApplication.returnHomeTab(WebPointActivity.this);
                }
            }
        });

        String url = intent.getStringExtra("url");
        isFromHosuu = intent.getBooleanExtra("from_hosuu", false);
        isFromStamprally = intent.getBooleanExtra("from_stamrally", false);
        isFromPrizeComp = intent.getBooleanExtra("from_prize_comp", false);
        isFromFirstSetting = intent.getBooleanExtra("from_first_setting", false);

        webView = (WebView) findViewById(R.id.webView);

        // Compatibility mode lets an HTTPS page load some HTTP subresources such as images instead
        // of blocking all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.getSettings().setJavaScriptEnabled(true);

        // Registered under the name kbcapp before loadUrl, so scripts on the first page can
        // already reach it as window.kbcapp.
        RnbJavascriptInterface rji = new RnbJavascriptInterface(this);
        rji.setAdMobFlag();
        webView.addJavascriptInterface(rji, "kbcapp");

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // This cache mode uses cached copies even when stale. The clearCache(true) below empties
        // the cache first, so the initial load comes from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String user_agent = webView.getSettings().getUserAgentString();
        // The suffix is appended with no separator and marks requests as coming from this app.
        webView.getSettings().setUserAgentString(user_agent+"kbcapp_40005");

        webView.clearCache(true);

        webView.loadUrl(url);

        // With no WebChromeClient set, WebView ignores JavaScript dialogs such as alert(); an
        // instance with no overrides enables the default handling.
        webView.setWebChromeClient(new WebChromeClient(){

        });

        webView.setWebViewClient(new WebViewClient() {

            // The string form is the older callback and the request form below replaces it on
            // newer API levels. Both delegate, so URL decisions match on every version, and
            // returning true stops the WebView from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    URL myURL = new URL(url);
                    String pageName = FilenameUtils.getName(myURL.getPath());
                    // The change check keeps a reload, or a redirect to a page with the same name,
                    // from logging a second event.
                    if(!currentPage.equals(pageName)) {
                      if(pageName != null){
                          // Each listed page logs a Firebase event, and some also send a labelled
                          // access log through the inherited accessInfo. A name that matches no
                          // case logs nothing.
                          if(pageName.equals("user_reg.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_reg_input", new Bundle());
                              accessInfo.callAccessLogApi("ポイントユーザー登録");
                          } else if (pageName.equals("user_conf.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_reg_confirm", new Bundle());
                          } else if (pageName.equals("user_comp.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_reg_complete", new Bundle());
                          } else if (pageName.equals("howto.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_howto", new Bundle());
                              accessInfo.callAccessLogApi("ポイント説明");
                          } else if (pageName.equals("terms_of_service.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_terms", new Bundle());
                          } else if (pageName.equals("point_about.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_point_about", new Bundle());
                              accessInfo.callAccessLogApi("ポイント利用方法");
                          } else if (pageName.equals("point_log.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_point_log", new Bundle());
                              accessInfo.callAccessLogApi("ポイント履歴");
                          } else if (pageName.equals("index.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_login", new Bundle());
                              accessInfo.callAccessLogApi("ポイントログイン画面");
                          } else if (pageName.equals("user_less.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_id_less", new Bundle());
                              accessInfo.callAccessLogApi("ポイントユーザーID忘れ");
                          } else if (pageName.equals("pass_less.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_pass_less", new Bundle());
                              accessInfo.callAccessLogApi("ポイントパスワード忘れ");
                          } else if (pageName.equals("userinfo_ref.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_user_ref", new Bundle());
                              accessInfo.callAccessLogApi("ポイントユーザー情報変更");
                          } else if (pageName.equals("userinfo_upd.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_user_upd", new Bundle());
                          } else if (pageName.equals("userinfo_conf.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_user_confirm", new Bundle());
                          } else if (pageName.equals("userinfo_comp.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_user_complete", new Bundle());
                          } else if (pageName.equals("pass_edit.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_pass_edit", new Bundle());
                          } else if (pageName.equals("pass_comp.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_pass_complete", new Bundle());
                          } else if (pageName.equals("ex_list.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_ex_list", new Bundle());
                              accessInfo.callAccessLogApi("ポイント交換");
                          } else if (pageName.equals("ex_item.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_ex_item", new Bundle());
                              accessInfo.callAccessLogApi("ポイント交換賞品選択");
                          } else if (pageName.equals("ex_app.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_ex_app", new Bundle());
                              accessInfo.callAccessLogApi("ポイント交換開始");
                          } else if (pageName.equals("ex_conf.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_ex_confirm", new Bundle());
                              accessInfo.callAccessLogApi("ポイント交換情報入力");
                          } else if (pageName.equals("ex_comp.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_ex_complete", new Bundle());
                              accessInfo.callAccessLogApi("ポイント交換完了");
                          } else if (pageName.equals("input_code.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_input_code", new Bundle());
                              accessInfo.callAccessLogApi("ポイントコード入力");
                          } else if (pageName.equals("code_check.php")) {
                              mFirebaseAnalytics.logEvent("kbc_point_code_check", new Bundle());
                              accessInfo.callAccessLogApi("ポイント獲得チェック");
                          }
                          // This updates even for unlisted names, so going from an unlisted page
                          // back to the previous listed page logs that page again.
                          currentPage = pageName;
                      }
                    }
                } catch (MalformedURLException e) {

                }



            }
        });

        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the main-thread handler, so it can be called from any thread. Each call builds a
     * new manager from two ad unit string resources, replaces any earlier one, and starts loading.
     */
    public void preparAdMob() {
        mHandler.post(new Runnable() {
            public void run() {
                myAdInterstitialManager = new MyAdInterstitialManager(WebPointActivity.this,
                                          getString(R.string.gam_unit_fullscreen),
                                          getString(R.string.admob_app_unit_fullscreen));
                myAdInterstitialManager.load();
            }
        });
    }

    /**
     * need_callback is compared as the string "true"; any other value, null included, means the
     * page gets no finishAdMob() call. When an ad is loaded, finishAdMob() runs after the ad is
     * dismissed or fails to show. When none is loaded, the ad is skipped and finishAdMob() is
     * posted at once, so a page waiting on it still continues.
     */
    public void showAdMob(final String need_callback) {
        if(myAdInterstitialManager != null && myAdInterstitialManager.isAdLoaded()) {
            mHandler.post(new Runnable() {
                public void run() {
                    myAdInterstitialManager.show(WebPointActivity.this, new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if("true".equals(need_callback)) {
                                webView.evaluateJavascript("finishAdMob();", null);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if("true".equals(need_callback)) {
                                webView.evaluateJavascript("finishAdMob();", null);
                            }
                        }
                    });
                }
            });
        } else {
            if("true".equals(need_callback)) {
                mHandler.post(new Runnable() {
                    public void run() {
                        webView.evaluateJavascript("finishAdMob();", null);
                    }
                });
            }
        }
    }

    /**
     * Returns true when the URL is handled natively, so the WebView does not load it, and false to
     * let the WebView load it. Checks run in order: the in-app and kbcapp schemes, then http and
     * https, then any other scheme to an external app. Only API-prefix URLs that match none of the
     * API cases reach the final false, index.php included.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        if(url.startsWith("kbcapp://pedometer_steps")) {
            mFirebaseAnalytics.logEvent("kbc_point_pedometer", new Bundle());
            accessInfo.callAccessLogApi("ポイント歩数計");
            // From the pedometer origin this finishes instead of starting another
            // WebHosuuActivity.
            if (isFromHosuu) {
                this.finish();
            } else {
                SharedPreferences pref = SpAppPref.getPref(this);
                // rnb_id defaults to empty, giving uuid= with no value. The user name is added
                // only when non-empty and is passed through Uri.encode, so for example a b becomes
                // a%20b.
                String uuid = pref.getString("rnb_id", "");
                String userName = pref.getString("pointUserName", "");

                Intent hosuuIntent = new Intent(WebPointActivity.this, WebHosuuActivity.class);
                String mUrl = "https://ap.station.example/api/pedometer/pedometer_steps.php?uuid=" + uuid;
                if (!"".equals(userName)) {
                    mUrl += "&user_name=" + Uri.encode(userName);
                }
                hosuuIntent.putExtra("url", mUrl);
                startActivity(hosuuIntent);
            }
            return true;
        }else if(url.startsWith("in-app://ticket/")) {
            mFirebaseAnalytics.logEvent("kbc_point_ticket", new Bundle());
            accessInfo.callAccessLogApi("ポイントチケット");
            SharedPreferences pref = SpAppPref.getPref(this);
            String uuid = pref.getString("rnb_id", "");

            Intent intent = new Intent(WebPointActivity.this, WebViewActivity.class);
            // Only the stored rnb_id is sent here, and no user name is added.
            String mUrl = "https://ap.station.example/api/prize_lottery_list.php?uuid=" + uuid;
            intent.putExtra("url", mUrl);
            startActivity(intent);
            return true;
        }else if(url.startsWith("in-app://point-qr/")) {
            mFirebaseAnalytics.logEvent("kbc_point_qr", new Bundle());
            accessInfo.callAccessLogApi("ポイントQR");
            Intent intent = new Intent(WebPointActivity.this, QrPointActivity.class);
            startActivitySafely(intent);
            return true;
        }
        else if(url.startsWith("in-app://shop_item/")){
            mFirebaseAnalytics.logEvent("kbc_point_shopping", new Bundle());
            accessInfo.callAccessLogApi("ポイントからショッピング");
            String shop_id = url.substring("in-app://shop_item/".length());
            if(!shop_id.isEmpty()){
                startShopping(shop_id);
            }
            return true;
        }
        else if (url.startsWith("http:") || url.startsWith("https:")) {
            // getFileExtensionFromUrl returns the text after the last dot of the path, or an empty
            // string. For example, .../files/guide.pdf gives pdf, and the file goes to an external
            // viewer. The contains check matches any extension holding pdf.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null && extension.contains("pdf")) {
                Uri uri = Uri.parse(url);
                Intent target = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(target);
                return true;
            } else {
                Uri uri = Uri.parse(url);
                // An imagelink_in_app value of 1 opens the URL in AllAllowWebViewActivity and 0 in
                // an external app. A missing parameter or any other value falls through to the
                // host checks below.
                String imageLinkInApp = uri.getQueryParameter("imagelink_in_app");
                if (imageLinkInApp != null) {
                    if ("1".equals(imageLinkInApp)) {
                        Intent intent = new Intent(this, AllAllowWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else if ("0".equals(imageLinkInApp)) {
                        Intent target = new Intent(Intent.ACTION_VIEW, uri);
                        startActivitySafely(target);
                        return true;
                    }
                }
                // Any http or https URL outside the API prefix goes to an external app.
                if (!url.startsWith("https://ap.station.example/api/")) {
                    Intent target = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(target);
                    return true;
                } else {
                    // These contains checks test the whole URL, query included, so a matching
                    // query string also selects the branch.
                    if (url.contains("/gacha/")) {
                        Intent intent = new Intent(this, WebGachaActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else if (url.contains("point/input_code.php")) {
                        Intent intent = new Intent(this, PointInputActivity.class);
                        startActivity(intent);
                        return true;
                    } else if ("mypage.php".equals(FilenameUtils.getName(uri.getPath()))) {
                        if (isFromHosuu || isFromStamprally) {
                            this.finish();
                            return true;
                        } else {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("target", "in-app://home_point/");
                            intent.putExtra("is_from_badge", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            return true;
                        }
                    } else if (url.startsWith("https://ap.station.example/api/point/index.php")) {
                        // After checkPointLogin this falls through to return false, so the WebView
                        // still loads the login page.
                        super.checkPointLogin();
                    }
                }
            }
        } else {
            // Other schemes such as tel: or mailto: go to whatever app handles them.
            Uri uri = Uri.parse(url);
            Intent target = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(target);
            return true;
        }

        return false;
    }

    /**
     * Builds the shopping form URL from the stored id and the shop id. For example, uuid u1, shop
     * id 7 and user name a b give shopping_form.php?uuid=u1&item_id=7&user_name=a%20b. The user
     * name part is left out when it is empty.
     */
    void startShopping(String shopId){
        Intent intent = new Intent(this, WebShoppingActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String userName = pref.getString("pointUserName", "");
        String mUrl = "https://ap.station.example/api/shopping/shopping_form.php?uuid=" + uuid + "&item_id=" + shopId;
        if(!"".equals(userName)) {
            mUrl = mUrl + "&user_name=" + Uri.encode(userName);
        }
        intent.putExtra("url",mUrl);
        startActivity(intent);
    }

    /**
     * Catches ActivityNotFoundException, so a URL with no handling app is only logged. It returns
     * false on both paths, and callers ignore the value and return true themselves.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent="+intent, e);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-down events. MENU is swallowed. BACK follows the header back button
        // except that it has no first-setting case, so a first-setting origin with no page history
        // just finishes. Returning true consumes the down event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU: {
                    return true;
                }

                case KeyEvent.KEYCODE_BACK: {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else if(isFromPrizeComp) {
                        Intent newIntent = new Intent(WebPointActivity.this, MainActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(newIntent);
                        WebPointActivity.this.finish();
                    } else {
                        WebPointActivity.this.finish();
                    }
                    return true;
                }
            }
        }

        // All other keys and every key-up event get the default handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }


    /**
     * Shown when onCreate finds no network. Pressing OK finishes the activity, since no page was
     * loaded.
     */
    private void showServerErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebPointActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (webView != null){
          webView.onResume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (webView != null){
          webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Tears the WebView down after super: removes child views, clears history and the whole
        // cache, destroys it, and nulls the field so later null checks skip it.
        super.onDestroy();
        if (webView != null){
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
