package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.MyAdRewardManager;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on RnbBaseActivity for setHeaderTitle and the accessInfo object used for access logging;
 * neither is declared in this class.
 */
public class WebGachaActivity extends RnbBaseActivity {

    /**
     * Request code passed with the location permission request; onRequestPermissionsResult treats
     * a result as a grant only when it carries this same code.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE_GPS = 0;
    /**
     * Intent extra key read once in onCreate to seed returnFlag; an absent extra means false.
     */
    static final String INTENT_EXTRA_KEY_RETUN_FLAG = "ReturnFlag";
    static final boolean DEBUG = false;
    /**
     * Extra key holding the start URL; it is also used when launching the stamp-rally screen.
     */
    public static final String INTENT_ACTION_EXTRA_URL = "url";
    /**
     * When true, the back key and header back button walk the WebView history and close returns
     * home directly; when false, back and close show the confirm dialog. It also becomes true
     * mid-session once the page navigates to the result page on the API host.
     */
    private boolean returnFlag = false;
    /**
     * Stays null if onCreate stopped at the network check and is nulled in onDestroy, so the
     * lifecycle and key handlers check it before use.
     */
    WebView webView;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled by getRadiko when the matching package is found, then read right away by startRadiko.
     */
    private String radikoPackageName;
    /**
     * Kept as a builder, so each show() on it creates and shows a new dialog. It stays null if
     * onCreate returned early at the network check.
     */
    AlertDialog.Builder dispHomeDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * File name (last path segment) of the last page whose load started; it lets each page be
     * logged once per change rather than on every reload.
     */
    String currentPage = "";
    /**
     * Null until prepareRewardAd first runs; each later preparation replaces it with a new
     * instance.
     */
    private MyAdRewardManager adRewardManager;
    /**
     * Created in onCreate with the thread's own looper, so runnables posted to it run on the
     * activity's UI thread whichever thread calls the ad methods.
     */
    Handler mHandler;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mHandler = new Handler();

        // Must come before setContentView, because requesting a window feature after content has
        // been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        // ネットワーク接続確認
        if (!AppModel.checkNetwork(this)) {
            // With no network, the error dialog is shown and setup stops here, leaving webView and
            // dispHomeDialog null; the dialog's OK finishes the activity.
            showServerErrorDialog();
            return;
        }

