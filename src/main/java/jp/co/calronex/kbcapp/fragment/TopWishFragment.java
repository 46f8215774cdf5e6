/*
 * Shows a configurable web page in a WebView and routes the links tapped on it. selectedFragment
 * takes the URL and an in-app flag from the WishUrl and WishInApp preferences. It reloads only
 * when nothing has been loaded yet or the home tab date differs from the date saved at the last
 * load. After the first page starts, each intercepted link is logged to Firebase Analytics and the
 * host MainActivity's access log. commonShouldOverrideUrlLoading then opens it in WebViewActivity
 * or an external app.
 */
package jp.co.calronex.kbcapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.WebViewActivity;

public class TopWishFragment extends Fragment {

	private final String			TAG						= "TopWish";

	private WebView 				mWebView;

	private FirebaseAnalytics		mFirebaseAnalytics;

    /**
     * Set after a load; with matching saved dates it lets selectedFragment skip reloading.
     */
    private Boolean                 hasLoaded               = false;
	/**
	 * Decides whether http and https links open in WebViewActivity or externally; reread from
	 * WishInApp on each reload.
	 */
	private Boolean 				isInApp 				= true;
	/**
	 * Until the first page starts, interception returns false and the WebView handles navigation
	 * itself.
	 */
	private Boolean					isFirst					= true;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Firebase Analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_wish, null);

		mWebView = (WebView) view.findViewById(R.id.home_instagram);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScriptとLocal Storageの有効化
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		userAgent += "kbcapp_40005";
		// No separator is added, so the suffix is joined to the end of the default agent string.
		webSettings.setUserAgentString(userAgent);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;

				if (!isFirst) {

					//アクセスログ
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					mFirebaseAnalytics.logEvent("kbc_top_wish", bundle);
					((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップWish", url);

					ret = commonShouldOverrideUrlLoading(url);
				}
				return ret;
			}

			@Override
			public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){

				boolean ret = false;

				if (!isFirst) {
					Uri uri = request.getUrl();
					String url = uri.toString();

					//アクセスログ
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					mFirebaseAnalytics.logEvent("kbc_top_wish", bundle);
					((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップWish", url);

					ret = commonShouldOverrideUrlLoading(uri.toString());
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Every page start clears it, including the page loaded by selectedFragment.
				isFirst = false;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		return view;
    }

	private boolean commonShouldOverrideUrlLoading(
			String url
	){
		if (url.startsWith("http:") || url.startsWith("https:") ) {
			if (isInApp) {

				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("url", url);
				i.putExtra("AllAllow", true);
				startActivity(i);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivitySafely(i);
			}
			return true;
		}
		// Schemes other than http and https, such as tel:, go to an external handler regardless of
		// isInApp.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivitySafely(i);
		return true;

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setMinimumDisp(){

	}

    @Override
    public void onResume() {
        super.onResume();

    }

    /*****************************************************
     * タブ選択時にWebviewを読み込む
     *****************************************************/
	public void selectedFragment() {

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		// タブの最終更新日時
		SharedPreferences sp = SpAppPref.getPref(activity);
		// Both dates default to 0, so they match before anything is saved and only hasLoaded
		// forces the first load.
		long tabUpdDate = sp.getLong("GetHomeTabDate", 0);

		// Webviewの最終更新日時
		Long wvUpdDate = sp.getLong("GetWishDate", 0);

		// ブランク（読み込み）、表示されたことのないWebviewは読み込み
		// タブの最終更新日時とWebviewの最終更新日時が一致していれば読まない
		if ( ! (hasLoaded && wvUpdDate.equals(tabUpdDate)) ) {
			// Reached on the first selection or after a date change; for example, GetWishDate 100
			// and GetHomeTabDate 300 reload and save 300.
			String url = sp.getString("WishUrl", "");
			isInApp = (1 == sp.getInt("WishInApp", 1));
			// An empty URL loads nothing and saves no date, so the next selection retries.
			if (!"".equals(url)) {

				mWebView.loadUrl(url);

				// 表示したら、最終更新日時を更新する
				hasLoaded = true;
				SharedPreferences.Editor editor = sp.edit();
				// Stores the tab date, not the current time, so later selections skip until the
				// tab date changes.
				editor.putLong("GetWishDate", tabUpdDate);
				editor.apply();
			}
		}
	}

	//外部アプリを起動
	boolean startActivitySafely(Intent intent) {
		// The result is false either way; a launch with no matching app is logged and otherwise
		// ignored.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("WebView", "Unable to launch. intent=" + intent, e);
		}
		return false;
	}
}
