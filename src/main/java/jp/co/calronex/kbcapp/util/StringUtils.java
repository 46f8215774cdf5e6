/*
 * Static string helpers: a blank check, a mail-address pattern test, a weekday label lookup and
 * stack-trace formatting. None of them uses the DialogFragment base class.
 */
package jp.co.calronex.kbcapp.util;

import android.app.DialogFragment;

/**
 * 文字列で使うUtilityクラス<br>
 */
public class StringUtils extends DialogFragment{
	
	/** radikoのパッケージ名 */
	public static final String RADIKO_APP_PACK = "jp.radiko.Player";
	
	/**
	 * 文字列が空の場合trueを返す。
	 * @param str 文字列
	 * @return nullや空文字の場合true
	 */
	public static boolean isEmptyTrm(String str) {
	
		// trim() strips leading and trailing characters up to U+0020, so a string of only spaces,
		// tabs or newlines counts as empty.
		if (str == null || str.trim().length() == 0) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 有効なメールアドレスの場合はfalseを返す
	 * @param email メールアドレス
	 * @return 無効なメールアドレスの場合true
	 */
	public static boolean isInvalidMailAddress(String email) {
		
		// matches() must cover the whole string, and the domain needs at least one dot; a null
		// argument throws NullPointerException.
		if (!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * 【Calendar版】
	 * 文字列の曜日を返す。
	 * @param dayOfWeek
	 */
	public static String getWeekDay(int dayOfWeek) {
		
		String[] week = { "(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)" };
		// Expects Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday): Calendar.MONDAY, 2,
		// gives index 1 and "(月)". Any other value throws ArrayIndexOutOfBoundsException.
		return week[dayOfWeek - 1];
	}

	/**
	 * 例外のスタックトレースを文字列で返す。
	 * @param e
	 * @return スタックトレース文字列
	 */
    public static String convertStackTrace(Exception e) {
    	
        StackTraceElement[] s = e.getStackTrace();

        String str;
        // e.getClass() prints as "class " plus the full name, and a null message prints as "null";
        // causes are not included.
        str = e.getClass() + ":" + e.getMessage() + "\n";
        for (StackTraceElement element : s) {

        	str += element.toString() + "\n";
        }
        
        return str;
    }
    
    
    
}
