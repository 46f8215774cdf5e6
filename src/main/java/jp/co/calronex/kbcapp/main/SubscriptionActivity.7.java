package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;

/**
 * Form screen that collects address, profile fields, up to 15 attached files and survey answers,
 * and keeps them across recreation.
 */
public class SubscriptionActivity extends RnbBaseActivity {

	private boolean mUseSurvey2;
	private boolean mUseSurvey3;
	private boolean mUseSurvey4;
	private boolean mUseSurvey5;
	private boolean mUseSurvey6;
	private boolean mUseSurvey7;
	private boolean mUseSurvey8;
	private boolean mUseSurvey9;
	private boolean mUseSurvey10;

	EditText zipcodeText;
	Spinner selectPrefSp;
	Spinner selectCitySp;
	EditText cityText;
	EditText townText;
	EditText roomText;
	EditText nameText;
	Spinner selectSexSp;
	Spinner selectAgeSp;
	Spinner selectBloodSp;
	Spinner selectPresentSp;
	EditText mailText;
	EditText phoneText;
	EditText nicnameText;
	EditText furiganaText;
	EditText keywordText;
	EditText impressionText;
	EditText ssPhotoTitleText ;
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

	/**
	 * Each map holds the views of one survey question under the keys survey_type, editText,
	 * radioGroup, checkBoxList or survey_sp, depending on the type.
	 */
	private HashMap<String, Object> mSurveyHash2 = null;
	private HashMap<String, Object> mSurveyHash3 = null;
	private HashMap<String, Object> mSurveyHash4 = null;
	private HashMap<String, Object> mSurveyHash5 = null;
	private HashMap<String, Object> mSurveyHash6 = null;
	private HashMap<String, Object> mSurveyHash7 = null;
	private HashMap<String, Object> mSurveyHash8 = null;
	private HashMap<String, Object> mSurveyHash9 = null;
	private HashMap<String, Object> mSurveyHash10 = null;

	private List<CheckBox> mSurveyCheckBoxList;
	private List<EditText> mSurveyEditTextList;

	/**
	 * Which of the 15 file slots the user last chose, saved so a picker result can still be placed
	 * after recreation.
	 */
	int selectedPhotoButtonNo;
	String photoFilePath;
	String photoFileName;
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
	String photoFileName2;
	String photoFileName3;
	String photoFileName4;
	String photoFileName5;
	String photoFileName6;
	String photoFileName7;
	String photoFileName8;
	String photoFileName9;
	String photoFileName10;
	String photoFileName11;
	String photoFileName12;
	String photoFileName13;
	String photoFileName14;
	String photoFileName15;

	int fileType1;
	int fileType2;
	int fileType3;
	int fileType4;
	int fileType5;
	int fileType6;
	int fileType7;
	int fileType8;
	int fileType9;
	int fileType10;
	int fileType11;
	int fileType12;
	int fileType13;
	int fileType14;
	int fileType15;

	private boolean hasKoukokuFinished;

	SubscriptionInfoData selectData;
	String errMsg;
	AlertDialog.Builder subscriptionErrDialog;
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage;
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo;

