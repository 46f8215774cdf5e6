package jp.co.calronex.kbcapp.main;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.FirebaseUserPropety;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity{

    /**
     * There are up to 15 photos. Here they are only tested for blankness, to decide use_pic.
     */
    String photoFilePath;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    String photoFilePath5;
    String photoFilePath6;
    String photoFilePath7;
    String photoFilePath8;
    String photoFilePath9;
    String photoFilePath10;
    String photoFilePath11;
    String photoFilePath12;
    String photoFilePath13;
    String photoFilePath14;
    String photoFilePath15;

    SubscriptionInfoData selectData;
    JSONArray surveySendDataArray;
    boolean isOccupationDisp;
    boolean isIncomeDisp;
    boolean isStructureDisp;
    boolean isHousingDisp;
    boolean isGenerationDisp;
    boolean isInterestDisp;
    boolean isHobbyDisp;
    boolean isEmailOptInDisp;

    /**
     * Each survey map must hold an Integer "survey_type" and a "survey_id". Depending on the type
     * it also needs "editText" (0/1), "radioGroup" (2), "checkBoxList" (3) or "survey_sp" (4). A
     * null map means that survey is not sent at all.
     */
    private HashMap<String, Object> mSurveyHash2;
    private HashMap<String, Object> mSurveyHash3;
    private HashMap<String, Object> mSurveyHash4;
    private HashMap<String, Object> mSurveyHash5;
    private HashMap<String, Object> mSurveyHash6;
    private HashMap<String, Object> mSurveyHash7;
    private HashMap<String, Object> mSurveyHash8;
    private HashMap<String, Object> mSurveyHash9;
    private HashMap<String, Object> mSurveyHash10;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This holds the result of the last getSubscriptionData call. It is false until that method
     * has run.
     */
    private boolean use_pic = false;

    EditText zipcodeText;
    Spinner selectPrefSp;
    Spinner selectCitySp;
    EditText cityText;
    EditText townText;
    EditText roomText;
    EditText nameText;
    EditText mailText;
    Spinner selectSexSp;
    EditText phoneText;
    Spinner selectAgeSp;
    Spinner selectBloodSp;
    EditText keywordText;
    EditText impressionText;
    EditText nicnameText;
    Spinner selectPresentSp;
    EditText furiganaText;
    EditText ssPhotoTitleText;
    EditText ssPhotoTitleText2;
    EditText ssPhotoTitleText3;
    EditText ssPhotoTitleText4;
    EditText ssPhotoTitleText5;
    EditText ssPhotoTitleText6;
    EditText ssPhotoTitleText7;
    EditText ssPhotoTitleText8;
    EditText ssPhotoTitleText9;
    EditText ssPhotoTitleText10;
    EditText ssPhotoTitleText11;
    EditText ssPhotoTitleText12;
    EditText ssPhotoTitleText13;
    EditText ssPhotoTitleText14;
    EditText ssPhotoTitleText15;
    RadioGroup emailOptInGroup;

    Spinner occupationSp;
    Spinner incomeSp;
    Spinner structureSp;
    Spinner housingSp;
    Spinner generationSp;

    /**
     * 応募データのJSONオブジェクト取得
     * @return JSONObject
     */
    private JSONObject getSubscriptionData() {

        // This builds the entry request from the current form state and stages the user's values
        // into preferences at the same time. selectData, surveySendDataArray and every bound view
        // must already be set before this is called.
        JSONObject jsonobj = new JSONObject();
        SharedPreferences sp = SpAppPref.getPref(this);
        SharedPreferences.Editor editor = sp.edit();

        try {

            jsonobj.put("k_id", String.valueOf(selectData.getId()));

            // 郵便番号
            jsonobj.put("zip", zipcodeText.getText().toString());
            editor.putString("ZIP_CODE", zipcodeText.getText().toString());

            // 都道府県コード
            KeyValuePair prefPair = (KeyValuePair) selectPrefSp.getSelectedItem();
            jsonobj.put("prefcode", prefPair.getKey());
            editor.putString("PREF_CODE", prefPair.getKey());
            editor.putString("PREF_NAME", prefPair.getValue());

            // 都道府県名
            String prefname = prefPair.getValue();

            // 市区町
            String cityname = "";
            LinearLayout ssCitySpParent = (LinearLayout)findViewById(R.id.ssCitySpParent);
            // The city spinner and the free-text city are alternatives chosen by the visibility of
            // ssCitySpParent. In the text case the typed text is sent as citycode as well, and
            // CITY_CODE is saved as "".
            if(ssCitySpParent.getVisibility() == View.VISIBLE) {
                KeyValuePair cityPair = (KeyValuePair) selectCitySp.getSelectedItem();
                jsonobj.put("citycode", cityPair.getKey());
                // 市区町名

                editor.putString("CITY_CODE", cityPair.getKey());
                editor.putString("CITY_NAME", cityPair.getValue());

                cityname = cityPair.getValue();

            } else {
                jsonobj.put("citycode", cityText.getText().toString());
                // 市区町名

                editor.putString("CITY_CODE", "");
                editor.putString("CITY_NAME", cityText.getText().toString());

                cityname = cityText.getText().toString();
            }
            jsonobj.put("prefname", prefname);
            jsonobj.put("cityname", cityname);

            //町名・住所
            String townname = townText.getText().toString() + roomText.getText().toString();
            // Only non-empty input is staged. Clearing the field therefore keeps the previously
            // saved TOWN rather than blanking it.
            if(!"".equals(townText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("TOWN", townText.getText().toString());
            }

            if(!"".equals(roomText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("ROOM", roomText.getText().toString());
            }
            jsonobj.put("townname", townname);
            jsonobj.put("address1", townText.getText().toString());
            jsonobj.put("address2", roomText.getText().toString());
            // 名前
            jsonobj.put("name", nameText.getText().toString());
            editor.putString("FULL_NAME", nameText.getText().toString());

            // メールアドレス
            String mailAddress = mailText.getText().toString();

            jsonobj.put("mailaddress", mailAddress);

            if(!"".equals(mailAddress)){
                // 入力が有った場合、保存する。
                editor.putString("MAIL_ADDRESS", mailAddress);
            }
            // 性別
            KeyValuePair sexPair = (KeyValuePair) selectSexSp.getSelectedItem();
            jsonobj.put("sex", sexPair.getKey());
            editor.putString("SEX", sexPair.getKey());

            // 電話番号
            String tel = phoneText.getText().toString();
            jsonobj.put("tel", tel);
            if(!"".equals(tel)){
                // 入力が有った場合、保存する。
                editor.putString("TEL_NUMBER", tel);
            }
            // 年齢
            KeyValuePair agePair = (KeyValuePair) selectAgeSp.getSelectedItem();
            // Age sends the spinner's display value, while the other spinners here send the key.
            jsonobj.put("age", agePair.getValue());

            // 血液型
            KeyValuePair bloodPair = (KeyValuePair) selectBloodSp.getSelectedItem();
            jsonobj.put("blood", bloodPair.getKey());

            // キーワード
            jsonobj.put("keyword", keywordText.getText().toString());

            // 感想
            jsonobj.put("impression", impressionText.getText().toString());

            // ニックネーム
            String contributionName = nicnameText.getText().toString();
            jsonobj.put("nickname", contributionName);
            if(!"".equals(contributionName)){
                // 入力が有った場合、保存する。
                editor.putString("CONTRIBUTION_NAME", contributionName);
            }
            // プレゼント
            KeyValuePair presentPair = (KeyValuePair) selectPresentSp.getSelectedItem();
            jsonobj.put("present", presentPair.getKey());

            // ふりがな
            jsonobj.put("furigana", furiganaText.getText().toString());
            if(!"".equals(furiganaText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("NAME_KANA", furiganaText.getText().toString());
            }
            // The "survey" key is left out entirely when there are no entries.
            if (surveySendDataArray.length() != 0) {
                jsonobj.put("survey", surveySendDataArray);
            }
            // use_pic
            if ((StringUtils.isEmptyTrm(photoFilePath)) &&
                    (StringUtils.isEmptyTrm(photoFilePath2)) &&
                    (StringUtils.isEmptyTrm(photoFilePath3)) &&
                    (StringUtils.isEmptyTrm(photoFilePath4)) &&
                    (StringUtils.isEmptyTrm(photoFilePath5)) &&
                    (StringUtils.isEmptyTrm(photoFilePath6)) &&
                    (StringUtils.isEmptyTrm(photoFilePath7)) &&
                    (StringUtils.isEmptyTrm(photoFilePath8)) &&
                    (StringUtils.isEmptyTrm(photoFilePath9)) &&
                    (StringUtils.isEmptyTrm(photoFilePath10)) &&
                    (StringUtils.isEmptyTrm(photoFilePath11)) &&
                    (StringUtils.isEmptyTrm(photoFilePath12)) &&
                    (StringUtils.isEmptyTrm(photoFilePath13)) &&
                    (StringUtils.isEmptyTrm(photoFilePath14)) &&
                    (StringUtils.isEmptyTrm(photoFilePath15))
                    ) {
                // 写真無しの場合 0
                jsonobj.put("use_pic", "0");
                use_pic = false;
            } else {
                jsonobj.put("use_pic", "1");
                use_pic = true;
            }

            // 写真1の写真説明
            jsonobj.put("phototitle", ssPhotoTitleText.getText().toString());
            // 写真2の写真説明
            jsonobj.put("phototitle2", ssPhotoTitleText2.getText().toString());
            // 写真3の写真説明
            jsonobj.put("phototitle3", ssPhotoTitleText3.getText().toString());
            // 写真4の写真説明
            jsonobj.put("phototitle4", ssPhotoTitleText4.getText().toString());
            // 写真5の写真説明
            jsonobj.put("phototitle5", ssPhotoTitleText5.getText().toString());
            // 写真6の写真説明
            jsonobj.put("phototitle6", ssPhotoTitleText6.getText().toString());
            // 写真7の写真説明
            jsonobj.put("phototitle7", ssPhotoTitleText7.getText().toString());
            // 写真8の写真説明
            jsonobj.put("phototitle8", ssPhotoTitleText8.getText().toString());
            // 写真9の写真説明
            jsonobj.put("phototitle9", ssPhotoTitleText9.getText().toString());
            // 写真10の写真説明
            jsonobj.put("phototitle10", ssPhotoTitleText10.getText().toString());
            // 写真11の写真説明
            jsonobj.put("phototitle11", ssPhotoTitleText11.getText().toString());
            // 写真12の写真説明
            jsonobj.put("phototitle12", ssPhotoTitleText12.getText().toString());
            // 写真13の写真説明
            jsonobj.put("phototitle13", ssPhotoTitleText13.getText().toString());
            // 写真14の写真説明
            jsonobj.put("phototitle14", ssPhotoTitleText14.getText().toString());
            // 写真15の写真説明
            jsonobj.put("phototitle15", ssPhotoTitleText15.getText().toString());

            // メール配信希望の格納(未表示・未選択の場合は -1)
            int emailOptInValue = -1;
            // -1 is sent when the question is hidden or neither button is checked. This value is a
            // number, while most other flags here are strings.
            if(isEmailOptInDisp){
                int radioBtnId = emailOptInGroup.getCheckedRadioButtonId();
                if(radioBtnId == R.id.emailOptIn1){
                    // 希望する
                    emailOptInValue = 1;
                } else if(radioBtnId == R.id.emailOptIn0){
                    // 希望しない
                    emailOptInValue = 0;
                }
            }
            jsonobj.put("email_opt_in", emailOptInValue);

            for (int i = 1; i < 11; i++) {
                HashMap<String, Object> surveyData = null;
                // アンケート情報を保持しているHashMapからアンケート情報を取得
                if (i == 2) {
                    surveyData = mSurveyHash2;
                } else if (i == 3) {
                    surveyData = mSurveyHash3;
                } else if (i == 4) {
                    surveyData = mSurveyHash4;
                } else if (i == 5) {
                    surveyData = mSurveyHash5;
                } else if (i == 6) {
                    surveyData = mSurveyHash6;
                } else if (i == 7) {
                    surveyData = mSurveyHash7;
                } else if (i == 8) {
                    surveyData = mSurveyHash8;
                } else if (i == 9) {
                    surveyData = mSurveyHash9;
                } else {
                    surveyData = mSurveyHash10;
                }

                if (surveyData != null) {
                    JSONArray array = new JSONArray();

                    // アンケートのタイプ毎に回答を取得
                    switch ((Integer) surveyData.get("survey_type")) {

                        // フリーテキスト入力あり、なしの場合の処理
                        case 0:
                        case 1:
                            JSONObject jsonForFreetext = new JSONObject();
                            jsonForFreetext.put("survey_id", surveyData.get("survey_id"));
                            EditText et = (EditText)surveyData.get("editText");

                            // フリーテキスト入力を回答として登録
                            if (!"".equals(et.getText().toString())) {
                                jsonForFreetext.put("result_text", et.getText());
                                // Free-text answers always use question_id 0. Only radio, checkbox
                                // and spinner answers carry a real question id.
                                jsonForFreetext.put("question_id", 0);
                                array.put(jsonForFreetext);
                            }
                            break;

                        // Radioボタンの場合の処理
                        case 2:
                            RadioGroup rg = (RadioGroup)surveyData.get("radioGroup");
                            int radioId = rg.getCheckedRadioButtonId();
                            if (radioId != -1) {
                                // The checked button is looked up through the activity, and its
                                // tag must be an Integer question id, or the cast throws.
                                RadioButton selectRadio = (RadioButton) findViewById(radioId);
                                JSONObject jsonForRadio = new JSONObject();
                                jsonForRadio.put("question_id", ((Integer)selectRadio.getTag()).intValue());
                                jsonForRadio.put("result_text", "");
                                jsonForRadio.put("survey_id", surveyData.get("survey_id"));
                                array.put(jsonForRadio);
                            }
                            break;

                        // チェックボックスの場合の処理
                        case 3:
                            for (CheckBox checkBox : (ArrayList<CheckBox>) AppModel.autoCast(surveyData.get("checkBoxList"))) {

                                // チェックがついている場合は回答として登録
                                if (checkBox.isChecked()) {
                                    JSONObject jsonForCheckBox = new JSONObject();
                                    // Every checkbox in the list must carry an Integer tag holding
                                    // its question id.
                                    jsonForCheckBox.put("question_id", ((Integer) checkBox.getTag()).intValue());
                                    jsonForCheckBox.put("result_text", "");
                                    jsonForCheckBox.put("survey_id", surveyData.get("survey_id"));
                                    array.put(jsonForCheckBox);
                                }
                            }
                            break;

                        // スピナーの場合の処理
                        case 4:
                            JSONObject jsonForSpinner = new JSONObject();
                            Spinner sp = (Spinner)surveyData.get("survey_sp");
                            KeyValuePair selectPair= (KeyValuePair) sp.getSelectedItem();

                            // スピナーの値を回答として登録
                            // アンケートによっては「未設定」を入れている場合もあるので、
                            // KeyValuePair.getKey()が""、もしくはNullの場合は登録しない
                            // ただし、その場合はアンケートの設計上Array[]として
                            // 中身が空のまま送ることになるので念のため構造自体は作っておく
                            if (!"".equals(selectPair.getKey()) && selectPair.getKey() != null) {
                                jsonForSpinner.put("question_id", selectPair.getKey());
                                jsonForSpinner.put("result_text", "");
                                jsonForSpinner.put("survey_id", surveyData.get("survey_id"));
                                array.put(jsonForSpinner);
                            }
                            break;

                        // その他のタイプは回答なし
                        default:
                            break;
                    }
                    // 回答済みのアンケート情報をjsonデータに詰める
                    jsonobj.put("survey" + i, array);
                }
            }
            // rnb_idの設定
            jsonobj.put("rnb_id", sp.getString("rnb_id", ""));
            // rnb_keyの設定
            jsonobj.put("rnb_key", sp.getString("rnb_key", ""));
            // user_nameの設定(表示ポイント)
            jsonobj.put("user_name", sp.getString("pointUserName", ""));


            // アプリ設定動的情報の取得
            // 職業
            if (isOccupationDisp) {
                KeyValuePair occupationPair = (KeyValuePair) occupationSp.getSelectedItem();
                // An empty key is sent and saved as 0. Any other key must parse as an int, or
                // Integer.parseInt throws NumberFormatException, which is not caught here.
                String str_occupation = occupationPair.getKey();
                if ("".equals(str_occupation)){
                    str_occupation ="0";
                    editor.putInt("OCCUPATION",0);
                } else {
                    editor.putInt("OCCUPATION", Integer.parseInt(str_occupation));
                }
                jsonobj.put("occupation", str_occupation);
            } else {
                // When the item is hidden, "0" is sent and nothing is staged, so the previously
                // saved value stays in preferences.
                jsonobj.put("occupation", "0");
            }
            // 収入
            if (isIncomeDisp) {
                KeyValuePair incomePair = (KeyValuePair) incomeSp.getSelectedItem();
                String str_income = incomePair.getKey();
                if ("".equals(str_income)){
                    str_income ="0";
                    editor.putInt("INCOME",0);
                } else {
                    editor.putInt("INCOME", Integer.parseInt(str_income));
                }
                jsonobj.put("income", str_income);
            } else {
                jsonobj.put("income", "0");
            }

            // 間取り
            if (isStructureDisp) {
                KeyValuePair structurePair = (KeyValuePair) structureSp.getSelectedItem();
                String str_structure = structurePair.getKey();
                if ("".equals(str_structure)){
                    str_structure ="0";
                    editor.putInt("STRUCTURE",0);
                } else {
                    editor.putInt("STRUCTURE", Integer.parseInt(str_structure));
                }
                jsonobj.put("structure", str_structure);
            } else {
                jsonobj.put("structure", "0");
            }
            // 住居
            if (isHousingDisp) {
                KeyValuePair housingPair = (KeyValuePair) housingSp.getSelectedItem();
                String str_housing = housingPair.getKey();
                if ("".equals(str_housing)){
                    str_housing ="0";
                    editor.putInt("HOUSING",0);
                } else {
                    editor.putInt("HOUSING", Integer.parseInt(str_housing));
                }
                jsonobj.put("housing", str_housing);
            } else {
                jsonobj.put("housing", "0");
            }

            // 世代
            if (isGenerationDisp) {
                KeyValuePair generationPair = (KeyValuePair) generationSp.getSelectedItem();
                String str_generation = generationPair.getKey();
                if ("".equals(str_generation)){
                    str_generation ="0";
                    editor.putInt("GENERATION",0);
                } else {
                    editor.putInt("GENERATION", Integer.parseInt(str_generation));
                }
                jsonobj.put("generation", str_generation);
            } else {
                jsonobj.put("generation", "0");
            }

            // 興味
            int interestCount = AppModel.INTEREST.length;
            // The layout must contain a checkbox with id ssInterest1 through ssInterestN, where N
            // is AppModel.INTEREST.length. getIdentifier returns 0 for a missing id, and
            // findViewById then gives no view.
            for (int i = 1; i <= interestCount; i++) {
                String interestIdName = "ssInterest" + i;
                if (isInterestDisp) {
                    CheckBox chkInterest = (CheckBox) findViewById(getResources().getIdentifier(interestIdName, "id", getPackageName()));
                    if (!chkInterest.isChecked()) {
                        jsonobj.put("interest" + i, "0");
                        editor.putBoolean("INTEREST" + i, false);
                    } else {
                        jsonobj.put("interest" + i, "1");
                        editor.putBoolean("INTEREST" + i, true);
                    }
                } else {
                    // Hidden interests are sent as "0" but are not staged, so the saved flags keep
                    // their earlier values.
                    jsonobj.put("interest" + i, "0");
                }
            }

            // 趣味
            int hobbyCount = AppModel.HOBBY.length;
            // The same rule applies here: there must be one ssHobby id for each entry in
            // AppModel.HOBBY.
            for (int i = 1; i <= hobbyCount; i++) {
                String hobbyIdName = "ssHobby" + i;
                if (isHobbyDisp) {
                    CheckBox chkHobby = (CheckBox) findViewById(getResources().getIdentifier(hobbyIdName, "id", getPackageName()));
                    if (!chkHobby.isChecked()) {
                        jsonobj.put("hobby" + i, "0");
                        editor.putBoolean("HOBBY" + i, false);
                    } else {
                        jsonobj.put("hobby" + i, "1");
                        editor.putBoolean("HOBBY" + i, true);
                    }
                } else {
                    jsonobj.put("hobby" + i, "0");
                }
            }

            // 各項目 表示非表示フラグ送信
            jsonobj.put("use_occupation", isOccupationDisp ? "1" : "0");
            jsonobj.put("use_income", isIncomeDisp ? "1" : "0");
            jsonobj.put("use_structure", isStructureDisp ? "1" : "0");
            jsonobj.put("use_housing", isHousingDisp ? "1" : "0");
            jsonobj.put("use_generation", isGenerationDisp ? "1" : "0");
            jsonobj.put("use_interest", isInterestDisp ? "1" : "0");
            jsonobj.put("use_hobby", isHobbyDisp ? "1" : "0");

            // 属性情報を使用するかどうか
            boolean isExistUse_zokusei = "1".equals(selectData.getUse_zokusei()) ? true:false;
            // ユーザ情報更新フラグの設定
            CheckBox ssSaveUserCheck = (CheckBox) findViewById(R.id.ssSaveUserCheck);
            // The values staged on editor above are committed here only when the save-user box is
            // checked.
            if (ssSaveUserCheck.isChecked()) {
                // チェックされている場合ユーザ情報をSPに保持
                editor.apply();
                jsonobj.put("update_user", "1");
                if(isExistUse_zokusei){
                    jsonobj.put("update_zokusei", "1");
                    // Firebase Analyticsに属性情報登録
                    // (チェックが入っていなければ登録しない。)
                    FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
                    firebaseUserPropety.setAppUserPropety(sp, mFirebaseAnalytics);
                } else {
                    jsonobj.put("update_zokusei", "0");
                }
            } else {
                // Without the save-user box, update_zokusei is always "0", whatever use_zokusei
                // says.
                jsonobj.put("update_user", "0");
                jsonobj.put("update_zokusei", "0");
            }

            jsonobj.put("prize_category", selectData.getPrize_category());
            jsonobj.put("data_collection_flag", selectData.getData_collection_flag());

            // データ収集フラグが0の場合、365日間は同じ種類の応募をさせないようにする。
            if("0".equals(selectData.getData_collection_flag())){
                // 365日後の日時を取得する
                long oneYearLater = System.currentTimeMillis() + 31536000000L;

                // The key is per prize category, for example "PRIZE_CATEGORY_DATE" + "3". A later
                // entry with the same category overwrites the earlier limit.
                editor.putLong("PRIZE_CATEGORY_DATE" + selectData.getPrize_category(), oneYearLater);
                editor.apply();
            }

        } catch (JSONException e) {
            // On JSONException the partly filled object is still returned, and the values staged
            // up to that point are not applied here.
            Log.e("SubscriptionActivity", e.getMessage(), e);
        }

        return jsonobj;
    }
}
