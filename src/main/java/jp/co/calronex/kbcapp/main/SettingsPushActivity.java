/*
 * Shows and saves push-notification settings: an on/off switch, a prefecture and city pair, and a
 * weekday and time schedule, all restored from and written back to the app's SharedPreferences.
 * The city lists come from the shared model, or are first fetched as JSON on a background thread
 * and grouped by the two-digit prefix of each city code. The OK button writes every control to
 * preferences. When a push token is stored, it also posts the settings with the token and user
 * credentials and closes the screen after the server answers; without a token the screen closes at
 * once. While first setup is pending, the header back button is hidden and the back key is
 * disabled.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知設定画面
 */
public class SettingsPushActivity extends RnbBaseActivity {

    private final boolean DEBUG = false;

    /**
     * Tag for the Log.e calls in both background tasks.
     */
    private final String TAG = "SettingsPushActivity";
	Switch selectStatusSwitch;
	Spinner selectWeatherPrefSpinner;
	Spinner selectWeatherCitySpinner;

	/**
	 * True only when FIRST_SETTING and FIRST_SETTING_WEATHER are both still true or unset. It is
	 * computed once in onCreate, so it keeps its value for this instance even after the settings
	 * are saved.
	 */
	private Boolean iSFirstSetting;

	/**
	 * Created in onCreate with no items; createCitySpinner shows it on the city spinner only until
	 * the adapter of the stored prefecture replaces it.
	 */
	PairAdapter cityAdapter;
	/**
	 * Lets the prefecture listener skip the first selection callback, which the spinner delivers
	 * for the position restored in createCitySpinner; without it, setSpinner would reset the city
	 * spinner to position 0 and lose the stored city.
	 */
	Boolean isFirstCitySet = true;
	/**
	 * Maps a prefecture code to its city adapter, with one entry per key of MAIN_PREF_NAME_INFO,
	 * so that changing prefecture only swaps adapters.
	 */
	Map<String, PairAdapter> weatherCityAdapterMap = new HashMap<String, PairAdapter>();

	private CheckBox mCheckBox_teiji_push;
	private CheckBox mCheckBox_teiji_sun;
	private CheckBox mCheckBox_teiji_mon;
	private CheckBox mCheckBox_teiji_tue;
	private CheckBox mCheckBox_teiji_wed;
	private CheckBox mCheckBox_teiji_thu;
	private CheckBox mCheckBox_teiji_fri;
	private CheckBox mCheckBox_teiji_sat;
	private Spinner mSpinner_teiji_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences pref=SpAppPref.getPref(this);
		// 初回設定かどうかの判定
		Boolean firsetSetting = pref.getBoolean("FIRST_SETTING", true);
		Boolean firsetSettingWeather = pref.getBoolean("FIRST_SETTING_WEATHER", true);
		// Both flags default to true, so a fresh install counts as first setup; setSettingData
		// clears FIRST_SETTING_WEATHER, which ends first setup for later launches.
		if (firsetSetting && firsetSettingWeather) {
			iSFirstSetting = true;
		} else {
			iSFirstSetting = false;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_push);

		// Without a network no listener or control below is set up, and the dialog's OK button
		// closes the screen.
		if (AppModel.checkNetwork(this) == false) {
			showServerErrorDialog();
			return;
		}

		cityAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		setHeaderTitle("設定");
		// ヘッダー左ボタン
		ImageView btnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
		//初回設定時のみ非表示
		if (iSFirstSetting) {
			btnHeaderBack.setVisibility(View.GONE);
		}

		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 保存ボタン(OK)
		ImageView btnSettingPushOk = (ImageView) findViewById(R.id.settingPushOK);
		// setSettingData runs first and may call finish(), which only schedules closing, so the
		// access log call after it still runs.
		btnSettingPushOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSettingData();
				//RnBアクセスログAPI呼び出し
				accessInfo.callAccessLogApi("アプリ通知設定完了");
			}
		});

		// 通知のON/OFFスイッチ作成
		createStatusSpinner();

		// 地域の選択データ取得
		if(((CustomApplication)this.getApplicationContext()).getModel().existsWeatherCityList()) {
			createCitySpinner();
		}else {
			loadWeatherCityData();
		}

		initCheckBox_push_teiji();
		initCheckBox_teiji_sun();
		initCheckBox_teiji_mon();
		initCheckBox_teiji_tue();
		initCheckBox_teiji_wed();
		initCheckBox_teiji_thu();
		initCheckBox_teiji_fri();
		initCheckBox_teiji_sat();
		initSpinner_teiji_time();
	}

	private void showServerErrorDialog() {
		// Also reached from async callbacks, which can arrive after the activity is closing; the
		// guard avoids attaching a dialog to an activity that is going away.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.create().show();
	}

	private void createStatusSpinner() {
		selectStatusSwitch = (Switch) findViewById(R.id.settingPushStatus);
		// A missing value defaults to "1", so notifications start switched on; any stored value
		// other than "1" turns the switch off.
		String status_onoff = SpAppPref.getPref(this).getString("PUSH_STATUS", "1");
		if ("1".equals(status_onoff)) {
			selectStatusSwitch.setChecked(true);
		} else {
			selectStatusSwitch.setChecked(false);
		}
	}

	/**
	 * 都道府県ごとの市町村データをサーバーから取得する
	 */
	private void loadWeatherCityData() {
		//非同期で処理

		AsyncTask<Void, Void, String> kbcArrayAsyncTask = new AsyncTask<Void, Void, String>() {
			public String doInBackground(Void... aUnused) {
				HttpManager ht = new HttpManager();
				String ret = null;
				try {
					// Runs off the main thread; an IOException is logged and leaves ret null,
					// which onPostExecute treats as a server error.
					ret = ht.doGet("https://api.broadcaster.example/api/interface/get_city_list.php");

				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return ret;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				// サーバーから取得したJSONデータを取り出す
				try {
					JSONArray array = new JSONArray(result);
					int cnt = array.length();

					// For every prefecture code the whole response is scanned, so the work grows
					// as prefectures times cities. A city with code "4013000" has prefix "40" and
					// lands only in the list for "40". Each prefecture gets a list in the model,
					// possibly an empty one.
					for (String prefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
						// 都道府県ごとに市町村データを集める
						ArrayList<String[]> cityDataArray = new ArrayList<String[]>();
						for (int i = 0; i < cnt; i++) {
							// 市町村データの取り出し
							JSONObject city = (JSONObject) array.get(i);
							// 市町村コードの取り出し
							String cityCode = JSONUtils.optString(city, "citycode", "");
							// Entries without a city code are dropped before the prefix test.
							if (cityCode.equals("")) {
								continue;
							}
							// 市町村名前の取り出し
							String cityName = JSONUtils.optString(city, "cityname", "");
							if (prefCode.equals(cityCode.substring(0,2))) {
								cityDataArray.add(new String[]{cityCode, cityName});
							}
						}
						((CustomApplication)getApplicationContext()).getModel().setWeatherCityList(prefCode, cityDataArray);
					}

					// アダプタを作成しスピナーに設定する
					createCitySpinner();
				} catch (JSONException e) {
					// Lists already stored for earlier prefectures stay in the model when parsing
					// fails partway.
					showServerErrorDialog();
				}
			}
		};
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them serially.
		kbcArrayAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * 地域が選択できるスピナーアダプターのセッティング
	 */
	private void createCitySpinner() {
		// prefSelection is a position in MAIN_PREF_NAME_INFO iteration order. citySelection is a
		// position within the city list that holds the stored code. Both stay 0 when nothing
		// matches.
		int prefSelection = 0;
		int citySelection = 0;

		// 既に設定されている都道府県
		String weatherPref = SpAppPref.getPref(this).getString("WEATHER_PREF", "40");

		// 都道府県が選択できるスピナーアダプターのセッティング
		PairAdapter prefAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		int idx = 0;
		// Positions follow the map's iteration order, so prefSelection only fits this adapter,
		// built in this same loop.
		for (Map.Entry<String, String> entry : AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
			KeyValuePair pair = new KeyValuePair(entry.getKey(), entry.getValue());
			prefAdapter.add(pair);
			// 選択位置
			if (weatherPref.equals(entry.getKey())) {
				prefSelection = idx;
			}
			idx++;
		}
		prefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

		// contol-spinnerのセッティング
		selectWeatherPrefSpinner = (Spinner) findViewById(R.id.settingPref);
		selectWeatherPrefSpinner.setAdapter(prefAdapter);
		// 選択変更時にイベントリスナーセット
		selectWeatherPrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// 初回の選択は無視する。
				if (isFirstCitySet) {
					isFirstCitySet = false;
					return;
				}

				// 選択されている要素取得
				String pref = ((KeyValuePair)selectWeatherPrefSpinner.getSelectedItem()).getKey();
				// 選択されている県内の市町村のスピナー設定
				if (weatherCityAdapterMap.containsKey(pref)) {
					PairAdapter cityAdapter = weatherCityAdapterMap.get(pref);
					setSpinner(selectWeatherCitySpinner, cityAdapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 既に設定されている市町村
		String warning = SpAppPref.getPref(this).getString("WARNING",
				"4013000");

		// 各都道府県の市町村スピナーの作成
		for (Map.Entry<String, String> entry : AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
			// 市町村スピナーの作成
			PairAdapter cityAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);

			ArrayList<String[]> cityArray = ((CustomApplication)this.getApplicationContext()).getModel().getWeatherCityList(entry.getKey());
			// A prefecture the model has no list for still gets an empty adapter, so every
			// prefecture key ends up in the map.
			if (cityArray != null) {
				for (int i = 0; i < cityArray.size(); i++) {
					String[] cityData = cityArray.get(i);

					KeyValuePair pair = new KeyValuePair(cityData[0], cityData[1]);
					cityAdapter.add(pair);

					// 選択位置
					if (pair.getKey().equals(warning)) {
						// City codes begin with their prefecture code, so the stored code is found
						// in one prefecture's list, and i is its index within that list, not
						// across all cities.
						citySelection = i;
					}
				}
			}
			cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
			weatherCityAdapterMap.put(entry.getKey(), cityAdapter);
		}

		cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

		// contol-spinnerのセッティング
		selectWeatherCitySpinner = (Spinner) findViewById(R.id.settingCity);
		selectWeatherCitySpinner.setAdapter(cityAdapter);
		selectWeatherCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		selectWeatherCitySpinner.setAdapter(cityAdapter);

		// This local shadows the field: it is the adapter of the stored prefecture, and it
		// replaces the empty one set above.
		PairAdapter cityAdapter = weatherCityAdapterMap.get(weatherPref);
		setSpinner(selectWeatherCitySpinner, cityAdapter);

		// 選択位置セット
		selectWeatherPrefSpinner.setSelection(prefSelection);
		// 選択位置セット
		selectWeatherCitySpinner.setSelection(citySelection);
	}

	/**
	 * Swaps the list a spinner shows and always starts it at the list's first entry.
	 */
	private void setSpinner(Spinner aSpinner, PairAdapter aSpinnerAdapter) {
		aSpinner.setAdapter(aSpinnerAdapter);
		// 選択位置セット
		aSpinner.setSelection(0);
	}

	private void initCheckBox_push_teiji() {
		mCheckBox_teiji_push = (CheckBox) findViewById(R.id.setting_push_teiji_cb);
		// Each notification checkbox defaults to checked when its key has never been saved.
		boolean push_teiji = SpAppPref.getPref(this).getBoolean("PUSH_TEIJI", true);
		mCheckBox_teiji_push.setChecked(push_teiji);
	}

	private void initCheckBox_teiji_sun() {
		mCheckBox_teiji_sun = (CheckBox) findViewById(R.id.setting_teiji_sun_cb);
		boolean teiji_sun = SpAppPref.getPref(this).getBoolean("TEIJI_SUN", true);
		mCheckBox_teiji_sun.setChecked(teiji_sun);
	}

	private void initCheckBox_teiji_mon() {
		mCheckBox_teiji_mon = (CheckBox) findViewById(R.id.setting_teiji_mon_cb);
		boolean teiji_mon = SpAppPref.getPref(this).getBoolean("TEIJI_MON", true);
		mCheckBox_teiji_mon.setChecked(teiji_mon);
	}

	private void initCheckBox_teiji_tue() {
		mCheckBox_teiji_tue = (CheckBox) findViewById(R.id.setting_teiji_tue_cb);
		boolean teiji_tue = SpAppPref.getPref(this).getBoolean("TEIJI_TUE", true);
		mCheckBox_teiji_tue.setChecked(teiji_tue);
	}

	private void initCheckBox_teiji_wed() {
		mCheckBox_teiji_wed = (CheckBox) findViewById(R.id.setting_teiji_wed_cb);
		boolean teiji_wed = SpAppPref.getPref(this).getBoolean("TEIJI_WED", true);
		mCheckBox_teiji_wed.setChecked(teiji_wed);
	}

	private void initCheckBox_teiji_thu() {
		mCheckBox_teiji_thu = (CheckBox) findViewById(R.id.setting_teiji_thu_cb);
		boolean teiji_thu = SpAppPref.getPref(this).getBoolean("TEIJI_THU", true);
		mCheckBox_teiji_thu.setChecked(teiji_thu);
	}

	private void initCheckBox_teiji_fri() {
		mCheckBox_teiji_fri = (CheckBox) findViewById(R.id.setting_teiji_fri_cb);
		boolean teiji_fri = SpAppPref.getPref(this).getBoolean("TEIJI_FRI", true);
		mCheckBox_teiji_fri.setChecked(teiji_fri);
	}

	private void initCheckBox_teiji_sat() {
		mCheckBox_teiji_sat = (CheckBox) findViewById(R.id.setting_teiji_sat_cb);
		boolean teiji_sat = SpAppPref.getPref(this).getBoolean("TEIJI_SAT", true);
		mCheckBox_teiji_sat.setChecked(teiji_sat);
	}

	private void initSpinner_teiji_time() {
		PairAdapter teiji_time = new PairAdapter(this, R.layout.rnb_spinner_blue);
		// Keys equal positions, so the stored TEIJI_TIME int serves directly as a spinner
		// position: saving "7:30" stores 1, and restoring 1 selects "7:30".
		teiji_time.add(new KeyValuePair("0", "7:00"));
		teiji_time.add(new KeyValuePair("1", "7:30"));
		teiji_time.add(new KeyValuePair("2", "8:00"));

		teiji_time.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

		mSpinner_teiji_time = (Spinner) findViewById(R.id.setting_teiji_time_sp);
		mSpinner_teiji_time.setAdapter(teiji_time);
		mSpinner_teiji_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// When nothing is saved, the default 0 selects 7:00.
		int key = SpAppPref.getPref(this).getInt("TEIJI_TIME", 0);
		mSpinner_teiji_time.setSelection(key);
	}

	/**
	 * ローカルデータを保存し、トークンがあればサーバーに送信します。
	 */
	private void setSettingData() {
		SharedPreferences pref = SpAppPref.getPref(this);
		// All values go into one editor and are written together by commit, so the token payload
		// below reads the new values back from the same preferences.
		SharedPreferences.Editor editor = pref.edit();

		// ステータスのセット
		String status;
		if (selectStatusSwitch.isChecked()) {
			status = "1";
		} else {
			status = "0";
		}
		// プリファレンスにも保存しておく
		editor.putString("PUSH_STATUS", status);

		// 天気の選択値のセット
		// 選択都道府県の選択データを保存
		KeyValuePair preKey = (KeyValuePair) selectWeatherPrefSpinner.getSelectedItem();
		// The cast relies on the spinner holding KeyValuePair items, as every adapter built here
		// does.
		String weatherPref = preKey.getKey();
		editor.putString("WEATHER_PREF", weatherPref);

		// 地域の選択データ
		KeyValuePair cityKey = (KeyValuePair) selectWeatherCitySpinner.getSelectedItem();

		// 選択地域を設定-地域 保存キーにセット
		// 警報用に設定-地域、天気用にも設定-地域の値を使う
		editor.putString("WARNING", cityKey.getKey());
		// The single chosen city code serves both warnings and weather.
		editor.putString("WEATHER", cityKey.getKey());
		//天気取得日付削除
		editor.remove("GetWeatherDate");

		editor.putBoolean("PUSH_TEIJI", mCheckBox_teiji_push.isChecked());
		editor.putBoolean("TEIJI_SUN", mCheckBox_teiji_sun.isChecked());
		editor.putBoolean("TEIJI_MON", mCheckBox_teiji_mon.isChecked());
		editor.putBoolean("TEIJI_TUE", mCheckBox_teiji_tue.isChecked());
		editor.putBoolean("TEIJI_WED", mCheckBox_teiji_wed.isChecked());
		editor.putBoolean("TEIJI_THU", mCheckBox_teiji_thu.isChecked());
		editor.putBoolean("TEIJI_FRI", mCheckBox_teiji_fri.isChecked());
		editor.putBoolean("TEIJI_SAT", mCheckBox_teiji_sat.isChecked());

		KeyValuePair t_time = (KeyValuePair) mSpinner_teiji_time.getSelectedItem();
		// The key is the spinner position as text, so the stored int is 0, 1 or 2.
		editor.putInt("TEIJI_TIME", Integer.valueOf(t_time.getKey()));

		//天気情報を取得するためにセット
		editor.putBoolean("FIRST_SETTING_WEATHER", false);

		// ローカルデータを更新
		editor.commit();

		//保存されているトークンをサーバーに送信
		//トークンデータを取得
		String push_token = pref.getString("PUSH_TOKEN", "");
		// Without a stored token nothing is sent and the screen closes at once; with one, the
		// screen stays open until the upload returns.
		if (!push_token.equals("")) {
			JSONObject token_json = new JSONObject();
			try {
				token_json.put("token", push_token);
				token_json.put("status", pref.getString("PUSH_STATUS", "1"));
				token_json.put("citycode", pref.getString("WARNING", ""));
				token_json.put("sex", pref.getString("SEX", ""));
				token_json.put("yearofbirth", pref.getString("BIRTHDATE", ""));
				token_json.put("asaichi_push", pref.getBoolean("PUSH_TEIJI", true));
				token_json.put("asaichi_sun", pref.getBoolean("TEIJI_SUN", true));
				token_json.put("asaichi_mon", pref.getBoolean("TEIJI_MON", true));
				token_json.put("asaichi_tue", pref.getBoolean("TEIJI_TUE", true));
				token_json.put("asaichi_wed", pref.getBoolean("TEIJI_WED", true));
				token_json.put("asaichi_thu", pref.getBoolean("TEIJI_THU", true));
				token_json.put("asaichi_fri", pref.getBoolean("TEIJI_FRI", true));
				token_json.put("asaichi_sat", pref.getBoolean("TEIJI_SAT", true));
				token_json.put("asaichi_time", pref.getInt("TEIJI_TIME", 0));
				// The horoscope flag is always sent as false.
				token_json.put("horoscope_push", false);

			} catch (JSONException e) {
				// On a JSON error the stack trace is printed and the partly filled object is still
				// uploaded.
				e.printStackTrace();
			}
			// 送信
			uploadTokenData(token_json);
		} else {
			finish();
		}
	}

	private void uploadTokenData(JSONObject pushJson) {
		final SharedPreferences pref = SpAppPref.getPref(this);
		// Credentials are read on the main thread into final locals so the background task can use
		// them.
		final String user_id = pref.getString("rnb_id", "");
		final String user_key = pref.getString("rnb_key", "");

		//非同期で処理
		AsyncTask<String, Void, String> kbcAsyncTask = new AsyncTask<String, Void, String>() {
			public String doInBackground(String... jsonArgs) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", user_id);
				params.put("user_key", user_key);
				// jsonArgs[0] is the JSON string passed to executeOnExecutor below.
				params.put("data", jsonArgs[0]);

				HttpManager ht = new HttpManager();
				String ret = null;
				try {
					// The values are sent as form fields in UTF-8; an IOException is logged and
					// yields null.
					ret = ht.doPost("https://api.broadcaster.example/api/interface/user/reg_android_token.php", params, "UTF-8");

				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return ret;
			}

			protected void onPostExecute(String result) {
				// A failed upload shows nothing and leaves the screen open, so OK can be pressed
				// again; only a reply leads to the completion dialog, whose button closes the
				// screen.
				if (result == null) return;
				showCompleteDialog();
			}
		};
		kbcAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushJson.toString());
	}

	private void showCompleteDialog() {
		// This is the same guard as the error dialog, since it runs when the upload task returns.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("設定情報を保存しました。");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only key-down events are checked; menu presses are always swallowed, and back presses
		// only during first setup, so the screen cannot be left with the back key before the first
		// save.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				//メニューキーは無効にする
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				
				// 初回設定時のみ戻れないようにする
				if (iSFirstSetting) {
					return true;
				}
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		// Adds nothing beyond the base class.
		super.onStart();
	}
}
