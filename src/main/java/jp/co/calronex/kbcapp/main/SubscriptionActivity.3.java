package jp.co.calronex.kbcapp.main;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

	LinearLayout customSurveyImputBase;

	LinearLayout customSurveyConfirmBase;

	float mDensity;

    /**
     * Builds one survey item twice, as an input row under customSurveyImputBase and a read-only
     * row under customSurveyConfirmBase, and returns its master fields and views keyed by name.
     * Returns null when a choice item has no options or the JSON cannot be read. questionText is
     * the key under which this item's answer was saved in savedInstanceState.
     */
    private HashMap<String,Object> makeSurveyArea(JSONObject surveyJson, Bundle savedInstanceState, String questionText) {

        // Ten dp in pixels, rounded up so margins never come out smaller, e.g. density 2.625 gives
        // 26.25, used as 27.
        final double dp10 = Math.ceil(10 * mDensity);
        int surveyTextSize = 13;

        try {

            LayoutInflater inflater = LayoutInflater.from(this);

            // Inflated without attaching, so the row joins the screen only once the item is known
            // to be shown.
            LinearLayout surveyLayout = (LinearLayout)inflater.inflate(R.layout.survey_parent, customSurveyImputBase, false);

            // アンケートマスタから取得した情報をsurveyJsonから抽出 start
			int requireFlg = surveyJson.optInt("require_flg", 0);
            int surveyType = surveyJson.optInt("survey_type", 0);

            String surveyTitle = surveyJson.optString("survey_text", "");
            int surveyId = surveyJson.optInt("survey_id", 0);

			// アンケートマップに登録する各情報
            HashMap<String, Object> surveyMap = new HashMap<>();
			surveyMap.put("require_flg", requireFlg);
            surveyMap.put("survey_type", surveyType);
            surveyMap.put("survey_text", surveyTitle);
            surveyMap.put("survey_id", surveyId);

            LinearLayout confirmSurveyLayout = (LinearLayout)inflater.inflate(R.layout.survey_parent, customSurveyConfirmBase, false);

            // アンケートマスタから取得した情報をsurveyJsonから抽出 end

            switch (surveyType) {
                // 0:FREE_STRING（文字列）,1:FREE_MIXED（英数字混在）
                case 0:

                // Case 0 falls through to here on purpose, since both text types share this path
                // and only the single-line or multi-line layout differs.
                case 1:

                    customSurveyImputBase.addView(surveyLayout);
                    customSurveyConfirmBase.addView(confirmSurveyLayout);

					// アンケートレイアウトのセット start
                    TextView surveyTextView = surveyLayout.findViewById(R.id.partsSurveyTitle);
                    if (requireFlg == 1) {
                        surveyLayout.findViewById(R.id.partsSurveyHissu).setVisibility(View.VISIBLE);
                    }
                    surveyTextView.setText(surveyTitle);

                    EditText editText = null;
                    // 1行
                    if (surveyType == 0) {
                        editText = (EditText)inflater.inflate(
                                R.layout.survey_parts_singleline, surveyLayout, false);
                    } //　複数行
					else {
                        editText = (EditText) inflater.inflate(
                                R.layout.survey_parts_multiline, surveyLayout, false);
                    }

                    surveyLayout.addView(editText);

                    if (savedInstanceState != null) {
                        // The saved answer type differs per survey type: a String here, an int for
                        // radio buttons, an Integer list for check boxes and a String id for the
                        // spinner.
                        String oldText = savedInstanceState.getString(questionText);
                        if (oldText != null) {
                            editText.setText(oldText);
                        }
                    }
					// アンケートレイアウトのセット end


					//　確認画面用にアンケートのレイアウトをセット start
                    TextView confirmSurveyTextView = confirmSurveyLayout.findViewById(R.id.partsSurveyTitle);
                    confirmSurveyTextView.setText(surveyTitle);

                    TextView textView1 = new TextView(this);

                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, surveyTextSize);
                    textView1.setGravity(Gravity.LEFT|Gravity.TOP);
                    textView1.setInputType(InputType.TYPE_CLASS_TEXT);
                    LinearLayout.LayoutParams layoutParam1;
                    if(surveyType == 0) {
                        layoutParam1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParam1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView1.setSingleLine(false);
                    }
                    layoutParam1.setMargins((int)dp10, (int)dp10, (int)dp10, 0);
                    confirmSurveyLayout.addView(textView1, layoutParam1);
					//　確認画面用にアンケートのレイアウトをセット end

                    surveyMap.put("editText", editText);
                    // The confirm view starts empty; only its place and style are set here.
                    surveyMap.put("confirmEditText", textView1);

                    break;
                default:

					// アンケートをレイアウトにセット start
                    String itemDataString = surveyJson.optString("question");
                    // A JSON null comes back from optString as the text "null". A missing key
                    // gives an empty string, which the parse below rejects with JSONException.
                    if (itemDataString == null || "null".equals(itemDataString)) return null;
                    JSONArray itemDataArray = new JSONArray(itemDataString);
                    // An empty option list returns before anything is added, so the item shows on
                    // neither screen.
                    if (itemDataArray.length() == 0) return null;
                    int iMax = itemDataArray.length();


                    // Added only after the option list parsed, so a choice item without options
                    // leaves no title row behind.
                    customSurveyImputBase.addView(surveyLayout);
                    customSurveyConfirmBase.addView(confirmSurveyLayout);


                    TextView defaultSurveyTextView = surveyLayout.findViewById(R.id.partsSurveyTitle);
                    if (requireFlg == 1) {
                        surveyLayout.findViewById(R.id.partsSurveyHissu).setVisibility(View.VISIBLE);
                    }
                    defaultSurveyTextView.setText(surveyTitle);
					// アンケートのレイアウトをセット　end


					//　確認画面用にアンケートのテキストをセット start
                    TextView confirmSurveyTextView2 = confirmSurveyLayout.findViewById(R.id.partsSurveyTitle);
                    confirmSurveyTextView2.setText(surveyTitle);
                    //　確認画面用にアンケートのテキストをセット end

					// 選択式　ラジオボタン
                    if(surveyType == 2){
                        RadioGroup rg = new RadioGroup(this);

                        HashMap<Integer,TextView> radioButtons_confirm = new HashMap<>();
                        // -1 means no button is restored as checked.
                        int oldQId = -1;
                        if (savedInstanceState != null) {
                            oldQId = savedInstanceState.getInt(questionText);
                        }

                        for (int i = 0; i < iMax; i++) {

                            // アンケートマスタから取得&質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            String quetionText = itemDataObj.optString("question_text", "");
                            // getInt throws when question_id is absent, which ends in the error
                            // dialog below even though the rows are already on screen.
                            int questionId = itemDataObj.getInt("question_id");

                            // 質問情報でラジオボタン生成
                            RadioButton radioButton = new RadioButton(this);

                            radioButton.setText(quetionText);
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                            // The tag carries question_id so a checked button can be mapped back
                            // to its answer.
                            radioButton.setTag(questionId);
                            // Each button needs its own id, because RadioGroup relies on ids to
                            // keep only one button checked.
                            radioButton.setId(View.generateViewId());

                            if (questionId == oldQId)
                                radioButton.setChecked(true);
                            rg.addView(radioButton, new LinearLayout.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));

                            // 確認画面に表示するテキストに質問情報をセット
                            TextView radioButtons_confirmTextView = new TextView(this);
                            radioButtons_confirmTextView.setText(quetionText);
                            //各アンケートのレイアウト
                            radioButtons_confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                            radioButtons_confirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                            final LinearLayout.LayoutParams layoutParam2 =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParam2.setMargins((int) dp10, (int) dp10, (int) dp10, 0);
                            confirmSurveyLayout.addView(radioButtons_confirmTextView, layoutParam2);

                            // Keyed by question_id, so a repeated id keeps only the last confirm
                            // view in the map, though both stay on screen.
                            radioButtons_confirm.put(questionId, radioButtons_confirmTextView);
                        }

                        // アンケートをレイアウトにセット
                        surveyLayout.addView(rg);


                        surveyMap.put("radioGroup", rg);
                        surveyMap.put("radioButtons_confirm", radioButtons_confirm);
                    }
                    // 選択式　チェックボックス
					else if(surveyType == 3){
                        ArrayList <CheckBox> checkBoxList = new ArrayList<>();
                        ArrayList <TextView> checkBoxList_confirm = new ArrayList<>();

						ArrayList<Integer> questionIdList = null;
						if (savedInstanceState != null) {
							questionIdList = savedInstanceState.getIntegerArrayList(questionText);
						}

                        for (int i = 0; i < iMax; i++) {
                            // アンケートマーの質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            String quetionText = itemDataObj.optString("question_text", "");
                            int questionId = itemDataObj.getInt("question_id");
                            // チェックボックスの生成
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_parts_checkbox, surveyLayout, false);
                            checkBox.setText(quetionText);
                            // As with the radio buttons, the tag maps the check box back to its
                            // question_id.
                            checkBox.setTag(questionId);

                            if(questionIdList != null && questionIdList.contains(questionId)){
                                checkBox.setChecked(true);
                            }
                            surveyLayout.addView(checkBox);
                            checkBoxList.add(checkBox);

                            // TextView作成&表示
                            TextView checkBoxList_confirmTextView = new TextView(this);
                            checkBoxList_confirmTextView.setText(quetionText);
                            // The confirm view gets the same tag, so it can be matched to its
                            // check box by question_id.
                            checkBoxList_confirmTextView.setTag(questionId);
                            checkBoxList_confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            checkBoxList_confirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                            final LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParam3.setMargins((int)dp10, (int)dp10, (int)dp10, 0);
                            confirmSurveyLayout.addView(checkBoxList_confirmTextView, layoutParam3);

                            checkBoxList_confirm.add(checkBoxList_confirmTextView);

                            surveyMap.put("checkBoxList", checkBoxList);
                            surveyMap.put("checkBoxList_confirm", checkBoxList_confirm);
                        }
                    }
					// 選択式　スピナー
                    else if(surveyType == 4) {

                        // Spinnerの表示
                        LinearLayout spinnerLayout = (LinearLayout)inflater.inflate(
                                R.layout.survey_parts_spinner, surveyLayout, false);
                        Spinner sp = spinnerLayout.findViewById(R.id.partsSurveySp);

                        //項目リストの生成
                        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
                        // Position 0 is this prompt with an empty key, so option i sits at
                        // position i+1.
                        adapter.add(new KeyValuePair("",  "選択してください"));

                        String qId = "";
                        int setCheckItem = 0;
                        if (savedInstanceState != null) {
                            qId = savedInstanceState.getString(questionText);
                        }
                        for (int i = 0; i < iMax; i++) {
                            // アンケートマーの質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            int questionId = itemDataObj.getInt("question_id");
                            String quetionText = itemDataObj.optString("question_text", "");

                            adapter.add(new KeyValuePair(String.valueOf(questionId),  quetionText));
                            // The saved value is the question_id as text. For example, if it
                            // matches the third option (i = 2), position 3 is selected. With no
                            // match, 0 keeps the prompt selected.
                            if(String.valueOf(questionId).equals(qId)) setCheckItem = i + 1;
                        }

                        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
                        sp.setAdapter(adapter);
                        sp.setSelection(setCheckItem);

                        surveyLayout.addView(spinnerLayout);

                        // 内容確認用項目
                        TextView spConfirmTextView = new TextView(this);
                        spConfirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, surveyTextSize);
                        spConfirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                        spConfirmTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                        LinearLayout.LayoutParams spAttr = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        spAttr.setMargins((int) dp10, (int) dp10, (int) dp10, 0);
                        confirmSurveyLayout.addView(spConfirmTextView, spAttr);

                        surveyMap.put("survey_sp", sp);
                        surveyMap.put("survey_sp_confirm", spConfirmTextView);
                    }
                    break;
            }
            // For a survey type above 4 the rows are still added, but the map holds only the four
            // master fields.
            return surveyMap;
        } catch (JSONException e) {
            // Views added before the failure stay attached to both bases.
            showServerErrorDialog();
            Log.v("SubscriptionActivity", e.getMessage());
            return null;
        }
    }
}
