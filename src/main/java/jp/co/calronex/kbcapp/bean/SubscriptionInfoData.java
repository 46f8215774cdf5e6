/*
 * Builds one configuration from a single JSONObject: title and view text, three link label/URL
 * pairs, paired use_ and require_ string flags, numbered survey texts, and present and survey
 * lists parsed from nested arrays. After construction the object is a Serializable holder whose
 * public fields can be read or written directly or through the matching getters and setters. Keys
 * read with getString or getInt must be present, or construction stops with a JSONException.
 */
package jp.co.calronex.kbcapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfoData implements Serializable {
	/**
	 * Fixed stream identifier; serialized instances stay readable after edits only while this
	 * value and the field types remain compatible.
	 */
	private static final long serialVersionUID = -5405667881580492342L;

	/**
	 * survey2 through survey10 have no initializer, so they are null until the constructor assigns
	 * them from keys of the same names; they are unrelated to the survey list further down.
	 */
	public String survey10;
	public String survey2;
	public String survey3;
	public String survey4;
	public String survey5;
	public String survey6;
	public String survey7;
	public String survey8;
	public String survey9;
	/**
	 * These initial values matter only for fields the constructor leaves alone; every key it reads
	 * with getString replaces the initializer of its field.
	 */
	public int id = 0;
	public String title = "";
	public String use_address = "";
	public String use_pic = "";
	public String per_pic = "";
	public String per_mov = "";
	public String per_file = "";
	public String use_furigana = "";
	public String use_nickname = "";
	public String use_age = "";
	public String use_sex = "";
	public String use_mailaddress = "";
	public String use_tel = "";
	public String use_blood = "";
	public String use_keyword = "";
	public String use_present = "";
	public String use_impression = "";
	public String use_survey = "";
	public String survey_title = "";
	public String require_pic = "";
	public String require_furigana = "";
	public String require_nickname = "";
	public String require_age = "";
	public String require_sex = "";
	public String require_mailaddress = "";
	public String require_tel = "";
	public String require_blood = "";
	public String require_keyword = "";
	public String require_present = "";
	public String require_impression = "";
	public String require_survey = "";
	public String viewtext = "";
	public String present_name = "";
	/**
	 * The constructor replaces both lists with newly built ArrayLists; their element types are
	 * Serializable, which lets the whole object serialize.
	 */
	public List<SubscriptionPresentData> present = new ArrayList<SubscriptionPresentData>();
	public List<SubscriptionSurveyData> survey = new ArrayList<SubscriptionSurveyData>();
	public String impression_title = "";
	public String link_label = "";
	public String link_url = "";
	public String link_label2 = "";
	public String link_url2 = "";
	public String link_label3 = "";
	public String link_url3 = "";

	/**
	 * These "0" defaults are overwritten, because the constructor reads use_koukoku,
	 * koukoku_timing, use_free_text, free_text and use_gacha with getString.
	 */
	public String use_koukoku = "0";
	public String koukoku_timing = "0";
	public String top_img = "";

	public String use_free_text = "0";
	public String free_text = "";

	public String use_gacha = "0";
	/**
	 * Of this group, only gacha_id has a key that may be missing: it is read only when use_gacha
	 * is "1".
	 */
	public int gacha_id = 0;

	public String use_zokusei = "";
	public String use_occupation = "";	// 本人項目：職業
	public String use_income = "";		// 本人項目：年収
	public String use_structure = "";	// 本人項目：家族構成
	public String use_housing = "";		// 本人項目：住宅
	public String use_generation = "";	// 本人項目：世代
	public String use_interest = "";	// 本人項目：興味関心
	public String use_hobby = "";		// 本人項目：趣味嗜好
	public String require_occupation = "";
	public String require_income = "";
	public String require_structure = "";
	public String require_housing = "";
	public String require_generation = "";
	public String require_interest = "";
	public String require_hobby = "";

	/**
	 * use_admob is a required int key, while the other fields in this group come from optString or
	 * optInt, so responses without those keys still parse.
	 */
	public int use_admob = 0;
	public String use_email_opt_in = "";
	public String require_email_opt_in = "";
	public int prize_category = 0;
	public String data_collection_flag = "";
	public String google_storage_path = "";


	public SubscriptionInfoData(JSONObject obj)
	throws JSONException {
		// id is read as text and converted with Integer.parseInt, so "42" gives 42, while "abc"
		// throws NumberFormatException rather than JSONException.
		this.setId(Integer.parseInt(obj.getString("id")));
		this.setViewtext(obj.getString("viewtext"));
		this.setLink_label(obj.getString("link_label"));
		this.setLink_url(obj.getString("link_url"));
		this.setLink_label2(obj.getString("link_label2"));
		this.setLink_url2(obj.getString("link_url2"));
		this.setLink_label3(obj.getString("link_label3"));
		this.setLink_url3(obj.getString("link_url3"));
		this.setTitle(obj.getString("title"));
		this.setUse_pic(obj.getString("use_pic"));
		this.setPer_pic(obj.getString("per_pic"));
		this.setPer_mov(obj.getString("per_mov"));
		this.setPer_file(obj.getString("per_file"));
		this.setUse_furigana(obj.getString("use_furigana"));
		this.setUse_nickname(obj.getString("use_nickname"));
		this.setUse_age(obj.getString("use_age"));
		this.setUse_sex(obj.getString("use_sex"));
		this.setUse_mailaddress(obj.getString("use_mailaddress"));
		this.setUse_tel(obj.getString("use_tel"));
		this.setUse_blood(obj.getString("use_blood"));
		this.setUse_keyword(obj.getString("use_keyword"));
		this.setUse_present(obj.getString("use_present"));
		this.setUse_impression(obj.getString("use_impression"));
		this.setUse_survey(obj.getString("use_survey"));
		this.setSurvey_title(obj.getString("survey_title"));
		// Each require_ key is read separately from its use_ key; the constructor does not check
		// that the two agree.
		this.setRequire_pic(obj.getString("require_pic"));
		this.setRequire_furigana(obj.getString("require_furigana"));
		this.setRequire_nickname(obj.getString("require_nickname"));
		this.setRequire_age(obj.getString("require_age"));
		this.setRequire_sex(obj.getString("require_sex"));
		this.setRequire_mailaddress(obj.getString("require_mailaddress"));
		this.setRequire_tel(obj.getString("require_tel"));
		this.setRequire_blood(obj.getString("require_blood"));
		this.setRequire_keyword(obj.getString("require_keyword"));
		this.setRequire_present(obj.getString("require_present"));
		this.setRequire_impression(obj.getString("require_impression"));
		this.setRequire_survey(obj.getString("require_survey"));
		this.setPresent_name(obj.getString("present_name"));

		// The present list starts empty and stays empty when the value reads as the text "null".
		// Otherwise the text is parsed again as a JSONArray, so it must be array text. For
		// example, [{"present_no":"1","present_name":"A"}] gives one entry, and [] gives an empty
		// list.
		List<SubscriptionPresentData> presentList = new ArrayList<SubscriptionPresentData>();
		if (!"null".equals(obj.getString("present"))) {
			JSONArray presentJsonArray = new JSONArray(obj.getString("present"));
	        for (int i = 0; i < presentJsonArray.length(); i++) {
	        	// getJSONObject and both getString calls throw JSONException when an element is
	        	// not an object or lacks present_no or present_name, which aborts the whole
	        	// constructor.
	        	JSONObject presentObject = presentJsonArray.getJSONObject(i);
	        	SubscriptionPresentData data =new SubscriptionPresentData();
	        	data.setPresentNo(presentObject.getString("present_no"));
	        	data.setPresentName(presentObject.getString("present_name"));
	        	presentList.add(data);
	        }
		}
		this.setImpression_title(obj.getString("impression_title"));
		// This replaces the field's initial list with the newly built one rather than adding to
		// it.
		this.setPresent(presentList);

		// Follows the same steps as present, but renames keys on the way: survey_no goes to p_id,
		// survey_name to select_name and survey_type to free_text_flg. For example,
		// {"survey_no":"3","survey_name":"X","survey_type":"1"} yields p_id "3", select_name "X"
		// and free_text_flg "1".
		List<SubscriptionSurveyData> surveyList = new ArrayList<SubscriptionSurveyData>();
		if (!"null".equals(obj.getString("survey"))) {
			JSONArray surveyJsonArray = new JSONArray(obj.getString("survey"));
	        for (int i = 0; i < surveyJsonArray.length(); i++) {
	        	JSONObject surveyObject = surveyJsonArray.getJSONObject(i);
	        	SubscriptionSurveyData data =new SubscriptionSurveyData();
	        	data.setP_id(surveyObject.getString("survey_no"));
	        	data.setSelect_name(surveyObject.getString("survey_name"));
	        	data.setFree_text_flg(surveyObject.getString("survey_type"));
	        	surveyList.add(data);
	        }
		}

		this.setSurvey(surveyList);

		// Each numbered survey text is a separate required scalar key, distinct from the survey
		// array parsed above.
		this.setSurvey2(obj.getString("survey2"));
		this.setSurvey3(obj.getString("survey3"));
		this.setSurvey4(obj.getString("survey4"));
		this.setSurvey5(obj.getString("survey5"));
		this.setSurvey6(obj.getString("survey6"));
		this.setSurvey7(obj.getString("survey7"));
		this.setSurvey8(obj.getString("survey8"));
		this.setSurvey9(obj.getString("survey9"));
		this.setSurvey10(obj.getString("survey10"));

		this.setUse_koukoku(obj.getString("use_koukoku")); // 広告利用有無
		this.setKoukoku_timing(obj.getString("koukoku_timing"));
		// top_img is filled from the key app_img_filename1, not from a key named top_img, so
		// renaming either side means editing this line.
		this.setTop_img(obj.getString("app_img_filename1"));

		this.setUse_free_text(obj.getString("use_free_text")); // 受検者からのメッセージ欄の入力
		this.setFree_text(obj.getString("free_text"));

		// use_gacha must be stored before the check below, because the check reads it back through
		// getUse_gacha.
		this.setUse_gacha(obj.getString("use_gacha")); // ガチャ利用有無
		// Only the exact string "1" leads to reading gacha_id; "0", "" or " 1" all take the else
		// branch, so those responses need no gacha_id key. getInt throws if the key is missing or
		// not numeric.
		if ("1".equals(this.getUse_gacha())){
			this.setGacha_Id(obj.getInt("gacha_id")); // ガチャID
		} else {
			this.setGacha_Id(0);
		}

		// Every attribute flag and require_ flag in this run is read with getString and is
		// therefore required.
		this.setUse_zokusei(obj.getString("use_zokusei"));
		this.setUse_occupation(obj.getString("use_occupation"));
		this.setUse_income(obj.getString("use_income"));
		this.setUse_structure(obj.getString("use_structure"));
		this.setUse_housing(obj.getString("use_housing"));
		this.setUse_generation(obj.getString("use_generation"));
		this.setUse_interest(obj.getString("use_interest"));
		this.setUse_hobby(obj.getString("use_hobby"));
		this.setRequire_occupation(obj.getString("require_occupation"));
		this.setRequire_income(obj.getString("require_income"));
		this.setRequire_structure(obj.getString("require_structure"));
		this.setRequire_housing(obj.getString("require_housing"));
		this.setRequire_generation(obj.getString("require_generation"));
		this.setRequire_interest(obj.getString("require_interest"));
		this.setRequire_hobby(obj.getString("require_hobby"));

		// getInt throws if use_admob is missing or not a number. The next five reads use opt
		// variants, which give "" for an absent string key and 0 for an absent or non-numeric
		// prize_category.
		this.setUse_admob(obj.getInt("use_admob"));
		this.setUse_email_opt_in(obj.optString("use_email_opt_in"));
		this.setRequire_email_opt_in(obj.optString("require_email_opt_in"));
		this.setPrize_category(obj.optInt("prize_category"));
		this.setData_collection_flag(obj.optString("data_collection_flag"));
		this.setGoogle_storage_path(obj.optString("google_storage_path"));
	}


	/**
	 * The accessors below only read or write the public fields; none of them validates input, so
	 * setters accept null, and callers can bypass them by assigning fields directly.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUse_address() {
		return use_address;
	}

	public String getUse_pic() {
		return use_pic;
	}

	public void setUse_pic(String use_pic) {
		this.use_pic = use_pic;
	}

	public String getPer_pic() {
		return per_pic;
	}

	public void setPer_pic(String per_pic) {
		this.per_pic = per_pic;
	}

	public String getPer_mov() {
		return per_mov;
	}

	public void setPer_mov(String per_mov) {
		this.per_mov = per_mov;
	}

	public String getPer_file() {
		return per_file;
	}

	public void setPer_file(String per_file) {
		this.per_file = per_file;
	}


	public String getUse_furigana() {
		return use_furigana;
	}

	public void setUse_furigana(String use_furigana) {
		this.use_furigana = use_furigana;
	}

	public String getUse_nickname() {
		return use_nickname;
	}

	public void setUse_nickname(String use_nickname) {
		this.use_nickname = use_nickname;
	}

	public String getUse_age() {
		return use_age;
	}

	public void setUse_age(String use_age) {
		this.use_age = use_age;
	}

	public String getUse_sex() {
		return use_sex;
	}

	public void setUse_sex(String use_sex) {
		this.use_sex = use_sex;
	}

	public String getUse_mailaddress() {
		return use_mailaddress;
	}

	public void setUse_mailaddress(String use_mailaddress) {
		this.use_mailaddress = use_mailaddress;
	}

	public String getUse_tel() {
		return use_tel;
	}

	public void setUse_tel(String use_tel) {
		this.use_tel = use_tel;
	}

	public String getUse_blood() {
		return use_blood;
	}

	public void setUse_blood(String use_blood) {
		this.use_blood = use_blood;
	}

	public String getUse_keyword() {
		return use_keyword;
	}

	public void setUse_keyword(String use_keyword) {
		this.use_keyword = use_keyword;
	}

	public String getUse_present() {
		return use_present;
	}

	public void setUse_present(String use_present) {
		this.use_present = use_present;
	}

	public String getUse_impression() {
		return use_impression;
	}

	public void setUse_impression(String use_impression) {
		this.use_impression = use_impression;
	}

	public String getUse_survey() {
		return use_survey;
	}

	public void setUse_survey(String use_survey) {
		this.use_survey = use_survey;
	}

	public String getSurvey_title() {
		return survey_title;
	}

	public void setSurvey_title(String survey_title) {
		this.survey_title = survey_title;
	}

	public String getRequire_pic() {
		return require_pic;
	}

	public void setRequire_pic(String require_pic) {
		this.require_pic = require_pic;
	}

	public String getRequire_furigana() {
		return require_furigana;
	}

	public void setRequire_furigana(String require_furigana) {
		this.require_furigana = require_furigana;
	}

	public String getRequire_nickname() {
		return require_nickname;
	}

	public void setRequire_nickname(String require_nickname) {
		this.require_nickname = require_nickname;
	}

	public String getRequire_age() {
		return require_age;
	}

	public void setRequire_age(String require_age) {
		this.require_age = require_age;
	}

	public String getRequire_sex() {
		return require_sex;
	}

	public void setRequire_sex(String require_sex) {
		this.require_sex = require_sex;
	}

	public String getRequire_mailaddress() {
		return require_mailaddress;
	}

	public void setRequire_mailaddress(String require_mailaddress) {
		this.require_mailaddress = require_mailaddress;
	}

	public String getRequire_tel() {
		return require_tel;
	}

	public void setRequire_tel(String require_tel) {
		this.require_tel = require_tel;
	}

	public String getRequire_blood() {
		return require_blood;
	}

	public void setRequire_blood(String require_blood) {
		this.require_blood = require_blood;
	}

	public String getRequire_keyword() {
		return require_keyword;
	}

	public void setRequire_keyword(String require_keyword) {
		this.require_keyword = require_keyword;
	}

	public String getRequire_present() {
		return require_present;
	}

	public void setRequire_present(String require_present) {
		this.require_present = require_present;
	}

	public String getRequire_impression() {
		return require_impression;
	}

	public void setRequire_impression(String require_impression) {
		this.require_impression = require_impression;
	}

	public String getRequire_survey() {
		return require_survey;
	}

	public void setRequire_survey(String require_survey) {
		this.require_survey = require_survey;
	}

	public String getViewtext() {
		return viewtext;
	}

	public void setViewtext(String viewtext) {
		this.viewtext = viewtext;
	}

	public String getPresent_name() {
		return present_name;
	}

	public void setPresent_name(String present_name) {
		this.present_name = present_name;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's additions or removals change this
	 * object's present data.
	 */
	public List<SubscriptionPresentData> getPresent() {
		return present;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show through getPresent.
	 */
	public void setPresent(List<SubscriptionPresentData> present) {
		this.present = present;
	}

	public String getImpression_title() {
		return impression_title;
	}

	public void setImpression_title(String impression_title) {
		this.impression_title = impression_title;
	}

	public String getLink_label() {
		return link_label;
	}

	public void setLink_label(String link_label) {
		this.link_label = link_label;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getLink_label2() {
		return link_label2;
	}

	public void setLink_label2(String link_label2) {
		this.link_label2 = link_label2;
	}

	public String getLink_url2() {
		return link_url2;
	}

	public void setLink_url2(String link_url2) {
		this.link_url2 = link_url2;
	}

	public String getLink_label3() {
		return link_label3;
	}

	public void setLink_label3(String link_label3) {
		this.link_label3 = link_label3;
	}

	public String getLink_url3() {
		return link_url3;
	}

	public void setLink_url3(String link_url3) {
		this.link_url3 = link_url3;
	}

	/**
	 * Like getPresent, this hands out the live list rather than a copy.
	 */
	public List<SubscriptionSurveyData> getSurvey() {
		return survey;
	}

	/**
	 * Stores the given list by reference, just as setPresent does.
	 */
	public void setSurvey(List<SubscriptionSurveyData> survey) {
		this.survey = survey;
	}

	/**
	 * The getters for survey2 to survey10 are spelled getsurveyN with a lowercase s, while the
	 * setters use setSurveyN.
	 */
	public String getsurvey2() {
		return survey2;
	}

	public void setSurvey2(String survey2) {
		this.survey2 = survey2;
	}

	public String getsurvey3() {
		return survey3;
	}

	public void setSurvey3(String survey3) {
		this.survey3 = survey3;
	}

	public String getsurvey4() {
		return survey4;
	}

	public void setSurvey4(String survey4) {
		this.survey4 = survey4;
	}

	public String getsurvey5() {
		return survey5;
	}

	public void setSurvey5(String survey5) {
		this.survey5 = survey5;
	}

	public String getsurvey6() {
		return survey6;
	}

	public void setSurvey6(String survey6) {
		this.survey6 = survey6;
	}

	public String getsurvey7() {
		return survey7;
	}

	public void setSurvey7(String survey7) {
		this.survey7 = survey7;
	}

	public String getsurvey8() {
		return survey8;
	}

	public void setSurvey8(String survey8) {
		this.survey8 = survey8;
	}

	public String getsurvey9() {
		return survey9;
	}

	public void setSurvey9(String survey9) {
		this.survey9 = survey9;
	}

	public String getsurvey10() {
		return survey10;
	}

	public void setSurvey10(String survey10) {
		this.survey10 = survey10;
	}

	/**
	 * Holds "0" only if the field was never assigned; after construction it is whatever text
	 * use_koukoku carried.
	 */
	public String getUse_koukoku() {
		return use_koukoku;
	}

	public void setUse_koukoku(String use_koukoku) {
		this.use_koukoku = use_koukoku;
	}

	public String getKoukoku_timing() {
		return koukoku_timing;
	}

	public void setKoukoku_timing(String koukoku_timing) {
		this.koukoku_timing = koukoku_timing;
	}

	public String getTop_img() {
		return top_img;
	}

	public void setTop_img(String top_img) {
		this.top_img = top_img;
	}

	public String getUse_free_text() {
		return use_free_text;
	}

	public void setUse_free_text(String use_free_text) {
		this.use_free_text = use_free_text;
	}

	public String getFree_text() {
		return free_text;
	}

	public void setFree_text(String free_text) {
		this.free_text = free_text;
	}
	/**
	 * Changing use_gacha later does not touch gacha_id; the constructor is the only place where
	 * the two are linked.
	 */
	public String getUse_gacha() {
		return use_gacha;
	}

	public void setUse_gacha(String use_gacha) {
		this.use_gacha = use_gacha;
	}

	/**
	 * Returns 0 whenever use_gacha was not "1" at construction, unless setGacha_Id has been called
	 * since.
	 */
	public int getGacha_Id() {
		return gacha_id;
	}

	public void setGacha_Id(int gacha_id) {
		this.gacha_id = gacha_id;
	}

	/**
	 * use_zokusei is read like the other flags but has no require_ counterpart in this class.
	 */
	public String getUse_zokusei() {
		return this.use_zokusei;
	}
	public String getUse_occupation() {
		return this.use_occupation;
	}
	public String getUse_income() {
		return this.use_income;
	}
	public String getUse_structure() {
		return this.use_structure;
	}
	public String getUse_housing() {
		return this.use_housing;
	}
	public String getUse_generation() {
		return this.use_generation;
	}
	public String getUse_interest() {
		return this.use_interest;
	}
	public String getUse_hobby() {
		return this.use_hobby;
	}

	public String getRequire_occupation() {
		return this.require_occupation;
	}
	public String getRequire_income() {
		return this.require_income;
	}
	public String getRequire_structure() {
		return this.require_structure;
	}
	public String getRequire_housing() {
		return this.require_housing;
	}
	public String getRequire_generation() {
		return this.require_generation;
	}
	public String getRequire_interest() {
		return this.require_interest;
	}
	public String getRequire_hobby() {
		return this.require_hobby;
	}


	public void setUse_zokusei(String use_zokusei) {
		this.use_zokusei = use_zokusei;
	}
	public void setUse_occupation(String use_occupation) {
		this.use_occupation = use_occupation;
	}
	public void setUse_income(String use_income) {
		this.use_income = use_income;
	}
	public void setUse_structure(String use_structure) {
		this.use_structure = use_structure;
	}
	public void setUse_housing(String use_housing) {
		this.use_housing = use_housing;
	}
	public void setUse_generation(String use_generation) {
		this.use_generation = use_generation;
	}
	public void setUse_interest(String use_interest) {
		this.use_interest = use_interest;
	}
	public void setUse_hobby(String use_hobby) {
		this.use_hobby = use_hobby;
	}

	public void setRequire_occupation(String require_occupation) {
		this.require_occupation = require_occupation;
	}
	public void setRequire_income(String require_income) {
		this.require_income = require_income;
	}
	public void setRequire_structure(String require_structure) {
		this.require_structure = require_structure;
	}
	public void setRequire_housing(String require_housing) {
		this.require_housing = require_housing;
	}
	public void setRequire_generation(String require_generation) {
		this.require_generation = require_generation;
	}
	public void setRequire_interest(String require_interest) {
		this.require_interest = require_interest;
	}
	public void setRequire_hobby(String require_hobby) {
		this.require_hobby = require_hobby;
	}


	/**
	 * This flag is an int, unlike most use_ fields, which hold strings, so compare it numerically.
	 */
	public int getUse_admob() {
		return this.use_admob;
	}
	public void setUse_admob(int use_admob) {
		this.use_admob = use_admob;
	}

	/**
	 * Unlike the use_ flags read with getString, this one is "" when its key is absent instead of
	 * causing a JSONException.
	 */
	public String getUse_email_opt_in() {
		return this.use_email_opt_in;
	}
	public void setUse_email_opt_in(String use_email_opt_in) {
		this.use_email_opt_in = use_email_opt_in;
	}

	public String getRequire_email_opt_in() {
		return this.require_email_opt_in;
	}
	public void setRequire_email_opt_in(String require_email_opt_in) {
		this.require_email_opt_in = require_email_opt_in;
	}

	/**
	 * Returns 0 both when the key was absent and when optInt could not read it as a number, so 0
	 * does not tell those cases apart.
	 */
	public int getPrize_category() {
		return this.prize_category;
	}
	public void setPrize_category(int prize_category) {
		this.prize_category = prize_category;
	}

	/**
	 * Empty text when data_collection_flag was missing from the JSON.
	 */
	public String getData_collection_flag() {
		return data_collection_flag;
	}

	public void setData_collection_flag(String data_collection_flag) {
		this.data_collection_flag = data_collection_flag;
	}

	/**
	 * Empty text when google_storage_path was missing from the JSON.
	 */
	public String getGoogle_storage_path() {
		return this.google_storage_path;
	}

	public void setGoogle_storage_path(String google_storage_path) {
		this.google_storage_path = google_storage_path;
	}
}
