/*
 * Shows a news page in a WebView. selectedFragment reloads it only when the stored URL changed or
 * the last load is at least ten minutes old. Each link the page follows after the first page
 * starts is logged to Firebase and the activity's access log. commonShouldOverrideUrlLoading then
 * routes the link according to inAppType: in-app for all links, in-app only for one domain, or
 * external.
 */
package jp.co.calronex.kbcapp.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.WebViewActivity;

public class TopNewsFragment extends Fragment {

    private final String TAG = "TopNews";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set after the first real load; together with loadedUrl it decides whether the ten-minute
     * check applies.
     */
    private Boolean hasLoaded = false;

    private WebView mWebView;
    /**
     * Reset to true before each load in selectedFragment, so redirects of every fresh load stay
     * inside the WebView.
     */
    private Boolean isFirst = true;
    /**
     * URL of the last load; a different NewsTabUrl skips the ten-minute check and reloads at once.
     */
    private String loadedUrl = "";

    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_news, null);

        this.mWebView = (WebView)view.findViewById(R.id.homeNewsWeb);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String userAgent = settings.getUserAgentString() + "kbcapp_40005";
        settings.setUserAgentString(userAgent);

        // Here the logging lives in commonShouldOverrideUrlLoading, so both overloads only check
        // isFirst before delegating.
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isFirst) return false;
                return commonShouldOverrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isFirst) return false;

                Uri uri = request.getUrl();
                return commonShouldOverrideUrlLoading(uri.toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isFirst = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        return view;
    }

    /**
     * Logs an event with an empty bundle and sends the URL to the access log, then returns true in
     * every branch, so the WebView never loads the link itself.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        Bundle event = new Bundle();
        this.mFirebaseAnalytics.logEvent("kbc_top_news", event);
        ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップニュース", url);   // アクセスログAPI

        if((url.startsWith("http:") || url.startsWith("https:")))
        {
            // Any value other than 1 or 2, including the field's initial 0, sends http and https
            // links to an external viewer.
            if(1 == this.inAppType){
                //inapp
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("AllAllow", true);
                startActivity(intent);
            }else if(2 == this.inAppType){
                //kbcドメインはinapp
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // In mode 2, a link stays in the app when its host contains the domain string or
                // it starts with the API prefix; such links go to WebViewActivity without the
                // AllAllow extra. A link with a null host opens externally.
                if(host != null && (host.contains("calronex.co.jp") || url.startsWith("https://ap.calronex.co.jp/api/"))) {
                    //inapp
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                }
            }
            else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivitySafely(intent);
            }

            return true;
        }
        else{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts at 0 and is filled from NewsTabInApp by selectedFragment, so links open externally
     * until that has run.
     */
    private int inAppType;

    /**
     * Uses mWebView, so it must run after onCreateView; it returns early when the fragment has no
     * activity.
     */
    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        SharedPreferences sp = SpAppPref.getPref(activity);

        String url = sp.getString("NewsTabUrl", "");
        // Example: if the page was loaded 5 minutes ago, the cutoff lies 10 minutes back, the load
        // time is after it, and the call returns. If it was loaded 15 minutes ago, or exactly 10,
        // the page reloads. A stored 0 always reloads.
        if (this.hasLoaded && url.equals(this.loadedUrl)) {
            Long lastDate = sp.getLong("GetNewsDate", 0L);
            if(lastDate != 0L) {
                // 現在日付が指定時間以上から場合は再度読み込み
                Date d1 = new Date(lastDate);
                Date d2 = new Date();   // 現在日時
                Calendar loadCal = Calendar.getInstance();
                loadCal.setTime(d2);
                loadCal.add(Calendar.MINUTE, -10);

                Date compareDate = loadCal.getTime();

                if(d1.after(compareDate))
                    return;
            }

        }

        //0:アプリ内ブラウザは開かない 1:すべて 2:kbcドメインの場合にアプリ内ブラウザ
        this.inAppType = sp.getInt("NewsTabInApp", 1);

        if (!"".equals(url)) {
            //アクセス日時のみ保存
            Date d2 = new Date();   // 現在日時
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("GetNewsDate", d2.getTime());
            editor.apply();

            // Without this reset, redirects of the new load would be intercepted and opened
            // outside the WebView.
            this.isFirst = true;
            this.mWebView.loadUrl(url);
            this.loadedUrl = url;
            this.hasLoaded = true;
        }
    }

    /**
     * Catches ActivityNotFoundException, so an unhandled link is logged instead of crashing the
     * app; it returns false in every case.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    public void setMinimumDisp() {
    }
}
