/*
 * Sends the point code from its intent to the point-check API and shows the outcome. onCreate
 * shows a progress dialog, wires the buttons and starts a background POST. The result callback
 * dismisses the dialog, sets hasCompleted and switches the view to the success or error title.
 * Until hasCompleted is true, the back, close and my-page buttons and the hardware back key open a
 * confirmation dialog instead of leaving. The chosen destination reaches showCloseAlert as a
 * string key.
 */
package jp.co.calronex.kbcapp.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.HashMap;

import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.widget.MyProgresDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PointResultActivity extends RnbBaseActivity {

	/**
	 * Created along with the activity, shown at the start of onCreate and dismissed from the
	 * request callback.
	 */
	MyProgresDialog myProgresDialog = MyProgresDialog.newInstance("データを送信中です。\nアプリを終了せずに\nお待ちください。");
	/**
	 * Starts false and is set only in onPostExecute, for success, error and null responses alike.
	 */
	Boolean hasCompleted = false; // Activity Finish制御フラグ

	/**
	 * Sent as the type field of the check request.
	 */
	private static final String ACTION_CODE = "9";
	/**
	 * Value of the response's result field that means the code was accepted; any other value shows
	 * the server's message.
	 */
	private static final int POINT_SUCCESS = 1;
	/**
	 * Extra key under which PointInputActivity passes the entered code.
	 */
	static final String INTENT_EXTRA_KEY_POINT_CODE  = "point_code";

	// [START analytics]
	private FirebaseAnalytics mFirebaseAnalytics;
	// [END analytics]

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// プログレスの表示用
		myProgresDialog.show(getSupportFragmentManager(), "TAG");

		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_point_result);

		// [START analytics]
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("kbc_point_code_check", new Bundle());
		// [END analytics]
        accessInfo.callAccessLogApi("ポイント獲得チェック");

		setHeaderTitle("ポイント情報");

		//戻るボタン
		ImageView btnBack = (ImageView) findViewById(R.id.btnHeaderBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hasCompleted) {
					finish();
				} else {
					showCloseAlert("finish");
				}
			}
		});

		//閉じるボタン
		ImageView btnCloseIcon = (ImageView) findViewById(R.id.ic_close);
		btnCloseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasCompleted) {
					CustomApplication.returnHomeTab(PointResultActivity.this);
				} else {
					showCloseAlert("home");
				}
			}
		});

		//マイページ(戻る)ボタン
		ImageView pointMypageBtn = (ImageView) findViewById(R.id.pointMypageButton);
		pointMypageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasCompleted) {
					movePointMypage();
				} else {
					showCloseAlert("mypage");
				}
			}
		});

		Intent intent = getIntent();
		final String pointCode = intent.getStringExtra(INTENT_EXTRA_KEY_POINT_CODE);
		if (pointCode == null || pointCode.length() == 0) {
			// エラー処理に移動
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PointResultActivity.this);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setMessage("エラーが発生しました");
			alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					PointResultActivity.this.finish();
				}
			});
			alertDialogBuilder.create().show();
		}
		callCheckPointApi(pointCode);
	}

	/**
	 * after names the destination once the user confirms: finish closes this screen, mypage opens
	 * the point tab and home calls returnHomeTab; any other value does nothing. The dialog can't
	 * be cancelled from outside, so only its two buttons close it, and Cancel leaves the request
	 * running.
	 */
	private void showCloseAlert(final String after) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PointResultActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("ご注意");
		alertDialogBuilder.setMessage("現在通信中です。結果を確認せずに画面を移動しますか？");
		alertDialogBuilder.setPositiveButton("移動する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("finish".equals(after)) {
					finish();
				} else if ("mypage".equals(after)) {
					movePointMypage();
				} else if ("home".equals(after)) {
					CustomApplication.returnHomeTab(PointResultActivity.this);
				}
			}
		});
		alertDialogBuilder.setNegativeButton("キャンセル", null);
		alertDialogBuilder.create().show();
	}

	/**
	 * Opens MainActivity on the point tab, reusing an existing instance via CLEAR_TOP and
	 * SINGLE_TOP, then finishes this screen.
	 */
	private void  movePointMypage() {
		Intent intentHome = new Intent(PointResultActivity.this, MainActivity.class);
		intentHome.putExtra("target", "in-app://home_point/");
		intentHome.putExtra("is_from_badge", true);
		intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intentHome);
		finish();
	}

	/**
	 * APIをコール
	 */
	private void callCheckPointApi(final String pointCode) {
		SharedPreferences pref = SpAppPref.getPref(this);
		final String rnbIdStr = pref.getString("rnb_id", "");
		final String pointUserName = pref.getString("pointUserName", "");

		final HashMap<String, String> postParams = new HashMap<>();
		postParams.put("uuid", rnbIdStr);
		postParams.put("type", ACTION_CODE);
		if (!"".equals(pointUserName)) {
			postParams.put("user_name", pointUserName);
		}
		postParams.put("k_id", pointCode);

		// The POST runs on AsyncTask's thread pool, and onPostExecute runs on the main thread,
		// where the view updates below are allowed.
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void ... args){
				HttpManager httpManager = new HttpManager();
				String result = null;
				try {
					result = httpManager.doPost("https://api.pointapp.example/api/interface/point/check_point_code.php", postParams, "UTF-8");
				} catch (IOException e) {
					Log.e("RnbBaseActivity", e.getMessage(), e);
				}
				return  result;
			}
			 @Override protected void onPostExecute(String result) {
				 // Activityが破棄しているとき（終了処理中）処理をスキップ
				 if (isFinishing()) {
					 return;
				 }

				 // プログレスバーの削除
				 if (myProgresDialog != null && myProgresDialog.getShowsDialog()) {
					 myProgresDialog.onDismiss(myProgresDialog.getDialog());
				 }

				// 通信完了
				hasCompleted = true;
				if (result == null) {
					 // 接続エラーの場合、エラーを表示する
					 dispResultError("しばらく時間をおいて再度お試しください。");
					 return;
				 }

				 // 取得したポイントを表示
				 try {
					 // Example: result 1 with a message shows success, and result 0 with message
					 // "Invalid code" shows that text. A body that isn't JSON, or lacks either
					 // field (even on success), reaches the catch and shows the retry text.
					 JSONObject json = new JSONObject(result);
					 int resultCode = json.getInt("result");
					 String message   = json.getString("message");
					 if (resultCode == POINT_SUCCESS) {
					 	 // 成功
						 dispResultSuccess();
					 } else {
						 dispResultError(message);
					 }
				 } catch (JSONException e) {
					 // エラーを表示する
					 dispResultError("しばらく時間をおいて再度お試しください。");
				 }
			 }
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * ポイント取得の成功時の表示
	 */
	private void dispResultSuccess() {
		findViewById(R.id.pointResultTitleConnect).setVisibility(View.GONE);
		((TextView) findViewById(R.id.pointResultDetailText)).setText("ポイントを取得しました。");
		findViewById(R.id.pointResultTitleSuccess).setVisibility(View.VISIBLE);
	}

	/**
	 * ポイント取得のエラー発生時処理
	 */
	private void dispResultError(String errMsg) {
		findViewById(R.id.pointResultTitleConnect).setVisibility(View.GONE);
		((TextView) findViewById(R.id.pointResultDetailText)).setText(errMsg);
		findViewById(R.id.pointResultTitleError).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed here so it follows the same confirm-before-leaving rule as the header
		// back button, instead of the default finish.
		if((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					return true;
				case KeyEvent.KEYCODE_BACK:
					if (hasCompleted) {
						finish();
					} else {
						showCloseAlert("finish");
					}
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
