/*
 * Serializable survey entry of three strings that start empty; SubscriptionInfoData fills p_id
 * from survey_no, select_name from survey_name and free_text_flg from survey_type.
 */
package jp.co.calronex.kbcapp.bean;

import java.io.Serializable;

public class SubscriptionSurveyData implements Serializable {
	private static final long serialVersionUID = -7556289082536533805L;

	public String p_id = "";
	public String select_name = "";
	public String free_text_flg = "";

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getSelect_name() {
		return select_name;
	}

	public void setSelect_name(String select_name) {
		this.select_name = select_name;
	}
	public String getFree_text_flg() {
		return free_text_flg;
	}

	public void setFree_text_flg(String free_text_flg) {
		this.free_text_flg = free_text_flg;
	}
}
