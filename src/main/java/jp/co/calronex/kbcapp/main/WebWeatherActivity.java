/*
 * Shows a weather detail page for one city in a WebView and lets the user switch city from a
 * spinner. onCreate takes the city code from the intent or saved preferences and builds the page
 * URL with a today/tomorrow flag. It fills the spinner from the application model's city lists,
 * first fetching and caching them through loadCityData when they are absent. Spinner changes after
 * the first callback reload the WebView, and link clicks pass through
 * commonShouldOverrideUrlLoading, which keeps station pages inside and hands other URLs to
 * external apps. The hardware back key returns to MainActivity instead of stepping back through
 * WebView history.
 */
package jp.co.calronex.kbcapp.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JavaScript lint warning is suppressed because onCreate turns JavaScript on for the weather
 * pages.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebWeatherActivity extends RnbBaseActivity {
    static final String TAG = "WebWeatherActivity";
    static final boolean DEBUG = false;

    /**
     * Created in onCreate and set to null in onDestroy, which is why onResume and onPause check it
     * before forwarding lifecycle calls.
     */
    WebView webView;
    /**
     * True until the spinner's first selection callback, which Android fires after the adapter is
     * attached. That callback is skipped so the page already loaded in onCreate is not fetched a
     * second time.
     */
    Boolean isFirstSpinner = true;
    TextView weatherPlaceTv;
    /**
     * Optional string extra with the city code to show; a null or empty value falls back to the
     * saved preference.
     */
    public static final String INTENT_ACTION_EXTRA_CITYCODE = "INTENT_ACTION_EXTRA_CITYCODE";
    /**
     * Boolean extra; true asks for tomorrow's forecast, while false or absent asks for today's.
     */
    public static final String INTENT_ACTION_EXTRA_TOMORROW = "INTENT_ACTION_EXTRA_TOMORROW";
    /**
     * City code of the page loaded in onCreate, and the one the spinner preselects. The spinner
     * listener uses its own local variable and does not change this field.
     */
    private String pointCode;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_weather);
        setHeaderTitle("天気情報");
        Intent i = getIntent();
        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // An empty bundle is sent, so the analytics event carries only its name and is logged on
        // every creation of this screen.
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("kbc_weather", bundle);

        // 地点が設定されていない場合は現在値（SP保存の地点）
        pointCode = i.getStringExtra(INTENT_ACTION_EXTRA_CITYCODE);
        // Both null and empty extras fall back to the saved city, and the preference lookup
        // returns a fixed code when nothing has been saved.
        if(pointCode == null || "".equals(pointCode)) {
            SharedPreferences sp = SpAppPref.getPref(this);
            pointCode = sp.getString("WEATHER", "4013000");
        }
        String URL = "https://ap.tvstation.example/api/weather_detail.php?citycode=" + pointCode;
        boolean tomorrow = i.getBooleanExtra(INTENT_ACTION_EXTRA_TOMORROW, false);
        // For example, a tomorrow extra of true with city code X gives a URL ending in
        // citycode=X&isToday=0.
        if (tomorrow) {
            URL += "&isToday=0";
        } else {
            URL += "&isToday=1";
        }
        weatherPlaceTv = (TextView)findViewById(R.id.wd_weather_point);

        // The city list is kept in the application model, so after one fetch later openings of
        // this screen reuse it.
        if (((CustomApplication) getApplicationContext()).getModel().existsWeatherCityList()) {
            createAddrAreaSpinner();
        } else {
            // 都道府県データがなければ取得
            loadCityData();
        }

        // --------------------------
        // ** WebView準拠の処理 ここから **
        // --------------------------
        FrameLayout layout = (FrameLayout) findViewById(R.id.contents_frame);
        // The WebView is built in code and inserted at child index 0, so any other children of the
        // frame are drawn above it.
        webView = new WebView(this);
        layout.addView(webView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // JavaScriptとか色々設定を有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends an app marker to the default user agent string, so every request from this
        // WebView carries it.
        webView.getSettings().setUserAgentString(userAgent + "kbcapp_40005");
        // Clearing the cache, disk files included, before loading means each opening fetches the
        // forecast fresh instead of showing a stored copy.
        webView.clearCache(true);
        // 指定のURLに遷移する
        webView.loadUrl(URL);
        webView.setWebChromeClient(new WebChromeClient());
        // WebViewクライアントの設定
        webView.setWebViewClient(new WebViewClient() {
            // Older platform versions call this string overload and newer ones call the request
            // overload. Both route to commonShouldOverrideUrlLoading, so the same rules apply on
            // each version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
        webView.setVisibility(View.VISIBLE);

        final ImageView btnHeaderBack = (ImageView)findViewById(R.id.btnHeaderBack);
        // The header back icon only closes this screen, unlike the hardware back key handled in
        // dispatchKeyEvent.
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fetches the full city list on a pool thread. Back on the main thread it groups the entries
     * by prefecture key, stores them in the application model and builds the spinner. An
     * IOException is swallowed and leaves the result null, which shows the server error dialog;
     * malformed JSON leads to the same dialog.
     */
    private void loadCityData() {
        (new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                HttpManager httpManager = new HttpManager();

                try {
                    result = httpManager.doGet("https://ap.tvstation.example/api/interface/get_city_list.php");
                } catch (IOException e) {
                    //NOP
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    showServerErrorDialog();
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int size = jsonArray.length();

                    // The whole array is scanned once per prefecture key. A key with no matching
                    // city still gets an empty list stored.
                    for (String pref_value : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
                        ArrayList<String[]> list = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            String citycode = JSONUtils.optString(jsonObj, "citycode", "");
                            // Entries without a city code are skipped rather than stored with an
                            // empty key.
                            if (citycode.equals("")) {
                                continue;
                            }
                            String cityname = JSONUtils.optString(jsonObj, "cityname", "");

                            // Grouping uses the first two characters of the city code; for
                            // example, code AB123 is filed under key AB.
                            if (pref_value.equals(citycode.substring(0, 2))) {
                                list.add(new String[]{citycode, cityname});
                            }
                        }
                        ((CustomApplication) getApplicationContext()).getModel().setCityList(pref_value, list);
                        ((CustomApplication) getApplicationContext()).getModel().setWeatherCityList(pref_value, list);
                    }
                    createAddrAreaSpinner();
                } catch (JSONException e) {
                    showServerErrorDialog();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Fills the spinner from the cached lists in the iteration order of the prefecture-name map.
     * It then preselects the entry whose key equals pointCode and shows that entry's name. If no
     * entry matches, the selection stays on the first item and the label is set by the listener's
     * first callback.
     */
    private void createAddrAreaSpinner(){
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner_none);
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

        // リスト作成
        for (Map.Entry<String, String> e : AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
            ArrayList<String[]> list = ((CustomApplication) getApplicationContext()).getModel().getWeatherCityList(e.getKey());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String[] city = list.get(i);
                    adapter.add(new KeyValuePair(city[0],city[1]));
                }
            }
        }

        final Spinner selectWeatherAreaSpinner = (Spinner) findViewById(R.id.webWeatherAreaSp);
        selectWeatherAreaSpinner.setAdapter(adapter);

        // 市区町村を選択
        for (int i = 0; i < adapter.getCount(); i++) {
            if (pointCode.equals(adapter.getItem(i).getKey())) {
                selectWeatherAreaSpinner.setSelection(i);
                weatherPlaceTv.setText(adapter.getItem(i).getValue());
                break;
            }
        }

        selectWeatherAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                KeyValuePair item = (KeyValuePair) selectWeatherAreaSpinner.getSelectedItem();
                String pointCode = item.getKey();
                String pointName = item.getValue();

                weatherPlaceTv.setText(pointName);
                // The first callback only updates the label. Later callbacks load the chosen
                // city's page, with the today/tomorrow flag read again from the intent.
                if (isFirstSpinner) {
                    isFirstSpinner = false;
                } else {
                    webView.loadUrl("https://ap.tvstation.example/api/weather_detail.php?citycode=" + pointCode
                            + (getIntent().getBooleanExtra(INTENT_ACTION_EXTRA_TOMORROW, false) ? "&isToday=0" : "&isToday=1"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Returns true when the URL is handed to another app and the WebView must not load it, and
     * false to let the WebView load it. Non-web schemes, URLs whose extension contains pdf, URLs
     * without a host and hosts outside the station domain all go out through an ACTION_VIEW
     * intent. Station hosts and the API path stay inside.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        Uri uri;
        Intent i;
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            uri = Uri.parse(url);
            i = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(i);
            return true;
        }

        // 拡張子がPDFの場合はブラウザで開く
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && extension.contains("pdf")) {
            // デフォルトのブラウザで開く
            uri = Uri.parse(url);
            i = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(i);
            return true;
        }
        String host = Uri.parse(url).getHost();
        if (host != null) {
            if (!host.contains("tvstation.example")
                    // APIのURLも内部WebViewで表示
                    && !url.startsWith("https://ap.tvstation.example/api/")
                    ) {
                // デフォルトのブラウザで開く
                uri = Uri.parse(url);
                i = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(i);
                return true;
            }
        } else {
            // hostが存在しない場合
            uri = Uri.parse(url);
            i = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(i);
            return true;
        }

        return false;
    }

    /**
     * Catches ActivityNotFoundException and only logs it, so a link that no installed app can open
     * is dropped instead of crashing. The return value is false in both cases.
     */
    boolean startActivitySafely(Intent i) {
        try {
            this.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + i, e);
        }
        return false;
    }

    // 戻るボタンを設定
    // 端末側の戻るボタンが押されたらAppTopに戻る処理にさせます。
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is handled. Returning true consumes the event, so neither
        // WebView history nor the default finish runs. CLEAR_TOP with SINGLE_TOP reuses an
        // existing MainActivity and closes the activities above it, this one included.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    // --------------------------
    // ** WebView準拠の処理 ここまで **
    // --------------------------

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showServerErrorDialog() {
        // Skips the dialog once the activity is finishing, because the async load can return after
        // the user has already left this screen.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_network_ng_3);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Pressing OK closes the screen, since without city data the spinner
                        // cannot be built.
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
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

        // The WebView is cleared and destroyed here, then set to null so later lifecycle calls
        // skip it.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
