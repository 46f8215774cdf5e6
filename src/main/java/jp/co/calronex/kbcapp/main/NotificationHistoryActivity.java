/*
 * Shows the notification history page in a WebView and turns taps on its links into navigation
 * inside the app. onCreate checks the network, records when the list was last opened unless it was
 * reached from a push, cancels the badge notification, and loads the history page with the stored
 * push token and the chosen tab. Every link the page follows passes through
 * commonShouldOverrideUrlLoading: server API links stay in the WebView, in-app links are mapped to
 * screens through the start methods, and any other link goes to the system. Prize links may run
 * two chained background requests, and the map link goes through the location permission flow
 * before getLastLocation opens the map page.
 */
package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the WebView and its container, the loading flag read by the back key, and the
 * location client that is only created when needed; the accessInfo logger used in several places
 * is not declared in this class.
 */
public class NotificationHistoryActivity extends RnbBaseActivity {

	static final boolean DEBUG = false;
	static final String TAG = "NotificationHistoryAct";
	/**
	 * Intent extra key for the tab to show. The value "push" also marks an open that came from a
	 * push, and that open skips the read-time update and the badge cancel in onCreate.
	 */
	static final String INTENT_ACTION_EXTRA_TAB = "tab";

	private WebView webView;
	private FrameLayout mainFrame;
	/**
	 * Set to true in onPageStarted and to false in onPageFinished; while it is true, onKeyDown
	 * swallows the hardware back key.
	 */
	private boolean isLoading = false;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Set by getRadiko when the matching package is found, and read by startRadiko to get that
	 * package's launch intent.
	 */
	private String radikoPackageName;

