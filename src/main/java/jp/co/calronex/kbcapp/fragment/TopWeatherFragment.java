/*
 * Shows today's weather, a six-day forecast and warning labels for a city picked through two
 * linked spinners, one for prefecture and one for city. onCreateView binds the views and calls
 * checkCityList, which either downloads the city list into the application model grouped by
 * prefecture or builds the spinners straight from it. selectedFragment() restores the saved city,
 * and selectedFragment(String) downloads that city's weather JSON on a pool thread and fills the
 * views. The hasLoaded flag and the saved "GetWeatherDate" timestamp limit refetching to once per
 * 60 minutes. The isAutoSetting flag mutes the spinner listeners while code, not the user, changes
 * their selections.
 */
package jp.co.calronex.kbcapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.main.AppModel;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SettingsPushActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.WebWeatherActivity;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopWeatherFragment extends Fragment {

    private final String TAG = "TopWeather";
    /**
     * Replaced on each resetAreaSpinner call; the runnable clears isAutoSetting one second after
     * it is posted.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    TextView todayDateText;
    TextView todayWeatherText;
    TextView todayWeatherMaxTempText;
    TextView todayWeatherMinTempText;
    TextView todayWeatherMaxC;
    TextView todayWeatherMinC;
    TextView todayText;
    TextView todayRain;
    TextView todayWeatherRain;
    TextView todayWeatherMaxDiffText;
    TextView todayWeatherMinDiffText;
    LinearLayout todayWeatherParent;
    LinearLayout warningLabelParent;

    ImageView todayWeatherIcon;
    FrameLayout homeWeather;
    ImageView alarmBg;
    ImageView spAlarmBg;

    Spinner selectWeatherPrefSpinner;
    Spinner selectWeatherCitySpinner;
    /**
     * Set to true only in onPostExecute after a download reaches a live view. While it is false,
     * selectedFragment skips the 60-minute check and fetches at once. The city listener sets it
     * back to false to force a new fetch.
     */
    private Boolean hasLoaded = false;
    /**
     * Holds one city adapter per prefecture key, filled by createCitySpinner. The matching adapter
     * is swapped into the city spinner when the prefecture changes or when resetAreaSpinner runs.
     */
    Map<String, PairAdapter> weatherCityAdapterMap = new HashMap<>();
    /**
     * Lets the prefecture listener swallow the first selection callback the spinner delivers after
     * its adapter is set. That first callback would otherwise replace the city adapter before
     * resetAreaSpinner restores the saved choice.
     */
    Boolean isFirstPrefSet = true;
    /**
     * While this is true, both spinner listeners return early, so selections made by
     * resetAreaSpinner neither save preferences nor start a download.
     */
    Boolean isAutoSetting = false;

    /** Google Analytics ログ送信用 FirebaseAnalytics */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TopWeatherFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtained here because a Context is first available in onAttach; the two panel click
        // handlers log through it.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_ attributes have no parent
        // to resolve against.
        View view = inflater.inflate(R.layout.fragment_top_weather, null);

        homeWeather = (FrameLayout) view.findViewById(R.id.homeWeather);

        todayWeatherParent = (LinearLayout) view.findViewById(R.id.todayWeatherParent);
        warningLabelParent = (LinearLayout) view.findViewById(R.id.warningLabelParent);
        todayDateText = (TextView) view.findViewById(R.id.todayDateText);
        todayWeatherText = (TextView) view.findViewById(R.id.todayWeatherText);
        todayWeatherMaxTempText = (TextView) view.findViewById(R.id.todayWeatherMaxTempText);
        todayWeatherMaxC = (TextView) view.findViewById(R.id.todayWeatherMaxC);
        todayWeatherMaxDiffText = (TextView) view.findViewById(R.id.todayWeatherMaxDiffText);
        todayWeatherMinTempText = (TextView) view.findViewById(R.id.todayWeatherMinTempText);
        todayWeatherMinC = (TextView) view.findViewById(R.id.todayWeatherMinC);
        todayWeatherMinDiffText = (TextView) view.findViewById(R.id.todayWeatherMinDiffText);
        todayWeatherRain = (TextView) view.findViewById(R.id.todayWeatherRain);
        todayText = (TextView) view.findViewById(R.id.todayText);
        todayRain = (TextView) view.findViewById(R.id.todayRain);

        todayWeatherIcon = (ImageView) view.findViewById(R.id.todayWeatherIcon);

        alarmBg = (ImageView) view.findViewById(R.id.alarmBgImage);
        spAlarmBg = (ImageView) view.findViewById(R.id.spAlarmBgImage);

        selectWeatherPrefSpinner = (Spinner) view.findViewById(R.id.homeWeatherPrefSpinner);
        selectWeatherCitySpinner = (Spinner) view.findViewById(R.id.homeWeatherCitySpinner);

        // A tap on today's panel opens the web weather screen for the selected city with the
        // tomorrow flag false. The city code is null when the city spinner has no selected item,
        // for example before the city list has loaded.
        todayWeatherParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                KeyValuePair cityKeyValuePair = (KeyValuePair)selectWeatherCitySpinner.getSelectedItem();
                String cityCode = null;
                if (cityKeyValuePair != null) {
                    cityCode = cityKeyValuePair.getKey();
                }
                intent.putExtra("INTENT_ACTION_EXTRA_CITYCODE", cityCode);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing WebWeatherActivity on the
                // back stack and delivers the intent to it, rather than stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_ACTION_EXTRA_TOMORROW", false);
                mFirebaseAnalytics.logEvent("kbc_top_weather", new Bundle());
                ((MainActivity)getActivity()).accessInfo.callAccessLogApi("トップ天気");
                startActivity(intent);
            }
        });

        // Same as the today handler, except the tomorrow extra is true. Both handlers log the same
        // analytics event and access label.
        view.findViewById(R.id.weeklyWeatherParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebWeatherActivity.class);
                KeyValuePair cityKeyValuePair = (KeyValuePair)selectWeatherCitySpinner.getSelectedItem();
                String cityCode = null;
                if (cityKeyValuePair != null) {
                    cityCode = cityKeyValuePair.getKey();
                }
                intent.putExtra("INTENT_ACTION_EXTRA_CITYCODE", cityCode);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_ACTION_EXTRA_TOMORROW", true);
                mFirebaseAnalytics.logEvent("kbc_top_weather", new Bundle());
                ((MainActivity)getActivity()).accessInfo.callAccessLogApi("トップ天気");
                startActivity(intent);
            }
        });

        // 都市リストチェック
        checkCityList();

        return view;
    }

    /**
     * The city list is cached in the application model, so it outlives this fragment's views. It
     * is downloaded only when absent; otherwise the spinners are built at once. selectedFragment
     * calls this again when the prefecture spinner still has no adapter.
     */
    private void checkCityList() {
        boolean exists = ((CustomApplication)getActivity().getApplicationContext()).getModel().existsWeatherCityList();
        if (!exists) {
            // 天気用都市一覧をダウンロード
            loadWeatherCityData();
        } else {
            createCitySpinner();
        }
    }

    /**
     * 天気用都市一覧をAPIから取得
     */
    private void loadWeatherCityData() {
        // 天気地域リストをサーバから取得
        new AsyncTask<Void, Void, String>() {
            // Runs on a pool thread. An IOException is logged and null is returned, which
            // onPostExecute treats as nothing to do, so the spinners stay without adapters.
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager manager = new HttpManager();
                String result = null;
                try {
                    String url = "https://api.station.example/api/interface/get_city_list.php";
                    result = manager.doGet(url);
                } catch (IOException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                return result;

            }

            @Override
            protected void onPostExecute(String str) {
                // Checked first because the task can finish after the fragment has detached, and
                // every later step goes through getActivity().
                if ((getActivity() == null) || (str == null)) {
                    return;
                }
                try {
                    // Expects a JSON array of objects carrying "citycode" and "cityname".
                    JSONArray cityArray = new JSONArray(str);
                    int count = cityArray.length();
                    // Groups cities by prefecture. For each prefecture key the whole array is
                    // scanned, and a city is kept when the first two characters of its citycode
                    // equal the key. For example, a citycode starting with "ab" is filed under key
                    // "ab".
                    Set<String> prefKeySet = AppModel.MAIN_PREF_CODE_INFO.keySet();
                    for (String prefCode: prefKeySet) {
                        ArrayList<String[]> prefCityList = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            JSONObject info = (JSONObject)cityArray.get(i);
                            String citycode = JSONUtils.optString(info, "citycode", "");
                            // Entries with no citycode are skipped before substring(0, 2) runs on
                            // them.
                            if (citycode.equals("")) {
                                continue;
                            }
                            String cityname = JSONUtils.optString(info, "cityname", "");
                            if (prefCode.equals(citycode.substring(0, 2))) {
                                prefCityList.add(new String[]{citycode, cityname});
                            }
                        }
                        ((CustomApplication)getActivity().getApplicationContext()).getModel().setWeatherCityList(prefCode, prefCityList);
                    }
                    // Built only after the model holds every prefecture's list, so
                    // createCitySpinner reads the fresh data. A JSONException skips this call and
                    // leaves both spinners empty.
                    createCitySpinner();
                } catch (JSONException e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the prefecture adapter and one city adapter per prefecture, then attaches both
     * listeners. Positions in the prefecture spinner follow the iteration order of
     * MAIN_PREF_NAME_INFO, and resetAreaSpinner counts through that same order to turn a saved key
     * into a position.
     */
    private void createCitySpinner() {
        PairAdapter prefAdapter = new PairAdapter(getActivity(), R.layout.rnb_spinner);

        for (Map.Entry<String, String> entry : AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
            prefAdapter.add(new KeyValuePair(entry.getKey(), entry.getValue()));
        }
        prefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
        selectWeatherPrefSpinner.setAdapter(prefAdapter);
        // Switches the city spinner to the adapter of the newly chosen prefecture, but only for a
        // real user choice.
        selectWeatherPrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 起動後の初回処理は無視
                if (isFirstPrefSet) {
                    isFirstPrefSet = false;
                    return;
                }

                // 自動設定中の場合リスナーコールは抑止
                if (isAutoSetting) {
                    return;
                }

                // 地域（県）に対応する都市リストにスピナー変更
                String pref = ((KeyValuePair)selectWeatherPrefSpinner.getSelectedItem()).getKey();
                // Prefectures without a stored adapter leave the city spinner unchanged;
                // setSpinner also moves the selection to the first city.
                if (weatherCityAdapterMap.containsKey(pref)) {
                    setSpinner(selectWeatherCitySpinner, weatherCityAdapterMap.get(pref));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 地域（県）ごとの都市一覧を生成
        for (Map.Entry<String, String> entry: AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
            // An adapter is created for each prefecture key; a null list from the model yields an
            // empty adapter.
            PairAdapter cityAdapter = new PairAdapter(getActivity(), R.layout.rnb_spinner);
            ArrayList<String[]> cityList = ((CustomApplication)getActivity().getApplicationContext()).getModel().getWeatherCityList(entry.getKey());
            if (cityList != null) {
                for (int j = 0; j < cityList.size(); j++) {
                    String[] scitys = cityList.get(j);
                    // Each stored entry is {citycode, cityname}, which becomes key and label.
                    cityAdapter.add(new KeyValuePair(scitys[0], scitys[1]));
                }
            }
            cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
            // Stored under the same prefecture key that the listener and resetAreaSpinner look up.
            weatherCityAdapterMap.put(entry.getKey(), cityAdapter);
        }

        // 都市リストのリスナ
        selectWeatherCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A user's city choice is saved together with the prefecture and triggers an immediate
            // download.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // 自動設定中の場合動作しない
                if (isAutoSetting) {
                    return;
                }

                // 天気を取得して表示する
                String sel_weather = ((PairAdapter)selectWeatherCitySpinner.getAdapter()).getItem(position).getKey();
                String sel_pref = ((KeyValuePair)selectWeatherPrefSpinner.getSelectedItem()).getKey();

                // 設定を保存
                SharedPreferences.Editor editor = SpAppPref.getPref(getActivity()).edit();
                editor.putString("WEATHER_PREF", sel_pref);
                editor.putString("WEATHER", sel_weather);
                // Written synchronously, so a later selectedFragment() reads the new "WEATHER"
                // value.
                editor.commit();

                // 天気情報を再取得するためにフラグをfalseに変更
                hasLoaded = false;
                // With hasLoaded false, the overload skips both the 60-minute wait and
                // resetAreaSpinner and downloads right away.
                selectedFragment(sel_weather);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Selecting position 0 makes the first city of the new list the current one.
     */
    private void setSpinner(final Spinner spinner, PairAdapter adapter) {
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }


    /**
     * Calendar.MONTH is zero-based, hence the +1. Day numbers have no leading zero, so the 5th of
     * March gives "3/5 " followed by the weekday text from StringUtils.
     */
    private String getDateString(Calendar targetcal) {
        int month = targetcal.get(Calendar.MONTH) + 1;

        String strMonth = String.format(Locale.US, "%d", month) + "/";
        String strDay = String.format(Locale.US, "%d", targetcal.get(Calendar.DAY_OF_MONTH)) + " ";

        return strMonth + strDay + StringUtils.getWeekDay(targetcal.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Used when a special alarm or an alarm is present, so every today-panel text stands out on
     * the alarm backgrounds.
     */
    private void setTextColorWhite() {
        int col;
        col = ContextCompat.getColor(getActivity(), R.color.white);

        todayDateText.setTextColor(col);
        todayWeatherText.setTextColor(col);
        todayWeatherMaxTempText.setTextColor(col);
        todayWeatherMaxC.setTextColor(col);
        todayWeatherMaxDiffText.setTextColor(col);
        todayWeatherMinTempText.setTextColor(col);
        todayWeatherMinC.setTextColor(col);
        todayWeatherMinDiffText.setTextColor(col);
        todayWeatherRain.setTextColor(col);
        todayText.setTextColor(col);
        todayRain.setTextColor(col);
    }

    /**
     * Restores the regular colors, with separate colors for the maximum and minimum temperature
     * groups. Used for the warning-only and no-warning states.
     */
    private void setTextColorNormal() {
        int col;
        int colMaxTemp;
        int colMinTemp;
        col = ContextCompat.getColor(getActivity(), R.color.rnb_text_blue);
        col = ContextCompat.getColor(getActivity(), R.color.rnb_text_color);
        colMaxTemp = ContextCompat.getColor(getActivity(), R.color.weather_text_maxtemp);
        colMinTemp = ContextCompat.getColor(getActivity(), R.color.weather_text_mintemp);

        todayDateText.setTextColor(col);
        todayWeatherText.setTextColor(col);
        todayWeatherMaxTempText.setTextColor(colMaxTemp);
        todayWeatherMaxC.setTextColor(colMaxTemp);
        todayWeatherMaxDiffText.setTextColor(colMaxTemp);
        todayWeatherMinTempText.setTextColor(colMinTemp);
        todayWeatherMinC.setTextColor(colMinTemp);
        todayWeatherMinDiffText.setTextColor(colMinTemp);
        todayWeatherRain.setTextColor(col);
        todayText.setTextColor(col);
        todayRain.setTextColor(col);
    }

    /**
     * Resuming starts no fetch; refreshing happens only through selectedFragment.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (hasLoaded) {
        }
    }

    /**
     * 地域スピナをリセットする
     *
     */
    private void resetAreaSpinner(final String citycode) {

        // 設定スピナ変更時にリスナーコールされないようにする
        isAutoSetting = true;

        // 地域（県）情報の設定
        SharedPreferences pref = SpAppPref.getPref(getActivity());
        // Falls back to the built-in default prefecture key when nothing has been saved.
        String defaultPrefCode = pref.getString("WEATHER_PREF", "40");       // ユーザ設定の取得
        // Finds the position by counting entries in the same order createCitySpinner used to fill
        // the prefecture adapter. If the key is absent, no setSelection happens and the current
        // selection stays.
        int pos = 0;
        for (Map.Entry<String, String> entry: AppModel.MAIN_PREF_NAME_INFO.entrySet()) {
            if (defaultPrefCode.equals(entry.getKey())) {
                selectWeatherPrefSpinner.setSelection(pos);
                break;
            } else {
                pos++;
            }
        }

        // 地域（県）に対応する都市一覧をセット
        KeyValuePair prefKeyValuePair = (KeyValuePair)selectWeatherPrefSpinner.getSelectedItem();
        // Null when the prefecture spinner has no items yet. The flag is cleared here directly
        // because this path schedules no delayed reset.
        if (prefKeyValuePair == null) {
            isAutoSetting = false;
            return;
        }
        String pref_key = prefKeyValuePair.getKey();
        // Adapter lookup uses the same key under which createCitySpinner stored it.
        selectWeatherCitySpinner.setAdapter(weatherCityAdapterMap.get(pref_key));

        // 都市情報の設定
        ArrayList<String[]> cityList = ((CustomApplication)getActivity().getApplicationContext()).getModel().getWeatherCityList(defaultPrefCode);
        if (cityList != null) {
            // The model list and the city adapter were filled in the same order, so index i is
            // also the spinner position. If the code is not found, the selection is left as it is.
            for (int i = 0; i < cityList.size(); i++) {
                String[] city = cityList.get(i);

                if (city[0].equals(citycode)) {
                    selectWeatherCitySpinner.setSelection(i);
                    break;
                }
            }
        }

        // 1秒後に自動設定フラグをOFFにする
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                isAutoSetting = false;
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Entry point for showing the saved city. On first launch, while both first-setting flags
     * still read their true default, it opens the push settings screen and fetches nothing.
     * Otherwise it restores the spinners, if nothing has loaded yet, and then fetches.
     */
    public void selectedFragment() {

        SharedPreferences pref = SpAppPref.getPref(getActivity());
        boolean firstSetting = pref.getBoolean("FIRST_SETTING", true);

        boolean firstSettingWeather = pref.getBoolean("FIRST_SETTING_WEATHER", true);
        if (firstSetting && firstSettingWeather) {
            Intent intent = new Intent(getActivity(), SettingsPushActivity.class);
            startActivity(intent);
            return;
        }

        // Uses the built-in default city code when no city has been saved.
        String citycode = pref.getString("WEATHER", "4013000");

        if (!hasLoaded) {
            // Once hasLoaded is true, the one-argument overload performs the reset itself, and
            // only when it actually refetches.
            resetAreaSpinner(citycode);
        }
        selectedFragment(citycode);
    }

    /**
     * Downloads and shows one city's weather. Both the first call and calls right after a user
     * choice go straight to the download. Later calls first apply the 60-minute throttle.
     */
    public void selectedFragment(final String citycode) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final SharedPreferences pref = SpAppPref.getPref(activity);

        if (hasLoaded) {

            // A missing adapter means the spinners were never built, so the city list is loaded or
            // built again.
            if (selectWeatherPrefSpinner.getAdapter() == null) {
                checkCityList();
            }

            // Example: last fetch at 10:00 and now 10:30 gives a cutoff of 9:30; 10:00 is after
            // it, so the method returns. At 11:05 the cutoff is 10:05, 10:00 is not after it, so
            // it refetches. At exactly 60 minutes, after() is false and it refetches; a stored 0
            // leaves past null and also refetches.
            Long lastFetchTime = pref.getLong("GetWeatherDate", 0);
            Date past = null;
            if (lastFetchTime != 0) {
                past = new Date(lastFetchTime);
            }
            Date now = new Date();

            Calendar calPast = Calendar.getInstance();
            calPast.setTime(now);
            calPast.add(Calendar.MINUTE, -60);

            if (past != null && past.after(calPast.getTime())) {
                // 60分以上経過していない場合には何もせず終了
                return;
            }

            // 取得時刻が存在しない場合 または 60分以上経過している場合のみ再取得する
            resetAreaSpinner(citycode);
        }

        // The date label is set before the request, so it shows today even if the download fails.
        Calendar calNow = Calendar.getInstance();

        // UI部品の初期化
        todayDateText.setText(getDateString(calNow));

        calNow.add(Calendar.DAY_OF_MONTH, 1);

        // 警報ラベルを全て削除
        warningLabelParent.removeAllViews();
        // Labels and strip background are cleared before the request, so stale warnings never stay
        // over new data.
        warningLabelParent.setBackground(null);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager manager = new HttpManager();
                String result = null;
                try {
                    // The city code is sent as the only query parameter.
                    String wurl = "https://api.station.example/api/interface/weather/get_top_weather.php?citycode="+citycode;
                    result = manager.doGet(wurl);
                } catch (IOException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
                return result;

            }

            @Override
            protected void onPostExecute(String s) {
                // A failed download, a detached fragment or a gone view leaves hasLoaded false and
                // writes no timestamp, so the next call fetches again without waiting.
                if (s == null)
                    return;
                if (getActivity() == null || getView() == null)
                    return;
                // This is the only place hasLoaded becomes true.
                hasLoaded = true;

                Date now = new Date();

                final SharedPreferences.Editor editor = pref.edit();
                // Saved before parsing, so a body that is not valid JSON still counts as a fetch
                // and blocks refetching for 60 minutes.
                editor.putLong("GetWeatherDate", now.getTime());
                editor.apply();

                try {
                    // A JSONException from here or from any getString below jumps to the catch,
                    // leaving the fields already set as they are.
                    JSONObject jobj = new JSONObject(s);


                    // 今日の天気
                    String today = jobj.optString("today", "--");
                    todayWeatherText.setText(today);

                    // 今日の最高気温と差分
                    todayWeatherMaxTempText.setText(jobj.optString("today_max_t", "--"));
                    // Missing values show "--"; a diff value "+2" is displayed as "[+2]".
                    todayWeatherMaxDiffText.setText("["+jobj.optString("maxdiff", "--")+"]");

                    // 今日の最低気温と差分
                    todayWeatherMinTempText.setText(jobj.optString("today_min_t", "--"));
                    todayWeatherMinDiffText.setText("["+jobj.optString("mindiff", "--")+"]");

                    // 今日の降水確率
                    String rain = jobj.optString("today_pp", "--%");
                    todayWeatherRain.setText(rain);

                    // アイコン（リソース名を直接指定）
                    String todayIcon = jobj.optString("today_icon", null);
                    if (todayIcon != null) {
                        // getIdentifier looks the drawable up by the name the server sends and
                        // returns 0 when no such drawable exists.
                        int resId = getResources().getIdentifier(todayIcon, "drawable", getActivity().getPackageName());
                        todayWeatherIcon.setImageResource(resId);
                    } else {
                        todayWeatherIcon.setImageDrawable(null);
                    }

                    // voice
                    String description = String.format("本日%sの天気は%s、最高気温は%s度、最低気温は%s度、降水確率は%sです。",
                            todayDateText.getText().toString(),
                            todayWeatherText.getText().toString(),
                            todayWeatherMaxTempText.getText().toString(),
                            todayWeatherMinTempText.getText().toString(),
                            todayWeatherRain.getText().toString());
                    // Screen readers read this one sentence built from the texts just set, so the
                    // spoken summary matches what is displayed.
                    todayWeatherParent.setContentDescription(description);

                    // 警報：すべて表示されるようにする
                    String specialAlarm = jobj.optString("special_alarm", "");
                    String alarm = jobj.optString("alarm", "");
                    String warning = jobj.optString("warning", "");

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // 特別警報
                    if (!"".equals(specialAlarm)) {
                        String[] splitWarning = specialAlarm.split(" ");
                        for (String word : splitWarning) {
                            TextView tv = (TextView) inflater.inflate(R.layout.weather_spalarm_text, warningLabelParent, false);
                            tv.setText(word);
                            warningLabelParent.addView(tv);
                        }
                    }

                    // 警報
                    if (!"".equals(alarm)) {
                        String[] splitWarning = alarm.split(" ");
                        for (String word : splitWarning) {
                            TextView tv = (TextView) inflater.inflate(R.layout.weather_alarm_text, warningLabelParent, false);
                            tv.setText(word);
                            warningLabelParent.addView(tv);
                        }
                    }

                    // 注意報
                    if (!"".equals(warning)) {
                        String[] splitWarning = warning.split(" ");
                        for (String word : splitWarning) {
                            TextView tv = (TextView) inflater.inflate(R.layout.weather_warning_text, warningLabelParent, false);
                            tv.setText(word);
                            warningLabelParent.addView(tv);
                        }
                    }

                    // 背景画像
                    if (!"".equals(specialAlarm)) {
                        // The highest level that is present decides the look: special alarm, then
                        // alarm, then warning, then none. Only the two alarm levels switch the
                        // text to white and give the label strip a background.
                        homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_spalarm));
                        alarmBg.setVisibility(View.GONE);
                        spAlarmBg.setVisibility(View.VISIBLE);

                        // テキストの色を白色に
                        setTextColorWhite();
                        warningLabelParent.setBackground(getResources().getDrawable(R.drawable.corner_radius_warning_label));
                    } else {
                        if (!"".equals(alarm)) {
                            homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_alarm));
                            alarmBg.setVisibility(View.VISIBLE);
                            spAlarmBg.setVisibility(View.GONE);

                            // テキストの色を白色に
                            setTextColorWhite();
                            warningLabelParent.setBackground(getResources().getDrawable(R.drawable.corner_radius_warning_label));
                        } else {
                            if (!"".equals(warning)) {
                                homeWeather.setBackground(getResources().getDrawable(R.drawable.corner_radius_weather_warning));
                                alarmBg.setVisibility(View.GONE);
                                spAlarmBg.setVisibility(View.GONE);

                                // テキストの色を通常色に戻す
                                setTextColorNormal();
                            } else {
                                homeWeather.setBackground(getResources().getDrawable(R.drawable.home_slide_bg));
                                alarmBg.setVisibility(View.GONE);
                                spAlarmBg.setVisibility(View.GONE);

                                // テキストの色を通常色に戻す
                                setTextColorNormal();
                            }
                        }
                    }

                    // Captured once; the later lookups use both this and getView(), and both refer
                    // to the same view.
                    View view = getView();

                    // 今後の天気

                    // 更新日+1を最初の日とする
                    String updatedate = null;
                    SimpleDateFormat sdf;
                    Date d1;
                    Calendar startDate;
                    try {
                        // getString throws on a missing key. An unparseable date returns from
                        // onPostExecute, leaving the forecast columns as they were while today's
                        // panel is already updated.
                        updatedate = jobj.getString("updatedate");
                        sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        d1 = sdf.parse(updatedate);
                        startDate = Calendar.getInstance();
                        startDate.setTime(d1);
                        // The first forecast column is the day after the update date, so an update
                        // on the 5th labels the six columns the 6th through the 11th.
                        startDate.add(Calendar.DATE, 1);
                    } catch (ParseException e) {
                        // 更新日が解析できない場合は以降の表示を行わない
                        return;
                    }

                    // 1日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date1));
                    // Each add moves to the next of the six date columns.
                    startDate.add(Calendar.DATE, 1);
                    // 2日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date2));
                    startDate.add(Calendar.DATE, 1);
                    // 3日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date3));
                    startDate.add(Calendar.DATE, 1);
                    // 4日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date4));
                    startDate.add(Calendar.DATE, 1);
                    // 5日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date5));
                    startDate.add(Calendar.DATE, 1);
                    // 6日目の日付
                    setDateText(startDate, (TextView) getView().findViewById(R.id.date6));

                    // アイコン（リソース名を直接指定）

                    String icon = null;
                    int resId = 0;
                    // Column 1 reads the "tomorrow_" keys and column n from 2 to 6 reads suffix
                    // n+1. For example, column 2 reads icon3, pp3, max_t3 and min_t3.
                    icon = jobj.getString("tomorrow_icon");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon1 = (ImageView) view.findViewById(R.id.icon1);
                    icon1.setImageResource(resId);
                    icon = null;
                    resId = 0;
                    icon = jobj.getString("icon3");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon2 = (ImageView) view.findViewById(R.id.icon2);
                    icon2.setImageResource(resId);
                    icon = null;
                    resId = 0;
                    icon = jobj.getString("icon4");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon3 = (ImageView) view.findViewById(R.id.icon3);
                    icon3.setImageResource(resId);
                    icon = null;
                    resId = 0;
                    icon = jobj.getString("icon5");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon4 = (ImageView) view.findViewById(R.id.icon4);
                    icon4.setImageResource(resId);
                    icon = null;
                    resId = 0;
                    icon = jobj.getString("icon6");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon5 = (ImageView) view.findViewById(R.id.icon5);
                    icon5.setImageResource(resId);
                    icon = null;
                    resId = 0;
                    icon = jobj.getString("icon7");
                    resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
                    ImageView icon6 = (ImageView) view.findViewById(R.id.icon6);
                    icon6.setImageResource(resId);

                    TextView pp1 = (TextView) view.findViewById(R.id.pp1);
                    pp1.setText(jobj.getString("tomorrow_pp"));
                    TextView pp2 = (TextView) view.findViewById(R.id.pp2);
                    pp2.setText(jobj.getString("pp3"));
                    TextView pp3 = (TextView) view.findViewById(R.id.pp3);
                    pp3.setText(jobj.getString("pp4"));
                    TextView pp4 = (TextView) view.findViewById(R.id.pp4);
                    pp4.setText(jobj.getString("pp5"));
                    TextView pp5 = (TextView) view.findViewById(R.id.pp5);
                    pp5.setText(jobj.getString("pp6"));
                    TextView pp6 = (TextView) view.findViewById(R.id.pp6);
                    pp6.setText(jobj.getString("pp7"));

                    TextView maxT1 = (TextView) view.findViewById(R.id.max_t1);
                    // Only the first column gets the ℃ suffix appended.
                    maxT1.setText(jobj.getString("tomorrow_max_t") + "℃");
                    TextView maxT2 = (TextView) view.findViewById(R.id.max_t2);
                    maxT2.setText(jobj.getString("max_t3"));
                    TextView maxT3 = (TextView) view.findViewById(R.id.max_t3);
                    maxT3.setText(jobj.getString("max_t4"));
                    TextView maxT4 = (TextView) view.findViewById(R.id.max_t4);
                    maxT4.setText(jobj.getString("max_t5"));
                    TextView maxT5 = (TextView) view.findViewById(R.id.max_t5);
                    maxT5.setText(jobj.getString("max_t6"));
                    TextView maxT6 = (TextView) view.findViewById(R.id.max_t6);
                    maxT6.setText(jobj.getString("max_t7"));
                    TextView minT1 = (TextView) view.findViewById(R.id.min_t1);
                    minT1.setText(jobj.getString("tomorrow_min_t") + "℃");
                    TextView minT2 = (TextView) view.findViewById(R.id.min_t2);
                    minT2.setText(jobj.getString("min_t3"));
                    TextView minT3 = (TextView) view.findViewById(R.id.min_t3);
                    minT3.setText(jobj.getString("min_t4"));
                    TextView minT4 = (TextView) view.findViewById(R.id.min_t4);
                    minT4.setText(jobj.getString("min_t5"));
                    TextView minT5 = (TextView) view.findViewById(R.id.min_t5);
                    minT5.setText(jobj.getString("min_t6"));
                    TextView minT6 = (TextView) view.findViewById(R.id.min_t6);
                    minT6.setText(jobj.getString("min_t7"));

                } catch (JSONException e) {
                    // Logged only; every view set before the failing key keeps its new value.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 日付と曜日に応じた文字色を設定する
    private void setDateText(Calendar calendar, TextView targetView) {

        // 日付のString値を用意
        SimpleDateFormat longSdf = new SimpleDateFormat("MM/d \n(E)", Locale.JAPANESE);

        // In the Japanese locale "MM/d \n(E)" yields, for a Sunday on March 1st, "03/1 \n(日)". The
        // next step strips the leading zero to give "3/1 \n(日)"; months 10 to 12 keep both digits.
        String posDateStr = longSdf.format(calendar.getTime());

       if (posDateStr.startsWith("0")) {
            posDateStr = posDateStr.substring(1);
        }
        // 日付を文字列で切り出して、日曜→赤、土曜→青、それ以外→黒
         if (posDateStr.contains("日")) {
            // The date part holds only digits, so the weekday is the only possible source of 日 or
            // 土 for these checks.
            targetView.setTextColor(ContextCompat.getColor(getActivity(), R.color.weather_date_sun));
        } else if(posDateStr.contains("土")) {
            targetView.setTextColor(ContextCompat.getColor(getActivity(), R.color.weather_date_sat));
        } else {
            // Weekdays are set to plain black whatever the alarm state of the panel.
            targetView.setTextColor(Color.BLACK);
        }
        // 日付セット
        targetView.setText(posDateStr);
    }

    /**
     * Shrinks the today-panel texts to fixed sp sizes; no method here restores the layout's
     * original sizes.
     */
    public void setMinimumDisp() {
        todayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        todayWeatherMaxTempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0F);
        todayWeatherMaxC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        todayWeatherMaxDiffText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
        todayWeatherMinTempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0F);
        todayWeatherMinC.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        todayWeatherMinDiffText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
    }
}
