package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;

import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;
import jp.co.calronex.kbcapp.widget.MyAdBannerView;

import org.apache.commons.io.FilenameUtils;

/**
 * Reads the Intent extras "url", ReturnFlag, AllAllow and header_title in onCreate.
 */
public class WebViewActivity extends RnbBaseActivity {

    /**
     * Both chooser paths use this filter, so the picker only offers images whatever the page's
     * input asks for.
     */
    protected static final String TYPE_IMAGE = "image/*";
    /** 単数ファイルコード */
    protected static final int FILECHOOSER_REQUEST_CODE = 1;

    /**
     * These request codes are passed to requestPermissions and matched in
     * onRequestPermissionsResult; 30 is used when neither storage permission is held.
     */
    static final int REQUEST_READ_STRAGE = 10;
    static final int REQUEST_WRITE_STRAGE = 20;
    static final int REQUEST_BOTH_STRAGE = 30;
    static final int REQUEST_FILE_OUTPUT = 100;

    /**
     * Set by onShowFileChooser and answered and cleared in onActivityResult; a callback still
     * pending is answered with null before it is replaced.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Set by the openFileChooser overloads; an earlier one still pending is answered with null
     * before it is replaced.
     */
    protected ValueCallback<Uri> mUploadMessage;

	/**
	 * Stays null when onCreate returns early for no network or a PDF start URL, so the back button
	 * and the lifecycle methods check for null.
	 */
	WebView webView;
	/**
	 * Written on the UI thread by the long-press listener and read on the background thread by
	 * copyDownloadTo; a second long press before the download starts replaces it.
	 */
	private String mDownloadUrl;
	/**
	 * Set only for the traffic-list start URL; when it is non-null, every navigation is sent to
	 * callAccessLogApiWithParam.
	 */
	private String viewName;

	private boolean returnFlag = false;
	/**
	 * When true, every http/https URL that is not a PDF loads in this WebView and skips the host
	 * check.
	 */
	private boolean allAllow = false;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Key for the start URL; onCreate reads the same key as the literal "url".
	 */
	public static final String INTENT_ACTION_EXTRA_URL = "url";

	/** 戻り有り */
	public static final String INTENT_EXTRA_KEY_RETUN_FLAG = "ReturnFlag";

	/** すべて開く */
	public static final String INTENT_EXTRA_KEY_ALL_ALLOW = "AllAllow";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // ﾀｲﾄﾙﾊﾞｰ表示無し
		setContentView(R.layout.activity_webview);

		// Captured before any page can change brightness, so later restores return to the value
		// the window had when it opened.
		defaultBrightness = getWindow().getAttributes().screenBrightness;

		// ネットワークに接続できるか否かを判定
		if (AppModel.checkNetwork(this) == false) {
			// Returns before the buttons and the WebView are set up; the dialog's OK button
			// finishes the activity.
			showServerErrorDialog();
			return;
		}

