/*
 * Screen where the user types a point code. On submit it hides the keyboard, then either warns
 * about an empty code or passes the code to PointResultActivity, which does the server check.
 * Creation logs an analytics event and an access-log entry, and the back, close-to-home and
 * my-page buttons each leave the screen. The menu key is swallowed.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PointInputActivity extends RnbBaseActivity {

	/**
	 * Set in onCreate; the submit button uses it to hide the soft keyboard.
	 */
	InputMethodManager inputMethodManager;

	// [START analytics]
	private FirebaseAnalytics mFirebaseAnalytics;
	// [END analytics]

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_point_input);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// [START analytics]
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("kbc_point_input_code", new Bundle());
		// [END analytics]
        accessInfo.callAccessLogApi("ポイントコード入力");

		setHeaderTitle("ポイント情報");

		//戻るボタン
		ImageView btnBack = (ImageView) findViewById(R.id.btnHeaderBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
	    	}
	    });

		//閉じるボタン
		ImageView btnCloseIcon = (ImageView) findViewById(R.id.ic_close);
		btnCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomApplication.returnHomeTab(PointInputActivity.this);
			}
		});

		//実行ボタン
		ImageView pointBtn = (ImageView) findViewById(R.id.pointGetButton);
		pointBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 入力されたコードを取得
				EditText inputCode = (EditText) findViewById(R.id.pointCodeText);
				View setFocusView = (View) findViewById(R.id.dummyFocus);
				// The keyboard is hidden and focus moved to a dummy view before the text is read,
				// so the field loses focus whether or not the code is accepted.
				inputMethodManager.hideSoftInputFromWindow(setFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				setFocusView.requestFocus();
				String pointCode = inputCode.getText().toString();
				// Only an empty string is rejected; whitespace-only input goes on to the result
				// screen.
				if (pointCode.length() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PointInputActivity.this);
					alertDialogBuilder.setMessage("コードを入力してください。");
					alertDialogBuilder.setPositiveButton(R.string.ok, null);
					alertDialogBuilder.create().show();
				}
				else {
					Intent pointResultIntent = new Intent(PointInputActivity.this, PointResultActivity.class);
					pointResultIntent.putExtra(PointResultActivity.INTENT_EXTRA_KEY_POINT_CODE, pointCode);
					PointInputActivity.this.startActivity(pointResultIntent);
				}
			}
		});

		//マイページ(戻る)ボタン
		ImageView pointMypageBtn = (ImageView) findViewById(R.id.pointMypageButton);
		// Same navigation as CustomApplication.returnHomeTab, without its null or finishing check.
		pointMypageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentHome = new Intent(PointInputActivity.this, MainActivity.class);
				intentHome.putExtra("target", "in-app://home_point/");
				intentHome.putExtra("is_from_badge", true);
				intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentHome);
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu presses are consumed on ACTION_DOWN; every other key, including back, gets the
		// default handling.
		if((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					// メニューキーを無効化
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
