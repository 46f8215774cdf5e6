/*
 * Shows a web page in a WebView, taking its address and its link-opening mode from shared
 * preferences. selectedFragment loads the page with the stored user id and, when present, the user
 * name appended as query parameters. It skips reloading while the stored home-tab stamp is
 * unchanged. Once the first page has started, each link the page follows is logged to Firebase and
 * to the activity's access log, then passed to commonShouldOverrideUrlLoading, which opens it in
 * WebViewActivity or another app. Fullscreen video from the page is moved into a frame owned by
 * the activity.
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.WebViewActivity;
import jp.co.calronex.kbcapp.widget.LandscapeFrameLayout;

/**
 * ホーム
 */
public class TopAsadesuFragment extends Fragment {

    private final String TAG = "TopAsadesu";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only after a URL was actually handed to the WebView; while false, selectedFragment loads
     * whenever a URL is stored, whatever the stamps say.
     */
    private Boolean hasLoaded = false;

    private WebView mWebView;
    /**
     * True until the first page starts loading; until then the URL handlers return false, so the
     * WebView follows redirects of the initial load itself instead of opening them elsewhere.
     */
    private Boolean isFirst = true;
    /**
     * Refreshed from AsadesuInApp on each selectedFragment call; true sends http and https links
     * to WebViewActivity, false sends them to an external viewer.
     */
    private Boolean isInApp = true;

    private LandscapeFrameLayout mFrameLayout;
    /**
     * Fullscreen video view currently inside mFrameLayout, kept so onHideCustomView can remove
     * that exact view; null when none is shown.
     */
    private View mVideoView;

    /**
     * Runs before onCreateView in the fragment lifecycle, so the analytics instance exists by the
     * time it is captured into the WebView client below.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_instagram, null);//returning our layout file

        // Looked up in the activity's layout, not this fragment's, so fullscreen video is placed
        // outside this fragment's own view tree.
        this.mFrameLayout = getActivity().findViewById(R.id.video_parent_frame);

        this.mWebView = (WebView)view.findViewById(R.id.home_instagram);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The server receives the default user agent with this fixed marker appended directly to
        // its end.
        String userAgent = settings.getUserAgentString() + "kbcapp_40005";
        settings.setUserAgentString(userAgent);

        // Copied into a final local so the anonymous client below can use it.
        final FirebaseAnalytics fa = this.mFirebaseAnalytics;
        this.mWebView.setWebViewClient(new WebViewClient() {
            // Which overload the WebView calls depends on the platform level (the request form
            // from API 24). Both overloads do the same logging before delegating.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isFirst) return false;
                Bundle event = new Bundle();
                event.putString("url", url);
                fa.logEvent("kbc_top_asadesu_tv", event);
                ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップアサデス。TV", url);
                return commonShouldOverrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isFirst) return false;
                Uri uri = request.getUrl();
                String fowardUrl = uri.toString();
                Bundle event = new Bundle();
                event.putString("url", fowardUrl);
                fa.logEvent("kbc_top_asadesu_tv", event);
                ((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップアサデス。TV", fowardUrl);
                return commonShouldOverrideUrlLoading(uri.toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // From here on, every navigation the page starts is intercepted by the overrides
                // above instead of loading in this WebView.
                isFirst = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Webviewのフルスクリーン対応
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // The frame is shown and given the page's video view; onHideCustomView undoes
                // these steps and shows the WebView again.
                mFrameLayout.setVisibility(View.VISIBLE);
                mVideoView = view;
                mFrameLayout.addView(mVideoView);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);

                mVideoView = null;

                if(mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        } );

        return view;
    }

    /**
     * Returns true in every branch, so the WebView never loads the link itself. For example, an
     * https link with isInApp true opens WebViewActivity with the url and AllAllow extras, while a
     * tel: link goes to ACTION_VIEW for whichever app handles it.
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

    /**
     * Uses mWebView, so it must run after onCreateView; it returns early when the fragment has no
     * activity. Example: if GetHomeTabDate is 500 and the last load stored GetAsadesuDate 500,
     * nothing happens; once GetHomeTabDate becomes 600, the page reloads and 600 is stored.
     */
    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        SharedPreferences sp = SpAppPref.getPref(activity);

        long getHomeTabDate = sp.getLong("GetHomeTabDate", 0);

        if (this.hasLoaded) {
            Long asadesuLoadDate = sp.getLong("GetAsadesuDate", 0L);

            if (asadesuLoadDate.equals(getHomeTabDate)) {
                return;
            }
        }

        String url = sp.getString("AsadesuUrl", "");
        // A missing preference defaults to 1, meaning in-app. It is read before the empty-URL
        // check, so the mode updates even when nothing is loaded.
        this.isInApp = (1 == sp.getInt("AsadesuInApp", 1));

        // With an empty URL nothing is loaded and hasLoaded is left unchanged, so a later call
        // tries again.
        if (!"".equals(url)) {
            Uri uri = Uri.parse(url);

            //--- user_id連携 用 ---
            String userId = sp.getString("rnb_id", "");
            // user_id is appended even when the stored id is empty, giving the parameter with no
            // value; user_name is appended only when non-empty.
            uri = uri.buildUpon().appendQueryParameter("user_id", userId).build();

            String userName = sp.getString("pointUserName", "");
            if(!"".equals(userName)){
                uri = uri.buildUpon().appendQueryParameter("user_name", userName).build();
            }
            //-----------------------------

            this.mWebView.loadUrl(uri.toString());
            this.hasLoaded = true;

            // The stamp is saved only after a load, so the next call compares against the home-tab
            // value this page was loaded under.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("GetAsadesuDate", getHomeTabDate);
            editor.apply();
        }
    }

    /**
     * Catches ActivityNotFoundException, so a link that no installed app can handle is logged
     * instead of crashing the app; it returns false in every case.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    /**
     * The body is empty; calling it has no effect.
     */
    public void setMinimumDisp() {
    }
}
