package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;
import jp.co.calronex.kbcapp.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the input, confirm and end steps of an application form in one activity. Only the
 * visibility of the three included layouts changes between steps, so values typed on the input
 * step stay in their views while the confirm step is shown.
 */
public class SubscriptionActivity extends RnbBaseActivity {

	//写真選択
	ImageView photoImg,photoImg2,photoImg3,photoImg4,photoImg5,photoImg6,photoImg7,photoImg8,photoImg9,photoImg10,photoImg11,photoImg12,photoImg13,photoImg14,photoImg15;
	/**
	 * Each slot has a path and a name. A slot counts as filled when its path is non-empty, and
	 * that is what the photo-required check tests.
	 */
	String photoFilePath,photoFileName,photoFilePath2,photoFileName2,photoFilePath3,photoFileName3,photoFilePath4,photoFileName4,photoFilePath5,photoFileName5,photoFilePath6,photoFileName6,photoFilePath7,photoFileName7,photoFilePath8,photoFileName8,photoFilePath9,photoFileName9,
	photoFilePath10,photoFileName10,photoFilePath11,photoFileName11,photoFilePath12,photoFileName12,photoFilePath13,photoFileName13,photoFilePath14,photoFileName14,photoFilePath15,photoFileName15;
	/**
	 * Holds the slot, from 1 to 15, that the last picker button was pressed for.
	 */
	int selectedPhotoButtonNo;
    private List<CheckBox> mSurveyCheckBoxList;
    private List<EditText> mSurveyEditTextList;
	DisplayMetrics metrics;
	float mDensity;
	/**
	 * For each slot, 4 adds the chosen file name to the confirm text. After restore, -1 means no
	 * value was saved.
	 */
	int fileType1,fileType2,fileType3,fileType4,fileType5,fileType6,fileType7,fileType8,fileType9,fileType10,fileType11,fileType12,fileType13,fileType14,fileType15;

	//エラー判定フラッグ
	boolean isErrr;
	boolean isFirstSetCity;

	String errMsg;

	//入力内容
	String nameData,mailData,roomData,cityData;

	//フラグ
	boolean isNicnameDisp,isNicnameReq;
	boolean isAgeDisp,isAgeReq;
	boolean isSexDisp,isSexReq;
	boolean isMailDisp,isMailReq;
	boolean isTelDisp,isTelReq;
	boolean isBloodDisp,isBloodReq;
	boolean isPresentDisp,isPresentReq;
	boolean isPhotoDisp,isPhotoReq;
	boolean isImpressionDisp,isImpressionReq;
	boolean isSurveyDisp;
    boolean isSurveyReq;
	boolean isFuriganaDisp,isFuriganaReq;
	boolean isKeywordDisp,isKeywordReq;

	//画面関連
	LinearLayout descriptionLayout;
	PairAdapter categoryAdapter;
	PairAdapter keywordAdapter;
	PairAdapter dayAdapter;

	//入力項目
	EditText nameText,furiganaText,phoneText,mailText,roomText;
	EditText cityText;
	Spinner selectPrefSp,selectCitySp,selectBloodSp,selectAgeSp,occupationSp, incomeSp, structureSp, housingSp, generationSp,selectPresentSp;
	KeyValuePair prefPairSelect,cityPairSelect;
	EditText nicnameText,impressionText,keywordText,ssPhotoTitleText;

	//性別用
	Spinner selectSexSp;

	//入力項目レイアウト
	LinearLayout photoLayoutParent;
	LinearLayout keywordLayout,nicnameLayout,mailLayout,phoneLayout,ageLayout,sexLayout,bloodLayout,presentLayout,impressionLayout,furiganaLayout,emailOptInLayout;
	TextView presentText,presentConfirmText;
	String presentName;

	/**
	 * dispHomeDialog is shown by the back button and dispHomeDialog2 by the close button.
	 */
	AlertDialog.Builder dispHomeDialog;
	AlertDialog.Builder dispHomeDialog2;

	//表示電文
	SubscriptionInfoData selectData;

	ScrollView scrollView;
	RadioGroup emailOptInGroup;

	private FirebaseAnalytics mFirebaseAnalytics;

	// アンケート
	private HashMap<String, Object> mSurveyHash2;
	private HashMap<String, Object> mSurveyHash3;
	private HashMap<String, Object> mSurveyHash4;
	private HashMap<String, Object> mSurveyHash5;
	private HashMap<String, Object> mSurveyHash6;
	private HashMap<String, Object> mSurveyHash7;
	private HashMap<String, Object> mSurveyHash8;
	private HashMap<String, Object> mSurveyHash9;
	private HashMap<String, Object> mSurveyHash10;

	// 広告
	private String mUseKoukoku;
	private String mKoukokuTiming;

    LinearLayout customSurveyImputBase;
    LinearLayout customSurveyConfirmBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the state of an activity that was recreated. Every key read here must match,
		// letter for letter, the key it was saved under. A key that is missing gives null for
		// strings, and -1 for the file types because that default is passed in. Without saved
		// state the file types keep the field default of 0.
		if(savedInstanceState != null){
			//写真（1~15)
			selectedPhotoButtonNo = savedInstanceState.getInt("PRIZE_SELECT_BTN_NO");
			photoFilePath = savedInstanceState.getString("PRIZE_FILEPATH1");
			photoFilePath2 = savedInstanceState.getString("PRIZE_FILEPATH2");
			photoFilePath3 = savedInstanceState.getString("PRIZE_FILEPATH3");
			photoFilePath4 = savedInstanceState.getString("PRIZE_FILEPATH4");
			photoFilePath5 = savedInstanceState.getString("PRIZE_FILEPATH5");
			photoFilePath6 = savedInstanceState.getString("PRIZE_FILEPATH6");
			photoFilePath7 = savedInstanceState.getString("PRIZE_FILEPATH7");
			photoFilePath8 = savedInstanceState.getString("PRIZE_FILEPATH8");
			photoFilePath9 = savedInstanceState.getString("PRIZE_FILEPATH9");
			photoFilePath10 = savedInstanceState.getString("PRIZE_FILEPATH10");
			photoFilePath11 = savedInstanceState.getString("PRIZE_FILEPATH11");
			photoFilePath12 = savedInstanceState.getString("PRIZE_FILEPATH12");
			photoFilePath13 = savedInstanceState.getString("PRIZE_FILEPATH13");
			photoFilePath14 = savedInstanceState.getString("PRIZE_FILEPATH14");
			photoFilePath15 = savedInstanceState.getString("PRIZE_FILEPATH15");
			photoFileName = savedInstanceState.getString("PRIZE_FILENAME1");
			photoFileName2 = savedInstanceState.getString("PRIZE_FILENAME2");
			photoFileName3 = savedInstanceState.getString("PRIZE_FILENAME3");
			photoFileName4 = savedInstanceState.getString("PRIZE_FILENAME4");
			photoFileName5 = savedInstanceState.getString("PRIZE_FILENAME5");
			photoFileName6 = savedInstanceState.getString("PRIZE_FILENAME6");
			photoFileName7 = savedInstanceState.getString("PRIZE_FILENAME7");
			photoFileName8 = savedInstanceState.getString("PRIZE_FILENAME8");
			photoFileName9 = savedInstanceState.getString("PRIZE_FILENAME9");
			photoFileName10 = savedInstanceState.getString("PRIZE_FILENAME10");
			photoFileName11 = savedInstanceState.getString("PRIZE_FILENAME11");
			photoFileName12 = savedInstanceState.getString("PRIZE_FILENAME12");
			photoFileName13 = savedInstanceState.getString("PRIZE_FILENAME13");
			photoFileName14 = savedInstanceState.getString("PRIZE_FILENAME14");
			photoFileName15 = savedInstanceState.getString("PRIZE_FILENAME15");
			fileType1 =  savedInstanceState.getInt("PRIZE_FILE_TYPE1", -1);
			fileType2 =  savedInstanceState.getInt("PRIZE_FILE_TYPE2", -1);
			fileType3 =  savedInstanceState.getInt("PRIZE_FILE_TYPE3", -1);
			fileType4 =  savedInstanceState.getInt("PRIZE_FILE_TYPE4", -1);
			fileType5 =  savedInstanceState.getInt("PRIZE_FILE_TYPE5", -1);
			fileType6 =  savedInstanceState.getInt("PRIZE_FILE_TYPE6", -1);
			fileType7 =  savedInstanceState.getInt("PRIZE_FILE_TYPE7", -1);
			fileType8 =  savedInstanceState.getInt("PRIZE_FILE_TYPE8", -1);
			fileType9 =  savedInstanceState.getInt("PRIZE_FILE_TYPE9", -1);
			fileType10 =  savedInstanceState.getInt("PRIZE_FILE_TYPE10", -1);
			fileType11 =  savedInstanceState.getInt("PRIZE_FILE_TYPE11", -1);
			fileType12 =  savedInstanceState.getInt("PRIZE_FILE_TYPE12", -1);
			fileType13 =  savedInstanceState.getInt("PRIZE_FILE_TYPE13", -1);
			fileType14 =  savedInstanceState.getInt("PRIZE_FILE_TYPE14", -1);
			fileType15 =  savedInstanceState.getInt("PRIZE_FILE_TYPE15", -1);

			// Without saved state this flag keeps its current value. After recreation it stops the
			// ad shown before the confirm step from opening a second time, because the next button
			// checks it.
			hasKoukokuFinished = savedInstanceState.getBoolean("PRIZE_KOUKOKU_FINISHED", false);

			// Set only on the path that has saved state.
			needRestore = true;
		}


		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 画面タイトルを非表示に
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面セット
		setContentView(R.layout.activity_subscription);