	/**
	 * Request code passed to ActivityCompat.requestPermissions and checked again in
	 * onRequestPermissionsResult to recognise the answer to the location request.
	 */
	private final static int REQUEST_PERMISSIONS_REQUEST_CODE_GPS = 0;
	/**
	 * Created on first use in getLastLocation, so it stays null until the map link is tapped with
	 * the permission granted.
	 */
	private FusedLocationProviderClient mFusedLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_history);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// ネットワーク接続の確認
		if (!AppModel.checkNetwork(NotificationHistoryActivity.this)) {
			// The dialog's OK button finishes the activity. Returning here leaves webView null,
			// which is why the back button, onResume, onPause and onDestroy all check it before
			// use.
			showServerErrorDialog();
			return;
		}

		// ヘッダーを設定
		setHeaderTitle("お知らせ");

		ImageView backImageView = findViewById(R.id.btnHeaderBack);
		// The header back arrow first walks back through the WebView history and closes the screen
		// only when there is no earlier page.
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon skips the WebView history and leaves for the home tab straight
				// away.
				CustomApplication.returnHomeTab(NotificationHistoryActivity.this);
			}
		});

		String tab = null;
		Intent intent = getIntent();
		if (intent != null) {
			tab = intent.getStringExtra(INTENT_ACTION_EXTRA_TAB);
			// Any open other than from a push counts as the user viewing the list, including an
			// intent with no extra at all, because "push".equals(null) is false. In that case the
			// current time in epoch milliseconds is stored under TapOshiraseDate and the badge
			// notification is removed.
			if(! "push".equals(tab)) {
				Date now = new Date();
				SharedPreferences pref = SpAppPref.getPref(this);
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("TapOshiraseDate", now.getTime());
				// apply writes the preference asynchronously, so onCreate does not wait for disk.
				editor.apply();

				NotificationManager notificationManager = getSystemService(NotificationManager.class);
				notificationManager.cancel(AppModel.BADGE_NOTIFICATION_ID);
			}
		}
		// A missing extra or a missing intent both end here, so the URL always carries a tab; a
		// plain open loads the page with tab=info.
		if (tab == null) {
			// 指定がない場合はお知らせタブ
			tab = "info";
		}

		mainFrame =  findViewById(R.id.contents_frame);
		// The WebView is built in code and inserted at index 0 of contents_frame, so it is drawn
		// beneath any other children of that frame.
		webView = new WebView(this);
		mainFrame.addView(webView, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The client and settings are installed before loadUrl so that the first page load already
		// uses them.
		initWebView();
		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String token = pref.getString("PUSH_TOKEN", "");
		// The push token and tab are concatenated into the query as they are, without URL
		// encoding.
		webView.loadUrl("https://ap.station.example/api/push_history.php?type=2&token=" + token + "&tab=" + tab);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 「戻る」ボタンの設定
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back presses during a page load are consumed and ignored, so the activity cannot
			// close or navigate while a page is half loaded.
			if (isLoading) {
				// ページ読み込み中
				return true;
			}
			if (webView != null) {
				// When the WebView has history the key goes back one page; otherwise the key falls
				// through to the base class handling.
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			// Pairs with webView.onPause below, so the WebView resumes the work it paused while
			// the screen was hidden.
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The check covers both the early return in onCreate and a repeated call, since webView is
		// set to null once it has been destroyed.
		if (webView != null) {
			// WebViewの削除
			// AndroidとWebViewの仕様で、destroy処理はこの順番で行う。
			mainFrame.removeView(webView);
			webView.removeAllViews();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
	}

	private void initWebView() {

		// Both overloads of shouldOverrideUrlLoading forward to one method, so older and newer
		// platform versions route links the same way. A true result stops the WebView from loading
		// the link itself.
		webView.setWebViewClient(new WebViewClient() {
			// API Level 24未満
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview,final String url) {
				return commonShouldOverrideUrlLoading(url);
			}

			// API Level 24以降
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
				return commonShouldOverrideUrlLoading(request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// These two callbacks keep isLoading current for onKeyDown.
				isLoading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isLoading = false;
			}
		});

		WebSettings ws = webView.getSettings();
		// JavaScript is enabled for the page. The wide viewport with overview mode scales the page
		// to fit the screen width, and zoom controls are turned off.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setBuiltInZoomControls(false);
		ws.setLoadWithOverviewMode(true);
		// A fixed marker is appended to the default user agent string rather than replacing it,
		// and it is sent with every request this WebView makes.
		ws.setUserAgentString(ws.getUserAgentString() + "kbcapp_40005");

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * WebView内のリンクの挙動を制御する
	 *
	 * @param url
	 * @return trueであれば何もせず、falseであればWebViewが自前で処理をする
	 */
	private boolean commonShouldOverrideUrlLoading(String url) {

		// Links under the server API path load inside the WebView because false is returned. When
		// such a link carries a non-empty id query parameter, the selection is first logged to
		// Firebase Analytics and to the access log. For example, a link ending in ?id=12 logs id
		// 12 and then opens in place.
		if(url.startsWith("https://ap.station.example/api/")) {
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("id");
			if (id != null && !"".equals(id)) {
				Bundle params = new Bundle();
				params.putString("id", id);
				mFirebaseAnalytics.logEvent("kbc_badge_list_select", params);
				accessInfo.callAccessLogApiWithParam("お知らせバッジ選択", id);
			}
			return false;
		}

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");

		// Every link that leaves the WebView is logged with its full URL before it is dispatched.
		accessInfo.callAccessLogApiWithParam("バッジ・履歴遷移", url);

		// In-app links are matched by prefix, top to bottom, and the first match wins. An in-app
		// link that matches no prefix does nothing but is still reported as handled.
		if(url.startsWith("in-app://")) {
			if (url.startsWith("in-app://web/")) {
				url = url.substring("in-app://web/".length());

				Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_youtube/")) {
				// The home_* branches reopen MainActivity with a target string. CLEAR_TOP with
				// SINGLE_TOP reuses an existing MainActivity in the task and removes the
				// activities above it. Unlike the other home branches, this one sends no
				// is_from_badge extra.
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_youtube/");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_news/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_news/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_asadesu/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_asadesu/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_hawks/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_hawks/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_radio/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_radio/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_map/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_map/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_noa/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_noa/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_gallery/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_gallery/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_point/") || url.startsWith("in-app://point/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_point/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://home_wish/")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("target", "in-app://home_wish/");
				intent.putExtra("is_from_badge", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else if (url.startsWith("in-app://movie/")) {
				startMovie();
			} else if (url.startsWith("in-app://photo/")) {
				startPhoto();
			} else if (url.startsWith("in-app://message/")) {
				startMessage();
			} else if (url.startsWith("in-app://prize/")) {
				// The text after the prefix is the prize id. An empty id opens the prize list, and
				// any other id starts the prize check request for that prize.
				String id = url.substring("in-app://prize/".length());
				if(id.isEmpty()){
					startSubscription();
				} else {
					openSubscriptionFromTelop(id);
				}
			} else if (url.startsWith("in-app://point_shop/")) {
				startPointShop();
			} else if (url.startsWith("in-app://topics/")) {
				startTopics();
			} else if (url.startsWith("in-app://traffic/")) {
				startTraffic();
			} else if (url.startsWith("in-app://d_button/")) {
				startD_Button();
			} else if (url.startsWith("in-app://sns/")) {
				startSNS();
			} else if (url.startsWith("in-app://weather/")) {
				startWeather();
			} else if (url.startsWith("in-app://history/")) {
				// Opens another instance of this screen on the push tab; because the tab is
				// "push", that instance skips the read-time update and the badge cancel.
				Intent intent = new Intent(this, NotificationHistoryActivity.class);
				intent.putExtra(NotificationHistoryActivity.INTENT_ACTION_EXTRA_TAB, "push");
				startActivity(intent);
			} else if (url.startsWith("in-app://map/")) {
				startMap();
			} else if (url.startsWith("in-app://asadesu/")) {
				startASADESU();
			} else if (url.startsWith("in-app://wish/")) {
				startWish();
			} else if (url.startsWith("in-app://ticket/")) {
				// The ticket page receives the stored rnb_id, appended without encoding, and opens
				// inside the app's WebViewActivity.
				String uuid_1 = pref.getString("rnb_id", "");

				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", "https://ap.station.example/api/prize_lottery_list.php?uuid=" + uuid_1);
				startActivity(intent);
			} else if (url.startsWith("in-app://youtube/")) {
				startYouTube();
			} else if (url.startsWith("in-app://cinema/")) {
				startCinema();
			} else if (url.startsWith("in-app://radiko/")) {
				startRadiko();
			} else if (url.startsWith("in-app://contact/")) {
				startInformation();
			} else if (url.startsWith("in-app://pedometer/")) {
				startStep();
			} else if (url.startsWith("in-app://horoscope/")) {
				startHoroscope();
			} else if (url.startsWith("in-app://stamprally/")) {
				startStamprally();
			} else if (url.startsWith("in-app://point_code/")) {
				startActivity(new Intent(this, PointInputActivity.class));
			} else if (url.startsWith("in-app://point_qr/")) {
				startActivity(new Intent(this, QrPointActivity.class));
			} else if (url.startsWith("in-app://gacha_top/")) {
				startGachaTop();
			} else if (url.startsWith("in-app://gacha_qr_link/")) {
				// The whole link is passed on, because startGachaQrCheck takes the code from after
				// its own prefix.
				startGachaQrCheck(url);
			} else if (url.startsWith("in-app://qr_gacha/")) {
				startQrGacha();
			} else if (url.startsWith("in-app://keyword_gacha/")) {
				startKeywordGacha();
			} else if (url.startsWith("in-app://login_gacha/")) {
				startLoginGacha();
			} else if (url.startsWith("in-app://game/")) {
				startGame();
			} else if(url.startsWith("in-app://enquete/")) {
				// A non-empty id opens that questionnaire through startChoice(id); an empty id
				// opens the questionnaire list.
				String id = url.substring("in-app://enquete/".length());
				if(! id.isEmpty()) {
					startChoice(id);
				} else {
					startChoice();
				}
			} else if (url.startsWith("in-app://enquete_contact/")) {
				startContact();
			} else if (url.startsWith("in-app://shop_item/")) {
				String item_id = url.substring("in-app://shop_item/".length());
				// A shop_item link without an item id is ignored.
				if (!item_id.isEmpty()) {
					startShopping(item_id);
				}
			} else if (url.startsWith("in-app://shopping_history/")) {
				startShoppingHistory();
			}
		} else {
			// Links that are neither API nor in-app open in whatever app handles ACTION_VIEW for
			// them; startActivitySafely logs the failure instead of crashing when no such app
			// exists.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivitySafely(intent);
		}

		// Every path except the API branch returns true, so the WebView never loads these links
		// itself.
		return true;
	}

	/**
	 * Checks the user's standing for one prize in the background. On the main thread it then shows
	 * an error, asks for login or registration, opens an advert page, hands off to an external
	 * hook URL, or continues to openSubscriptionForm. uuid and userName are read before the task
	 * starts and captured by it, and only userName is URL-encoded.
	 */
	public void openSubscriptionFromTelop(String prize_id)
	{
		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// 応募状況を確認し、結果に合わせて画面切り替えをさせる
		final class GetTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager manager = new HttpManager();
				String result = null;
				try {
					// An IOException leaves result null, and onPostExecute turns that into the
					// network error dialog.
					result = manager.doGet("https://ap.station.example/api/interface/prize/get_prize_check.php?id=" + prize_id + "&uuid="+ uuid + "&user_name="+Uri.encode(userName));
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				if (result == null) {

					showServerErrorDialog();

				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Missing fields fall back to "0", so a response without a status is
						// treated as the generic error.
						String has_sent = json.optString("has_sent", "0");
						String status = json.optString("status", "0");
						String request_login = json.optString("request_login", "0");

						// The checks run in a fixed order: already applied beats a failed status,
						// and a failed status beats the login request. For example, has_sent 1
						// with status 0 shows the already-applied message.
						if (has_sent.equals("1")) {
							// 応募済みエラー
							showErrorDialog(R.string.subscription_applied_msg);
							return;
						} else if (status.equals("0")) {
							// その他エラー
							showErrorDialog(R.string.subscription_get_error_msg);
							return;
						} else if (request_login.equals("1")) {
							// The response arrives asynchronously, so the activity may already be
							// closing; no dialog is built for a finishing or destroyed activity.
							if (isFinishing() || isDestroyed()) {
								return;
							}
							// ログイン処理に切り替えのお知らせ
							AlertDialog dialog = new AlertDialog.Builder(NotificationHistoryActivity.this).
									setMessage(R.string.subscription_need_login_msg).
									setPositiveButton("登録はこちら", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											// Each button reads rnb_id again at tap time through
											// the application instance. Both buttons open
											// WebPointActivity, one on the registration page and
											// one on the login page, while cancel only dismisses.
											SharedPreferences pref = SpAppPref.getPref(CustomApplication.getInstance());
											String uuid = pref.getString("rnb_id", "");
											Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
											intent.putExtra("url", "https://ap.station.example/api/point/user_reg.php?uuid=" + uuid);
											startActivity(intent);
										}
									}).
									setNegativeButton("ログインはこちら", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											SharedPreferences pref = SpAppPref.getPref(CustomApplication.getInstance());
											String uuid = pref.getString("rnb_id", "");
											Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
											intent.putExtra("url", "https://ap.station.example/api/point/index.php?uuid=" + uuid);
											startActivity(intent);
										}
									}).
									setNeutralButton("キャンセル", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									}).
									create();
							// Touches outside the dialog do not dismiss it, so the user has to
							// choose one of its three buttons.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							return;
						}
						// 以降は応募可能
						String hook_url = json.optString("hook_url", "");
						// An empty hook_url keeps the flow inside the app. A non-empty one is
						// opened by the system through startActivitySafely.
						if (hook_url.equals("") ) {

							String koukoku = json.optString("use_koukoku", "");
							String koukoku_timing = json.optString("koukoku_timing", "");

							// The advert page opens only when both use_koukoku and koukoku_timing
							// are exactly "1"; any other combination goes straight to the form
							// request.
							if("1".equals(koukoku) && "1".equals(koukoku_timing)) {
								Intent intent = new Intent(NotificationHistoryActivity.this, SubscriptionListActivity.class);
								SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
								String sex = pref.getString("SEX", "");
								int int_age = AppModel.getAge(NotificationHistoryActivity.this);
								// A negative age from AppModel.getAge is sent as an empty a
								// parameter. When nothing is stored, the preference defaults
								// supply the p and c values.
								String age = int_age >= 0 ? String.valueOf(int_age) : "";
								String pref_code = pref.getString("PREF_CODE", "40");
								String city_code = pref.getString("CITY_CODE", "4013000");
								accessInfo.callAccessLogApiWithParam("応募広告表示", prize_id);
								// With id 7, sex M, age 30 and the default codes, the query is
								// ?id=7&s=M&a=30&p=40&c=4013000; none of the values is
								// URL-encoded.
								intent.putExtra("url",
										"https://ap.station.example/api/public_html/prize_koukoku.php"
										+ String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", prize_id, sex, age, pref_code, city_code));
								startActivity(intent);
							} else {
								// サーバーから応募フォーム取得に切り替え
								openSubscriptionForm(prize_id);
							}

						} else {
							Uri uri = Uri.parse(hook_url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivitySafely(intent);
						}

					} catch (JSONException e) {
						// A malformed response is only logged, so the user sees no dialog in that
						// case.
						Log.e(TAG,e.getMessage(),e );
					}
				}
			}
		}

		// The thread pool executor lets this request run alongside other AsyncTasks instead of
		// waiting on the default serial executor.
		new GetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches the prize details for the id. It either opens the returned hook URL in the app's
	 * WebViewActivity or builds a SubscriptionInfoData from the whole JSON and passes it to
	 * SubscriptionActivity; a failed request shows the network error dialog.
	 */
	private void openSubscriptionForm(String prize_id) {
		final class GetTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				HttpManager manager = new HttpManager();
				String result = null;
				try {
					result = manager.doGet("https://ap.station.example/api/interface/prize/get_prize.php?id=" + prize_id);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				// WebView表示イベント
				try {
					JSONObject json = new JSONObject(result);
					String hook_url = json.optString("hook_url", "");
					if(hook_url!="" && hook_url.length() > 1){
						Log.d("hook_url","URL : "+hook_url);
						Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
						intent.putExtra("url", hook_url);
						startActivity(intent);
					} else {
						// The parsed object travels to SubscriptionActivity as an intent extra, so
						// SubscriptionInfoData must be a Parcelable or Serializable type for
						// putExtra.
						SubscriptionInfoData data = new SubscriptionInfoData(json);

						// 応募画面に切り替え
						Intent intent = new Intent(NotificationHistoryActivity.this, SubscriptionActivity.class);
						intent.putExtra("data", data);
						startActivity(intent);
					}
				} catch (JSONException e) {
					Log.e(TAG,e.getMessage(),e );
				}
			}
		}

		new GetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Radikoインストール確認
	private boolean getRadiko() {

		// Scans every installed application for one exact package name and stops at the first
		// match. On a match the name is stored in radikoPackageName for startRadiko.
		List<ApplicationInfo> appInfos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo appInfo : appInfos) {

			Log.d("appli-packageName",appInfo.packageName);

			if (!StringUtils.isEmptyTrm(appInfo.packageName) && appInfo.packageName.equals("jp.radiko.Player")) {
				radikoPackageName = appInfo.packageName;

				return true;
			}
		}
		return false;
	}

	/**
	 * 安全にActivityを起動
	 * 例え ActivityNotFoundException が発生した場合も落ちずにfalseを返す
	 *
	 * @param intent
	 * @return
	 */
	boolean startActivitySafely(Intent intent) {

		// ActivityNotFoundException is caught and logged, so a link that no app can open leaves
		// the user on this screen.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Unable to start. intent=" + intent, e);
		}

		return false;
	}

	private void showServerErrorDialog() {
		// Callers include background-task callbacks, so the dialog is skipped once the activity is
		// finishing or destroyed.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(NotificationHistoryActivity.this);
		dlg.setMessage("ネットワークに接続出来ません。 電波の良いところで再度試してください。");
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// OK finishes the activity in every caller, including the failed prize requests,
				// not only the network check in onCreate.
				finish();
			}
		});
		dlg.create().show();
	}

	private void showErrorDialog(int messageId){
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(NotificationHistoryActivity.this);
		dlg.setTitle("エラー");
		dlg.setMessage(messageId);
		// The empty listener only lets the button dismiss the dialog, and the activity stays open.
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.create().show();
	}


	void startASADESU() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The morning programme page opens inside the app's WebViewActivity rather than an
		// external browser.
		intent.putExtra("url", "https://station.example/app/app-asadesutv.php");
		startActivity(intent);
	}

	void startYouTube() {
		// Opens a fixed channel page in whatever app handles the link, through plain
		// startActivity.
		Uri uri = Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	void startCinema() {
		// Like startSNS and startTopics, this hands a fixed page to the system with ACTION_VIEW.
		Uri uri = Uri.parse("https://movies.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	void startRadiko() {

		// The package scan runs first and sets radikoPackageName. When the package is found its
		// launch intent is started; otherwise a web page about the radio service is opened
		// instead.
		if (getRadiko() && !StringUtils.isEmptyTrm(radikoPackageName)) {
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(radikoPackageName);
			startActivity(launchIntent);
		}
		else{
			Uri uri = Uri.parse("https://station.example/app/radio.php");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}



	void startMovie() {
		Intent intent = new Intent(this, MovieActivity.class);
		// Movie and photo links share MovieActivity and differ only in photo_flag: false here and
		// true in startPhoto.
		intent.putExtra("photo_flag", false);
		startActivity(intent);
	}

	void startPhoto() {
		Intent intent = new Intent(this, MovieActivity.class);
		intent.putExtra("photo_flag", true);
		startActivity(intent);
	}

	void startMessage() {
		startActivity(new Intent(this, MessageActivity.class));
	}

	void startSubscription() {
		Intent intent = new Intent(this, SubscriptionListActivity.class);
		// The prize list is opened with photo_flag set to false, the same extra that startMovie
		// sends.
		intent.putExtra("photo_flag", false);
		startActivity(intent);
	}

	void startInformation() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// The contact link opens the contact form inside the app's WebViewActivity.
		intent.putExtra("url", "https://station.example/contact/app/");
		startActivity(intent);
	}


	void startStep() {
		Intent intent = new Intent(this, WebHosuuActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// uuid is appended without encoding. user_name is added only when a name is stored, and
		// then it is URL-encoded; startPoint, startPointShop, startGame and the shopping methods
		// follow the same pattern.
		String url = "https://ap.station.example/api/pedometer/pedometer_steps.php?uuid=" + uuid;

		if (!"".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}

		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startHoroscope() {

		Intent intent = new Intent(this, WebViewActivity.class);

		String constellationCode = SpAppPref.getPref(NotificationHistoryActivity.this).getString("CONSTELLATION_CODE", "");

		String url;
		// When StringUtils.isEmptyTrm reports the stored code empty, the horoscope URL is sent
		// without a type parameter.
		if(! StringUtils.isEmptyTrm(constellationCode)) {
			url = "https://ap.station.example/api/horoscope.php?type=" + constellationCode;
		} else {
			url = "https://ap.station.example/api/horoscope.php";
		}
		intent.putExtra("url", url);

		startActivity(intent);
	}


	void startSNS() {
		Uri uri = Uri.parse("https://station.example/sns/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	void startTopics() {
		Uri uri = Uri.parse("https://station.example/topics/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	void startWish() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://station.example/wish/");
		startActivity(intent);

	}

	void startMap() {

		// 位置情報の権限がなければ要求し、あれば現在地を取得する
		if (!checkPermissions()) {
			// Without permission the request flow runs, and the map opens later from
			// onRequestPermissionsResult or directly from requestPermissions.
			requestPermissions();
		} else {
			getLastLocation();
		}
	}

	void startTraffic() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://ap.station.example/api/traffic_list2.php");
		// header_title gives WebViewActivity the title to show for the traffic page.
		intent.putExtra("header_title", "交通情報");
		startActivity(intent);
	}

	void startD_Button() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://station.example/d-button/#contents");
		startActivity(intent);

	}

	void startWeather() {
		// WebWeatherActivity receives no URL extra from this screen.
		Intent intent = new Intent(this, WebWeatherActivity.class);
		startActivity(intent);
	}

	void startPoint() {
		Intent intent = new Intent(this, WebPointActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// The point my-page URL is built from rnb_id and an optional encoded user name, then
		// opened in WebPointActivity.
		String url = "https://ap.station.example/api/point/mypage.php?uuid=" + uuid;

		if(! "".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startPointShop() {
		Intent intent = new Intent(this, WebPointActivity.class);
		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		String url = "https://ap.station.example/api/point/ex_list.php?uuid=" + uuid;

		if(! "".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}
		intent.putExtra("url", url);
		// The exchange list opens in WebPointActivity with its own header title.
		intent.putExtra("header_title", "ポイント交換");
		startActivity(intent);
	}

	void startStamprally() {
		Intent intent = new Intent(this, WebStamprallyActivity.class);
		// The stamp rally list URL carries no user parameters.
		intent.putExtra("url", "https://ap.station.example/api/stamprally/stamprally_list.php");
		startActivity(intent);
	}

	void startGachaTop() {
		Intent intent = new Intent(this, WebGachaActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		// Unlike startGame or startPointShop, the gacha URLs always include user_name, sent as an
		// empty value when no name is stored.
		String url = "https://ap.station.example/api/gacha/gacha_top.php?uuid=" + pref.getString("rnb_id", "") + "&user_name=" + Uri.encode(pref.getString("pointUserName", ""));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startQrGacha() {
		Intent intent = new Intent(this, QrGachaActivity.class);
		startActivity(intent);
	}

	void startKeywordGacha() {
		Intent intent = new Intent(this, WebGachaActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		// Same structure as startGachaTop, but it opens the code input page in WebGachaActivity.
		String url = "https://ap.station.example/api/gacha/input_code.php?uuid=" + pref.getString("rnb_id", "") + "&user_name=" + Uri.encode(pref.getString("pointUserName", ""));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startLoginGacha() {
		Intent intent = new Intent(this, WebGachaActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		// Same user parameters as the other gacha pages, with a fixed type value in front.
		String url = "https://ap.station.example/api/gacha/gacha_play.php?type=13&uuid=" + pref.getString("rnb_id", "") + "&user_name=" + Uri.encode(pref.getString("pointUserName", ""));
		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startGame() {
		Intent intent = new Intent(this, WebViewActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// The games URL adds user_name only when a name is stored, and header_title sets the
		// screen title.
		String url = "https://ap.station.example/api/game/games.php?uuid="+uuid;

		if (!"".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}

		intent.putExtra("url", url);
		intent.putExtra("header_title", "ゲーム");
		startActivity(intent);
	}

	void startGachaQrCheck(String url) {

		// The text after the prefix is the code id, and an empty id returns without opening
		// anything. For example, a link ending in /abc gives k_id abc, which is appended
		// unencoded, followed by type=qr.
		String k_id = url.substring("in-app://gacha_qr_link/".length());
		if("".equals(k_id)) {
			return;
		}

		Intent intent = new Intent(this, WebGachaActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		url = "https://ap.station.example/api/gacha/code_check.php?uuid=" + uuid;
		url = url + "&user_name=" + Uri.encode(userName);
		url = url + "&k_id=" + k_id;
		url = url + "&type=qr";
		intent.putExtra("url", url);

		startActivity(intent);
	}

	void startChoice() {
		// WebChoiceActivity reads its URL under the INTENT_ACTION_EXTRA_URL key, not under the
		// "url" key the other screens use.
		Intent intent = new Intent(NotificationHistoryActivity.this, WebChoiceActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String url = "https://ap.station.example/api/question/question_list.php?uuid=" + pref.getString("rnb_id", "");
		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);

	}

	void startChoice(String pid) {
		Intent intent = new Intent(NotificationHistoryActivity.this, WebChoiceActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		// Both pid and uuid are placed into the query by String.format without encoding.
		String url = String.format("https://ap.station.example/api/question/question_parent.php?pid=%s&uuid=%s", pid, pref.getString("rnb_id", ""));
		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);

	}

	void startContact() {
		Intent intent = new Intent(NotificationHistoryActivity.this, WebChoiceActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		// Opens the questionnaire contact page in WebChoiceActivity with the stored uuid.
		String url = "https://ap.station.example/api/question/contact.php?uuid=" + pref.getString("rnb_id", "");
		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);

	}

	void startShopping(String item_id){
		Intent intent = new Intent(this, WebShoppingActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// item_id comes straight from the link text and is concatenated without encoding.
		String url = "https://ap.station.example/api/shopping/shopping_form.php?uuid=" + uuid +
				"&item_id=" + item_id;

		if (!"".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}

		intent.putExtra("url", url);
		startActivity(intent);
	}

	void startShoppingHistory() {
		Intent intent = new Intent(this, WebShoppingActivity.class);

		SharedPreferences pref = SpAppPref.getPref(NotificationHistoryActivity.this);
		String uuid = pref.getString("rnb_id", "");
		String userName = pref.getString("pointUserName", "");

		// Opens the shopping history in WebShoppingActivity with the same optional user_name rule
		// as startShopping.
		String url = "https://ap.station.example/api/shopping/shopping_history.php?uuid=" + uuid;

		if (!"".equals(userName)) {
			url = url + "&user_name=" + Uri.encode(userName);
		}

		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Return the current state of the permissions needed.
	 */
	private boolean checkPermissions() {
		// Only coarse location is checked, which matches the permission that
		// startLocationPermissionRequest asks for.
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermissions() {
		// The platform reports a rationale is due after the user has declined the permission
		// before. In that case the map opens without a location instead of asking again.
		boolean shouldProvideRationale =
				ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION);
		if (shouldProvideRationale) {
			// 位置情報なしでマップを開く
			Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
			intent.putExtra("url", "https://station.example/map/map.php");
			startActivity(intent);
		} else {
			startLocationPermissionRequest();
		}
	}

	private void startLocationPermissionRequest() {
		// The answer arrives asynchronously in onRequestPermissionsResult under
		// REQUEST_PERMISSIONS_REQUEST_CODE_GPS.
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				REQUEST_PERMISSIONS_REQUEST_CODE_GPS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		Log.i(TAG, "onRequestPermissionResult");
		// Any other outcome opens the map without a location: a denial, an empty result array from
		// an interrupted request, or a different request code.
		if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE_GPS
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getLastLocation();
		} else {
			// Permission denied.
			Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
			intent.putExtra("url", "https://station.example/map/map.php");
			startActivity(intent);
		}
	}

	/**
	 * Provides a simple way of getting a device's location and is well suited for
	 * applications that do not require a fine-grained location and that do not need location
	 * updates. Gets the best and most recent location currently available, which may be null
	 * in rare cases when a location is not available.
	 * <p>
	 * Note: this method should be called after location permission has been granted.
	 */
	@SuppressLint("MissingPermission")
	private void getLastLocation() {
		// The client is created once and reused on later map taps.
		if (mFusedLocationClient == null) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		}

		// The listener is bound to this activity, so it is removed when the activity stops and
		// does not run after that.
		mFusedLocationClient.getLastLocation()
				.addOnCompleteListener(this, new OnCompleteListener<Location>() {
					@Override
					public void onComplete(@NonNull Task<Location> task) {
						// A successful task with a null location counts as a failure. A location
						// of 35.0 and 135.0 produces lat=35.0&lon=135.0&zoom=15.
						if (task.isSuccessful() && task.getResult() != null) {
							android.location.Location location = task.getResult();
							// 現在地でマップを開く
							Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);

							intent.putExtra("url",
									"https://station.example/map/map.php?lat="
											+ location.getLatitude()
											+ "&lon="
											+ location.getLongitude()
											+ "&zoom=15");
							startActivity(intent);
						} else {
							// On failure the location error dialog is shown on this screen, and
							// the map page without coordinates is started on top of it straight
							// away.
							showErrorDialog(R.string.msg_get_location_ng);
							Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
							intent.putExtra("url", "https://station.example/map/map.php");
							startActivity(intent);
						}
					}
				});
	}

}
