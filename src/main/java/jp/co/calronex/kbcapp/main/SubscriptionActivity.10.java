package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.bean.SubscriptionPresentData;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレゼント応募画面
 *
 */
public class SubscriptionActivity extends RnbBaseActivity {

	/** 応募情報 */
	SubscriptionInfoData selectData;

	/** 市区町村textのview */
	EditText cityText;

	/** 選択エリア都道府県 */
	Spinner selectPrefSp;

	/** 選択エリア市区町村 */
	Spinner selectCitySp;

	/** 選択プレゼント */
	Spinner selectPresentSp;

	/** 血液型 */
	Spinner selectBloodSp;

	/** 性別 */
	Spinner selectSexSp;

	/** 年齢 */
	Spinner selectAgeSp;

	/** 職業 */
	Spinner occupationSp;

	/** 年収 */
	Spinner incomeSp;

	/** 世帯構成 */
	Spinner structureSp;

	/** 住居形態 */
	Spinner housingSp;

	/** 世代 */
	Spinner generationSp;

	/** 市区町村アダプター(key:都道府県INDEX) */
	Map<Integer, PairAdapter> cityAdapterMap;

	/** 確認画面のlayout */
	LinearLayout subscriptionConfirmLayout;

	/** 入力画面のlayout */
	LinearLayout subscriptionContributionLayout;

	/** 血液型string配列 */
	final String[] BLOOD_LIST;

	/** 血液型key配列 */
	final String[] BLOOD_LIST_KEY;

	/** 性別string配列 */
	final String[] SEX_LIST;

	/** 性別key配列 */
	final String[] SEX_LIST_KEY;

	/** 戻る・HOME遷移確認アラートダイアログ */
	AlertDialog.Builder dispHomeDialog;
	AlertDialog.Builder dispHomeDialog2;

	/** 都道府県リスト */
	private ArrayList<String[]> mPrefList;

