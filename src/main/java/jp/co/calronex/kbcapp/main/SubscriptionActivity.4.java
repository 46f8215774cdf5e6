package jp.co.calronex.kbcapp.main;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.StringUtils;

/**
 * This is an entry form for a campaign. It has up to 15 photo slots, personal-data fields, nine
 * survey maps and an opt-in choice. Its input and confirm parts are two layouts in the same
 * activity.
 */
public class SubscriptionActivity extends RnbBaseActivity {

	/**
	 * 選択データ
	 */
	SubscriptionInfoData selectData;

	/**
	 * 写真画像
	 */
	ImageView photoImg,photoImg2,photoImg3,photoImg4,photoImg5,photoImg6,photoImg7,photoImg8,photoImg9,photoImg10,photoImg11,photoImg12,photoImg13,photoImg14,photoImg15;

	/**
	 * 写真画像のタイトル
	 */
	EditText ssPhotoTitleText,ssPhotoTitleText2,ssPhotoTitleText3,ssPhotoTitleText4,ssPhotoTitleText5,ssPhotoTitleText6,ssPhotoTitleText7,ssPhotoTitleText8,ssPhotoTitleText9,ssPhotoTitleText10,ssPhotoTitleText11,ssPhotoTitleText12,ssPhotoTitleText13,ssPhotoTitleText14,ssPhotoTitleText15;

	/**
	 * 画像ファイルパス
	 */
	String photoFilePath,photoFilePath2,photoFilePath3,photoFilePath4,photoFilePath5,photoFilePath6,photoFilePath7,photoFilePath8,photoFilePath9,photoFilePath10,photoFilePath11,photoFilePath12,photoFilePath13,photoFilePath14,photoFilePath15;


	/**
	 * ファイル種別
	 */
	int fileType1,fileType2,fileType3,fileType4,fileType5,fileType6,fileType7,fileType8,fileType9,fileType10,fileType11,fileType12,fileType13,fileType14,fileType15;

	/**
	 * メールアドレス
	 */
	EditText mailText;

	/**
	 * 名前入力欄
	 */
	EditText nameText;

	/**
	 * ふりがな入力欄
	 */
	EditText furiganaText;

	/**
	 * ニックネーム入力欄
	 */
	EditText nicnameText;

	/**
	 * 郵便番号入力欄
	 */
	EditText zipcodeText;

	/**
	 * 都道府県選択スピナー
	 */
	Spinner selectPrefSp;

	/**
	 * 市区郡町村選択スピナー
	 */
	Spinner selectCitySp;

	/**
	 * 市区郡町村入力
	 */
	EditText cityText;

	/**
	 * 町名・番地入力欄
	 */
	EditText townText;

	/**
	 * 施設名・部屋番号入力欄
	 */
	EditText roomText;

	/**
	 * キーワード入力
	 */
	EditText keywordText;

	/**
	 * 電話番号入力
	 */
	EditText phoneText;

	/**
	 * おめあて 選択スピナー
	 */
	Spinner selectPresentSp;

	/**
	 * スクロールView
	 */
	ScrollView scrollView;

	/**
	 * 選択年齢
	 */
	Spinner selectAgeSp;

	/**
	 * 選択性別
	 */
	Spinner selectSexSp;

	/**
	 * 選択血液型
	 */
	Spinner selectBloodSp;

	/**
	 * 選択都道府県
	 */
	KeyValuePair prefPairSelect;

	/**
	 *  選択市区町村
	 */
	KeyValuePair cityPairSelect;

	/**
	 * 感想入力欄
	 */
	EditText impressionText;

	/**
	 * 表示項目区分
	 */
	boolean isKeywordDisp, isFuriganaDisp, isNicnameDisp, isMailDisp, isAgeDisp, isSexDisp, isBloodDisp, isPresentDisp, isImpressionDisp,isTelDisp;

	/**
	 * アンケート表示区分
	 */
	boolean isSurveyDisp;

	/**
	 * お知らせのOPT-IN表示区分
	 */
	boolean isEmailOptInDisp;
	/**
	 * The confirm screen reads the checked button of this group only when isEmailOptInDisp is
	 * true.
	 */
	RadioGroup emailOptInGroup;

