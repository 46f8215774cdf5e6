package jp.co.calronex.kbcapp.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Prefs in which today's login bonus is already given, so no bonus dialog comes between a test's steps. */
final class LoginPoint {
    private LoginPoint() {
    }

    static SharedPreferences.Editor givenToday(Context context) {
        return SpAppPref.getPref(context).edit().putString("pointDate", today());
    }

    /** Today as the app writes it under "pointDate" once the login bonus is answered. */
    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }
}
