package jp.co.calronex.kbcapp.main;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.bean.SubscriptionSurveyData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    // 写真のphotoPath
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


    float mDensity;

    private boolean needRestore;

    final int[] VIEW_ID;
    final int[] EDIT_VIEW_ID;


    SubscriptionInfoData selectData;

    JSONArray surveySendDataArray;

    List<SubscriptionSurveyData> surveyList;
    private List<CheckBox> mSurveyCheckBoxList;
    private List<EditText> mSurveyEditTextList;

    @Override
    protected void onResume() {
        super.onResume();

        // 復帰時に初期処理を行う場合に使う
        if (!needRestore) {
            return;
        }
        // The flag is cleared before rebuilding, so the restore runs once per request and not on
        // every later resume.
        needRestore = false;

        // Slot 1 is tested on ssThumbLayout and has no add buttons to switch, unlike slots 2 to
        // 15.
        if (photoFilePath != null && findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath,1);
        }
        // The GONE check skips slots that are already on screen, so a slot is never rebuilt twice.
        if (photoFilePath2 != null && findViewById(R.id.photoLayout2).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath2,2);
            findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
            findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
        }
        if (photoFilePath3 != null && findViewById(R.id.photoLayout3).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath3,3);
            findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
            findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton3).setVisibility(View.VISIBLE);
        }
        if (photoFilePath4 != null && findViewById(R.id.photoLayout4).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath4,4);
            findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
            findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton4).setVisibility(View.VISIBLE);
        }
        if (photoFilePath5 != null && findViewById(R.id.photoLayout5).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath5,5);
            findViewById(R.id.addPhotoButton4).setVisibility(View.GONE);
            findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton5).setVisibility(View.VISIBLE);
        }
        if (photoFilePath6 != null && findViewById(R.id.photoLayout6).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath6,6);
            findViewById(R.id.addPhotoButton5).setVisibility(View.GONE);
            findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton6).setVisibility(View.VISIBLE);
        }
        if (photoFilePath7 != null && findViewById(R.id.photoLayout7).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath7,7);
            findViewById(R.id.addPhotoButton6).setVisibility(View.GONE);
            findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton7).setVisibility(View.VISIBLE);
        }
        if (photoFilePath8 != null && findViewById(R.id.photoLayout8).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath8,8);
            findViewById(R.id.addPhotoButton7).setVisibility(View.GONE);
            findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton8).setVisibility(View.VISIBLE);
        }
        if (photoFilePath9 != null && findViewById(R.id.photoLayout9).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath9,9);
            findViewById(R.id.addPhotoButton8).setVisibility(View.GONE);
            findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton9).setVisibility(View.VISIBLE);
        }
        if (photoFilePath10 != null && findViewById(R.id.photoLayout10).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath10,10);
            findViewById(R.id.addPhotoButton9).setVisibility(View.GONE);
            findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton10).setVisibility(View.VISIBLE);
        }
        if (photoFilePath11 != null && findViewById(R.id.photoLayout11).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath11,11);
            findViewById(R.id.addPhotoButton10).setVisibility(View.GONE);
            findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton11).setVisibility(View.VISIBLE);
        }
        if (photoFilePath12 != null && findViewById(R.id.photoLayout12).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath12,12);
            findViewById(R.id.addPhotoButton11).setVisibility(View.GONE);
            findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton12).setVisibility(View.VISIBLE);
        }
        if (photoFilePath13 != null && findViewById(R.id.photoLayout13).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath13,13);
            findViewById(R.id.addPhotoButton12).setVisibility(View.GONE);
            findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton13).setVisibility(View.VISIBLE);
        }
        if (photoFilePath14 != null && findViewById(R.id.photoLayout14).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath14,14);
            findViewById(R.id.addPhotoButton13).setVisibility(View.GONE);
            findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton14).setVisibility(View.VISIBLE);
        }
        // Slots are checked in ascending order so each slot hides the add button the previous slot
        // just showed. With paths 1 to 3 set, slot 2 shows addPhotoButton2 and slot 3 then hides
        // it and shows addPhotoButton3. Slot 15 is the last one, so no further add button is
        // shown.
        if (photoFilePath15 != null && findViewById(R.id.photoLayout15).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath15,15);
            findViewById(R.id.addPhotoButton14).setVisibility(View.GONE);
            findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 動的アンケートの作成
     */
    private void createSurveyLayout() {
        // Converts dp to pixels, rounding up. At density 1.5, 5 gives 7.5, which becomes 8 px, and
        // 10 gives 15 px.
        int rightSpace = (int) Math.ceil(5 * mDensity);
        int rightSpace2 = (int) Math.ceil(10 * mDensity);
        // 選択肢パーツ表示レイアウト
        LinearLayout surveySelectLayout = (LinearLayout) findViewById(R.id.ssSurveyListLayout);
        // 最終確認画面用レイアウト
        LinearLayout surveyConfirmLayout = (LinearLayout) findViewById(R.id.ssConfirmSurveyListLayout);

        LayoutInflater inflater = LayoutInflater.from(this);
        // selectData must be set before this runs. The survey list is kept in a field for later
        // use.
        surveyList = selectData.getSurvey();
        List<CheckBox> checkBoxList = new ArrayList<>();
        List<EditText> editTextList = new ArrayList<>();
        // VIEW_ID[i] and EDIT_VIEW_ID[i] are indexed by survey position, so both arrays must hold
        // at least surveyList.size() ids. VIEW_ID[i] ties each input to its confirm-screen
        // TextView, which the listeners find again through findViewById.
        for (int i = 0; i < surveyList.size(); i++) {

            // 自由記述欄ではない場合（チェックボックス）
            if ("0".equals(surveyList.get(i).getFree_text_flg())) {
                // Inflating with the parent and false applies the parent's layout params without
                // attaching. The view is attached by the addView call below.
                CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_parts_checkbox, surveySelectLayout, false);
                checkBox.setText(surveyList.get(i).getSelect_name());
                // Tag tag_no_1 holds the p_id sent as "s_id", and tag_no_2 holds the survey index
                // i. Resource ids are used as keys because View.setTag(int, Object) requires an
                // application resource id.
                checkBox.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                checkBox.setTag(R.string.tag_no_2, i);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // The index is read back from tag_no_2, because the listener is shared in
                        // shape and cannot rely on the loop variable.
                        int no = Integer.parseInt(String.valueOf(compoundButton.getTag(R.string.tag_no_2)));
                        TextView txtView = (TextView) findViewById(VIEW_ID[no]);

                        if (checked) {
                            // Checking appends one entry {"s_id": p_id, "free_text_input": ""}.
                            // Unchecking removes it again, so a checkbox has at most one entry.
                            JSONObject surveyObj = new JSONObject();
                            try {
                                surveyObj.put("s_id", compoundButton.getTag(R.string.tag_no_1));
                                surveyObj.put("free_text_input", "");
                                surveySendDataArray.put(surveyObj);
                            } catch (JSONException e) {
                            }
                            txtView.setVisibility(View.VISIBLE);
                        } else {

                            for (int j = 0; j < surveySendDataArray.length(); j++) {
                                try {
                                    // The match uses equals against the stored string, so p_id
                                    // must be a String for removal to find its entry.
                                    if (compoundButton.getTag(R.string.tag_no_1).equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                        // The loop stops right after removing, since
                                        // JSONArray.remove shifts the later indexes down.
                                        surveySendDataArray.remove(j);
                                        break;
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            txtView.setVisibility(View.GONE);
                        }
                    }
                });
                checkBoxList.add(checkBox);

                surveySelectLayout.addView(checkBox);

                TextView surveyTxt = new TextView(this);
                surveyTxt.setText(surveyList.get(i).getSelect_name());
                surveyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(rightSpace2, rightSpace2, rightSpace2, 0);
                surveyTxt.setId(VIEW_ID[i]);
                // The confirm text for a checkbox stays hidden until the box is checked.
                surveyTxt.setVisibility(View.GONE);
                surveyConfirmLayout.addView(surveyTxt, params);
            }
            // 自由記述の場合（テキストボックス）
            else {
                // レイアウト
                LinearLayout surveyMultiLayout = (LinearLayout) inflater.inflate(R.layout.survey_parts_title_multiline, surveySelectLayout, false);
                TextView questTitle = (TextView) surveyMultiLayout.findViewById(R.id.partsSurveyTitle);
                questTitle.setText(surveyList.get(i).getSelect_name());
                EditText freeInputEdit = (EditText) surveyMultiLayout.findViewById(R.id.partsSurveyEdit);

                freeInputEdit.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                freeInputEdit.setTag(R.string.tag_no_2, i);

                // テキストボックスの入力制御
                freeInputEdit.setId(EDIT_VIEW_ID[i]);
                freeInputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        EditText mailEdit = (EditText) view;
                        // Input is recorded only when the box loses focus. Text typed while it
                        // still has focus is not yet in surveySendDataArray or on the confirm
                        // screen.
                        if (!b) {
                            int no = Integer.parseInt(String.valueOf(view.getTag(R.string.tag_no_2)));
                            TextView txtV = (TextView) findViewById(VIEW_ID[no]);
                            txtV.setText(mailEdit.getText().toString());

                            String positionId = (String) view.getTag(R.string.tag_no_1);
                            Log.d("id", positionId);

                            // Empty text removes this question's entry. Non-empty text updates the
                            // existing entry or appends a new one, so each free-text s_id appears
                            // at most once.
                            if (mailEdit.getText().length() == 0) {
                                for (int j = 0; j < surveySendDataArray.length(); j++) {
                                    try {
                                        if (positionId.equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                            surveySendDataArray.remove(j);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            } else {
                                String inputTxt = mailEdit.getText().toString();
                                boolean findFlag = false;
                                for (int j = 0; j < surveySendDataArray.length(); j++) {
                                    try {
                                        if (positionId.equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                            surveySendDataArray.getJSONObject(j).put("free_text_input", inputTxt);
                                            findFlag = true;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                if (!findFlag) {
                                    JSONObject surveyObj = new JSONObject();
                                    try {
                                        surveyObj.put("s_id", positionId);
                                        surveyObj.put("free_text_input", inputTxt);
                                        surveySendDataArray.put(surveyObj);
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    }
                });
                editTextList.add(freeInputEdit);
                surveySelectLayout.addView(surveyMultiLayout);

                // 最終確認画面用レイアウト
                LinearLayout addLayout = new LinearLayout(this);
                addLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams addMultiParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                addMultiParams.setMargins(0, rightSpace2, 0, 0);
                addLayout.setLayoutParams(addMultiParams);

                TextView addSurveyTxt = new TextView(this);
                addSurveyTxt.setText(surveyList.get(i).getSelect_name());
                addSurveyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                TextView addSurveyFreeTxt = new TextView(this);
                // Free-text confirm views get no GONE, so their title always shows, even when the
                // input is empty.
                addSurveyFreeTxt.setId(VIEW_ID[i]);
                addSurveyFreeTxt.setGravity(Gravity.LEFT | Gravity.TOP);
                addSurveyFreeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                LinearLayout.LayoutParams addparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                addparams2.setMargins(rightSpace2, rightSpace, rightSpace2, 0);
                addSurveyFreeTxt.setLayoutParams(addparams2);
                addLayout.addView(addSurveyTxt);
                addLayout.addView(addSurveyFreeTxt);
                surveyConfirmLayout.addView(addLayout);
            }
        }

        // Each list holds only one kind of input, so a position in these lists is not the survey
        // index i. Use tag_no_2 for that. With an empty survey, both lists are empty.
        mSurveyCheckBoxList = checkBoxList;
        mSurveyEditTextList = editTextList;
    }

}