		//戻るボタンの設定
		View backView = findViewById(R.id.btnHeaderBack);
		// The back button walks the WebView history first and finishes only when there is no page
		// to go back to, or when the WebView was never created.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//backするページがある場合は、ページを戻す。
				if (webView != null && webView.canGoBack()) {
					//画面の明るさを戻す。
					setScreenBrightness(defaultBrightness);
					//１つ前のページに戻る。
					webView.goBack();
				} else {
					//ページがない場合は画面を閉じる。
					finish();
				}
			}
		});

		View homeView = findViewById(R.id.ic_close);
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomApplication.returnHomeTab(WebViewActivity.this);
			}
		});



		Intent intent = getIntent();
		// WebViewで最初に表示されるURL
		String url = intent.getStringExtra("url");
		returnFlag = intent.getBooleanExtra(INTENT_EXTRA_KEY_RETUN_FLAG, false);
		allAllow = intent.getBooleanExtra(INTENT_EXTRA_KEY_ALL_ALLOW, false);
		String header_title = intent.getStringExtra("header_title");
		if (header_title != null) {
			setHeaderTitle(header_title);
		}

        // Extra setup for two known start URLs: the traffic list turns on per-navigation access
        // logging, and the game page logs an analytics event and an access entry and shows a
        // banner.
        if(url != null){
	        if ("https://ap.station.example/api/traffic_list2.php".equals(url)) {
	            this.viewName = "交通情報リンク";

	        }else if(url.startsWith("https://ap.station.example/api/game/games.php")){
				Bundle profile_bundle = new Bundle();
				mFirebaseAnalytics.logEvent("kbc_game_disp", profile_bundle);
				accessInfo.callAccessLogApi("ゲーム画面を表示");
				MyAdBannerView adView = (MyAdBannerView) findViewById(R.id.gameAdmobParent);
				adView.setVisibility(View.VISIBLE);
				adView.setAdUnitIds(getString(R.string.gam_unit_banner_top), getString(R.string.admob_app_unit_banner_top));
				DisplayMetrics outMetrics = new DisplayMetrics();
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(outMetrics);
				// Converts pixels to dp for the adaptive banner; for example, 1080 px at density
				// 3.0 gives a width of 360.
				int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
				AdSize dispAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
				adView.setAdSize(dispAdSize);
				adView.loadAd();
			}
        }

		// A start URL whose extension contains "pdf" is handed to an external viewer, and onCreate
		// returns without creating the WebView; this activity stays open underneath.
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (ext != null && ext.contains("pdf")) {
			Uri uri = Uri.parse(url);
			Intent dlintent = new Intent(Intent.ACTION_VIEW, uri);
			startActivitySafely(dlintent);
			return;
		}

		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDisplayZoomControls(false);

		// userAgentにアプリ識別子を付加する。
		String userAgent = webView.getSettings().getUserAgentString();
		// The marker is appended with no separator, so the server sees it at the end of the normal
		// user agent.
		webView.getSettings().setUserAgentString(userAgent + "kbcapp_40005");

		webView.setLongClickable(true);
		// Only image hits record a URL and start the permission check; returning false keeps the
		// WebView's own long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				WebView webView = (WebView) v;
				WebView.HitTestResult result = webView.getHitTestResult();
				if ((result.getType() == WebView.HitTestResult.IMAGE_TYPE)||(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					mDownloadUrl = result.getExtra();
					checkStoragePermission();
				}
				return false;
			}
		});
		// Clears the memory and disk cache before the first load, so the start page is fetched
		// fresh.
		webView.clearCache(true);
		webView.loadUrl(url);
		// The openFileChooser overloads carry no @Override; the two-argument one passes an empty
		// capture to the three-argument one.
		WebChromeClient webChromeClient = new WebChromeClient() {
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooser(uploadMsg, acceptType, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(TYPE_IMAGE);
				startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				// ファイル選択用のIntent作成
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(TYPE_IMAGE);
				startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
				return true;
			}

		};

		webView.setWebChromeClient(webChromeClient);
		// Both shouldOverrideUrlLoading overloads call commonShouldOverrideUrlLoading; false lets
		// the WebView load the URL, true means it was handled here.
		webView.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return commonShouldOverrideUrlLoading(url);
			}

			@RequiresApi(api = Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				return commonShouldOverrideUrlLoading(request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.setVisibility(View.VISIBLE);

	}

	/**
	 * startActivityFromUri時に遷移するアプリが見つからないことに対応する。
	 *
	 * @param intent
	 * @return
	 */
	boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("WebView", "Unable to launch. intent=" + intent, e);
			return false;
		}
		return false;
	}

	private float defaultBrightness;

	/**
	 * @param url
	 * @return
	 */
	private boolean commonShouldOverrideUrlLoading(String url) {

		//画面の明るさを戻す。
		setScreenBrightness(defaultBrightness);

		if (viewName != null) {
			accessInfo.callAccessLogApiWithParam(viewName, url);
		}

		// Gives RESULT_OK to whatever started this activity for a result, then closes.
		if (url.equals("in-app://movie_end")) {
			setResult(RESULT_OK, new Intent());
			finish();
			return false;

		} else if (url.equals("in-app://top/")) {
            // CLEAR_TOP brings an existing MainActivity forward and removes the activities above
            // it.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return false;

		} else if (url.startsWith("in-app://gacha_ex_app/")) {

			String query = url.substring("in-app://gacha_ex_app/".length());
			Intent ret = new Intent(this, WebGachaActivity.class);
			ret.putExtra(WebViewActivity.INTENT_ACTION_EXTRA_URL, "https://ap.station.example/api/gacha/ex_app.php" + query);
			startActivity(ret);
			finish();

			return false;
        } else if (url.startsWith("out-app://web/")) {

            // Strips the prefix and opens the remainder in an external app; it returns true, so
            // the WebView never tries to load the custom scheme.
            String targetUrl = url.substring("out-app://web/".length());
            Uri uri = Uri.parse(targetUrl);
            if (uri == null) {
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);

            return true;

		} else if (url.startsWith("in-app://web/")) {
			String targetUrl = url.substring("in-app://web/".length());
			String ext = MimeTypeMap.getFileExtensionFromUrl(targetUrl);
			if (ext != null && ext.contains("pdf")) {
				Uri uri = Uri.parse(targetUrl);
				Intent dlintent = new Intent(Intent.ACTION_VIEW, uri);
				startActivitySafely(dlintent);
				return true;
			}

			Intent ret = new Intent(WebViewActivity.this, WebViewActivity.class);
			ret.putExtra(INTENT_ACTION_EXTRA_URL, targetUrl);
			ret.putExtra(INTENT_EXTRA_KEY_ALL_ALLOW, true);
			ret.putExtra(INTENT_EXTRA_KEY_RETUN_FLAG, true);
			startActivitySafely(ret);

			return true;
		} else if (url.startsWith("http:") || url.startsWith("https:")) {


			String ext = MimeTypeMap.getFileExtensionFromUrl(url);
			if (ext != null && ext.contains("pdf")) {
				Uri uri = Uri.parse(url);
				Intent dlintent = new Intent(Intent.ACTION_VIEW, uri);
				startActivitySafely(dlintent);
				return true;
			}

			if (allAllow == true) {
				return false;
			}

			// Allows the bare domain and any subdomain, with hosts compared case-insensitively; a
			// null host, as in a malformed URL, skips this and goes external.
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host != null && (host.equalsIgnoreCase("station.example") || host.toLowerCase(java.util.Locale.ROOT).endsWith(".station.example") || url.startsWith("https://ap.station.example/api/"))) {
				return false;
			}

            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);

			return true;
		} else {
			// http/https以外のスキームは外部アプリで開く
			Uri uri = Uri.parse(url);
			Intent dlintent = new Intent(Intent.ACTION_VIEW, uri);
			startActivitySafely(dlintent);
			return true;
		}
	}

	/**
	 * 画像保存に必要な権限を確認し、不足していればリクエストする。
	 */
	private void checkStoragePermission() {

		// From Android 10 on, the image is saved through MediaStore with no runtime permission.
		// Below that, the code asks for whichever storage permissions are missing, and the answer
		// arrives later in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//Android10 以降は権限リクエスト不要
			askDownloadImage();
		} else {
			//Android10 未満の動的権限リクエスト版対応
			// 許可されているかチェック
			boolean isReadOk = false;
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				isReadOk = true;
			}
			boolean isWriteOk = false;
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				isWriteOk = true;
			}

			if (isReadOk == true && isWriteOk == true) {
				askDownloadImage();
			} else {

				if (isReadOk == false && isWriteOk == false) {
					// REQUEST_BOTH_STRAGE パーミッションの許可ダイアログ表示
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							REQUEST_BOTH_STRAGE);
				} else {
					if (isReadOk == false) {
						// REQUEST_READ_STRAGE パーミッションの許可ダイアログ表示
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STRAGE);
					} else {
						// REQUEST_WRITE_STRAGE パーミッションの許可ダイアログ表示
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STRAGE);
					}
				}
			}
		}
	}

	/**
	 * 許可が得られたかどうかがここに渡ってきます。
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Pairs permissions[i] with grantResults[i]. A write denial returns at once; a read denial
		// returns only if a rationale applies, otherwise the loop goes on. The confirm dialog
		// appears only when both are granted. An empty grantResults, as when the request is
		// cancelled, does nothing.
		if (REQUEST_BOTH_STRAGE == requestCode) {
			boolean isReadOk = false;
			boolean isWriteOk = false;

			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
							isReadOk = true;
						} else {
							if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
								Toast.makeText(this, "保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
								return;
							} else {
								Toast.makeText(this, "権限が無いため保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
							}
						}
					} else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
							isWriteOk = true;
						} else {
							if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								Toast.makeText(this, "保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "権限が無いため保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
							}
							return;
						}
					}
				}

				if (isReadOk && isWriteOk) {
					askDownloadImage();
				}
			}
		} else if (REQUEST_READ_STRAGE == requestCode) {

			// A single-permission request counts as granted only when exactly one result comes
			// back and it is PERMISSION_GRANTED.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				askDownloadImage();
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "権限が無いため保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (REQUEST_WRITE_STRAGE == requestCode) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				askDownloadImage();
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "権限が無いため保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// Request codes not issued here go to the base activity.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 長押しされた画像を端末の画像フォルダへ保存する。
	 */
	private void downloadImage() {

		//外部ストレージ書き込みができるかどうかをチェックする
		if (isExternalStorageWritable() == false) {
			// Stops before any network work when storage is not mounted writable.
			Toast.makeText(this, "画像の保存先にアクセスできませんでした。", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(getApplicationContext(), "ダウンロードを開始しました。", Toast.LENGTH_LONG).show();

		(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Returns "" on success and null on any exception; onPostExecute runs on the UI
				// thread and picks the toast from that value.
				try {

					//ファイル名の取得
					String fileName = FilenameUtils.getName(mDownloadUrl);
					//拡張子からContent_typeを取得
					String extension = FilenameUtils.getExtension(mDownloadUrl);
					String contentType = "";
					if(MyMimeTypeUtils.IMAGE_MAP.containsKey(extension)){
						contentType = MyMimeTypeUtils.IMAGE_MAP.get(extension).toString();
					}

					// On Android 10 and later the row is inserted with IS_PENDING set to 1, so
					// other apps cannot see it until the bytes are written and the flag is
					// cleared. If the write fails, the row is deleted and the exception goes to
					// the outer catch.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
						values.put(MediaStore.Images.Media.MIME_TYPE, contentType);
						values.put(MediaStore.Images.Media.IS_PENDING, 1);
						ContentResolver resolver = getApplicationContext().getContentResolver();
						Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
						Uri item = resolver.insert(collection, values);
						try (OutputStream out = getContentResolver().openOutputStream(item)) {
							copyDownloadTo(out);
						} catch (Exception e) {
							if (item != null) {
								resolver.delete(item, null, null);
							}
							throw e;
						}

						values.clear();
						values.put(MediaStore.Images.Media.IS_PENDING, 0);
						resolver.update(item, values, null, null);
					}
					else{
						// Below Android 10 the file goes straight into the public Pictures folder,
						// using the write permission asked for earlier; a file with the same name
						// is overwritten.
						File albumFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						//画像ファイルのアクセス
						File imageFile = new File(albumFile, fileName);
						//出力先
						try (OutputStream out = new FileOutputStream(imageFile)) {
							copyDownloadTo(out);
						}
					}

					return "";

				} catch (Exception e) {

					// Logs the full stack trace and returns null, so the user sees the error
					// toast.
					StringWriter trace = new StringWriter();
					e.printStackTrace(new PrintWriter(trace));
					Log.e("RnbBaseActivity", "Error:" + trace.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {

				// 画面上に表示
				if(result == null){
					Toast.makeText(getApplicationContext(), "エラーが発生しました。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "ダウンロードが完了しました。", Toast.LENGTH_SHORT).show();
				}
			}

		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/** Copies the image at mDownloadUrl into out, one byte at a time. */
	private void copyDownloadTo(OutputStream out) throws IOException {
		byte buffer[] = new byte[1];

		// Opens a new connection for each download; the input stream is closed here, and out is
		// closed by the caller's try-with-resources.
		URLConnection conn = new URL(mDownloadUrl).openConnection();
		conn.connect();
		try (InputStream in = new DataInputStream(conn.getInputStream())) {

			while (-1 != in.read(buffer, 0, buffer.length)) {
				out.write(buffer, 0, buffer.length);
			}
		}
	}


	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
			return true;
		} else {
			return false;
		}
	}

	private void askDownloadImage(){

        // OK starts downloadImage; Cancel only closes the dialog and leaves mDownloadUrl as it is.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("確認");
        dialog.setMessage("画像をダウンロードします。\nよろしいですか？");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadImage();
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {

		// Only the chooser request is handled. A cancelled pick, or one with no data string, sends
		// null to the page. Only the single data URI is read, and the callback is cleared so the
		// next chooser can start.
		if(requestCode == FILECHOOSER_REQUEST_CODE) {
			// ファイル選択のActivity(内部)のIntent 送信時に FILECHOOSER_REQUEST_CODE を指定しているので
			// 一緒の場合のみ処理を行う
			if(mFilePathCallback == null) {
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}
			Uri[] result = null;
			if(resultCode == RESULT_OK) {
				String dataString = intent.getDataString();
				if (dataString != null) {
					result = new Uri[]{ Uri.parse(dataString) };
				}
			}
			// webへの処理を返す
			// この処理をしないと次回から web(file select) が呼ばれない
			mFilePathCallback.onReceiveValue(result);
			mFilePathCallback = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows the MENU key-down; every other key, and MENU key-up, goes to the base handling.
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN: {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_MENU: {
						// メニューキーは無効にする
						return true;
					}
				}
			}
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void showServerErrorDialog(){

		// Used when there is no network; OK closes the activity, because no WebView was created.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		//ダイアログのインスタンスを生成
		AlertDialog alertDialog = builder.create();

		//ダイアログを画面に表示
		alertDialog.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes resume and pause to the WebView so it can pause and resume its page work.
		if(webView != null){
			webView.onResume();
			String url = webView.getUrl();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(webView != null){
			webView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears child views, history and cache before destroy; setting the field to null makes
		// any later null checks skip the destroyed view.
		if(webView != null){
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			//画像のWebViewへの残留を回避する
			webView.destroy();
			webView = null;
		}
	}

}