	/** イベントをトラッキングするため */
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * 都道府県リスト取得
	 */
	private void loadPrefData(Bundle savedInstanceState) {
		new AsyncTask<Void, Void, String> () {
			@Override
			protected String doInBackground(Void... arg0) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://app.example/api/interface/get_pref_list.php");
				} catch (IOException e) {
					Log.e("SubscriptionActivity", e.getMessage(), e);
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result covers an IOException from doGet; parse failures below lead to the
				// same error dialog.
				if (result == null) {
					// 通信エラーダイアログを表示する
					showServerErrorDialog();
					return;
				}
				try {
					// JSON文字列からJSONオブジェクトを作成する
					JSONArray json = new JSONArray(result);
					ArrayList<String[]> prefList = new ArrayList<>();
					String prefCode;
					String prefName;
					int length = json.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = (JSONObject) json.get(i);
						prefCode = JSONUtils.optString(obj, "prefcode", "");
						// Entries without a code are skipped and take no spinner position, which
						// shifts every later position relative to the code-minus-one rule used in
						// createAreaSpinner.
						if ( prefCode.equals("")) {
							continue;
						}
						prefName = JSONUtils.optString(obj, "prefname", "");

						prefList.add(new String[]{prefCode, prefName});
					}
					mPrefList = prefList;

					// The cities are loaded only after the prefecture list is stored, because
					// createAreaSpinner needs both mPrefList and the per-prefecture city lists in
					// the model.
					loadCityData(savedInstanceState);

				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 市区町村リスト取得
	 */
	private void loadCityData(Bundle savedInstanceState) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://app.example/api/interface/get_city_list.php");
				} catch (IOException e) {
					Log.e("SubscriptionActivity", e.getMessage(), e);
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					// 通信エラーダイアログを表示する
					showServerErrorDialog();
					return;
				}
				try {
					// JSON文字列からJSONオブジェクトを作成する
					JSONArray json = new JSONArray(result);
					String cityCode;
					String cityName;
					ArrayList<String[]> cityList;
					int length = json.length();
					// The whole city array is rescanned once per main prefecture, so parsing costs
					// prefectures times cities.
					for (String mainPrefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
						cityList = new ArrayList<>();
						for (int i = 0; i < length; i++) {
							JSONObject obj = (JSONObject) json.get(i);
							cityCode = JSONUtils.optString(obj, "citycode", "");
							if ( cityCode.equals("")) {
								continue;
							}
							cityName = JSONUtils.optString(obj, "cityname", "");
							// A city belongs to a prefecture when its first two characters equal
							// the prefecture code; for example, "4013000" goes under "40". Every
							// non-empty city code must have at least two characters.
							if (mainPrefCode.equals(cityCode.substring(0, 2))) {
								cityList.add(new String[]{cityCode, cityName});
							}
						}
						((CustomApplication)getApplicationContext()).getModel().setCityList(mainPrefCode, cityList);
					}

					// The city lists are already saved to the model at this point, even when the
					// prefecture list turns out to be empty.
					if (mPrefList == null || mPrefList.size() == 0) {
						showServerErrorDialog();
						return;
					}
					createAreaSpinner(savedInstanceState);
				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 選択エリア都道府県・市区町村spnner作成
	 */
	private void createAreaSpinner(Bundle savedInstanceState) {

		selectPrefSp = (Spinner) findViewById(R.id.subscriptionPrefSp);
		selectCitySp = (Spinner) findViewById(R.id.subscriptionCitySp);

		final PairAdapter selectedPrefAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		if (mPrefList.size() == 0) {
			return;
		}
		for (int i = 0; i < mPrefList.size(); i++) {
			selectedPrefAdapter.add(new KeyValuePair(
				mPrefList.get(i)[0], mPrefList.get(i)[1]));
		}
		selectedPrefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectPrefSp.setAdapter(selectedPrefAdapter);
		selectPrefSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 市区町村リストがない都道府県の場合は市区町村textを表示
				if (cityAdapterMap.containsKey(position)) {
					cityText.setVisibility(View.GONE);
					cityText.setText("");
					// The adapter is swapped only when it differs, since setSpinner resets the
					// selection to 0. The listener also fires after the selection is set in code,
					// so an unconditional swap would drop the saved or restored city.
					if (!selectCitySp.getAdapter().equals(cityAdapterMap.get(position))) {
						setSpinner(selectCitySp, cityAdapterMap.get(position));
					}
					findViewById(R.id.ssCitySpParent).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ssCitySpParent).setVisibility(View.GONE);
					// This returns to the empty-key placeholder, so no city from another
					// prefecture stays selected while the text field is in use.
					selectCitySp.setSelection(0);
					cityText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});

		// 回転時は再表示時は都道府県選択indexを保持
		if (savedInstanceState != null) {
			selectPrefSp.setSelection(savedInstanceState.getInt("PRIZE_PREF"));
		}

		KeyValuePair selectedCityItem = null;

		// 保存済みの市区町村コード（未設定時は4013000）
		String cityCode = SpAppPref.getPref(this).getString("CITY_CODE", "4013000");

		// Map作成
		for (Map.Entry<String, Integer> e : AppModel.MAIN_PREF_CODE_INFO.entrySet()) {

			final PairAdapter cityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
			// Position 0 is a placeholder with an empty key, meaning no city is chosen; setSpinner
			// always lands on it.
			cityAdapter.add(new KeyValuePair("", "市町村"));
			ArrayList<String[]> cityList = ((CustomApplication)getApplicationContext()).getModel().getCityList(e.getKey());

			if (cityList != null) {
				KeyValuePair cityItem;
				for (int i = 0; i < cityList.size(); i++) {
					cityItem = new KeyValuePair(cityList.get(i)[0], cityList.get(i)[1]);
					cityAdapter.add(cityItem);
					if (cityItem.getKey().equals(cityCode)) {
						selectedCityItem = cityItem;
					}
				}
			}
			cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
			cityAdapterMap.put(e.getValue(), cityAdapter);
		}


		// With no main prefectures configured, the city spinner gets no adapter and none of the
		// selection restore below runs.
		if (cityAdapterMap.size() == 0) {
			return;
		}

		// 39 is the position that the default PREF_CODE "40" maps to (40 - 1). This is only the
		// initial adapter; the saved prefecture may replace it below.
		setSpinner(selectCitySp, cityAdapterMap.get(39));
		selectCitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});


		String pref = SpAppPref.getPref(this).getString("PREF_CODE", "40");
		if (!StringUtils.isEmptyTrm(pref)) {
			// A saved prefecture code maps to a spinner position by subtracting one, so "40" gives
			// 39. This holds only if the prefecture list is ordered by code from 1 with no gaps. A
			// non-numeric code throws NumberFormatException here.
			int selectPrefPos = Integer.parseInt(pref) - 1;
			// 回転時は都道府県選択indexを保持
			if (savedInstanceState != null) {
				// A saved instance state index takes precedence over the stored prefecture code.
				selectPrefPos = savedInstanceState.getInt("PRIZE_PREF");
			}
			if (cityAdapterMap.containsKey(selectPrefPos)) {
				PairAdapter adapter = cityAdapterMap.get(selectPrefPos);
				setSpinner(selectCitySp, adapter);
				int indexOfSelected = adapter.getPosition(selectedCityItem);
				selectCitySp.setSelection(indexOfSelected);
			}
			// Setting the prefecture here later triggers onItemSelected, which keeps the city
			// adapter already chosen above because it is the same instance.
			selectPrefSp.setSelection(selectPrefPos);
		} else {
			selectPrefSp.setSelection(39);
		}

		// 回転時は再表示時は市区町村選択indexを保持するため、再設定を行う
		if (savedInstanceState != null) {
			// Restored last because every setSpinner call above resets the city selection to 0;
			// restoring it earlier would be overwritten.
			selectCitySp.setSelection(savedInstanceState.getInt("PRIZE_CITY_CODE"));
		}

	}

	/**
	 * 選択エリア都道府県・市区町村spnnerに内容を設定
	 * @param spinner 設定対象スピナー
	 * @param pairAdapter 設定対象アダプター
	 */
	private void setSpinner(Spinner spinner, PairAdapter pairAdapter) {
		spinner.setAdapter(pairAdapter);
		spinner.setSelection(0);
	}

	/**
	 * 血液型spnner作成
	 */
	private void createBloodSp() {
		final PairAdapter selectedBloodAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		// Position 0 is a blank entry with an empty key, meaning not chosen.
		selectedBloodAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < BLOOD_LIST.length; i++) {
			selectedBloodAdapter.add(new KeyValuePair(BLOOD_LIST_KEY[i], BLOOD_LIST[i]));
		}
		selectedBloodAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectBloodSp = (Spinner) findViewById(R.id.subscriptionBloodSp);
		selectBloodSp.setAdapter(selectedBloodAdapter);
		selectBloodSp.setSelection(0);
		selectBloodSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 性別spnner作成
	 */
	private void createSexSp() {
		final PairAdapter selectedSexAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedSexAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < SEX_LIST.length; i++) {
			selectedSexAdapter.add(new KeyValuePair(SEX_LIST_KEY[i], SEX_LIST[i]));
		}
		selectedSexAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectSexSp = (Spinner) findViewById(R.id.subscriptionSexSp);
		selectSexSp.setAdapter(selectedSexAdapter);
		String sex = SpAppPref.getPref(this).getString("SEX", "");
		if (!StringUtils.isEmptyTrm(sex)) {
			// The stored value is shifted by one for the blank entry at position 0, so "0" selects
			// position 1.
			selectSexSp.setSelection(Integer.parseInt(sex) + 1);
		} else {
			selectSexSp.setSelection(0);
		}
		selectSexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 年齢spnner作成
	 */
	private void createAgeSpinner() {
		final PairAdapter selectAgePrizeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectAgePrizeAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i <= 125; i++) {
			selectAgePrizeAdapter.add(new KeyValuePair(String.valueOf(i), String.valueOf(i)+"歳"));
		}
		selectAgePrizeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectAgeSp = (Spinner) findViewById(R.id.subscriptionAgeSp);
		selectAgeSp.setAdapter(selectAgePrizeAdapter);
		String date = SpAppPref.getPref(this).getString("BIRTHDATE", "");
		if (!StringUtils.isEmptyTrm(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String nowDate = sdf.format(new Date());
			// 年齢計算
			int age = (Integer.parseInt(nowDate)-Integer.parseInt(date))/10000;
			selectAgeSp.setSelection(age + 1);
		} else {
			// 初期選択は空白
			selectAgeSp.setSelection(0);
		}
		selectAgeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				//nop
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 職業spnner作成
	 */
	private void createOccupationSpinner() {
		final PairAdapter selectedOccupationAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedOccupationAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.OCCUPATION.length; i++) {
			// Keys are 1-based so that each key equals its spinner position, with 0 left for the
			// blank entry.
			selectedOccupationAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.OCCUPATION[i]));
		}
		selectedOccupationAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		occupationSp = (Spinner) findViewById(R.id.subscriptionOccupationSp);
		occupationSp.setAdapter(selectedOccupationAdapter);
		// The stored int is used directly as the spinner position; the default 0 selects the blank
		// entry.
		int occupation = SpAppPref.getPref(this).getInt("OCCUPATION", 0);
		occupationSp.setSelection(occupation);
	}
	/**
	 * 年収spnner作成
	 */
	private void createIncomeSpinner() {
		final PairAdapter selectedIncomeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedIncomeAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.INCOME.length; i++) {
			selectedIncomeAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.INCOME[i]));
		}
		selectedIncomeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		incomeSp = (Spinner) findViewById(R.id.subscriptionIncomeSp);
		incomeSp.setAdapter(selectedIncomeAdapter);
		int income = SpAppPref.getPref(this).getInt("INCOME", 0);
		incomeSp.setSelection(income);
	}

	/**
	 * 世帯構成spnner作成
	 */
	private void createStructureSpinner() {
		final PairAdapter selectedStructureAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedStructureAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.STRUCTURE.length; i++) {
			selectedStructureAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.STRUCTURE[i]));
		}
		selectedStructureAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		structureSp = (Spinner) findViewById(R.id.subscriptionStructureSp);
		structureSp.setAdapter(selectedStructureAdapter);
		int structure = SpAppPref.getPref(this).getInt("STRUCTURE", 0);
		structureSp.setSelection(structure);
	}

	/**
	 * 住居形態spnner作成
	 */
	private void createHousingSpinner() {
		final PairAdapter selectedHousingAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedHousingAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.HOUSING.length; i++) {
			selectedHousingAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.HOUSING[i]));
		}
		selectedHousingAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		housingSp = (Spinner) findViewById(R.id.subscriptionHousingSp);
		housingSp.setAdapter(selectedHousingAdapter);
		int housing = SpAppPref.getPref(this).getInt("HOUSING", 0);
		housingSp.setSelection(housing);
	}

	/**
	 * 世代spnner作成
	 */
	private void createGenerationSpinner() {
		final PairAdapter selectedGenerationAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedGenerationAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.GENERATION.length; i++) {
			selectedGenerationAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.GENERATION[i]));
		}
		selectedGenerationAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		generationSp = (Spinner) findViewById(R.id.subscriptionGenerationSp);
		generationSp.setAdapter(selectedGenerationAdapter);
		int generation = SpAppPref.getPref(this).getInt("GENERATION", 0);
		generationSp.setSelection(generation);
	}

	/**
	 * 関心領域checkbox作成
	 */
	private void setInterestCheckBox() {
		// The index is 1-based and must match the checkbox ids ssInterest1 to ssInterestN and the
		// pref keys INTEREST1 to INTERESTN; every index needs a view in the layout.
		for (int i=1; i <= AppModel.INTEREST.length; i++) {
			boolean isChk = SpAppPref.getPref(this).getBoolean("INTEREST" + i, false);
			CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("ssInterest" + i, "id", getPackageName()));
			cb.setChecked(isChk);
		}
	}

	/**
	 * 趣味・嗜好checkbox作成
	 */
	private void setHobbyCheckBox() {
		// The same 1-based rule applies to the ssHobby ids and the HOBBY pref keys.
		for (int i=1; i <= AppModel.HOBBY.length; i++) {
			boolean isChk = SpAppPref.getPref(this).getBoolean("HOBBY" + i, false);
			CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("ssHobby" + i, "id", getPackageName()));
			cb.setChecked(isChk);
		}
	}


	/**
	 * 戻るorHOME戻り時のアラート作成
	 */
	private void createHomeAlertDialog() {
		// 前の画面へ戻る確認ダイアログ
		dispHomeDialog = new AlertDialog.Builder(this);
		dispHomeDialog.setTitle(R.string.subscription_alert_title_backhome);
		dispHomeDialog.setMessage(R.string.backhome_alert_msg_subscription);
		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The analytics event depends on which layout is showing. If neither layout is
				// visible, no event is logged, but the activity still finishes.
				if (subscriptionContributionLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_prize_input_prev", new Bundle());
				} else if (subscriptionConfirmLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_prize_confirm_prev", new Bundle());
				}
				// 前の画面戻る
				finish();
			}
		});
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nop
			}
		});
		dispHomeDialog.create();

		// HOME画面へ戻る確認ダイアログ
		dispHomeDialog2 = new AlertDialog.Builder(this);
		dispHomeDialog2.setTitle(R.string.subscription_alert_title_backhome);
		dispHomeDialog2.setMessage("HOME画面に戻りますか？");
		dispHomeDialog2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// HOMEタブへ戻る
				CustomApplication.returnHomeTab(SubscriptionActivity.this);
			}
		});
		dispHomeDialog2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nop
			}
		});
		dispHomeDialog2.create();

	}


	/**
	 * 応募プレゼントspinner作成
	 */
	private void createPresentSpinner() {

		final PairAdapter selectedPresentPrizeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedPresentPrizeAdapter.add(new KeyValuePair("", ""));
		List<SubscriptionPresentData> present = selectData.getPresent();

		for (int i = 0; i < present.size(); i++) {
			selectedPresentPrizeAdapter.add(new KeyValuePair(
					present.get(i).getPresentNo(),
					present
						.get(i)
						.getPresentName()));
		}

		selectedPresentPrizeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectPresentSp = (Spinner) findViewById(R.id.subscriptionPresentSp);
		selectPresentSp.setAdapter(selectedPresentPrizeAdapter);
		selectPresentSp.setSelection(0);
		selectPresentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 対象ファイル名からImageを取得して画面に表示する
	 *  ただし、googleStoragePathが渡されており、かつ、6時or7時の場合は、Google Storageにあるファイルを表示する
	 */
	private void loadThumbImageWithHourCheck(String thumbname, final String googleStoragePath) {
		// googleStoragePathが渡されている、且つ、その時間が6時or7時であること
		final boolean needGoogle;
		if (googleStoragePath == null || googleStoragePath.isEmpty()) {
			needGoogle = false;
		} else {
			Calendar cal = Calendar.getInstance();
			int date = cal.get(Calendar.HOUR_OF_DAY);
			// This checks the hour of the device clock in the default time zone, so the Google
			// Storage source is used from 6:00 to 7:59.
			if (date == 6 || date == 7) {
				needGoogle = true;
			} else {
				needGoogle = false;
			}
		}

		new AsyncTask<String, Void, Bitmap>() {
			/**
				 * 画像読み込み処理
				 * @param args 未使用
				 * @return Bitmap
				 */
			@Override
			protected Bitmap doInBackground(String... args) {
				Bitmap image = null;
				try {
					URL imageUrl;
					if(needGoogle) {
						// The file name is appended directly, so googleStoragePath must already
						// end with a path separator.
						imageUrl = new URL(googleStoragePath + thumbname);
					} else {
						imageUrl = new URL("https://app.example/api/uploads/prize/" + thumbname);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// アクセス先のInputStream取得（商品画像）
					InputStream is = (InputStream) imageUrl.getContent();
					image = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return image;
			}

			/**
			 * 画面設定
			 * @param bitmap 商品画像
			 */
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// If the load or decode fails, the bitmap is null and the thumbnail layout keeps
				// its current visibility.
				if (bitmap != null) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.prize_cms_thumb_layout);
					ImageView thumbImg = (ImageView) findViewById(R.id.prize_cms_thumb);
					thumbImg.setImageBitmap(bitmap);
					layout.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

}