		// Returns before "data" is read from the intent and before any listener is attached. After
		// a network error selectData and every view field set below stay null for the whole life
		// of this activity.
		if (!AppModel.checkNetwork(this)) {
			// ネットワークエラー時
			showServerErrorDialog();

			return;
		}

		// ヘッダー情報
		setHeaderTitle("応募する");

		//表示電文取得
		selectData = (SubscriptionInfoData)this.getIntent().getSerializableExtra("data");

		//ディスプレイサイズ取得（DPI）
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// These fields hold the physical dots per inch of each axis, not the size in pixels.
		windowWidth = (int) outMetrics.xdpi;
		windowHeight = (int) outMetrics.ydpi;

		// 初期化
		isFirstSetCity = true;
		isErrr = false;

		scrollView = (ScrollView) findViewById(R.id.subscriptionScrollView);

		//入力・確認・完了画面の切り替え
		subscriptionContributionLayout = (LinearLayout)findViewById(R.id.includeSubscriptionContribution);
		subscriptionConfirmLayout = (LinearLayout)findViewById(R.id.includeSubscriptionConfirm);
		subscriptionEndLayout = (LinearLayout)findViewById(R.id.includeSubscriptionEnd);
		subscriptionContributionLayout.setVisibility(View.VISIBLE);
		subscriptionConfirmLayout.setVisibility(View.GONE);
		subscriptionEndLayout.setVisibility(View.GONE);

        customSurveyImputBase = (LinearLayout) findViewById(R.id.customSurveyImputBase);
        customSurveyConfirmBase = (LinearLayout) findViewById(R.id.customSurveyConfirmBase);

		// 広告をロードします。
		if (1 == selectData.getUse_admob()) {
			myAdInterstitialManager = new MyAdInterstitialManager(this,
					getString(R.string.gam_unit_fullscreen), getString(R.string.admob_app_unit_fullscreen));

			myAdInterstitialManager.load();
		}

