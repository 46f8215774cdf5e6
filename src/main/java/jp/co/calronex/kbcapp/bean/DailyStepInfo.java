/*
 * Pairs a date string with a long count; clone copies both fields through Object.clone, and
 * returns null after printing the stack trace if that call throws.
 */
package jp.co.calronex.kbcapp.bean;

/**
 * DailyStepInfo
 */
public class DailyStepInfo implements Cloneable {
	public String date;	// 日付
	public long count;	// カウント

	public DailyStepInfo( String date, long count ) {
		this.date = date;
		this.count = count;
	}

	public DailyStepInfo clone() {
		DailyStepInfo stepInfo = null;
		try {
			stepInfo = (DailyStepInfo)super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stepInfo;
	}
}
