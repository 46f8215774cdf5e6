/*
 * Fills the intent from stored tab-menu values before super.onCreate runs; a missing URL or title
 * becomes an empty string. MapInApp defaults to 1, so the all-allow flag is true unless some other
 * value is stored.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * マップ(アサポイGO)のWeb画面<br>
 * タブメニューで取得したMapUrl / MapTitle / MapInAppを表示する。MapInAppが1ならリンク先もアプリ内で開く。
 */
public class WebMapActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sp = SpAppPref.getPref(this);
		Intent intent = getIntent();
		intent.putExtra(INTENT_ACTION_EXTRA_URL, sp.getString("MapUrl", ""));
		intent.putExtra("header_title", sp.getString("MapTitle", ""));
		intent.putExtra(INTENT_EXTRA_KEY_ALL_ALLOW, 1 == sp.getInt("MapInApp", 1));
		super.onCreate(savedInstanceState);
	}
}