        // Surveys 2 to 10 share the same rules. An empty string skips the survey. Only a "use_flg"
        // of the string "1" turns it on, and a missing or different value leaves it off. A
        // JSONException is logged and the survey stays off with no map. An enabled survey gets its
        // views from makeSurveyArea, which receives the saved state and its own answer key so it
        // can restore earlier answers.
        String strJson = selectData.getsurvey2();
        if (!"".equals(strJson)) {
            try {
                JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
                mUseSurvey2 = (useFlg == 1);
                if (mUseSurvey2) {
                    mSurveyHash2 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER2");
                }
            } catch (JSONException e) {
                Log.e("SubscriptionActivity", e.getMessage());
            }
        }
		strJson = selectData.getsurvey3();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey3 = (useFlg == 1);
				if (mUseSurvey3) {
					mSurveyHash3 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER3");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey4();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey4 = (useFlg == 1);
				if (mUseSurvey4) {
					mSurveyHash4 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER4");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey5();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey5 = (useFlg == 1);
				if (mUseSurvey5) {
					mSurveyHash5 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER5");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey6();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey6 = (useFlg == 1);
				if (mUseSurvey6) {
					mSurveyHash6 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER6");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey7();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey7 = (useFlg == 1);
				if (mUseSurvey7) {
					mSurveyHash7 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER7");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey8();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey8 = (useFlg == 1);
				if (mUseSurvey8) {
					mSurveyHash8 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER8");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey9();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey9 = (useFlg == 1);
				if (mUseSurvey9) {
					mSurveyHash9 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER9");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey10();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey10 = (useFlg == 1);
				if (mUseSurvey10) {
					mSurveyHash10 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER10");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		// Both survey bases are made visible only when at least one of surveys 2 to 10 is on. They
		// are never hidden here, so otherwise the layout's own visibility applies.
		if ( mUseSurvey2 || mUseSurvey3 || mUseSurvey4 || mUseSurvey5 || mUseSurvey6 || mUseSurvey7 || mUseSurvey8 || mUseSurvey9 || mUseSurvey10) {
            customSurveyImputBase.setVisibility(View.VISIBLE);
            customSurveyConfirmBase.setVisibility(View.VISIBLE);
        }

        categoryAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		keywordAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		dayAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);

		//入力項目レイアウト
		photoLayoutParent = (LinearLayout)findViewById(R.id.photoLayoutParent);
		keywordLayout = (LinearLayout)findViewById(R.id.subscriptionKeyword);
		nicnameLayout = (LinearLayout)findViewById(R.id.subscriptionNicname);
		mailLayout = (LinearLayout)findViewById(R.id.subscriptionMail);
		phoneLayout = (LinearLayout)findViewById(R.id.subscriptionPhone);
		ageLayout = (LinearLayout)findViewById(R.id.subscriptionAge);
		sexLayout = (LinearLayout)findViewById(R.id.subscriptionSex);
		bloodLayout = (LinearLayout)findViewById(R.id.subscriptionBlood);
		presentLayout = (LinearLayout)findViewById(R.id.subscriptionPresent);
		impressionLayout = (LinearLayout)findViewById(R.id.subscriptionImpressionLayout);
		descriptionLayout = (LinearLayout)findViewById(R.id.subscriptionDescriptionLayout);
		furiganaLayout = (LinearLayout)findViewById(R.id.subscriptionFurigana);
        surveyLayout = (LinearLayout)findViewById(R.id.subscriptionSurvey);

		presentText = (TextView)findViewById(R.id.ssPresentText);
		presentConfirmText = (TextView)findViewById(R.id.ssConfirmPresentText);
		ssPhotoTitleText = (EditText)findViewById(R.id.ssPhotoTitleText);
		ssPhotoTitleText2 = (EditText)findViewById(R.id.photoTitleText2);
		ssPhotoTitleText3 = (EditText)findViewById(R.id.photoTitleText3);
		ssPhotoTitleText4 = (EditText)findViewById(R.id.photoTitleText4);
		ssPhotoTitleText5 = (EditText)findViewById(R.id.photoTitleText5);
		ssPhotoTitleText6 = (EditText)findViewById(R.id.photoTitleText6);
		ssPhotoTitleText7 = (EditText)findViewById(R.id.photoTitleText7);
		ssPhotoTitleText8 = (EditText)findViewById(R.id.photoTitleText8);
		ssPhotoTitleText9 = (EditText)findViewById(R.id.photoTitleText9);
		ssPhotoTitleText10 = (EditText)findViewById(R.id.photoTitleText10);
		ssPhotoTitleText11 = (EditText)findViewById(R.id.photoTitleText11);
		ssPhotoTitleText12 = (EditText)findViewById(R.id.photoTitleText12);
		ssPhotoTitleText13 = (EditText)findViewById(R.id.photoTitleText13);
		ssPhotoTitleText14 = (EditText)findViewById(R.id.photoTitleText14);
		ssPhotoTitleText15 = (EditText)findViewById(R.id.photoTitleText15);


		emailOptInLayout = (LinearLayout)findViewById(R.id.subscriptionEmailOptIn);
		emailOptInGroup = (RadioGroup) findViewById(R.id.emailOptInGroup);

		//用途別非表示制御
		setVisible();

		//必須項目制御
		setRequire();

		//Preference制御
		SharedPreferences pref = SpAppPref.getPref(this);
		// The update note appears only when a non-empty "pointUserName" preference exists.
		if(!"".equals(pref.getString("pointUserName", ""))){
			findViewById(R.id.updateUserText).setVisibility(View.VISIBLE);
		}

		// メールアドレス
		mailText =  (EditText)findViewById(R.id.subscriptionMailEdit);
		// Fields are filled first from preferences and then overwritten from saved state, so a
		// restored value wins over a stored profile value. If the saved key is missing,
		// setText(null) leaves the field empty.
		if(isMailDisp){
			mailText.setText(pref.getString("MAIL_ADDRESS", ""));
			if(savedInstanceState != null){
				mailText.setText(savedInstanceState.getString("PRIZE_MAIL"));
			}
		}

		//氏名（漢字）
		nameText = (EditText)findViewById(R.id.subscriptionNameKanjiEdit);
		// Name, zip, city, town, room and furigana are always prefilled from preferences. The
		// saved-state block further down overrides them after recreation.
		nameText.setText(pref.getString("FULL_NAME", ""));

		//郵便番号
		zipcodeText = (EditText)findViewById(R.id.subscriptionZipcodeEdit);
		zipcodeText.setText(pref.getString("ZIP_CODE", ""));

		//市区郡
		cityText = (EditText)findViewById(R.id.subscriptionCityText);
		cityText.setText(pref.getString("CITY_NAME", ""));
		// The city text stays hidden. It is used only when the city spinner parent is not visible,
		// as the next button shows.
		cityText.setVisibility(View.GONE);

		//町名
		townText = (EditText)findViewById(R.id.subscriptionTownEdit);
		townText.setText(pref.getString("TOWN", ""));

		//部屋番号
		roomText = (EditText)findViewById(R.id.subscriptionRoomEdit);
		roomText.setText(pref.getString("ROOM", ""));

		//キーワード
		keywordText = (EditText)findViewById(R.id.subscriptionKeywordEdit);

		//感想
		impressionText = (EditText)findViewById(R.id.subscriptionImpressionEdit);

		// TEL
		phoneText = (EditText)findViewById(R.id.subscriptionPhoneEdit);
		if(isTelDisp){
			phoneText.setText(pref.getString("TEL_NUMBER", ""));
			if(savedInstanceState != null){
				phoneText.setText(savedInstanceState.getString("PRIZE_TEL"));
			}
		}

		nicnameText = (EditText)findViewById(R.id.subscriptionNicnameEdit);
		if(isNicnameDisp){
			nicnameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
			if(savedInstanceState != null){
				nicnameText.setText(savedInstanceState.getString("PRIZE_NICKNAME"));
			}
		}

		furiganaText = (EditText)findViewById(R.id.subscriptionFuriganaEdit);
		furiganaText.setText(pref.getString("NAME_KANA", ""));

		if(savedInstanceState != null){
			nameText.setText(savedInstanceState.getString("PRIZE_NAME"));
			zipcodeText.setText(savedInstanceState.getString("PRIZE_POSTCODE"));
			cityText.setText(savedInstanceState.getString("PRIZE_CITY_TEXT"));
			townText.setText(savedInstanceState.getString("PRIZE_TOWN_TEXT"));
			roomText.setText(savedInstanceState.getString("PRIZE_ROOM_TEXT"));
			keywordText.setText(savedInstanceState.getString("PRIZE_KEYWORD"));
			impressionText.setText(savedInstanceState.getString("PRIZE_KANSOU"));
			furiganaText.setText(savedInstanceState.getString("PRIZE_FURIGANA"));
			ssPhotoTitleText.setText(savedInstanceState.getString("PRIZE_FILE_MEMO1"));
			ssPhotoTitleText2.setText(savedInstanceState.getString("PRIZE_FILE_MEMO2"));
			ssPhotoTitleText3.setText(savedInstanceState.getString("PRIZE_FILE_MEMO3"));
			ssPhotoTitleText4.setText(savedInstanceState.getString("PRIZE_FILE_MEMO4"));
			ssPhotoTitleText5.setText(savedInstanceState.getString("PRIZE_FILE_MEMO5"));
			ssPhotoTitleText6.setText(savedInstanceState.getString("PRIZE_FILE_MEMO6"));
			ssPhotoTitleText7.setText(savedInstanceState.getString("PRIZE_FILE_MEMO7"));
			ssPhotoTitleText8.setText(savedInstanceState.getString("PRIZE_FILE_MEMO8"));
			ssPhotoTitleText9.setText(savedInstanceState.getString("PRIZE_FILE_MEMO9"));
			ssPhotoTitleText10.setText(savedInstanceState.getString("PRIZE_FILE_MEMO10"));
			ssPhotoTitleText11.setText(savedInstanceState.getString("PRIZE_FILE_MEMO11"));
			ssPhotoTitleText12.setText(savedInstanceState.getString("PRIZE_FILE_MEMO12"));
			ssPhotoTitleText13.setText(savedInstanceState.getString("PRIZE_FILE_MEMO13"));
			ssPhotoTitleText14.setText(savedInstanceState.getString("PRIZE_FILE_MEMO14"));
			ssPhotoTitleText15.setText(savedInstanceState.getString("PRIZE_FILE_MEMO15"));

            // SURVEY
            if (null != mSurveyCheckBoxList) {
                ArrayList<String> list =  savedInstanceState.getStringArrayList("PRIZE_SURVEY_CHECK");
                for (CheckBox cb : mSurveyCheckBoxList) {
                    if (list !=null && list.contains(cb.getTag(R.string.tag_no_1).toString())) {
                        cb.setChecked(true);
                    }
                }
            }
            // Each survey text field carries its question id in tag_no_1 and an index into VIEW_ID
            // in tag_no_2. The index picks the TextView that shows the same answer on the confirm
            // step. tag_no_2 must parse as an int.
            if (null != mSurveyEditTextList) {
                for (EditText edtTxt : mSurveyEditTextList) {
                    String q = edtTxt.getTag(R.string.tag_no_1).toString();
                    Integer idx = Integer.parseInt(edtTxt.getTag(R.string.tag_no_2).toString());
                    String a = savedInstanceState.getString("PRIZE_SURVEY_TEXT"+q, null);
                    if (null != a) {
                        edtTxt.setText(a);
                    }

                    // 回答データの作成
                    boolean isSidExist = false;
                    // Updates the entry for this s_id if one exists, or appends a new one. Either
                    // way surveySendDataArray never holds two entries for the same s_id. With
                    // org.json, putting a null value removes the key, so an empty saved answer
                    // leaves an entry with only "s_id". That entry still counts toward the length
                    // checked by the survey-required rule.
                    for (int i = 0; i < surveySendDataArray.length(); i++) {
                        try {
                            if (q.equals(surveySendDataArray.getJSONObject(i)
                                    .getString("s_id"))) {
                                surveySendDataArray.getJSONObject(i).put(
                                        "free_text_input", a);
                                isSidExist = true;
                                break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (!isSidExist) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("s_id", q);
                            jsonObject.put("free_text_input", a);
                            surveySendDataArray.put(jsonObject);
                        } catch (JSONException e) {
                        }
                    }

                    ((TextView)findViewById(VIEW_ID[idx])).setText(a);
                }
            }
		}

		((ImageView)findViewById(R.id.subscription_next)).setOnClickListener(new View.OnClickListener() {
			// Reads every field, builds one combined error text and either shows it in a dialog or
			// fills the confirm step. Nothing is sent from here.
			@Override
			public void onClick(View v) {
                hideKeyboard();

				String titlePrize = selectData.getTitle();
				//メールアドレス
				mailData = mailText.getText().toString();
				nameData = nameText.getText().toString();
				String furiganaData = furiganaText.getText().toString();
				String nicnameData = nicnameText.getText().toString();
				zipData = zipcodeText.getText().toString();
                String prefData;
                // prefPairSelect and cityPairSelect are kept in fields because the ad URL below
                // reads their keys.
                prefPairSelect = (KeyValuePair)selectPrefSp.getSelectedItem();
                prefData = prefPairSelect.getValue();
				cityData = "";
				cityPairSelect = (KeyValuePair)selectCitySp.getSelectedItem();
				// The city comes from the spinner while its parent is visible, and from the hidden
				// text field otherwise.
				if (((LinearLayout) findViewById(R.id.ssCitySpParent)).getVisibility() == View.VISIBLE){
					cityData = cityPairSelect.getValue();
				} else {
					cityData = cityText.getText().toString();
				}
				townData = townText.getText().toString();
				roomData = roomText.getText().toString();
				String keywordData = keywordText.getText().toString();
				String selectedBlood = ((KeyValuePair) selectBloodSp.getSelectedItem()).getValue();
				String selectedAge = ((KeyValuePair) selectAgeSp.getSelectedItem()).getValue();
				String kansouData = impressionText.getText().toString();
				String phoneData = phoneText.getText().toString();
				String sexData = ((KeyValuePair) selectSexSp.getSelectedItem()).getValue();
                String presentNum = ((KeyValuePair) selectPresentSp.getSelectedItem()).getValue();
				String occupationData = ((KeyValuePair) occupationSp.getSelectedItem()).getValue();
				String incomeData = ((KeyValuePair) incomeSp.getSelectedItem()).getValue();
				String structureData = ((KeyValuePair) structureSp.getSelectedItem()).getValue();
				String housingData = ((KeyValuePair) housingSp.getSelectedItem()).getValue();
				String generationData = ((KeyValuePair) generationSp.getSelectedItem()).getValue();
				String interestText = "";
				// Interest boxes are found by the resource name "ssInterest" followed by 1 to
				// INTEREST.length, so the layout must define an id for every entry. Each checked
				// box adds its label and "\r\n". For example, with boxes 1 and 3 checked the
				// result is INTEREST[0] + "\r\n" + INTEREST[2] + "\r\n". With none checked the
				// result is "", which the required check depends on.
				for (int i =1;i<=AppModel.INTEREST.length;i++){
					int resources = getResources().getIdentifier("ssInterest" + i, "id", getPackageName());
					CheckBox cb = (CheckBox) findViewById(resources);
					if (cb.isChecked()){
						interestText = interestText + AppModel.INTEREST[i-1] + "\r\n";
					}
				}
				String hobbyText = "";
				// Same rule as interests, with "ssHobby" ids and AppModel.HOBBY.
				for (int i =1;i<=AppModel.HOBBY.length;i++){
					int resources = getResources().getIdentifier("ssHobby" + i, "id", getPackageName());
					CheckBox cb = (CheckBox) findViewById(resources);
					if (cb.isChecked()){
						hobbyText = hobbyText + AppModel.HOBBY[i-1] + "\r\n";
					}
				}
				
				
				// Messages are joined by "\r\n" with no leading break. The order of the checks
				// below is the order the user reads them in the dialog.
				StringBuilder strBldr = new StringBuilder();
				// エラー（住所）
				if (isAddressDisp && isAddresReq){
					if (StringUtils.isEmptyTrm(zipData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_postal_code_error));
					}
					// A city value equal to this literal counts as no selection. An empty city
					// adds its own, separate message.
					if ("市町村".equals(cityData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.unselected_city_error));
					}
					if (StringUtils.isEmptyTrm(cityData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.not_input_city_error));
					}
					if (StringUtils.isEmptyTrm(townData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_town_error));
					}
				}
								
				//氏名エラー
				if (isNameDisp && isNameReq){
					if (StringUtils.isEmptyTrm(nameData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_name_error));
					}
				}
				
				if (isFuriganaDisp && isFuriganaReq){
					if (StringUtils.isEmptyTrm(furiganaData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_not_input_furigana_error));
					}
				}

				//ニックネームエラー
				if (isNicnameDisp && isNicnameReq){
					if (StringUtils.isEmptyTrm(nicnameData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_nickname_error));
					}
				}

				//年齢エラー
				if (isAgeDisp && isAgeReq){
					if (StringUtils.isEmptyTrm(selectedAge)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_age_error));
					}
				}
				
				//性別エラー
				if (isSexDisp && isSexReq){
					if (StringUtils.isEmptyTrm(sexData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_sex_error));
					}
				}

				//　メールアドレスエラー（未入力）
				if (isMailDisp && isMailReq){
					if (StringUtils.isEmptyTrm(mailData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.not_input_mail_error));
						// メールアドレス形式エラー
					} else if (StringUtils.isInvalidMailAddress(mailData)){
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.mail_error));
					}
				} else if(isMailDisp && !StringUtils.isEmptyTrm(mailData) && StringUtils.isInvalidMailAddress(mailData)){
					// メールアドレス形式エラー
					if(strBldr.length() > 0){
						strBldr.append("\r\n");
					}
					strBldr.append(getString(R.string.mail_error));
				}

				//TELエラー
				if (isTelDisp && isTelReq){
					if (StringUtils.isEmptyTrm(phoneData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_phone_error));
					}
				}
				
				//血液型エラー
				if (isBloodDisp && isBloodReq){
					if (StringUtils.isEmptyTrm(selectedBlood)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_blood_type_error));
					}
				}
				
				if (isKeywordDisp && isKeywordReq){
					if (StringUtils.isEmptyTrm(keywordData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_keyword_error));
					}
				}
				
				//賞品選択エラー
				if (isPresentDisp && isPresentReq){
					if (StringUtils.isEmptyTrm(presentNum)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						// The message is built from presentName, the label of the present field.
						strBldr.append(presentName + "を選択してください。");
					}
				}

                //SURVEYエラー
                if (isSurveyDisp && isSurveyReq){
                    if (surveySendDataArray.length() == 0) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("「" );
                        if (!StringUtils.isEmptyTrm(selectData.getSurvey_title())) {
                            strBldr.append(selectData.getSurvey_title());
                        }
						strBldr.append("」を選択または入力してください。");
                    }
                }

                // アンケート2～10の必須チェック
                for (int num = 2; num < 11; num++) {
					HashMap<String, Object> vars;
					if (num == 2) {
						vars = mSurveyHash2;
					} else if (num == 3) {
						vars = mSurveyHash3;
					} else if (num == 4) {
						vars = mSurveyHash4;
					} else if (num == 5) {
						vars = mSurveyHash5;
					} else if (num == 6) {
						vars = mSurveyHash6;
					} else if (num == 7) {
						vars = mSurveyHash7;
					} else if (num == 8) {
						vars = mSurveyHash8;
					} else if (num == 9){
						vars = mSurveyHash9;
					} else {
						vars = mSurveyHash10;
					}
					if (null != vars) {
						// makeSurveyArea must put int values for "require_flg" and "survey_type".
						// A missing key fails on unboxing.
						int requireFlg = (int) vars.get("require_flg");
						int surveyType = (int) vars.get("survey_type");
						String surveyText = (String) vars.get("survey_text");

						if (1 == requireFlg) {//調査回答必須
							// Types 0 and 1 are text, 2 is a radio group, 3 is a checkbox list and
							// 4 is a spinner. Any other type is never validated.
							if (surveyType == 0 || surveyType == 1) { //0,1:テキスト入力
								EditText editText = (EditText) vars.get("editText");
								String str = editText.getText().toString();
								if (StringUtils.isEmptyTrm(str)) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を入力してください。");
								}
							} else if (surveyType == 2) {	//2:単一選択
								RadioGroup radioGroup = (RadioGroup) vars.get("radioGroup");
								int checkedId = radioGroup.getCheckedRadioButtonId();
								// -1 is the RadioGroup value for no button checked.
								if (checkedId == -1) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							} else if (surveyType == 3) {	//3:複数選択
								ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel.autoCast(vars.get("checkBoxList"));
								Boolean isEmpty = true;
								for (CheckBox cb : checkBoxList) {
									if (cb.isChecked()) {
										isEmpty = false;
										break;
									}
								}
								if (isEmpty) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							} else if (surveyType == 4) {	//4:単一選択（プルダウン）
								Spinner sp = (Spinner)vars.get("survey_sp");
								TextView tv = (TextView) vars.get("survey_sp_confirm");
								KeyValuePair prefPairSelect = (KeyValuePair)sp.getSelectedItem();
								// Writes the confirm text as a side effect, even when validation
								// fails.
								tv.setText(prefPairSelect.getValue());
								// Checking the literal first keeps a null key from throwing. An
								// empty or null key means the placeholder row is still selected.
								if (("").equals(prefPairSelect.getKey()) || prefPairSelect.getKey() == null) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							}
						}
					}
				}

				//Spinner項目エラー
				if (isOccupationDisp && isOccupationReq){
					if (StringUtils.isEmptyTrm(occupationData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("職業を選択してください");
					}
				}

				if (isIncomeDisp && isIncomeReq){
					if (StringUtils.isEmptyTrm(incomeData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("世帯年収を選択してください");
					}
				}

				if (isStructureDisp && isStructureReq){
					if (StringUtils.isEmptyTrm(structureData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("家族構成を選択してください");
					}
				}

				if (isHousingDisp && isHousingReq){
					if (StringUtils.isEmptyTrm(housingData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("住居を選択してください");
					}
				}

				if (isGenerationDisp && isGenerationReq){
					if (StringUtils.isEmptyTrm(generationData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("子供の世代を選択してください");
					}
				}

				//CheckBoxグループエラー
				if (isInterestDisp && isInterestReq){
					if (StringUtils.isEmptyTrm(interestText)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("興味関心を選択してください");
					}
				}

				if (isHobbyDisp && isHobbyReq){
					if (StringUtils.isEmptyTrm(hobbyText)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("趣味を選択してください");
					}
				}

				//感想エラー
				if (isImpressionDisp && isImpressionReq){
					if (StringUtils.isEmptyTrm(kansouData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						String impressionTitle = selectData.getImpression_title();
						if (impressionTitle != null && !impressionTitle.isEmpty()) {
							strBldr.append(impressionTitle + getString(R.string.subscription_require_error));
						} else {
							strBldr.append(getString(R.string.subscription_impression_error));
						}
					}
				}
				
				//写真エラー
				if (isPhotoDisp && isPhotoReq){
					if (StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2) && StringUtils.isEmptyTrm(photoFilePath3) && StringUtils.isEmptyTrm(photoFilePath4) && StringUtils.isEmptyTrm(photoFilePath5) && StringUtils.isEmptyTrm(photoFilePath6) && StringUtils.isEmptyTrm(photoFilePath7) && StringUtils.isEmptyTrm(photoFilePath8) && StringUtils.isEmptyTrm(photoFilePath9) && StringUtils.isEmptyTrm(photoFilePath10) && StringUtils.isEmptyTrm(photoFilePath11) && StringUtils.isEmptyTrm(photoFilePath12) && StringUtils.isEmptyTrm(photoFilePath13) && StringUtils.isEmptyTrm(photoFilePath14) && StringUtils.isEmptyTrm(photoFilePath15)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_photograph_error));
					}
				}

				// メール配信有効
				int emailOptIndata = -1;
				// -1 means neither option is chosen. It is an error only when the opt-in is also
				// required.
				if (isEmailOptInDisp) {
					int checkedId = emailOptInGroup.getCheckedRadioButtonId();
					if (checkedId == R.id.emailOptIn1) {
						emailOptIndata = 1;
					} else if (checkedId == R.id.emailOptIn0) {
						emailOptIndata = 0;
					}
					if (isEmailOptInReq && emailOptIndata == -1) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("メール許諾を選択してください");
					}
				}
                
                // The privacy checkbox is required only when use_zokusei is the string "1".
                if ("1".equals(selectData.getUse_zokusei())) {
                    if (!((CheckBox) findViewById(R.id.privacyCheck)).isChecked()) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("個人情報の取扱規定をチェックしてください");
                    }
				}

				// 確認画面へ遷移
				if (strBldr.length() > 0){
					// errMsg must be set before the dialog is built, because
					// createSubscriptionAlertDialog takes the text from it.
					errMsg = strBldr.toString();

					createSubscriptionAlertDialog();

					subscriptionErrDialog.show();
				} else {

					//画面の表示を切り替え
					if (isPhotoDisp) {
						LinearLayout l1 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout);
						if (!StringUtils.isEmptyTrm(photoFilePath)) {
							ImageView ivThumb = (ImageView) findViewById(R.id.ssConfirmPhotoImage);
							// Reuses the drawable already shown on the input step, so nothing is
							// decoded again.
							ivThumb.setImageDrawable(photoImg.getDrawable());
							l1.setVisibility(View.VISIBLE);
							TextView tvTitle = (TextView) findViewById(R.id.ssConfirmPhotoTitle);
							String title = fileType1==4 ? ((TextView)findViewById(R.id.ssFileNameText)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText.getText().toString();
							tvTitle.setText(title);
						} else {
							l1.setVisibility(View.GONE);
						}
						LinearLayout l2 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout2);
						if (!StringUtils.isEmptyTrm(photoFilePath2)) {
							ImageView ivThumb2 = (ImageView) findViewById(R.id.ssConfirmPhotoImage2);
							ivThumb2.setImageDrawable(photoImg2.getDrawable());
							l2.setVisibility(View.VISIBLE);
							TextView tvTitle2 = (TextView) findViewById(R.id.ssConfirmPhotoTitle2);
							String title = fileType2==4 ? ((TextView)findViewById(R.id.ssFileNameText2)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText2.getText().toString();
							tvTitle2.setText(title);
						} else {
							l2.setVisibility(View.GONE);
						}
						LinearLayout l3 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout3);
						if (!StringUtils.isEmptyTrm(photoFilePath3)) {
							ImageView ivThumb3 = (ImageView) findViewById(R.id.ssConfirmPhotoImage3);
							ivThumb3.setImageDrawable(photoImg3.getDrawable());
							l3.setVisibility(View.VISIBLE);
							TextView tvTitle3 = (TextView) findViewById(R.id.ssConfirmPhotoTitle3);
							String title = fileType3==4 ? ((TextView)findViewById(R.id.ssFileNameText3)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText3.getText().toString();
							tvTitle3.setText(title);
						} else {
							l3.setVisibility(View.GONE);
						}

						LinearLayout l4 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout4);
						if (!StringUtils.isEmptyTrm(photoFilePath4)) {
							ImageView ivThumb4 = (ImageView) findViewById(R.id.ssConfirmPhotoImage4);
							ivThumb4.setImageDrawable(photoImg4.getDrawable());
							l4.setVisibility(View.VISIBLE);
							TextView tvTitle4 = (TextView) findViewById(R.id.ssConfirmPhotoTitle4);
							String title = fileType4==4 ? ((TextView)findViewById(R.id.ssFileNameText4)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText4.getText().toString();
							tvTitle4.setText(title);
						} else {
							l4.setVisibility(View.GONE);
						}

						LinearLayout l5 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout5);
						if (!StringUtils.isEmptyTrm(photoFilePath5)) {
							ImageView ivThumb5 = (ImageView) findViewById(R.id.ssConfirmPhotoImage5);
							ivThumb5.setImageDrawable(photoImg5.getDrawable());
							l5.setVisibility(View.VISIBLE);
							TextView tvTitle5 = (TextView) findViewById(R.id.ssConfirmPhotoTitle5);
							String title = fileType5==4 ? ((TextView)findViewById(R.id.ssFileNameText5)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText5.getText().toString();
							tvTitle5.setText(title);
						} else {
							l5.setVisibility(View.GONE);
						}

						LinearLayout l6 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout6);
						if (!StringUtils.isEmptyTrm(photoFilePath6)) {
							ImageView ivThumb6 = (ImageView) findViewById(R.id.ssConfirmPhotoImage6);
							ivThumb6.setImageDrawable(photoImg6.getDrawable());
							l6.setVisibility(View.VISIBLE);
							TextView tvTitle6 = (TextView) findViewById(R.id.ssConfirmPhotoTitle6);
							String title = fileType6==4 ? ((TextView)findViewById(R.id.ssFileNameText6)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText6.getText().toString();
							tvTitle6.setText(title);
						} else {
							l6.setVisibility(View.GONE);
						}

						LinearLayout l7 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout7);
						if (!StringUtils.isEmptyTrm(photoFilePath7)) {
							ImageView ivThumb7 = (ImageView) findViewById(R.id.ssConfirmPhotoImage7);
							ivThumb7.setImageDrawable(photoImg7.getDrawable());
							l7.setVisibility(View.VISIBLE);
							TextView tvTitle7 = (TextView) findViewById(R.id.ssConfirmPhotoTitle7);
							String title = fileType7==4 ? ((TextView)findViewById(R.id.ssFileNameText7)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText7.getText().toString();
							tvTitle7.setText(title);
						} else {
							l7.setVisibility(View.GONE);
						}

						LinearLayout l8 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout8);
						if (!StringUtils.isEmptyTrm(photoFilePath8)) {
							ImageView ivThumb8 = (ImageView) findViewById(R.id.ssConfirmPhotoImage8);
							ivThumb8.setImageDrawable(photoImg8.getDrawable());
							l8.setVisibility(View.VISIBLE);
							TextView tvTitle8 = (TextView) findViewById(R.id.ssConfirmPhotoTitle8);
							String title = fileType8==4 ? ((TextView)findViewById(R.id.ssFileNameText8)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText8.getText().toString();
							tvTitle8.setText(title);
						} else {
							l8.setVisibility(View.GONE);
						}

						LinearLayout l9 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout9);
						if (!StringUtils.isEmptyTrm(photoFilePath9)) {
							ImageView ivThumb9 = (ImageView) findViewById(R.id.ssConfirmPhotoImage9);
							ivThumb9.setImageDrawable(photoImg9.getDrawable());
							l9.setVisibility(View.VISIBLE);
							TextView tvTitle9 = (TextView) findViewById(R.id.ssConfirmPhotoTitle9);
							String title = fileType9==4 ? ((TextView)findViewById(R.id.ssFileNameText9)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText9.getText().toString();
							tvTitle9.setText(title);
						} else {
							l9.setVisibility(View.GONE);
						}

						LinearLayout l10 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout10);
						if (!StringUtils.isEmptyTrm(photoFilePath10)) {
							ImageView ivThumb10 = (ImageView) findViewById(R.id.ssConfirmPhotoImage10);
							ivThumb10.setImageDrawable(photoImg10.getDrawable());
							l10.setVisibility(View.VISIBLE);
							TextView tvTitle10 = (TextView) findViewById(R.id.ssConfirmPhotoTitle10);
							String title = fileType10==4 ? ((TextView)findViewById(R.id.ssFileNameText10)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText10.getText().toString();
							tvTitle10.setText(title);
						} else {
							l10.setVisibility(View.GONE);
						}

						LinearLayout l11 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout11);
						if (!StringUtils.isEmptyTrm(photoFilePath11)) {
							ImageView ivThumb11 = (ImageView) findViewById(R.id.ssConfirmPhotoImage11);
							ivThumb11.setImageDrawable(photoImg11.getDrawable());
							l11.setVisibility(View.VISIBLE);
							TextView tvTitle11 = (TextView) findViewById(R.id.ssConfirmPhotoTitle11);
							String title = fileType11==4 ? ((TextView)findViewById(R.id.ssFileNameText11)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText11.getText().toString();
							tvTitle11.setText(title);
						} else {
							l11.setVisibility(View.GONE);
						}

						LinearLayout l12 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout12);
						if (!StringUtils.isEmptyTrm(photoFilePath12)) {
							ImageView ivThumb12 = (ImageView) findViewById(R.id.ssConfirmPhotoImage12);
							ivThumb12.setImageDrawable(photoImg12.getDrawable());
							l12.setVisibility(View.VISIBLE);
							TextView tvTitle12 = (TextView) findViewById(R.id.ssConfirmPhotoTitle12);
							String title = fileType12==4 ? ((TextView)findViewById(R.id.ssFileNameText12)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText12.getText().toString();
							tvTitle12.setText(title);
						} else {
							l12.setVisibility(View.GONE);
						}

						LinearLayout l13 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout13);
						if (!StringUtils.isEmptyTrm(photoFilePath13)) {
							ImageView ivThumb13 = (ImageView) findViewById(R.id.ssConfirmPhotoImage13);
							ivThumb13.setImageDrawable(photoImg13.getDrawable());
							l13.setVisibility(View.VISIBLE);
							TextView tvTitle13 = (TextView) findViewById(R.id.ssConfirmPhotoTitle13);
							String title = fileType13==4 ? ((TextView)findViewById(R.id.ssFileNameText13)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText13.getText().toString();
							tvTitle13.setText(title);
						} else {
							l13.setVisibility(View.GONE);
						}

						LinearLayout l14 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout14);
						if (!StringUtils.isEmptyTrm(photoFilePath14)) {
							ImageView ivThumb14 = (ImageView) findViewById(R.id.ssConfirmPhotoImage14);
							ivThumb14.setImageDrawable(photoImg14.getDrawable());
							l14.setVisibility(View.VISIBLE);
							TextView tvTitle14 = (TextView) findViewById(R.id.ssConfirmPhotoTitle14);
							String title = fileType14==4 ? ((TextView)findViewById(R.id.ssFileNameText14)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText14.getText().toString();
							tvTitle14.setText(title);
						} else {
							l14.setVisibility(View.GONE);
						}

						LinearLayout l15 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout15);
						if (!StringUtils.isEmptyTrm(photoFilePath15)) {
							ImageView ivThumb15 = (ImageView) findViewById(R.id.ssConfirmPhotoImage15);
							ivThumb15.setImageDrawable(photoImg15.getDrawable());
							l15.setVisibility(View.VISIBLE);
							TextView tvTitle15 = (TextView) findViewById(R.id.ssConfirmPhotoTitle15);
							String title = fileType15==4 ? ((TextView)findViewById(R.id.ssFileNameText15)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText15.getText().toString();
							tvTitle15.setText(title);
						} else {
							l15.setVisibility(View.GONE);
						}
					}
					
					((TextView)findViewById(R.id.ssConfirmCampaign)).setText(titlePrize);
					((TextView)findViewById(R.id.ssConfirmMail)).setText(mailData);
					LinearLayout ssConfirmMailLayout = (LinearLayout)findViewById(R.id.ssConfirmMailLayout);
					((TextView)findViewById(R.id.ssConfirmPhone)).setText(phoneData);
					LinearLayout ssConfirmPhoneLayout = (LinearLayout)findViewById(R.id.ssConfirmPhoneLayout);
					((TextView)findViewById(R.id.ssConfirmKanji)).setText(nameData);
					((TextView)findViewById(R.id.ssConfirmFurigana)).setText(furiganaData);
					LinearLayout ssConfirmFuriganaLayout = (LinearLayout)findViewById(R.id.ssConfirmFuriganaLayout);
					((TextView)findViewById(R.id.ssConfirmZipcode)).setText(zipData);
					((TextView)findViewById(R.id.ssConfirmAddr)).setText(prefData + cityData + townData + "\n" + roomData);
					((TextView)findViewById(R.id.ssConfirmKeyword)).setText(keywordData);
					LinearLayout ssConfirmKeywordLayout = (LinearLayout)findViewById(R.id.ssConfirmKeywordLayout);
					((TextView)findViewById(R.id.ssConfirmBlood)).setText(selectedBlood);
					LinearLayout ssConfirmBloodLayout = (LinearLayout)findViewById(R.id.ssConfirmBloodLayout);
					((TextView)findViewById(R.id.ssConfirmAge)).setText(selectedAge);
					LinearLayout ssConfirmAgeLayout = (LinearLayout)findViewById(R.id.ssConfirmAgeLayout);
					((TextView)findViewById(R.id.ssConfirmImpression)).setText(kansouData);
					LinearLayout ssConfirmImpressionLayout = (LinearLayout)findViewById(R.id.ssConfirmImpressionLayout);
					((TextView)findViewById(R.id.ssConfirmNicname)).setText(nicnameData);
					LinearLayout ssConfirmNicnameLayout = (LinearLayout)findViewById(R.id.ssConfirmNicnameLayout);
					((TextView)findViewById(R.id.ssConfirmSex)).setText(sexData);
					LinearLayout ssConfirmSexLayout = (LinearLayout)findViewById(R.id.ssConfirmSexLayout);
					((TextView)findViewById(R.id.ssConfirmPresent)).setText(presentNum);
					LinearLayout ssConfirmPresentLayout = (LinearLayout)findViewById(R.id.ssConfirmPresentLayout);
                    LinearLayout ssConfirmSurveyLayout = (LinearLayout)findViewById(R.id.ssConfirmSurveyLayout);
                    // Copies the current answer of each enabled survey into its confirm view.
                    for (int num = 1; num < 11; num++) {
                        HashMap<String, Object> vars;
						if (num == 2) {
							vars = mSurveyHash2;
						} else if (num == 3) {
							vars = mSurveyHash3;
						} else if (num == 4) {
							vars = mSurveyHash4;
						} else if (num == 5) {
							vars = mSurveyHash5;
						} else if (num == 6) {
							vars = mSurveyHash6;
						} else if (num == 7) {
							vars = mSurveyHash7;
						} else if (num == 8) {
							vars = mSurveyHash8;
						} else if (num == 9){
							vars = mSurveyHash9;
						} else {
							vars = mSurveyHash10;
						}
                        if (null != vars) {
                            int surveyType = (int) vars.get("survey_type");
                            if (surveyType == 0 || surveyType == 1) { //0,1:テキスト入力
								EditText editText = (EditText) vars.get("editText");
								TextView confirmText = (TextView) vars.get("confirmEditText");
								String editString = editText.getText().toString();
								confirmText.setText(editString);
                            } else if (surveyType == 2) {    //2:単一選択
								RadioGroup radioGroup = (RadioGroup) vars.get("radioGroup");
								int checkedId = radioGroup.getCheckedRadioButtonId();
								int selectedRadioBtnIndex = -1;
								if (checkedId != -1) {
									RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
									// Radio buttons must carry an Integer tag that matches a key
									// of "radioButtons_confirm". Only the matching confirm row is
									// shown. With nothing checked the index stays -1 and every row
									// is hidden.
									selectedRadioBtnIndex = (int) checkedRadioButton.getTag();
								}

								HashMap<Integer, TextView> tvHash = (HashMap<Integer, TextView>) AppModel.autoCast(vars.get("radioButtons_confirm"));
								for (Integer index : tvHash.keySet()) {
									TextView tmpTv = tvHash.get(index);
									if (index == selectedRadioBtnIndex) {
										tmpTv.setVisibility(View.VISIBLE);
									} else {
										tmpTv.setVisibility(View.GONE);
									}
								}
                            } else if (surveyType == 3) {    //3:複数選択
								ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel.autoCast(vars.get("checkBoxList"));
								ArrayList<TextView> textViewList = (ArrayList<TextView>) AppModel.autoCast(vars.get("checkBoxList_confirm"));
								HashMap<Integer, Boolean> checkedHash = new HashMap<Integer, Boolean>();
								for (CheckBox cb : checkBoxList) {
									// Every checkbox and every confirm TextView must carry an
									// Integer tag. Each confirm tag needs a checkbox with the same
									// tag, or checkedHash.get returns null and unboxing fails.
									Integer idx = (Integer) cb.getTag();
									if (cb.isChecked()) {
										checkedHash.put(idx, true);
									} else {
										checkedHash.put(idx, false);
									}
								}
								for (TextView tv : textViewList) {
									Integer idx = (Integer) tv.getTag();
									if (checkedHash.get(idx)) {
										tv.setVisibility(View.VISIBLE);
									} else {
										tv.setVisibility(View.GONE);
									}
								}
                            } else if (surveyType == 4) {//4:単一回答(プルダウン)
								Spinner sp = (Spinner)vars.get("survey_sp");
								TextView tv = (TextView) vars.get("survey_sp_confirm");
								KeyValuePair pair = (KeyValuePair)sp.getSelectedItem();
								// An empty key is the placeholder row, so the confirm view is
								// cleared instead of showing the placeholder label.
								if ("".equals(pair.getKey())) {
									tv.setText("");
								} else {
									tv.setText(pair.getValue());
								}
							}
                        }
                    }

					((TextView)findViewById(R.id.ssConfirmOccupation)).setText(occupationData);
					((TextView)findViewById(R.id.ssConfirmIncome)).setText(incomeData);
					((TextView)findViewById(R.id.ssConfirmStructure)).setText(structureData);
					((TextView)findViewById(R.id.ssConfirmHousing)).setText(housingData);
					((TextView)findViewById(R.id.ssConfirmGeneration)).setText(generationData);
					((TextView)findViewById(R.id.ssConfirmInterest)).setText(interestText);
					((TextView)findViewById(R.id.ssConfirmHobby)).setText(hobbyText);
					
					// Address and name rows are only hidden here, never re-shown. While displayed,
					// the layout's default visibility applies.
					if (!isAddressDisp) {
						findViewById(R.id.ssConfirmAddressLayout).setVisibility(View.GONE);
					}
					if (!isNameDisp) {
						findViewById(R.id.ssConfirmNameLayout).setVisibility(View.GONE);
					}
					
					if (isKeywordDisp) {
						ssConfirmKeywordLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmKeywordLayout.setVisibility(View.GONE);
					}					
					
					if (isFuriganaDisp) {
						ssConfirmFuriganaLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmFuriganaLayout.setVisibility(View.GONE);
					}	
					
					if (isNicnameDisp) {
						ssConfirmNicnameLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmNicnameLayout.setVisibility(View.GONE);
					}
					
					if (isMailDisp) {
						ssConfirmMailLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmMailLayout.setVisibility(View.GONE);
					}
					
					if (isTelDisp) {
						ssConfirmPhoneLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmPhoneLayout.setVisibility(View.GONE);
					}
					
					if (isAgeDisp) {
						ssConfirmAgeLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmAgeLayout.setVisibility(View.GONE);
					}
					
					if (isSexDisp) {
						ssConfirmSexLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmSexLayout.setVisibility(View.GONE);
					}
					
					if (isBloodDisp) {
						ssConfirmBloodLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmBloodLayout.setVisibility(View.GONE);
					}
					
					if (isPresentDisp) {
						ssConfirmPresentLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmPresentLayout.setVisibility(View.GONE);
					}
					
					if (isImpressionDisp) {
						ssConfirmImpressionLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmImpressionLayout.setVisibility(View.GONE);
					}

                    if (isSurveyDisp) {
                        ssConfirmSurveyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmSurveyLayout.setVisibility(View.GONE);
                    }
					
					// These attribute rows are only made visible here. When not displayed they
					// keep the layout's default visibility.
					if (isOccupationDisp) {
						findViewById(R.id.ssConfirmOccupationLayout).setVisibility(View.VISIBLE);
					}
					
					if (isIncomeDisp) {
						findViewById(R.id.ssConfirmIncomeLayout).setVisibility(View.VISIBLE);
					}
					
					if (isStructureDisp) {
						findViewById(R.id.ssConfirmStructureLayout).setVisibility(View.VISIBLE);
					}
					
					if (isHousingDisp) {
						findViewById(R.id.ssConfirmHousingLayout).setVisibility(View.VISIBLE);
					}
					
					if (isGenerationDisp) {
						findViewById(R.id.ssConfirmGenerationLayout).setVisibility(View.VISIBLE);
					}
					
					if (isInterestDisp) {
						findViewById(R.id.ssConfirmInterestLayout).setVisibility(View.VISIBLE);
					}
					
					if (isHobbyDisp) {
						findViewById(R.id.ssConfirmHobbyLayout).setVisibility(View.VISIBLE);
					}
					// メール配信許諾
					if (isEmailOptInDisp) {
						findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.VISIBLE);

						TextView emailOptInText = (TextView) findViewById(R.id.ssConfirmEmailOptIn);
						if (emailOptIndata == 1) {
							emailOptInText.setText("許可する");
						} else if (emailOptIndata == 0) {
							emailOptInText.setText("許可しない");
						} else {
							emailOptInText.setText("");
						}
					} else {
						findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.GONE);
					}
					
					// 広告表示
					String useKoukoku = mUseKoukoku;
					String koukokuTiming = mKoukokuTiming;
					// This ad opens only when use_koukoku is "1", timing is "0" and it has not
					// finished yet. The activity started for request 10 does not stop the switch
					// to the confirm step below.
					if ("1".equals(useKoukoku) && "0".equals(koukokuTiming) && !hasKoukokuFinished) {
						Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);

						SharedPreferences pref = SpAppPref.getPref(SubscriptionActivity.this);
						// The stored sex is the default. When sex is asked on this form, the key
						// of the selected spinner row replaces it.
						String sex = pref.getString("SEX", "");
						if ("1".equals(selectData.getUse_sex())) {
							if (selectSexSp != null) {
								KeyValuePair removeFirst = (KeyValuePair) selectSexSp.getSelectedItem();
								sex = removeFirst.getKey();
							} else {
								sex = "";
							}
						}
						String age = "";
						// When age is not asked on the form, it comes from AppModel.getAge. A
						// negative result sends an empty value.
						if ("1".equals(selectData.getUse_age())) {
							if (selectAgeSp != null) {
								KeyValuePair removeFirst = (KeyValuePair) selectAgeSp.getSelectedItem();
								age = removeFirst.getKey();
							} else {
								age = "";
							}
						} else {	//Shared Preference値設定
							int intAge = AppModel.getAge(SubscriptionActivity.this);
							if (intAge >= 0) {
								age = String.valueOf(intAge);
							} else {
								age = "";
							}
						}
						// The literal fallbacks apply only when the preferences have no codes
						// stored.
						String pref_code = pref.getString("PREF_CODE", "40");
						String city_code = pref.getString("CITY_CODE", "4013000");

						// When the address is asked, the codes come from the selected pairs. The
						// city code is replaced only while the city spinner is visible.
						if ("1".equals(selectData.getUse_address())) {
							pref_code = prefPairSelect.getKey();
							if (selectCitySp.getVisibility() == View.VISIBLE) {
								city_code = cityPairSelect.getKey();
							}
						}
						String url = "https://service.example/api/public_html/prize_koukoku.php";
						// Query parameters: id is the campaign id, s the sex key, a the age, p the
						// prefecture code and c the city code. The values are inserted as they
						// are, with no encoding.
						url += String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", selectData.getId(), sex, age, pref_code, city_code);

						accessInfo.callAccessLogApiWithParam("応募広告表示", String.valueOf(selectData.getId()));
						
						intent.putExtra("url", url);
						startActivityForResult(intent, 10);

					}
					
					// firebase解析
					mFirebaseAnalytics.logEvent("kbc_prize_input_next", new Bundle());
					
					accessInfo.callAccessLogApiWithParam("応募入力完了", String.valueOf(selectData.getId()));
					
					// Switching the layouts is what moves the user to the confirm step. The scroll
					// resets so the confirm step starts at its top.
					subscriptionContributionLayout.setVisibility(View.GONE);
					subscriptionConfirmLayout.setVisibility(View.VISIBLE);
					
					// 一番上に移動
					scrollView.scrollTo(0, 0);
				}
			}
		});
		
		((ImageView)findViewById(R.id.subscription_modify)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// firebase解析
				mFirebaseAnalytics.logEvent("kbc_prize_confirm_edit", new Bundle());
				
				// Returns to the input step by visibility alone, so every typed value and
				// selection is still there.
				accessInfo.callAccessLogApiWithParam("応募修正", String.valueOf(selectData.getId()));	
				
				hideKeyboard();
				
				subscriptionConfirmLayout.setVisibility(View.GONE);
				subscriptionContributionLayout.setVisibility(View.VISIBLE);
			}
		});	
		
		((ImageView)findViewById(R.id.subscription_fix)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// firebase解析
				mFirebaseAnalytics.logEvent("kbc_prize_confirm_next", new Bundle());
				
				accessInfo.callAccessLogApiWithParam("応募送信", String.valueOf(selectData.getId()));
				
				hideKeyboard();
				
				// The end step hides back and close before the upload starts, so the header offers
				// no way out while it runs.
				subscriptionConfirmLayout.setVisibility(View.GONE);
				subscriptionEndLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
				findViewById(R.id.ic_close).setVisibility(View.GONE);
				
				// 応募データアップロード
				uploadSubscriptionData(getSubscriptionData(), use_pic);
			}
		});
		
		((ImageView)findViewById(R.id.subscriptionEndListBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((ImageView)findViewById(R.id.subscriptionEndBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and finishes every
				// activity above it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		//写真選択画面（権限確認の要求コード 3:写真、1:動画、4:ファイル）
		photoImg = (ImageView)findViewById(R.id.ssImage);
		
		thumbLayout = (LinearLayout)findViewById(R.id.ssThumbLayout);
		// The thumbnail row stays hidden until a file has been chosen.
		thumbLayout.setVisibility(View.GONE);
		
		findViewById(R.id.ssBtnPhotoSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot number must be stored before the permission check. The picker result
				// then reads it to know which of the 15 slots to fill, and it is saved as
				// "PRIZE_SELECT_BTN_NO" so it survives recreation while the picker is open.
				selectedPhotoButtonNo = 1;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(4);
			}
		});
		
		photoImg2 = (ImageView)findViewById(R.id.ssImage2);
		
		findViewById(R.id.ssBtnPhotoSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(4);
			}
		});

		photoImg3 = (ImageView)findViewById(R.id.ssImage3);

		findViewById(R.id.ssBtnPhotoSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(4);
			}
		});

		photoImg4 = (ImageView)findViewById(R.id.ssImage4);

		findViewById(R.id.ssBtnPhotoSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(4);
			}
		});

		photoImg5 = (ImageView)findViewById(R.id.ssImage5);

		findViewById(R.id.ssBtnPhotoSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(4);
			}
		});

		photoImg6 = (ImageView)findViewById(R.id.ssImage6);

		findViewById(R.id.ssBtnPhotoSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(4);
			}
		});

		photoImg7 = (ImageView)findViewById(R.id.ssImage7);

		findViewById(R.id.ssBtnPhotoSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(4);
			}
		});

		photoImg8 = (ImageView)findViewById(R.id.ssImage8);

		findViewById(R.id.ssBtnPhotoSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(4);
			}
		});

		photoImg9 = (ImageView)findViewById(R.id.ssImage9);

		findViewById(R.id.ssBtnPhotoSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(4);
			}
		});

		photoImg10 = (ImageView)findViewById(R.id.ssImage10);

		findViewById(R.id.ssBtnPhotoSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(4);
			}
		});

		photoImg11 = (ImageView)findViewById(R.id.ssImage11);

		findViewById(R.id.ssBtnPhotoSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(4);
			}
		});

		photoImg12 = (ImageView)findViewById(R.id.ssImage12);

		findViewById(R.id.ssBtnPhotoSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(4);
			}
		});

		photoImg13 = (ImageView)findViewById(R.id.ssImage13);

		findViewById(R.id.ssBtnPhotoSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(4);
			}
		});

		photoImg14 = (ImageView)findViewById(R.id.ssImage14);

		findViewById(R.id.ssBtnPhotoSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(4);
			}
		});

		photoImg15 = (ImageView)findViewById(R.id.ssImage15);

		findViewById(R.id.ssBtnPhotoSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(4);
			}
		});

		// Each "add" button hides itself and reveals the next slot and the next button. Button 14
		// reveals slot 15 and no further button, so at most 15 slots can be opened. The buttons
		// are final because the listeners capture them.
		final TextView addPhotoButton2 = (TextView) findViewById(R.id.addPhotoButton2);
		findViewById(R.id.addPhotoButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				addPhotoButton2.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton3 = (TextView) findViewById(R.id.addPhotoButton3);
		addPhotoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
				addPhotoButton3.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton4 = (TextView) findViewById(R.id.addPhotoButton4);
		addPhotoButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
				addPhotoButton4.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton5 = (TextView) findViewById(R.id.addPhotoButton5);
		addPhotoButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
				addPhotoButton5.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton6 = (TextView) findViewById(R.id.addPhotoButton6);
		addPhotoButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
				addPhotoButton6.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton7 = (TextView) findViewById(R.id.addPhotoButton7);
		addPhotoButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
				addPhotoButton7.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton8 = (TextView) findViewById(R.id.addPhotoButton8);
		addPhotoButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
				addPhotoButton8.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton9 = (TextView) findViewById(R.id.addPhotoButton9);
		addPhotoButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
				addPhotoButton9.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton10 = (TextView) findViewById(R.id.addPhotoButton10);
		addPhotoButton9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
				addPhotoButton10.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton11 = (TextView) findViewById(R.id.addPhotoButton11);
		addPhotoButton10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
				addPhotoButton11.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton12 = (TextView) findViewById(R.id.addPhotoButton12);
		addPhotoButton11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
				addPhotoButton12.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton13 = (TextView) findViewById(R.id.addPhotoButton13);
		addPhotoButton12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
				addPhotoButton13.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton14 = (TextView) findViewById(R.id.addPhotoButton14);
		addPhotoButton13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
				addPhotoButton14.setVisibility(View.VISIBLE);
			}
		});
		addPhotoButton14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
			}
		});

		//都道府県取得
		mPrefList= ((CustomApplication) this.getApplicationContext()).getModel().getPrefList();
		if (mPrefList==null || mPrefList.size() == 0) {
			//都道府県取得
			loadPrefData(savedInstanceState);
		} else {
			if (((CustomApplication) this.getApplicationContext()).getModel().existsCityList()) {
				//市区郡区のスピナー作成
				createAreaSpinner(savedInstanceState);
			} else {
				//市区町村の取得
				loadCityData(savedInstanceState);
			}
		}

		//血液型の取得
		createBloodSp();
		//性別の取得
		createSexSp();
		//年齢の取得
		createAgeSpinner();
		
		// 属性情報スピナー
		createOccupationSpinner();
		createIncomeSpinner();
		createStructureSpinner();
		createHousingSpinner();
		createGenerationSpinner();
		
		// 興味関心
		setInterestCheckBox();
		// 趣味
		setHobbyCheckBox();
		// Builds dispHomeDialog, which the back button shows. It has to exist before any tap can
		// reach that listener.
		createHomeAlertDialog();
		
	    //キャンペーンタイトルの表示
	    ((TextView)findViewById(R.id.subscriptionDisp)).setText(selectData.getTitle());
	    
	    //説明文表示
	    String description = selectData.getViewtext();
	    // An empty description hides the whole block, including the three links, so links are only
	    // ever shown together with a description.
	    if(StringUtils.isEmptyTrm(description)){
	    	descriptionLayout.setVisibility(View.GONE);
	    } else {
	    	((TextView)findViewById(R.id.ssDescriptionText)).setText(description);

			for (int i=1; i<=3; i++) {
				TextView view;
				String url;
				String label;
				if (i == 1) {
					view = (TextView)findViewById(R.id.subscriptionLink);
					url = selectData.getLink_url();
					label = selectData.getLink_label();
				} else if (i == 2) {
					view = (TextView)findViewById(R.id.subscriptionLink2);
					url = selectData.getLink_url2();
					label = selectData.getLink_label2();
				} else if (i == 3) {
					view = (TextView)findViewById(R.id.subscriptionLink3);
					url = selectData.getLink_url3();
					label = selectData.getLink_label3();
				} else {
					break;
				}
				// A link is hidden when its url or its label is empty or is the literal text
				// "null".
				if (StringUtils.isEmptyTrm(url) || "null".equals(url) || StringUtils.isEmptyTrm(label) || "null".equals(label)) {
					view.setVisibility(View.GONE);
				} else {
					String linkedStr = "<a href=\"" + url + "\">" + label + "</a>";
					Spanned result = null;
					// FROM_HTML_MODE_LEGACY exists from API 24. Older devices use the one-argument
					// form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						result = Html.fromHtml(linkedStr, Html.FROM_HTML_MODE_LEGACY);
					} else {
						result = Html.fromHtml(linkedStr);
					}
					view.setText(result);

					// Without LinkMovementMethod the anchor would be styled but would not respond
					// to taps.
					view.setMovementMethod(LinkMovementMethod.getInstance());
					view.setVisibility(View.VISIBLE);
				}
			}
	    }
	    
		// 賞品選択
		createPresentSpinner();

		// 戻るボタン
		findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispHomeDialog.show();
			}
		});
		
		findViewById(R.id.ic_close).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the complete layout is visible, close goes straight to the home tab. Before
				// that, it asks for confirmation first.
				if (findViewById(R.id.ssCompleteLayout).getVisibility() == View.VISIBLE) {
					CustomApplication.returnHomeTab(SubscriptionActivity.this);
				} else {
					dispHomeDialog2.show();
				}
			}
		});
		

		// Read at the end of onCreate. The next button reads these fields only on a tap, which
		// comes after this point. The ad notice is shown only for the timing that opens the ad
		// before the confirm step.
		mUseKoukoku = selectData.getUse_koukoku();
		mKoukokuTiming = selectData.getKoukoku_timing();
		if ("1".equals(mUseKoukoku) && "0".equals(mKoukokuTiming)) {
			TextView tvKoukoku = (TextView) findViewById(R.id.subscription_koukoku);
			tvKoukoku.setVisibility(View.VISIBLE);
		}
	}
}
