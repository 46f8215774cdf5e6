/*
 * Declares the state of a user information settings screen: text fields for name, contact, address
 * and birth date, spinners for prefecture, city, sex and constellation, a birth-date picker, an
 * error dialog, and a map of PairAdapters keyed by integer. Two Intent extra key names,
 * "is_first_horoscope" and "is_overwrite", are defined alongside the flags they match.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.calronex.kbcapp.adapter.PairAdapter;

/** ユーザー情報設定画面 **/
public class SettingsPrivateActivity extends RnbBaseActivity {
    // CHECKSTYLE:OFF
    /** local const **/
    private final boolean DEBUG = false;
    private final String TAG = SettingsPrivateActivity.class.getSimpleName();

    private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
    Spinner selectAddrPrefSpinner;
    Spinner selectAddrCitySpinner;
    EditText nameText;
    EditText kanaText;
    EditText mailText;
    EditText telText;
    EditText roomText;
    EditText zipcodeText;
    EditText townText;
    EditText cityText;
    EditText birthDateText;
    EditText contributionNameText;
    DatePickerDialog birthDateDialog;
    Spinner selectSexSpinner;
    Spinner selectConstellationSpinner;
    AlertDialog.Builder inputErrDialog;
    /**
     * Keyed by Integer to a PairAdapter each.
     */
    Map<Integer, PairAdapter> addrCityAdapterMap = new HashMap<Integer, PairAdapter>();
    String inputErrMsg;

    /**
     * Flags matching the two Intent extra keys declared below.
     */
    private boolean isOverWrite;
    private boolean isFirstSettingHoroscope;

    private FirebaseAnalytics mFirebaseAnalytics;

    // ユーザー情報 Intent エクストラキー
    static final String INTENT_EXTRA_KEY_IS_FIRST_HOROSCOPE = "is_first_horoscope";
    // ユーザー情報 Intent エクストラキー
    static final String INTENT_EXTRA_KEY_IS_OVERWRITE = "is_overwrite";


    // CHECKSTYLE:ON

}