        Intent intent = getIntent();
        // Read as-is and passed to loadUrl later without any check.
        String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);
        returnFlag = intent.getBooleanExtra(INTENT_EXTRA_KEY_RETUN_FLAG, false);

        String header_title = intent.getStringExtra("header_title");
        // A title supplied by the caller wins; otherwise a fixed default title is used.
        if(header_title != null) {
            setHeaderTitle(header_title);
        } else {
            setHeaderTitle("ガチャ抽選");
        }


        // returnFlag is read here only at creation. The back button is wired or hidden by the
        // initial value, so setting the flag later from the result page does not reveal a hidden
        // button.
        if(returnFlag) {
            findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through WebView history first and leaves the screen only when
                    // there is nothing to go back to.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
        }

        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads returnFlag at click time, so after the result page has loaded, the close
                // button skips the confirm dialog.
                if (returnFlag) {
                    CustomApplication.returnHomeTab(WebGachaActivity.this);
                } else {
                    dispHomeDialog.show();
                }
            }
        });

        // Built before the WebView setup so that the close button and back key have a dialog to
        // show.
        createHomeAlertDialog();

        webView = (WebView) findViewById(R.id.webView);
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavascriptのInterfaceを設定
        RnbJavascriptInterface mInterface = new RnbJavascriptInterface(this);
        mInterface.setRewardAdFlag();
        // Exposes the interface object to page JavaScript under a fixed global name; it is
        // reachable only because JavaScript was enabled just before.
        webView.addJavascriptInterface(mInterface, "kbcapp");

        // Pinch zoom stays available, while the on-screen zoom buttons are hidden further down.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        String userAgent = webView.getSettings().getUserAgentString();
        // The marker text is appended straight onto the stock user agent with no separator, so
        // every request from this WebView carries both.
        webView.getSettings().setUserAgentString(userAgent + "kbcapp_40005");
        webView.setLongClickable(true);
        // The true argument clears disk files as well as memory cache, so the first load fetches
        // the page fresh.
        webView.clearCache(true);
        webView.loadUrl(url);

        // Both overloads route through commonShouldOverrideUrlLoading, so older and newer WebView
        // versions decide links the same way.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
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
                super.onPageStarted(view, url, favicon);
                try {
                    // Takes the last path segment and ignores the query: a URL ending in
                    // /gacha_play.php?type=13 yields gacha_play.php.
                    String filename = FilenameUtils.getName(new URL(url).getPath());
                    // Logging fires only when the file name differs from the previous page, so
                    // reloads or query changes on the same file log once.
                    if (!currentPage.equals(filename) && filename != null) {
                        if (filename.equals("gacha_play.php")) {
                            ///**** Firebase Analyticsを送信する　*****/
                            Uri clickUrl = Uri.parse(url);
                            // On the play page the type query parameter picks between two event
                            // names; a missing parameter gives null and takes the else branch.
                            String type = clickUrl.getQueryParameter("type");
                            if ("13".equals(type)) {
                                mFirebaseAnalytics.logEvent("kbc_gacha_play_login",new Bundle());
                                // Each tracked page sends both a Firebase event and the inherited
                                // access-log call with its own label.
                                accessInfo.callAccessLogApi("ガチャ画面（ログイン）");
                            } else {
                                mFirebaseAnalytics.logEvent("kbc_gacha_play",new Bundle());
                                accessInfo.callAccessLogApi("ガチャ画面");
                            }
                        } else if (filename.equals("gacha_description.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_description",new Bundle());
                            accessInfo.callAccessLogApi("ガチャ説明");
                        } else if (filename.equals("gacha_log.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_log",new Bundle());
                            accessInfo.callAccessLogApi("ガチャ履歴");
                        } else if (filename.equals("input_code.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_input_code",new Bundle());
                            accessInfo.callAccessLogApi("ガチャキーワード");
                        } else if (filename.equals("code_check.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_code_check",new Bundle());
                            accessInfo.callAccessLogApi("ガチャキーワード・QRチェック");
                        } else if (filename.equals("ex_app.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_ex_app",new Bundle());
                            accessInfo.callAccessLogApi("ガチャ賞品送付情報入力開始");
                        } else if (filename.equals("ex_conf.php")) {
                            mFirebaseAnalytics.logEvent("kbc_gacha_ex_comp",new Bundle());
                            accessInfo.callAccessLogApi("ガチャ賞品送付情報入力完了");
                        }
                        // Updated for any file name, including ones with no event, so coming back
                        // to a logged page after an unlisted one logs it again.
                        currentPage = filename;
                    }
                } catch (MalformedURLException ex) {
                }
            }
        });

        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Reward 広告の読み込み
     */
    public void prepareRewardAd() {
        // Returns early only when an ad is already loaded. A manager that exists but has no loaded
        // ad is replaced by a fresh one.
        if(adRewardManager != null && adRewardManager.isAdLoaded()) {
            return;
        }
        // Creation and loading run through the handler. Two calls made before the first runnable
        // runs each post their own manager, and the later one ends up in the field.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adRewardManager = new MyAdRewardManager(WebGachaActivity.this, getString(R.string.gam_unit_reward), getString(R.string.admob_app_unit_reward));
                adRewardManager.load();
            }
        });
    }

    /**
     * Shows the ad at once when it is loaded. Otherwise it waits a fixed 2000 ms once and checks
     * again, and shows a toast if the ad is still not loaded or the activity is finishing; there
     * is no further retry.
     */
    public void showRewardAd() {

        if(adRewardManager != null && adRewardManager.isAdLoaded()) {
            // 広告の表示
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both show paths use the same callbacks. After dismissal the ad is released
                    // and another is prepared for next time; a failed show only releases it.
                    adRewardManager.show(WebGachaActivity.this, new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adRewardManager.releaseAd();
                            prepareRewardAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            adRewardManager.releaseAd();
                        }
                    }, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Earning the reward calls the page's finishRewardAd() function; the
                            // null callback means the script's result is ignored.
                            webView.evaluateJavascript("finishRewardAd();", null);
                        }
                    });
                }
            });
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isFinishing keeps the ad from opening over a closing screen. The toast uses
                    // the application context, so it does not depend on this activity.
                    if (isFinishing() || adRewardManager == null || !adRewardManager.isAdLoaded()) {
                        Toast.makeText(getApplicationContext(), "広告の読み込みに失敗しました", Toast.LENGTH_LONG).show();
                    } else {
                        adRewardManager.show(WebGachaActivity.this, new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adRewardManager.releaseAd();
                                prepareRewardAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                adRewardManager.releaseAd();
                            }
                        }, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                webView.evaluateJavascript("finishRewardAd();", null);
                            }
                        });
                    }
                }
            }, 2000);

        }

    }

    private boolean commonShouldOverrideUrlLoading(String url) {

        // Read once here for the ticket branch's stored user id.
        SharedPreferences pref = SpAppPref.getPref(this);

        if (url.startsWith("in-app://")) {
            // Set only by the prize-with-id branch, whose outcome arrives later from a background
            // request and needs the activity still alive.
            Boolean skipFinish = false;
            if (url.startsWith("in-app://web/")) {
                String web_url = url.substring(13);
                String extension = MimeTypeMap.getFileExtensionFromUrl(web_url);
                // Any extension containing pdf goes to an external viewer, and the early return
                // keeps this screen open. Other pages open in WebViewActivity with AllAllow set,
                // and this screen then finishes.
                if(extension != null && extension.contains("pdf")) {
                    Uri uri = Uri.parse(web_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                    return true;
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("AllAllow", true);
                    intent.putExtra("url", web_url);
                    startActivity(intent);
                }
            } else if (url.startsWith("in-app://home_youtube/")) {
                // The home_* branches reopen MainActivity with a target naming the tab; CLEAR_TOP
                // with SINGLE_TOP reuses an existing MainActivity on the stack instead of stacking
                // a new one. Only home_youtube leaves out the is_from_badge extra.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_youtube/");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_news/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_news/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_asadesu/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_asadesu/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_hawks/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_hawks/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_radio/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_radio/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_map/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_map/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_noa/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_noa/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_gallery/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_gallery/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_point/") || url.startsWith("in-app://point/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_point/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://home_wish/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", "in-app://home_wish/");
                intent.putExtra("is_from_badge", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://movie/")) {
                startMovie();
            } else if (url.startsWith("in-app://photo/")) {
                startPhoto();
            } else if (url.startsWith("in-app://message/")) {
                startMessage();
            } else if (url.startsWith("in-app://prize/")) {
                String prize_id = url.substring(15);
                if (prize_id.isEmpty()) {
                    startSubscription();
                } else {
                    // Keeps this activity open: openSubscriptionFromTelop finishes it only on the
                    // paths that launch another screen, and it shows its error dialogs on this
                    // screen.
                    skipFinish = true;
                    openSubscriptionFromTelop(prize_id);
                }
            } else if (url.startsWith("in-app://point_shop/")) {
                startPointShop();
            } else if (url.startsWith("in-app://topics/")) {
                startTopics();
            } else if (url.startsWith("in-app://traffic/")) {
                startTraffic();
            } else if (url.startsWith("in-app://d_button/")) {
                startD_Button();
            } else if (url.startsWith("in-app://sns/")) {
                startSNS();
            } else if (url.startsWith("in-app://weather/")) {
                startWeather();
            } else if (url.startsWith("in-app://history/")) {
                Intent intent = new Intent(this, NotificationHistoryActivity.class);
                intent.putExtra("tab", "push");
                startActivity(intent);
            } else if (url.startsWith("in-app://map/")) {
                startMap();
            } else if (url.startsWith("in-app://asadesu/")) {
                startASADESU();
            } else if (url.startsWith("in-app://wish/")) {
                startWish();
            } else if (url.startsWith("in-app://ticket/")) {
                // Empty when no user id has been stored; the URL is still built, with an empty
                // uuid.
                String uuid = pref.getString("rnb_id", "");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://ap.station.example/api/prize_lottery_list.php?uuid=" + uuid);
                startActivity(intent);
            } else if (url.startsWith("in-app://youtube/")) {
                startYouTube();
            } else if (url.startsWith("in-app://cinema/")) {
                startCinema();
            } else if (url.startsWith("in-app://radiko/")) {
                startRadiko();
            } else if (url.startsWith("in-app://contact/")) {
                startInformation();
            } else if (url.startsWith("in-app://pedometer/")) {
                startStep();
            } else if (url.startsWith("in-app://horoscope/")) {
                startHoroscope();
            } else if (url.startsWith("in-app://stamprally/")) {
                startStamprally();
            } else if (url.startsWith("in-app://game/")) {
                startGame();
            } else if (url.startsWith("in-app://point_code/")) {
                startActivity(new Intent(this, PointInputActivity.class));
            } else if (url.startsWith("in-app://point_qr/")) {
                startActivity(new Intent(this, QrPointActivity.class));
            } else if (url.equals("in-app://top/")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (url.startsWith("in-app://gacha-qr/")) {
                Intent intent = new Intent(this, QrGachaActivity.class);
                // Returns before the finish step, so this screen stays under the QR screen.
                startActivitySafely(intent);
                return true;
            } else if (url.startsWith("in-app://link_url/")) {
                String web_url = url.substring(18);
                Uri uri = Uri.parse(web_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);
                return true;
            } else if (url.startsWith("in-app://enquete/")) {
                String enqueteId = url.substring(17);
                if(!enqueteId.isEmpty()) {
                    startChoice(enqueteId);
                } else {
                    startChoice();
                }
            } else if (url.startsWith("in-app://enquete_contact/")) {
                startContact();
            } else if (url.startsWith("in-app://shop_item/")) {
                String param_item = url.substring(19);
                if(!param_item.isEmpty()) {
                    startShopping(param_item);
                }
            }

            // Reached by every in-app branch that did not return early, including prefixes that
            // matched no branch, so an unknown in-app link simply closes the screen.
            if(!skipFinish) {
                finish();
            }

        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // getFileExtensionFromUrl drops any query and fragment first, so a.pdf?x=1 still
            // counts as a PDF.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if(extension != null && extension.contains("pdf")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);
                return true;
            } else {
                Uri uri = Uri.parse(url);
                // Only pages on the API host load inside this WebView; any other web URL goes to
                // an external app while this screen stays.
                if (url.startsWith("https://ap.station.example/api/")) {
                    if (url.contains("gacha_result.php")) {
                        // Reaching the result page switches back and close to their non-dialog
                        // behaviour for the rest of this screen's life.
                        returnFlag = true;
                    }
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);
                return true;
            }
        } else {
            // Any other scheme, such as mailto: or tel:, is offered to the system; with no
            // handler, the failure is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }

        // Reached only after an in-app branch; returning true keeps the WebView from trying to
        // load the in-app URL.
        return true;
    }


    /**
     * Wraps startActivity so that a missing handler is logged rather than thrown. It returns false
     * in both cases, and the callers here ignore the result.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e("WebView", "Unable to launch. intent=" + intent, ex);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 標準のcloseボタン
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Acts on key-down events only. The menu key is swallowed, and all other keys go to
            // the default dispatch.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
                // Back mirrors the header buttons: history or finish when returnFlag is set,
                // otherwise the confirm dialog. When there is no dialog because the network check
                // failed in onCreate, it just finishes.
                case KeyEvent.KEYCODE_BACK:
                    if(returnFlag){
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    } else if (dispHomeDialog != null) {
                        dispHomeDialog.show();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Skips the dialog when the window is going away, which also covers lookup replies that arrive
     * after the screen closed.
     */
    private void showServerErrorDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the screen, both after the onCreate network check and after a prize
                // lookup that got no reply.
                finish();
            }
        });
        builder.create().show();
    }

    //**** life cycle *****//

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so that the WebView can pause and resume its own processing with the
        // activity.
        if (webView != null) {
            webView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Viewが破棄されるとき
     */
    @Override
    public void onDestroy() {
        // Tears the WebView down explicitly and drops the reference, so later null-checked uses
        // see it gone.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            // destroy comes last, because the WebView must not be used after it.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * ダイアログ生成
     */
    private void createHomeAlertDialog() {
        // OK returns to the home tab; Cancel has an empty listener and only dismisses.
        dispHomeDialog = new AlertDialog.Builder(this);
        dispHomeDialog.setTitle(R.string.gacha_dialog_title);
        dispHomeDialog.setMessage(R.string.gacha_dialog_msg);

        // "OK"ボタンに処理を設定(リスナーとしてインナークラスを指定)
        dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CustomApplication.returnHomeTab(WebGachaActivity.this);
            }
        });

        // "Cancel"ボタンに処理を設定(リスナーとしてインナークラスを指定)
        dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dispHomeDialog.create();
    }


    // テロップの#懸賞からの遷移
    public void openSubscriptionFromTelop(final String prize_id) {

        // The user id is empty when none is stored, and the lookup still runs with it.
        SharedPreferences pref = SpAppPref.getPref(this);
        final String uuid = pref.getString("rnb_id", "");

        // Runs the HTTP check off the UI thread on the shared thread pool, then handles the JSON
        // in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String result = null;
                HttpManager httpManager = new HttpManager();
                try {
                    result = httpManager.doGet("https://ap.station.example/api/interface/prize/get_prize_check.php?id=" + prize_id + "&uuid=" + uuid);
                } catch (IOException e) {
                    Log.e("RnbBaseActivity", e.getMessage(), e);
                }

                // Null means the request threw an IOException. The exception is logged, and
                // onPostExecute shows the network error dialog.
                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // The reply is checked in a fixed order, and each check that matches ends the
                    // flow: already applied, failed status, a hook URL, the ad gate, and only then
                    // the form request. Missing fields take the given defaults, so a reply without
                    // status counts as a failure.
                    String has_sent = jsonData.optString("has_sent", "0");
                    if ("1".equals(has_sent)) {
                        showErrorDialog(R.string.subscription_applied_msg);
                        return;
                    }
                    String status = jsonData.optString("status", "0");
                    if ("0".equals(status)) {
                        showErrorDialog(R.string.subscription_get_error_msg);
                        return;
                    }
                    String hook_url = jsonData.optString("hook_url", "");
                    // A non-empty hook URL opens in an external app, and this screen closes even
                    // when no app handles it.
                    if (!hook_url.equals("")) {
                        Uri uri = Uri.parse(hook_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivitySafely(intent);
                        finish();
                        return;
                    }

                    // 広告の表示をチェック
                    String use_koukoku = jsonData.optString("use_koukoku", "");
                    String koukoku_timing = jsonData.optString("koukoku_timing", "");
                    // The ad page is chosen only when both flags are exactly the string 1.
                    if ("1".equals(use_koukoku) && "1".equals(koukoku_timing)) {
                        Intent intent = new Intent(WebGachaActivity.this, SubscriptionListActivity.class);
                        SharedPreferences pref = SpAppPref.getPref(WebGachaActivity.this);
                        String sex = pref.getString("SEX", "");
                        int age = AppModel.getAge(WebGachaActivity.this);
                        // A negative age is sent as an empty a= value; an age of 34 is sent as
                        // a=34.
                        String ageStr = age >= 0 ? String.valueOf(age) : "";
                        // Fallback prefecture and city codes are used when none are stored.
                        String PrefCode = pref.getString("PREF_CODE", "40");
                        String CityCode = pref.getString("CITY_CODE", "4013000");

                        accessInfo.callAccessLogApiWithParam("応募広告表示", prize_id);

                        // The values are joined by String.format. Prize 12, sex M, age 34 and the
                        // fallback codes give ?id=12&s=M&a=34&p=40&c=4013000.
                        intent.putExtra("url", "https://ap.station.example/api/public_html/prize_koukoku.php" + String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", prize_id, sex, ageStr, PrefCode, CityCode));
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // None of the earlier cases applied, so the form details are fetched in a
                    // second request.
                    openSubscriptionForm(prize_id);

                } catch (JSONException e) {
                    // Unparseable JSON is logged and reported with the generic prize error, and
                    // the screen stays open.
                    Log.e("RnbBaseActivity", e.getMessage(), e);
                    showErrorDialog(R.string.subscription_get_error_msg);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    // 懸賞申込フォーム
    private void openSubscriptionForm(final String prize_id) {
        // Second lookup, for the form contents. doInBackground ignores its varargs and uses the
        // captured prize_id, which is why executeOnExecutor gets no arguments.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... prize_ids) {
                String result = null;
                HttpManager httpManager = new HttpManager();
                try {
                    result = httpManager.doGet("https://ap.station.example/api/interface/prize/get_prize.php?id=" + prize_id);
                } catch (IOException e) {
                    Log.e("RnbBaseActivity", e.getMessage(), e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                // Same handling as the first lookup: with no reply, the network error dialog
                // appears, and its OK closes the screen.
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }
                try {
                    JSONObject jsonData = new JSONObject(response);
                    String hook_url = jsonData.optString("hook_url", "");
                    // A hook URL of two or more characters sends the user to WebViewActivity
                    // instead of the native form.
                    if ((hook_url != "") && (hook_url.length() > 1)) {
                        Log.d("hook_url", "URL : " + hook_url);
                        Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
                        intent.putExtra("url", hook_url);
                        startActivity(intent);
                        finish();
                    } else {

                        // Otherwise the whole JSON object is wrapped in SubscriptionInfoData and
                        // sent as the data extra, so the bean has to be storable in an Intent.
                        SubscriptionInfoData data = new SubscriptionInfoData(jsonData);

                        Intent intent = new Intent(WebGachaActivity.this, SubscriptionActivity.class);
                        intent.putExtra("data", data);

                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged; no dialog appears, and the screen
                    // neither finishes nor moves on.
                    Log.e("RnbBaseActivity", e.getMessage(), e);
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Scans every installed application for one fixed package name and caches it in
     * radikoPackageName. It returns false when the package is not in the list, and blank package
     * names are skipped.
     */
    private boolean getRadiko() {
        PackageManager packageManager = getPackageManager();
        // PackageNameを取得
        List<ApplicationInfo> listAppInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : listAppInfo) {
            Log.d("appli-packageName", appInfo.packageName);
            if (!StringUtils.isEmptyTrm(appInfo.packageName)) {
                if ("jp.radiko.Player".equals(appInfo.packageName)) {
                    radikoPackageName = appInfo.packageName;
                    return true;
                }
            }
        }
        return false;
    }

    void startASADESU() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://station.example/app/app-asadesutv.php");
        startActivity(intent);
    }

    void startYouTube() {
        Uri uri = Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    void startCinema() {
        Uri uri = Uri.parse("https://theater.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    void startRadiko() {
        // Launches the installed app directly when found; otherwise a fixed radio web page opens
        // in a browser.
        if (getRadiko() && !StringUtils.isEmptyTrm(radikoPackageName)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(radikoPackageName));
        } else {
            Uri uri = Uri.parse("https://station.example/app/radio.php");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Movie and photo both reuse MovieActivity, and photo_flag picks the mode it opens in.
     */
    void startMovie() {
        Intent intent = new Intent(this, MovieActivity.class);
        intent.putExtra("photo_flag", false);
        startActivity(intent);
    }

    void startPhoto() {
        Intent intent = new Intent(this, MovieActivity.class);
        intent.putExtra("photo_flag", true);
        startActivity(intent);
    }

    void startMessage() {
        Intent intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
    }

    void startSubscription() {
        Intent intent = new Intent(this, SubscriptionListActivity.class);
        intent.putExtra("photo_flag", false);
        startActivity(intent);
    }

    void startInformation() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://station.example/contact/app/");
        startActivity(intent);
    }

    /**
     * Builds the step page URL from the stored user id and, when a point user name is stored,
     * appends it encoded: a name a b becomes user_name=a%20b.
     */
    void startStep() {
        Intent intent = new Intent(this, WebHosuuActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String pointUserName = pref.getString("pointUserName", "");
        String url = "https://ap.station.example/api/pedometer/pedometer_steps.php" + "?uuid=" + uuid;
        if(!"".equals(pointUserName)) {
            url += "&user_name=" + Uri.encode(pointUserName);
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The type parameter is added only when a non-blank sign code is stored; otherwise the page
     * opens with no query.
     */
    void startHoroscope() {
        Intent intent = new Intent(this, WebViewActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String constCode = pref.getString("CONSTELLATION_CODE", "");
        String url = "https://ap.station.example/api/horoscope.php";
        if (!StringUtils.isEmptyTrm(constCode)) {
            url += "?type=" + constCode;
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    void startSNS() {
        Uri uri = Uri.parse("https://station.example/sns/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    void startTopics() {
        Uri uri = Uri.parse("https://station.example/topics/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    void startWish() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://station.example/wish/");
        startActivity(intent);
    }

    /**
     * Location permission gates the map. With it, the last known position is looked up; without
     * it, a request or the plain map follows.
     */
    void startMap() {
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }
    }

    void startTraffic() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://ap.station.example/api/traffic_list2.php");
        intent.putExtra("header_title", "交通情報");
        startActivity(intent);
    }

    void startD_Button() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://station.example/d-button/#contents");
        startActivity(intent);
    }

    void startWeather() {
        Intent intent = new Intent(this, WebWeatherActivity.class);
        startActivity(intent);
    }

    void startGame() {
        Intent intent = new Intent(this, WebViewActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String pointUserName = pref.getString("pointUserName", "");
        String url = "https://ap.station.example/api/game/games.php" + "?uuid=" + uuid;
        if(!"".equals(pointUserName)) {
            url += "&user_name=" + Uri.encode(pointUserName);
        }
        intent.putExtra("url", url);
        intent.putExtra("header_title", "ゲーム");
        startActivity(intent);
    }

    /**
     * Follows the same uuid and optional encoded user_name pattern as the other point screens,
     * opening the my-page URL in WebPointActivity.
     */
    void startPoint() {
        Intent intent = new Intent(this, WebPointActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String pointUserName = pref.getString("pointUserName", "");
        String url = "https://ap.station.example/api/point/mypage.php" + "?uuid=" + uuid;
        if(!"".equals(pointUserName)) {
            url += "&user_name=" + Uri.encode(pointUserName);
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    void startPointShop() {
        Intent intent = new Intent(this, WebPointActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String pointUserName = pref.getString("pointUserName", "");
        String url = "https://ap.station.example/api/point/ex_list.php" + "?uuid=" + uuid;
        if(!"".equals(pointUserName)) {
            url += "&user_name=" + Uri.encode(pointUserName);
        }
        intent.putExtra("url", url);
        intent.putExtra("header_title", "ポイント交換");
        startActivity(intent);
    }

    /**
     * Passes the URL under the same key constant this activity reads its own start URL from.
     */
    void startStamprally() {
        Intent intent = new Intent(this, WebStamprallyActivity.class);
        intent.putExtra(INTENT_ACTION_EXTRA_URL, "https://ap.station.example/api/stamprally/stamprally_list.php");
        startActivity(intent);
    }

    /**
     * Without an id, the full question list opens; startChoice(pid) opens one question's parent
     * page instead.
     */
    void startChoice() {
        Intent intent = new Intent(this, WebChoiceActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        intent.putExtra("INTENT_ACTION_EXTRA_URL", "https://ap.station.example/api/question/question_list.php" + "?uuid=" + uuid);
        startActivity(intent);
    }

    /**
     * pid and uuid are inserted with String.format: pid 7 and uuid u1 give ?pid=7&uuid=u1.
     */
    void startChoice(String pid) {
        Intent intent = new Intent(this, WebChoiceActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        intent.putExtra("INTENT_ACTION_EXTRA_URL", String.format("https://ap.station.example/api/question/question_parent.php?pid=%s&uuid=%s", pid, uuid));
        startActivity(intent);
    }

    void startContact() {
        Intent intent = new Intent(this, WebChoiceActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        intent.putExtra("INTENT_ACTION_EXTRA_URL", "https://ap.station.example/api/question/contact.php" + "?uuid=" + uuid);
        startActivity(intent);
    }

    /**
     * The item id is appended as given after item_id=, followed by the optional encoded user name.
     */
    void startShopping(String item) {
        Intent intent = new Intent(this, WebShoppingActivity.class);
        SharedPreferences pref = SpAppPref.getPref(this);
        String uuid = pref.getString("rnb_id", "");
        String pointUserName = pref.getString("pointUserName", "");
        String url = "https://ap.station.example/api/shopping/shopping_form.php" + "?uuid=" + uuid + "&item_id=" + item;
        if(!"".equals(pointUserName)) {
            url += "&user_name=" + Uri.encode(pointUserName);
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows a titled error whose OK only dismisses. It is skipped when the activity is finishing
     * or destroyed, which covers lookup replies that arrive after the screen closed.
     */
    private void showErrorDialog(int stringId) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("エラー");
        builder.setMessage(stringId);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private boolean checkPermissions() {
        // Only coarse location is checked and requested here; fine location is not asked for.
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        // When the system says a rationale should be shown, as after an earlier denial, the plain
        // map opens instead of asking again.
        if (shouldProvideRationale) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://station.example/map/map.php");
            startActivity(intent);

        } else {
            startLocationPermissionRequest();
        }
    }

    /**
     * The outcome arrives in onRequestPermissionsResult, tagged with the GPS request code.
     */
    private void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE_GPS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("RnbBaseActivity", "onRequestPermissionResult");
        // A grant needs the matching code and a non-empty result. A cancelled request comes back
        // with empty results and, like a denial, opens the map without a position.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE_GPS
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted.
            getLastLocation();
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "https://station.example/map/map.php");
            startActivity(intent);
        }
    }

    private void getLastLocation() {
        // The client is created on first use and reused afterwards.
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // Tying the listener to this activity removes it when the activity stops, so no reply
        // reaches a stopped screen.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this,
                new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // The last-location task can succeed with a null result when no position
                        // is cached, and that case is treated as a failure.
                        if (task.isSuccessful() && task.getResult() != null) {
                            Location location = task.getResult();

                            Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
                            // Coordinates are appended with a fixed zoom of 15: latitude 35.0 and
                            // longitude 135.0 give ?lat=35.0&lon=135.0&zoom=15.
                            intent.putExtra("url", "https://station.example/map/map.php?lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&zoom=15");
                            startActivity(intent);
                        } else {
                            // Without a position, the user sees the error and still gets the map,
                            // only without coordinates.
                            showErrorDialog(R.string.msg_get_location_ng);
                            Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
                            intent.putExtra("url", "https://station.example/map/map.php");
                            startActivity(intent);
                        }
                    }
                });
    }

}
