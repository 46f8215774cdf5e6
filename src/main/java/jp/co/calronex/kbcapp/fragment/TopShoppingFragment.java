/*
 * Shows a shopping list page in a WebView and routes the links tapped on it. selectedFragment
 * builds the list URL from the stored rnb_id and, when one is stored, the user name, then reloads
 * it on each selection. After the first page starts, each intercepted link is logged to Firebase
 * Analytics and to the host MainActivity's access log. It is then sent to WebShoppingActivity,
 * WebViewActivity or an external app, depending on the URL prefix and host. onAttach and
 * onCreateView must run before selectedFragment.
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
import jp.co.calronex.kbcapp.main.WebShoppingActivity;
import jp.co.calronex.kbcapp.main.WebViewActivity;

public class TopShoppingFragment extends Fragment {

	private final String			TAG						= "TopShopping";

	private WebView 				mWebView;

	private FirebaseAnalytics		mFirebaseAnalytics;

    private Boolean                 hasLoaded               = false;
	/**
	 * True until the first page starts; meanwhile link interception returns false so the WebView
	 * loads the URL itself.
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
		View view = inflater.inflate(R.layout.fragment_top_instagram, null);

		mWebView = (WebView) view.findViewById(R.id.home_instagram);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScriptとLocal Storageの有効化
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		String userAgent = webSettings.getUserAgentString();
		userAgent += "kbcapp_40005";
		// The suffix is added with no space, so it joins the last token of the default agent
		// string.
		webSettings.setUserAgentString(userAgent);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;

				if (!isFirst) {

					//アクセスログ
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					mFirebaseAnalytics.logEvent("kbc_top_shopping", bundle);
					((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップショッピング", url);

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
					mFirebaseAnalytics.logEvent("kbc_top_shopping", bundle);
					((MainActivity)getActivity()).accessInfo.callAccessLogApiWithParam("トップショッピング", url);

					ret = commonShouldOverrideUrlLoading(uri.toString());
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Cleared on every page start, including the list page itself, so later link taps
				// are intercepted.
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
			if ( url.startsWith("https://ap.station.example/api/") ) {
				Intent i = new Intent(getActivity(), WebShoppingActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			} else {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				// contains matches the text anywhere in the host, such as sub.station.example; a
				// null host, from a URL with no authority, goes external.
				if ( host != null && host.contains("station.example") ) {
					Intent i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivitySafely(i);
				}
			}
			return true;
		}
		// Non-web schemes such as tel: or mailto: always go to an external handler.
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

		SharedPreferences sp = SpAppPref.getPref(activity);
		// A missing rnb_id leaves the uuid parameter empty instead of stopping the load.
		String uuid = sp.getString("rnb_id", "");

		String userName = sp.getString("pointUserName", "");
		String url = "https://ap.station.example/api/shopping/shopping_list.php?uuid=" + uuid;
		if (!"".equals(userName)) {
			// Percent-encoded so spaces or an ampersand cannot split the query; for example, A B
			// becomes A%20B.
			url += ("&user_name=" + Uri.encode(userName));
		}

        // There is no date check here, so each selection reloads the list.
        mWebView.loadUrl(url);
        hasLoaded = true;
	}

	//外部アプリを起動
	boolean startActivitySafely(Intent intent) {
		// Returns false in both outcomes; when no app can handle the intent, the failure is only
		// logged.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("WebView", "Unable to launch. intent=" + intent, e);
		}
		return false;
	}

}
