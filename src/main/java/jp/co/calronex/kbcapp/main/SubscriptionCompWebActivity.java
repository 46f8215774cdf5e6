/*
 * Shows a prize-entry completion page in a WebView. onCreate checks the network, wires the header
 * buttons, configures the WebView and loads the address from the "url" intent extra. Every link
 * the page follows goes through commonShouldOverrideUrlLoading, which either returns to the home
 * tab or hands the address to another app. Both branches return true, so the WebView does not load
 * the link itself. The lifecycle callbacks forward pause and resume to the WebView and destroy it
 * at the end, and the back key walks the WebView history first.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SubscriptionCompWebActivity extends RnbBaseActivity {

    private final boolean DEBUG = false;
    private final String TAG = "SubscriptionListAct";

    private WebView webView;
    private FirebaseAnalytics mFirebaseAnalytics;//firebase

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        // Without a network the method returns before the WebView is set up, so webView stays
        // null; the null checks in onKeyDown, onResume, onPause and onDestroy rely on this.
        if (!AppModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }
        setHeaderTitle("応募完了");
        ImageView imageView = (ImageView) findViewById(R.id.btnHeaderBack);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ic_close = (ImageView) findViewById(R.id.ic_close);
        ic_close.setVisibility(View.VISIBLE);

        // The close icon jumps straight to the home tab, while the back arrow only finishes this
        // activity.
        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomApplication.returnHomeTab(SubscriptionCompWebActivity.this);
            }
        });


        webView = (WebView) findViewById(R.id.webView);
        //SSL関連の対応 ------------
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //------------------------

        webView.getSettings().setJavaScriptEnabled(true);

        // ズームを有効にする
        webView.getSettings().setBuiltInZoomControls(true);

        // 画面サイズに合わせる
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        // User-Agentにアプリ識別子を付与
        webView.setInitialScale(1);
        String ua = webView.getSettings().getUserAgentString();
        String kbcapp = "kbcapp_40005";
        // The marker is appended with no space after the default user agent.
        webView.getSettings().setUserAgentString(ua + kbcapp);


        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// スクロールバーをコンテンツ上に重ねて表示

        webView.setVisibility(View.VISIBLE);


        // リンク遷移時の処理を設定
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

        });

        Intent intent = getIntent();
        String url;
        // If the intent or its "url" extra is missing, a toast is shown and the activity stays
        // open with a blank WebView.
        if (intent != null) {
            url = intent.getStringExtra("url");
            if (url != null) {
                webView.loadUrl(url);
                return;
            }
        }
        Toast.makeText(this, "リンクが取得できませんでした", Toast.LENGTH_LONG).show();
    }

    /**
     * OK finishes the activity, because onCreate returned early and the screen has no usable
     * content.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder dlg;
        dlg = new AlertDialog.Builder(this);

        dlg.setMessage(R.string.alert_message_network_error);

        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dlg.create().show();
    }

    private boolean commonShouldOverrideUrlLoading(WebView view, String uri) {
        // ホームタブへ
        if ("in-app://home/".equals(uri)) {
            CustomApplication.returnHomeTab(SubscriptionCompWebActivity.this);
            return true;
        }

        // それ以外のリンク先は外部アプリで開く
        Uri browsableLinkUrl = Uri.parse(uri);
        final Intent intent = new Intent(Intent.ACTION_VIEW, browsableLinkUrl);
        // With no app registered for the parsed address, startActivity throws
        // ActivityNotFoundException, which is caught and shown as a toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SubscriptionCompWebActivity.this, "リンクが取得できませんでした", Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    private void showServerErrorDialog2() {
        // Skips the dialog while the activity is finishing, because showing one on a closing
        // window can fail.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder dlg;
        dlg = new AlertDialog.Builder(this);

        dlg.setTitle(R.string.alert_title_error);
        dlg.setMessage(R.string.alert_message_server_error);

        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of MENU is consumed; its key-up still reaches the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // メニューキーは無視
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any; otherwise the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the WebView pause and resume its own processing along with the activity.
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy, and the field is nulled so later callbacks
            // skip the destroyed WebView through their null checks.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
