/*
 * Serializable pair of a present number and a present name, both strings that start empty;
 * SubscriptionInfoData fills one for each element of its present array, from present_no and
 * present_name.
 */
package jp.co.calronex.kbcapp.bean;

import java.io.Serializable;

/**
 * 希望プレゼントデータ
 */
public class SubscriptionPresentData implements Serializable {
	private static final long serialVersionUID = 7623899867591903473L;

	public String present_no = ""; //プレゼント番号
	public String present_name = ""; //プレゼント名

	/**
	 * プレゼント番号の取得
	 */
	public String getPresentNo() {
		return present_no;
	}

	/**
	 * プレゼント番号の設定
	 */
	public void setPresentNo(String present_no) {
		this.present_no = present_no;
	}

	/**
	 * プレゼント名の取得
	 */
	public String getPresentName() {
		return present_name;
	}

	/**
	 * プレゼント名の設定
	 */
	public void setPresentName(String present_name) {
		this.present_name = present_name;
	}
}