	/**
	 * アンケートマップ
	 */
	private HashMap<String, Object> mSurveyHash2,mSurveyHash3,mSurveyHash4,mSurveyHash5,mSurveyHash6,mSurveyHash7,mSurveyHash8,mSurveyHash9,mSurveyHash10;

	/**
	 * 入力データ(メールアドレス)
	 */
	String mailData;

	/**
	 * 入力データ(氏名)
	 */
	String nameData;


	/**
	 * 入力データ(郵便番号)
	 */
	String zipData;
	/**
	 * 入力データ(市区町村)
	 */
	String cityData;

	/**
	 * 入力データ(町名・番地)
	 */
	String townData;

	/**
	 * 入力データ(施設名・部屋番号)
	 */
	String roomData;

	/**
	 * 入力部分レイアウト
	 */
	LinearLayout subscriptionContributionLayout;

	/**
	 * 確認部分レイアウト
	 */
	LinearLayout subscriptionConfirmLayout;

	/**
	 * 名前表示区分
	 */
	boolean isNameDisp;

	/**
	 * 住所表示区分
	 */
	boolean isAddressDisp;


	/**
	 * 再生成後のサムネイル復元と確認画面の表示
	 */
	private void afterRecreateByKoukoku() {
        // Below API level 29 the input-form thumbnails are rebuilt from the stored paths. A slot
        // whose layout is still GONE while its path is set counts as not yet restored. Slots are
        // handled in order 1 to 15 because each one hides the add button shown by the slot before
        // it.
        if (Build.VERSION.SDK_INT < 29) {

			// 画像サムネイル再生成
			if(photoFilePath != null){
				// Slot 1 is checked through ssThumbLayout instead of a photoLayout and has no
				// add-button swap, because the first photo row is not added by a button.
				if(findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath, 1);
				}
			}

			// For slot n (2 to 15), restoring hides addPhotoButton n-1, shows photoLayout n and
			// then shows addPhotoButton n. This lets the user add the next photo after the last
			// restored one.
			if(photoFilePath2 != null){
				if(findViewById(R.id.photoLayout2).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath2, 2);
					findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
					findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath3 != null){
				if(findViewById(R.id.photoLayout3).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath3, 3);
					findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
					findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton3).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath4 != null){
				if(findViewById(R.id.photoLayout4).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath4, 4);
					findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
					findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton4).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath5 != null){
				if(findViewById(R.id.photoLayout5).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath5, 5);
					findViewById(R.id.addPhotoButton4).setVisibility(View.GONE);
					findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton5).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath6 != null){
				if(findViewById(R.id.photoLayout6).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath6, 6);
					findViewById(R.id.addPhotoButton5).setVisibility(View.GONE);
					findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton6).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath7 != null){
				if(findViewById(R.id.photoLayout7).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath7, 7);
					findViewById(R.id.addPhotoButton6).setVisibility(View.GONE);
					findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton7).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath8 != null){
				if(findViewById(R.id.photoLayout8).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath8, 8);
					findViewById(R.id.addPhotoButton7).setVisibility(View.GONE);
					findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton8).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath9 != null){
				if(findViewById(R.id.photoLayout9).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath9, 9);
					findViewById(R.id.addPhotoButton8).setVisibility(View.GONE);
					findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton9).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath10 != null){
				if(findViewById(R.id.photoLayout10).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath10, 10);
					findViewById(R.id.addPhotoButton9).setVisibility(View.GONE);
					findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton10).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath11 != null){
				if(findViewById(R.id.photoLayout11).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath11, 11);
					findViewById(R.id.addPhotoButton10).setVisibility(View.GONE);
					findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton11).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath12 != null){
				if(findViewById(R.id.photoLayout12).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath12, 12);
					findViewById(R.id.addPhotoButton11).setVisibility(View.GONE);
					findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton12).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath13 != null){
				if(findViewById(R.id.photoLayout13).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath13, 13);
					findViewById(R.id.addPhotoButton12).setVisibility(View.GONE);
					findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton13).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath14 != null){
				if(findViewById(R.id.photoLayout14).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath14, 14);
					findViewById(R.id.addPhotoButton13).setVisibility(View.GONE);
					findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton14).setVisibility(View.VISIBLE);
				}
			}

			// Slot 15 is the last slot. It hides addPhotoButton14 but shows no further add button,
			// which caps the form at 15 photos.
			if(photoFilePath15 != null){
				if(findViewById(R.id.photoLayout15).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath15, 15);
					findViewById(R.id.addPhotoButton14).setVisibility(View.GONE);
					findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
				}
			}

		}


		// These views are assigned only when their slot has a path. Slots without a path leave
		// them unset and hide the confirm row instead.
		ImageView ssPhoto,ssPhoto2,ssPhoto3,ssPhoto4,ssPhoto5,ssPhoto6,ssPhoto7,ssPhoto8,ssPhoto9,ssPhoto10,ssPhoto11,ssPhoto12,ssPhoto13,ssPhoto14,ssPhoto15;


		// キャンペーンタイトル
		String title = selectData.getTitle();

		mailData = mailText.getText().toString();
		nameData = nameText.getText().toString();
		String furiganaData = furiganaText.getText().toString();
		String nicnameData = nicnameText.getText().toString();
		zipData =  zipcodeText.getText().toString();
		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		prefPairSelect = (KeyValuePair)selectPrefSp.getSelectedItem();
		// Every spinner read here must have a selected item. getSelectedItem returns null on an
		// empty adapter, and getValue would then throw.
		String prefData = prefPairSelect.getValue();
		// The value is reset before the prefecture check so that no city from an earlier confirm
		// pass carries over.
		cityData = "";

		// spnner-city
		cityPairSelect = (KeyValuePair)selectCitySp.getSelectedItem();
		LinearLayout cityParentLayout = (LinearLayout)findViewById(R.id.ssCitySpParent);

		// 都道府県が選択肢か判定
		if(AppModel.MAIN_PREF_NAME_INFO.containsValue(prefData)){
			// 選択肢の場合
			cityData = cityPairSelect.getValue();
		} else {
			// 入力の場合
			cityData = cityText.getText().toString();
		}

		townData = townText.getText().toString();
		roomData = roomText.getText().toString();
		String keywordData = keywordText.getText().toString();

		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		KeyValuePair pairSelect = (KeyValuePair)selectBloodSp.getSelectedItem();
		String bloodData = pairSelect.getValue();
		KeyValuePair pairSelect2 = (KeyValuePair)selectAgeSp.getSelectedItem();
		String ageData = pairSelect2.getValue();

		String impression = impressionText.getText().toString();
		String phoneData = phoneText.getText().toString();

		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		String sexData = ((KeyValuePair)selectSexSp.getSelectedItem()).getValue();
		String presentData = ((KeyValuePair)selectPresentSp.getSelectedItem()).getValue();

		// 画像サムネイル読込
		final LinearLayout ssThumbnailLayout = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout);

		// The rebuild block above only tests for null, but here a path that StringUtils.isEmptyTrm
		// treats as empty also hides the confirm slot. The same test is used for every slot from 1
		// to 15.
		if(!StringUtils. isEmptyTrm(photoFilePath)){

			ssPhoto = (ImageView)findViewById(R.id.ssConfirmPhotoImage);
			// The confirm image shares the drawable already loaded into the input-form ImageView,
			// so the input thumbnail must be restored first. This is why the SDK-dependent rebuild
			// block above runs before this section.
			ssPhoto.setImageDrawable(photoImg.getDrawable());
			ssThumbnailLayout.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType1 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle = (TextView)findViewById(R.id.ssConfirmPhotoTitle);
			// The title comes from the slot's title field even when that field is empty. In that
			// case only the file name line, if any, is shown.
			ssThumbnailTitle.setText(titleText);
		} else {
			ssThumbnailLayout.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout2 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout2);

		if(!StringUtils. isEmptyTrm(photoFilePath2)){

			ssPhoto2 = (ImageView)findViewById(R.id.ssConfirmPhotoImage2);
			ssPhoto2.setImageDrawable(photoImg2.getDrawable());
			ssThumbnailLayout2.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText2.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType2 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText2)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle2 = (TextView)findViewById(R.id.ssConfirmPhotoTitle2);
			ssThumbnailTitle2.setText(titleText);
		} else {
			ssThumbnailLayout2.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout3 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout3);

		if(!StringUtils. isEmptyTrm(photoFilePath3)){

			ssPhoto3 = (ImageView)findViewById(R.id.ssConfirmPhotoImage3);
			ssPhoto3.setImageDrawable(photoImg3.getDrawable());
			ssThumbnailLayout3.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText3.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType3 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText3)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle3 = (TextView)findViewById(R.id.ssConfirmPhotoTitle3);
			ssThumbnailTitle3.setText(titleText);
		} else {
			ssThumbnailLayout3.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout4 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout4);

		if(!StringUtils. isEmptyTrm(photoFilePath4)){

			ssPhoto4 = (ImageView)findViewById(R.id.ssConfirmPhotoImage4);
			ssPhoto4.setImageDrawable(photoImg4.getDrawable());
			ssThumbnailLayout4.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText4.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType4 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText4)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle3 = (TextView)findViewById(R.id.ssConfirmPhotoTitle4);
			ssThumbnailTitle3.setText(titleText);
		} else {
			ssThumbnailLayout4.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout5 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout5);

		if(!StringUtils. isEmptyTrm(photoFilePath5)){

			ssPhoto5 = (ImageView)findViewById(R.id.ssConfirmPhotoImage5);
			ssPhoto5.setImageDrawable(photoImg5.getDrawable());
			ssThumbnailLayout5.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText5.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType5 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText5)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle5 = (TextView)findViewById(R.id.ssConfirmPhotoTitle5);
			ssThumbnailTitle5.setText(titleText);
		} else {
			ssThumbnailLayout5.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout6 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout6);

		if(!StringUtils. isEmptyTrm(photoFilePath6)){

			ssPhoto6 = (ImageView)findViewById(R.id.ssConfirmPhotoImage6);
			ssPhoto6.setImageDrawable(photoImg6.getDrawable());
			ssThumbnailLayout6.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText6.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType6 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText6)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle6 = (TextView)findViewById(R.id.ssConfirmPhotoTitle6);
			ssThumbnailTitle6.setText(titleText);
		} else {
			ssThumbnailLayout6.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout7 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout7);

		if(!StringUtils. isEmptyTrm(photoFilePath7)){

			ssPhoto7 = (ImageView)findViewById(R.id.ssConfirmPhotoImage7);
			ssPhoto7.setImageDrawable(photoImg7.getDrawable());
			ssThumbnailLayout7.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText7.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType7 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText7)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle7 = (TextView)findViewById(R.id.ssConfirmPhotoTitle7);
			ssThumbnailTitle7.setText(titleText);
		} else {
			ssThumbnailLayout7.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout8 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout8);

		if(!StringUtils. isEmptyTrm(photoFilePath8)){

			ssPhoto8 = (ImageView)findViewById(R.id.ssConfirmPhotoImage8);
			ssPhoto8.setImageDrawable(photoImg8.getDrawable());
			ssThumbnailLayout8.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText8.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType8 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText8)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle8 = (TextView)findViewById(R.id.ssConfirmPhotoTitle8);
			ssThumbnailTitle8.setText(titleText);
		} else {
			ssThumbnailLayout8.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout9 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout9);

		if(!StringUtils. isEmptyTrm(photoFilePath9)){

			ssPhoto9 = (ImageView)findViewById(R.id.ssConfirmPhotoImage9);
			ssPhoto9.setImageDrawable(photoImg9.getDrawable());
			ssThumbnailLayout9.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText9.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType9 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText9)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle9 = (TextView)findViewById(R.id.ssConfirmPhotoTitle9);
			ssThumbnailTitle9.setText(titleText);
		} else {
			ssThumbnailLayout9.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout10 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout10);

		if(!StringUtils. isEmptyTrm(photoFilePath10)){

			ssPhoto10 = (ImageView)findViewById(R.id.ssConfirmPhotoImage10);
			ssPhoto10.setImageDrawable(photoImg10.getDrawable());
			ssThumbnailLayout10.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText10.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType10 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText10)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle10 = (TextView)findViewById(R.id.ssConfirmPhotoTitle10);
			ssThumbnailTitle10.setText(titleText);
		} else {
			ssThumbnailLayout10.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout11 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout11);

		if(!StringUtils. isEmptyTrm(photoFilePath11)){

			ssPhoto11 = (ImageView)findViewById(R.id.ssConfirmPhotoImage11);
			ssPhoto11.setImageDrawable(photoImg11.getDrawable());
			ssThumbnailLayout11.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText11.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType11 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText11)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle11 = (TextView)findViewById(R.id.ssConfirmPhotoTitle11);
			ssThumbnailTitle11.setText(titleText);
		} else {
			ssThumbnailLayout11.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout12 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout12);

		if(!StringUtils. isEmptyTrm(photoFilePath12)){

			ssPhoto12 = (ImageView)findViewById(R.id.ssConfirmPhotoImage12);
			ssPhoto12.setImageDrawable(photoImg12.getDrawable());
			ssThumbnailLayout12.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText12.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType12 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText12)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle12 = (TextView)findViewById(R.id.ssConfirmPhotoTitle12);
			ssThumbnailTitle12.setText(titleText);
		} else {
			ssThumbnailLayout12.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout13 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout13);

		if(!StringUtils. isEmptyTrm(photoFilePath13)){

			ssPhoto13 = (ImageView)findViewById(R.id.ssConfirmPhotoImage13);
			ssPhoto13.setImageDrawable(photoImg13.getDrawable());
			ssThumbnailLayout13.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText13.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType13 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText13)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle13 = (TextView)findViewById(R.id.ssConfirmPhotoTitle13);
			ssThumbnailTitle13.setText(titleText);
		} else {
			ssThumbnailLayout13.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout14 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout14);

		if(!StringUtils. isEmptyTrm(photoFilePath14)){

			ssPhoto14 = (ImageView)findViewById(R.id.ssConfirmPhotoImage14);
			ssPhoto14.setImageDrawable(photoImg14.getDrawable());
			ssThumbnailLayout14.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText14.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType14 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText14)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle14 = (TextView)findViewById(R.id.ssConfirmPhotoTitle14);
			ssThumbnailTitle14.setText(titleText);
		} else {
			ssThumbnailLayout14.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout15 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout15);

		if(!StringUtils. isEmptyTrm(photoFilePath15)){

			ssPhoto15 = (ImageView)findViewById(R.id.ssConfirmPhotoImage15);
			ssPhoto15.setImageDrawable(photoImg15.getDrawable());
			ssThumbnailLayout15.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText15.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType15 == 4){
				titleS = ((TextView)findViewById(R.id.ssFileNameText15)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle15 = (TextView)findViewById(R.id.ssConfirmPhotoTitle15);
			ssThumbnailTitle15.setText(titleText);
		} else {
			ssThumbnailLayout15.setVisibility(View.GONE);
		}



		// キャンペーンタイトル
		TextView ssCampaignName = (TextView)findViewById(R.id.ssConfirmCampaign);
		ssCampaignName.setText(title);

		// メールアドレス
		TextView ssMailText = (TextView)findViewById(R.id.ssConfirmMail);
		ssMailText.setText(mailData);
		LinearLayout ssMaulLinear = (LinearLayout)findViewById(R.id.ssConfirmMailLayout);

		// 電話番号
		TextView ssPhoneNUm = (TextView)findViewById(R.id.ssConfirmPhone);
		ssPhoneNUm.setText(phoneData);
		LinearLayout ssPhoneLinear = (LinearLayout)findViewById(R.id.ssConfirmPhoneLayout);

		// 名前
		TextView ssName = (TextView)findViewById(R.id.ssConfirmKanji);
		ssName.setText(nameData);

		// ふりがな
		TextView ssFurigana = (TextView)findViewById(R.id.ssConfirmFurigana);
		ssFurigana.setText(furiganaData);
		LinearLayout ssFuriLinear = (LinearLayout)findViewById(R.id.ssConfirmFuriganaLayout);

		// 郵便番号
		TextView ssZipCode = (TextView)findViewById(R.id.ssConfirmZipcode);
		ssZipCode.setText(zipData);

		// 住所
		TextView ssAddr = (TextView)findViewById(R.id.ssConfirmAddr);
		// The parts are joined with no separator, and the room line follows a newline. For
		// example, "東京都" + "港区" + "1-2" with an empty room gives "東京都港区1-2" followed by an empty
		// second line.
		ssAddr.setText(prefData + cityData + townData + "\n" + roomData);

		// キーワード
		TextView ssKeyword = (TextView)findViewById(R.id.ssConfirmKeyword);
		ssKeyword.setText(keywordData);
		LinearLayout ssKeywordLinear = (LinearLayout)findViewById(R.id.ssConfirmKeywordLayout);

		// 血液型
		TextView ssBlood = (TextView)findViewById(R.id.ssConfirmBlood);
		ssBlood.setText(bloodData);
		LinearLayout ssBloodLinear = (LinearLayout)findViewById(R.id.ssConfirmBloodLayout);

		// 年齢
		TextView ssAge = (TextView)findViewById(R.id.ssConfirmAge);
		ssAge.setText(ageData);
		LinearLayout ssAgeLinear = (LinearLayout)findViewById(R.id.ssConfirmAgeLayout);

		// キャンペーンの感想
		TextView ssImpression = (TextView)findViewById(R.id.ssConfirmImpression);
		ssImpression.setText(impression);
		LinearLayout ssImpressionLinear = (LinearLayout)findViewById(R.id.ssConfirmImpressionLayout);

		// ニックネーム
		TextView ssNicname = (TextView)findViewById(R.id.ssConfirmNicname);
		ssNicname.setText(nicnameData);
		LinearLayout ssNicnameLinear = (LinearLayout)findViewById(R.id.ssConfirmNicnameLayout);

		// 性別
		TextView ssSex = (TextView)findViewById(R.id.ssConfirmSex);
		ssSex.setText(sexData);
		LinearLayout ssSexLinear = (LinearLayout)findViewById(R.id.ssConfirmSexLayout);

		// おめあて
		TextView ssPresent = (TextView)findViewById(R.id.ssConfirmPresent);
		ssPresent.setText(presentData);
		LinearLayout ssPresentLinear = (LinearLayout)findViewById(R.id.ssConfirmPresentLayout);

		// アンケートレイアウト
		LinearLayout surveyLayout =  (LinearLayout) findViewById(R.id.ssConfirmSurveyLayout);

		// Only numbers 2 to 9 pick their own map. Every other number, 1 included, falls to the
		// last branch and takes mSurveyHash10, so that map is rendered twice per call. Both passes
		// set the same text and visibility, so the screen ends up the same.
		for(int no = 1;no < 11;no++ ){

			HashMap<String, Object> hash = null;
			if(no ==2){hash = this.mSurveyHash2;}
			else if(no ==3){hash = this.mSurveyHash3;}
			else if(no ==4){hash = this.mSurveyHash4;}
			else if(no ==5){hash = this.mSurveyHash5;}
			else if(no ==6){hash = this.mSurveyHash6;}
			else if(no ==7){hash = this.mSurveyHash7;}
			else if(no ==8){hash = this.mSurveyHash8;}
			else if(no ==9){hash = this.mSurveyHash9;}
			else {hash = this.mSurveyHash10;}
			// 未設定のアンケートは処理しない
			if(hash == null){
				continue;
			}
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashS = (HashMap<String, Object>)hash;
			// Each survey map must hold an Integer under "survey_type". A missing key unboxes null
			// and throws. Values 0 to 4 are handled; any other value matches no case and leaves
			// that survey's confirm views untouched.
			int survey_type = (Integer)hashS.get("survey_type"); //0,1:入力タイプで共通

			int checkedId = 0;

			switch(survey_type){
				case 0:
				case 1:
					//  入力タイプの場合、
					//  [入力]ボックスに入力された値を表示
					@SuppressWarnings("unchecked")
					EditText ebox = (EditText)hash.get("editText");
					@SuppressWarnings("unchecked")
					TextView questionC = (TextView)hash.get("confirmEditText");

					String questionStr = ebox.getText().toString();
					// Survey types 0 and 1 are both free-text answers, so the confirm label copies
					// the text typed in the answer box.
					questionC.setText(questionStr);
					break;
				case 2:
					//  ラジオボタンタイプの場合、
					// 　選択(ボタンチェック)されたボタンのタグと、ラジオボタンマップのタグが一致するものを取得して表示
					@SuppressWarnings("unchecked")
					RadioGroup radioGroup = (RadioGroup)hash.get("radioGroup");
					// getCheckedRadioButtonId returns -1 when no button in the group is checked.
					// In that case checkedId stays -1, so no confirm item below matches and every
					// one is hidden.
					int checkedQaId = radioGroup.getCheckedRadioButtonId();
					if(checkedQaId != -1){
						//回答済み
						RadioButton rb = (RadioButton) findViewById(checkedQaId);
						// Each answer RadioButton must carry an Integer tag that matches a key in
						// radioButtons_confirm. Otherwise nothing is shown for that question.
						checkedId = (Integer)rb.getTag();
					}
					else{
						//未回答
						checkedId = -1;
					}

					@SuppressWarnings("unchecked")
					HashMap<Integer, TextView> radioButtons_confirm =  (HashMap<Integer, TextView>)AppModel.autoCast(hash.get("radioButtons_confirm"));
					for(Integer rb_key : radioButtons_confirm.keySet()){
						TextView rb_value = (TextView) radioButtons_confirm.get(rb_key);
						// The Integer key is unboxed and compared as an int with the checked tag.
						// Exactly the matching confirm item is shown and all others are hidden.
						if(rb_key == checkedId) {
							rb_value.setVisibility(View.VISIBLE);
						} else {
							rb_value.setVisibility(View.GONE);
						}
					}
					break;
				case 3:
					//  チェックボックスの場合、
					// 　選択(ボタンチェック)されたボックスのタグと、確認用リストのタグが一致するものを表示
					@SuppressWarnings("unchecked")
					ArrayList<CheckBox> checkBoxList =  (ArrayList<CheckBox>)AppModel.autoCast(hash.get("checkBoxList"));
					@SuppressWarnings("unchecked")
					ArrayList<TextView> checkBoxList_confirm =  (ArrayList<TextView>)AppModel.autoCast(hash.get("checkBoxList_confirm"));
					// This map is rebuilt for each checkbox survey, so checked states from one
					// survey never leak into another.
					HashMap<Integer, Boolean> checkBoxHash = new HashMap<Integer, Boolean>();
					int checked_id = -1;
					//チェックボックスが選択されているかHashMapに格納
					for(CheckBox checkBox : checkBoxList){
						checked_id = (Integer)checkBox.getTag();
						// Unchecked boxes are stored as false, not left out, so a confirm label
						// whose tag is in checkBoxList always finds an entry.
						if(checkBox.isChecked()){
							checkBoxHash.put(checked_id, true);
						} else {
							checkBoxHash.put(checked_id, false);
						}
					}

					// 回答HashMapとボタンタグが一致すれば表示
					for(TextView textView : checkBoxList_confirm){
						checked_id = (Integer)textView.getTag();
						// Every confirm TextView tag must also be a CheckBox tag in checkBoxList.
						// A tag with no entry gives null here, and unboxing null throws
						// NullPointerException.
						if(checkBoxHash.get(checked_id)){
							textView.setVisibility(View.VISIBLE);
						} else {
							textView.setVisibility(View.GONE);
						}
					}
					break;
				case 4:
					// 選択肢の場合、選択したもの表示
					@SuppressWarnings("unchecked")
					Spinner sp = (Spinner)hash.get("survey_sp");
					@SuppressWarnings("unchecked")
					TextView spTextView = (TextView)hash.get("survey_sp_confirm");

					KeyValuePair pair = (KeyValuePair)sp.getSelectedItem();
					// An empty key marks the spinner's unselected entry, so the confirm text is
					// cleared instead of showing that entry's label.
					if("".equals(pair.getKey())){
						spTextView.setText("");
					} else {
						spTextView.setText(pair.getValue());
					}
					break;
			}

		}

		// Address and name rows are only ever hidden here, never set back to VISIBLE. Their shown
		// state depends on the layout or on code outside this method.
		if(!isAddressDisp){
			findViewById(R.id.ssConfirmAddressLayout).setVisibility(View.GONE);
		}

		if(!isNameDisp){
			findViewById(R.id.ssConfirmNameLayout).setVisibility(View.GONE);
		}

		// Each optional confirm row is set explicitly both ways, so recalling this method after
		// the flags change gives the correct visibility.
		if(isKeywordDisp){
			ssKeywordLinear.setVisibility(View.VISIBLE);
		}else{
			ssKeywordLinear.setVisibility(View.GONE);
		}

		//　ふりがな
		if(isFuriganaDisp){
			ssFuriLinear.setVisibility(View.VISIBLE);
		}else{
			ssFuriLinear.setVisibility(View.GONE);
		}

		// ニックネーム
		if(isNicnameDisp){
			ssNicnameLinear.setVisibility(View.VISIBLE);
		}else{
			ssNicnameLinear.setVisibility(View.GONE);
		}

		// mail
		if(isMailDisp){
			ssMaulLinear.setVisibility(View.VISIBLE);
		}else{
			ssMaulLinear.setVisibility(View.GONE);
		}

		// Tel
		if(isTelDisp){
			ssPhoneLinear.setVisibility(View.VISIBLE);
		}else{
			ssPhoneLinear.setVisibility(View.GONE);
		}

		// Age
		if(isAgeDisp){
			ssAgeLinear.setVisibility(View.VISIBLE);
		}else{
			ssAgeLinear.setVisibility(View.GONE);
		}

		// Sex
		if(isSexDisp){
			ssSexLinear.setVisibility(View.VISIBLE);
		}else{
			ssSexLinear.setVisibility(View.GONE);
		}

		// Blood
		if(isBloodDisp){
			ssBloodLinear.setVisibility(View.VISIBLE);
		}else{
			ssBloodLinear.setVisibility(View.GONE);
		}

		// present
		if(isPresentDisp){
			ssPresentLinear.setVisibility(View.VISIBLE);
		}else{
			ssPresentLinear.setVisibility(View.GONE);
		}

		// impress
		if(isImpressionDisp){
			ssImpressionLinear.setVisibility(View.VISIBLE);
		}else{
			ssImpressionLinear.setVisibility(View.GONE);
		}

		// survey
		if(isSurveyDisp){
			surveyLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.VISIBLE);
			findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.VISIBLE);
		}else{
			surveyLayout.setVisibility(View.GONE);
			findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.GONE);
			findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.GONE);
		}

		if(isEmailOptInDisp){
			findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.VISIBLE);
			TextView emailOptIn = (TextView)findViewById(R.id.ssConfirmEmailOptIn);
			// A value of -1 means no choice was made, and it stays -1 unless one of the two known
			// buttons is checked.
			int optinInt = -1;
			// Only emailOptIn1 and emailOptIn0 are recognised. If neither is checked, optinInt
			// stays -1 and the confirm text is blank.
			int checkedId = emailOptInGroup.getCheckedRadioButtonId();
			if(checkedId == R.id.emailOptIn1){
				optinInt = 1;
			}else if(checkedId == R.id.emailOptIn0){
				optinInt = 0;
			}
			if(optinInt == 1){
				emailOptIn.setText("許可する");
			} else if(optinInt == 0){
				emailOptIn.setText("許可しない");
			} else {
				emailOptIn.setText("");
			}
		}else{
			findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.GONE);
		}

		// The input part is hidden and the confirm part shown only after every confirm field is
		// filled, so the user never sees a partly built confirm screen.
		subscriptionContributionLayout.setVisibility(View.GONE);
		subscriptionConfirmLayout.setVisibility(View.VISIBLE);

		// The scroll position carried over from the longer input form is reset, so the confirm
		// screen starts at the top.
		scrollView.scrollTo(0, 0);
	}
}