	/**
	 * Every key here must match the restoring code. Optional fields are saved only when their use_
	 * flag is "1", so a missing key means the field was not on the form. selectData must already
	 * be set when this runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("PRIZE_KOUKOKU_FINISHED", hasKoukokuFinished);
		outState.putString("PRIZE_POSTCODE", zipcodeText.getText().toString());
		// Spinners are saved by position, so restoring is only right if the adapter lists the same
		// items in the same order.
		outState.putInt("PRIZE_PREF", selectPrefSp.getSelectedItemPosition());
		outState.putInt("PRIZE_CITY_CODE", selectCitySp.getSelectedItemPosition());
		outState.putString("PRIZE_CITY_TEXT", cityText.getText().toString());
		outState.putString("PRIZE_TOWN_TEXT", townText.getText().toString());
		outState.putString("PRIZE_ROOM_TEXT", roomText.getText().toString());
		outState.putString("PRIZE_NAME", nameText.getText().toString());

		if ("1".equals(selectData.getUse_furigana())) {
			outState.putString("PRIZE_FURIGANA", furiganaText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_nickname())) {
			outState.putString("PRIZE_NICKNAME", nicnameText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_tel())) {
			outState.putString("PRIZE_TEL", phoneText.getText().toString());
		}
		if ("1".equals(selectData.getUse_mailaddress())) {
			outState.putString("PRIZE_MAIL", mailText.getText().toString());
		}
		if ("1".equals(selectData.getUse_age())) {
			outState.putInt("PRIZE_AGE", selectAgeSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_sex())) {
			outState.putInt("PRIZE_SEX", selectSexSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_blood())) {
			outState.putInt("PRIZE_BLOOD",
					selectBloodSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_present())) {
			outState.putInt("PRIZE_PRESENT",
					selectPresentSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_keyword())) {
			outState.putString("PRIZE_KEYWORD", keywordText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_impression())) {
			outState.putString("PRIZE_KANSOU", impressionText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_pic())) {
			// Slots are numbered 1 to 15 in the keys. Slot 1 uses the unsuffixed fields
			// photoFilePath, photoFileName and ssPhotoTitleText, so slot 1 maps to FILEPATH1,
			// FILENAME1 and FILE_MEMO1.
			outState.putInt("PRIZE_SELECT_BTN_NO", selectedPhotoButtonNo);
			outState.putString("PRIZE_FILEPATH1", photoFilePath);
			outState.putString("PRIZE_FILEPATH2", photoFilePath2);
			outState.putString("PRIZE_FILEPATH3", photoFilePath3);
			outState.putString("PRIZE_FILEPATH4", photoFilePath4);
			outState.putString("PRIZE_FILEPATH5", photoFilePath5);
			outState.putString("PRIZE_FILEPATH6", photoFilePath6);
			outState.putString("PRIZE_FILEPATH7", photoFilePath7);
			outState.putString("PRIZE_FILEPATH8", photoFilePath8);
			outState.putString("PRIZE_FILEPATH9", photoFilePath9);
			outState.putString("PRIZE_FILEPATH10", photoFilePath10);
			outState.putString("PRIZE_FILEPATH11", photoFilePath11);
			outState.putString("PRIZE_FILEPATH12", photoFilePath12);
			outState.putString("PRIZE_FILEPATH13", photoFilePath13);
			outState.putString("PRIZE_FILEPATH14", photoFilePath14);
			outState.putString("PRIZE_FILEPATH15", photoFilePath15);
			outState.putString("PRIZE_FILENAME1", photoFileName);
			outState.putString("PRIZE_FILENAME2", photoFileName2);
			outState.putString("PRIZE_FILENAME3", photoFileName3);
			outState.putString("PRIZE_FILENAME4", photoFileName4);
			outState.putString("PRIZE_FILENAME5", photoFileName5);
			outState.putString("PRIZE_FILENAME6", photoFileName6);
			outState.putString("PRIZE_FILENAME7", photoFileName7);
			outState.putString("PRIZE_FILENAME8", photoFileName8);
			outState.putString("PRIZE_FILENAME9", photoFileName9);
			outState.putString("PRIZE_FILENAME10", photoFileName10);
			outState.putString("PRIZE_FILENAME11", photoFileName11);
			outState.putString("PRIZE_FILENAME12", photoFileName12);
			outState.putString("PRIZE_FILENAME13", photoFileName13);
			outState.putString("PRIZE_FILENAME14", photoFileName14);
			outState.putString("PRIZE_FILENAME15", photoFileName15);
			outState.putString("PRIZE_FILE_MEMO1", ssPhotoTitleText
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO2", ssPhotoTitleText2
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO3", ssPhotoTitleText3
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO4", ssPhotoTitleText4
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO5", ssPhotoTitleText5
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO6", ssPhotoTitleText6
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO7", ssPhotoTitleText7
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO8", ssPhotoTitleText8
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO9", ssPhotoTitleText9
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO10", ssPhotoTitleText10
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO11", ssPhotoTitleText11
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO12", ssPhotoTitleText12
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO13", ssPhotoTitleText13
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO14", ssPhotoTitleText14
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO15", ssPhotoTitleText15
					.getText().toString());
			outState.putInt("PRIZE_FILE_TYPE1", fileType1);
			outState.putInt("PRIZE_FILE_TYPE2", fileType2);
			outState.putInt("PRIZE_FILE_TYPE3", fileType3);
			outState.putInt("PRIZE_FILE_TYPE4", fileType4);
			outState.putInt("PRIZE_FILE_TYPE5", fileType5);
			outState.putInt("PRIZE_FILE_TYPE6", fileType6);
			outState.putInt("PRIZE_FILE_TYPE7", fileType7);
			outState.putInt("PRIZE_FILE_TYPE8", fileType8);
			outState.putInt("PRIZE_FILE_TYPE9", fileType9);
			outState.putInt("PRIZE_FILE_TYPE10", fileType10);
			outState.putInt("PRIZE_FILE_TYPE11", fileType11);
			outState.putInt("PRIZE_FILE_TYPE12", fileType12);
			outState.putInt("PRIZE_FILE_TYPE13", fileType13);
			outState.putInt("PRIZE_FILE_TYPE14", fileType14);
			outState.putInt("PRIZE_FILE_TYPE15", fileType15);
		}

		if ("1".equals(selectData.getUse_survey())) {
			ArrayList<String> valueList = new ArrayList<String>();
			for (CheckBox checkBox : mSurveyCheckBoxList) {
				if (checkBox.isChecked() == true) {
					// Each checkbox's tag under tag_no_1 is its answer value, and the checked
					// values are saved as one list.
					valueList.add(checkBox.getTag(R.string.tag_no_1).toString());
				}
			}

			outState.putStringArrayList("PRIZE_SURVEY_CHECK", valueList);

			for (EditText editText : mSurveyEditTextList) {
				// Text answers are keyed by the same tag, for example PRIZE_SURVEY_TEXT plus the
				// tag value.
				outState.putString(
						"PRIZE_SURVEY_TEXT"
								+ editText.getTag(R.string.tag_no_1).toString(),
						editText.getText().toString());
			}
		}
		// アンケート設問2～10
		for (int surveyNo = 2; 10 >= surveyNo; surveyNo++) {
			HashMap<String, Object> surveyHash = null;
			String PRIZE_SURVEY = "PRIZE_SURVEY_ANSWER"
					+String.valueOf(surveyNo);
			if(surveyNo==2){
				if(mUseSurvey2== false){
					continue;
				}
				surveyHash = mSurveyHash2;
			}else if(surveyNo==3){
				if(mUseSurvey3== false){
					continue;
				}
				surveyHash = mSurveyHash3;
			}else if(surveyNo==4){
				if(mUseSurvey4== false){
					continue;
				}
				surveyHash = mSurveyHash4;
			}else if(surveyNo==5){
				if(mUseSurvey5== false){
					continue;
				}
				surveyHash = mSurveyHash5;
			}else if(surveyNo==6){
				if(mUseSurvey6== false){
					continue;
				}
				surveyHash = mSurveyHash6;
			}else if(surveyNo==7){
				if(mUseSurvey7== false){
					continue;
				}
				surveyHash = mSurveyHash7;
			}else if(surveyNo==8){
				if(mUseSurvey8== false){
					continue;
				}
				surveyHash = mSurveyHash8;
			}else if(surveyNo==9){
				if(mUseSurvey9== false){
					continue;
				}
				surveyHash = mSurveyHash9;
			}else if(surveyNo==10){
				if(mUseSurvey10== false){
					continue;
				}
				surveyHash = mSurveyHash10;
			}

			if (surveyHash == null) {
				continue;
			}
			// survey_type is unboxed from the map, so a hash without that key throws here. Types 0
			// and 1 are free text, 2 is single choice, 3 is multiple choice and 4 is a pull-down;
			// any other value saves nothing.
			int type = (Integer) surveyHash.get(
					"survey_type");

			if (type == 0 || type == 1) {// 記述
				EditText editText = (EditText) surveyHash.get(
						"editText");

				outState.putString("PRIZE_SURVEY_ANSWER"+String.valueOf(surveyNo),
						editText.getText().toString());
			} else if (type == 2) {
				// 1択
				RadioGroup radioGroup = (RadioGroup) surveyHash.get(
						"radioGroup");
				// -1 means no button is checked. The key is then left out, so the restoring side
				// must read an absent key as unanswered.
				int rbId = radioGroup.getCheckedRadioButtonId();
				// 選択されている場合のみ保存
				if (rbId != -1) {
					RadioButton tag = (RadioButton) findViewById(rbId);
					// Each RadioButton carries its answer value as an Integer tag. That value is
					// saved, not the view id, because generated ids can differ after recreation.
					int val = (Integer) tag.getTag();
					outState.putInt(PRIZE_SURVEY, val);
				}

			} else if (type == 3) {
				// 複数回答
				ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel
						.autoCast(surveyHash.get(
								"checkBoxList"));
				ArrayList<Integer> valueList = new ArrayList<Integer>();
				for (CheckBox cb : checkBoxList) {
					Integer val = (Integer) cb.getTag();
					val.intValue();

					if (cb.isChecked() == true) {
						valueList.add(val);
					}
				}
				// The list is always saved, even when empty, so an empty list means "nothing
				// checked" rather than "not shown".
				outState.putIntegerArrayList(PRIZE_SURVEY, valueList);
			} else if (type == 4) {
				// プルダウン
				Spinner sp = (Spinner) surveyHash.get(
						"survey_sp");
				KeyValuePair entry = (KeyValuePair) sp.getSelectedItem();
				// An empty key marks the placeholder entry, so nothing is saved until a real
				// option is chosen.
				if (!"".equals(entry.getKey())) {
					outState.putString(PRIZE_SURVEY, entry.getKey());
				}
			}
		}
	}

	private void showServerErrorDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.alert_message_network_error);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming a network error closes the whole screen.
				finish();
			}
		});
		AlertDialog alert = b.create();
		alert.show();
	}

	private void hideKeyboard() {
		// Without focus there is no window token to pass, so the keyboard is left alone.
		if (getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * The message is read from errMsg now, so errMsg must be set before this call. Later changes
	 * to errMsg are not picked up by this builder.
	 */
	private void createSubscriptionAlertDialog() {
		subscriptionErrDialog = new AlertDialog.Builder(this);
		subscriptionErrDialog.setMessage(errMsg);
		subscriptionErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//닫기
			}
		});
		subscriptionErrDialog.create();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is ever requested, so only the first result is checked. A denial or
		// an empty result, as after a cancelled request, does nothing.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 許可がもらえた場合
			if (requestCode == 3) {
				pickFilenameFromGalleryPhoto();
			} else if (requestCode == 1) {
				pickFilenameFromGalleryMovie();
			} else if (requestCode == 4) {
				pickFilenameFromGalleryOther();
			}
		}
	}

	/**
	 * requestCode picks the kind of file: 3 is image, 1 is video, and anything else takes the
	 * other-file path. The same code goes into requestPermissions, so onRequestPermissionsResult
	 * can route the grant back to the matching picker.
	 */
	private void checkStoragePermission(int requestCode) {
		// From API 33, images and video go through the Photo Picker, which needs no storage
		// permission. Other files need READ_MEDIA_AUDIO instead.
		if (Build.VERSION.SDK_INT >= 33) {
			if (requestCode == 3 || requestCode == 1) {
				if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext())) {
					if (requestCode == 3) {
						photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
					}
					else {
						photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
					}
				} else {
					Toast.makeText(this,"この端末によるファイル選択(Photo Picker)はご利用できません。",Toast.LENGTH_SHORT).show();
				}
			}
			else {
				int permission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_MEDIA_AUDIO);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					pickFilenameFromGalleryOther();
				}
				else {
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_MEDIA_AUDIO},requestCode);
				}
			}
		} else {
			// Below API 33, the single READ_EXTERNAL_STORAGE permission covers every file kind.
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == 3) {
					pickFilenameFromGalleryPhoto();
				}
				else if (requestCode == 1) {
					pickFilenameFromGalleryMovie();
				}
				else {
					pickFilenameFromGalleryOther();
				}
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
			}
		}
	}
}
