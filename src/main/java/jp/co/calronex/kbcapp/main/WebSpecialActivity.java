/*
 * Sends the header back button and the hardware back key through goBack. goBack steps back in the
 * page history first and leaves for the home screen only when no earlier page remains.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * 特設(災害・イベント)のWeb画面<br>
 * スプラッシュから直接開かれることもあるので、戻るページが無いときはホームへ「特設から」として戻る。
 */
public class WebSpecialActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//戻るボタンの設定
		findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down is handled, so goBack runs once per press; returning true keeps the
		// default back handling from finishing the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.INTENT_EXTRA_FROM_SPECIFIC, true);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands it this
		// intent through onNewIntent instead of creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}
