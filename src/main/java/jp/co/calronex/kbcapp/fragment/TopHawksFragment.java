/*
 * Shows a web page whose address and link mode come from shared preferences, together with an
 * optional ad image. After the first page starts, each link the page follows is logged and routed
 * by commonShouldOverrideUrlLoading. selectedFragment reloads the page only when the stored
 * home-tab stamp changes. The ad is driven by the AdIdHawkd preference, where 0 means no ad.
 * dispAdId remembers which id is on screen, so updateAd can skip unchanged ads and display logs go
 * out only for the ad actually shown.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.WebViewActivity;
import jp.co.calronex.kbcapp.util.ImageManager;

public class TopHawksFragment extends Fragment {

    private final String TAG = "TopHawks";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only after a URL was handed to the WebView; while false, selectedFragment loads whenever
     * HawksUrl is non-empty.
     */
    private Boolean hasLoaded = false;

    private WebView mWebView;
    /**
     * True until the first page starts loading; while true, the URL handlers return false so the
     * WebView follows the initial load's redirects itself.
     */
    private Boolean isFirst = true;
    /**
     * Refreshed from HawksInApp by selectedFragment; true opens http and https links in
     * WebViewActivity, false in an external viewer.
     */
    private Boolean isInApp = true;

    /**
     * Ad id whose image was last requested. It is 0 while no ad is shown, and it is cleared
     * when the ad is later hidden.
     */
    private int dispAdId;

    /**
     * Runs before onCreateView, so the analytics instance exists when it is captured for the
     * WebView client and the ad click listener.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_hawks, null);//returning our layout file

        this.mWebView = (WebView)view.findViewById(R.id.home_instagram);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The server receives the default user agent with this fixed marker appended directly to
        // its end.
        String userAgent = settings.getUserAgentString() + "kbcapp_40005";
        settings.setUserAgentString(userAgent);

        final FirebaseAnalytics fa = this.mFirebaseAnalytics;

        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isFirst) return false;
                Bundle event = new Bundle();
                event.putString("url", url);
                fa.logEvent("kbc_top_hawks", event);
                ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップホークス", url);   // アクセスログAPI
                return commonShouldOverrideUrlLoading(url);
            }

            // Used from API 24 instead of the String overload; both log the link under the same
            // event name before delegating.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isFirst) return false;

                Uri uri = request.getUrl();
                String fowardUrl = uri.toString();
                Bundle event = new Bundle();
                event.putString("url", fowardUrl);
                fa.logEvent("kbc_top_hawks", event);
                ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップホークス", fowardUrl);   // アクセスログAPI
                return commonShouldOverrideUrlLoading(uri.toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // From here on, each navigation the page starts is intercepted and opened outside
                // this WebView.
                isFirst = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        SharedPreferences sp = SpAppPref.getPref(this.getActivity());
        ImageView iv = view.findViewById(R.id.homeHawksAd);
        // An AdIdHawkd value of 0 means there is no ad, so the image is hidden and dispAdId is
        // cleared.
        if(sp.getInt("AdIdHawkd", 0) == 0) {
            iv.setVisibility(View.GONE);
            dispAdId = 0;
        }else{
            // The image URL is passed to ImageManager together with the target view, and the view
            // is made visible at once.
            String[] urls = new String[1];
            urls[0] = sp.getString("AdImgUrlHawks", "");
            ImageManager im = new ImageManager(iv);
            im.execute(urls);
            iv.setVisibility(View.VISIBLE);
            // Set only when an image was requested, so dispAdId names the ad whose image was last
            // put in this view.
            dispAdId = sp.getInt("AdIdHawkd", 0);
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link and the id are read at tap time, not at creation, so a tap uses
                // whatever the preferences hold then; with no link stored, the tap does nothing.
                String url = sp.getString("AdUrlHawks", "");
                if (!"".equals(url)) {
                    // The tap log uses the stored id rather than dispAdId; the two differ only
                    // when the preference changed after the image was last refreshed.
                    String adId = String.valueOf(sp.getInt("AdIdHawkd", 0));
                    Bundle event = new Bundle();
                    event.putString("id", adId);
                    event.putString("position", "ホークススライド");
                    fa.logEvent("kbc_app_ad_tap", event);
                    ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("広告管理:タップ", adId);

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                }
            }
        });

        return view;
    }

    /**
     * Calls getView() without a check, so the view must exist. Example: with dispAdId 7 and stored
     * id 7 it returns at once; stored id 9 loads the new image, sets dispAdId to 9 and, if isDisp
     * is true, logs a display; stored id 0 hides the image and sends no log.
     */
    public void updateAd(Boolean isDisp){
        SharedPreferences sp = SpAppPref.getPref(this.getActivity());
        if(dispAdId == sp.getInt("AdIdHawkd", 0))
            return;

        ImageView iv = getView().findViewById(R.id.homeHawksAd);
        if(sp.getInt("AdIdHawkd", 0) == 0) {
            iv.setVisibility(View.GONE);
            dispAdId = 0;
        }else {
            String[] urls = new String[1];
            urls[0] = sp.getString("AdImgUrlHawks", "");
            ImageManager im = new ImageManager(iv);
            im.execute(urls);
            iv.setVisibility(View.VISIBLE);
            dispAdId = sp.getInt("AdIdHawkd", 0);

            // Only a newly shown ad is logged here; the hide branch above sends no log.
            if(isDisp) sendAdDispLog();
        }
    }

    /**
     * Logs dispAdId, which is 0 while no ad is shown, so callers check for that first.
     */
    public void sendAdDispLog(){
        String adId = String.valueOf(dispAdId);
        Bundle event = new Bundle();
        event.putString("id", adId);
        event.putString("position", "ホークススライド");
        this.mFirebaseAnalytics.logEvent("kbc_app_ad_disp", event);
        ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("広告管理:表示", adId);
    }

    /**
     * Returns true in every branch, so the WebView never loads the link itself; http and https
     * links follow isInApp, and any other scheme goes to ACTION_VIEW.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {

        if((url.startsWith("http:") || url.startsWith("https:")))
        {
            if(this.isInApp){
                //inapp
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("AllAllow", true);
                startActivity(intent);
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

    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        SharedPreferences sp = SpAppPref.getPref(activity);
        // 表示中の広告があれば表示ログを送信
        int nowAdId = sp.getInt("AdIdHawkd", 0);
        // Logs only when a non-zero ad is stored and it is the one already in the view; an ad that
        // changed but has not yet been refreshed by updateAd is not logged.
        if(nowAdId != 0 && nowAdId == dispAdId){
            sendAdDispLog();
        }

        // Example: if GetHomeTabDate is 500 and the last load stored GetHawksDate 500, the call
        // stops here after the display log; a new home-tab value triggers a reload and is then
        // stored.
        long getHomeTabDate = sp.getLong("GetHomeTabDate", 0);

        if (this.hasLoaded) {
            Long hawksLoadDate = sp.getLong("GetHawksDate", 0L);

            if (hawksLoadDate.equals(getHomeTabDate)) {
                return;
            }
        }

        String url = sp.getString("HawksUrl", "");
        // A missing preference defaults to 1, meaning in-app. It is read before the empty-URL
        // check, so it updates even when nothing loads.
        this.isInApp = (1 == sp.getInt("HawksInApp", 1));

        if (!"".equals(url)) {
            // Unlike TopAsadesuFragment, the stored URL is loaded unchanged, with no user
            // parameters appended.
            this.mWebView.loadUrl(url);
            this.hasLoaded = true;

            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("GetHawksDate", getHomeTabDate);
            editor.apply();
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
