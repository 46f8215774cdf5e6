/*
 * Holds app-wide constants, including notification ids, the two prefecture codes with their names
 * and list indexes, profile choice labels and home slide names and keys, plus static helpers for
 * dates, age, mail checks and connectivity. One instance also caches per-prefecture location and
 * weather-point lists in maps keyed by prefecture code, and lazily owns the database helper.
 * Callers fill each cache with the set methods before reading it, and the exists methods report
 * whether any entry has been stored yet. The static helpers keep no state and can be called
 * without an instance.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.calronex.kbcapp.util.EnpDb;
import jp.co.calronex.kbcapp.util.StringUtils;

/**
 * AppModel.
 *
 * アプリの状態を管理するクラス.
 */
public class AppModel {
    static final String TAG = "AppModel";
    /**
     * Follows the build type flag, so debug-only logic turns off in release builds.
     */
    static final boolean DEBUG = BuildConfig.DEBUG;

    // User-Agent
    public static final String KBC_USER_AGENT = "sampleapp_40005";

    // 通知ID
    public static final int BADGE_NOTIFICATION_ID = 101;
    /**
     * Kept different from BADGE_NOTIFICATION_ID because posting a notification with an id that is
     * already showing replaces that notification.
     */
    public static final int PEDOMETER_NOTIFICATION_ID = 1; // 歩数計

    // メイン管轄都道府県コード
    public static final String MAIN_PREF_CODE = "40";

    /**
     * Index used for code "40" in MAIN_PREF_CODE_INFO; both entries there map a code to the code's
     * number minus one.
     */
    public static final int MAIN_PREF_POS = 39;

    // 都道府県コード => 位置情報一覧のインデックス
    public static final Map<String, Integer> MAIN_PREF_CODE_INFO;
    // 都道府県コード => 都道府県名
    public static final Map<String, String> MAIN_PREF_NAME_INFO;
    static {
        // A plain HashMap is enough here because this map is only used for lookups and its order
        // is never relied on.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("40", MAIN_PREF_POS);
        map.put("41", 40);
        // The unmodifiable wrapper makes any later put or remove throw
        // UnsupportedOperationException, so the table stays fixed after class loading.
        MAIN_PREF_CODE_INFO = Collections.unmodifiableMap(map);
        // LinkedHashMap keeps insertion order, so iterating the names gives "40" before "41".
        Map<String, String> map2 = new LinkedHashMap<String, String>();
        map2.put("40", "福岡県");
        map2.put("41", "佐賀県");
        MAIN_PREF_NAME_INFO = Collections.unmodifiableMap(map2);
    }

    // 天気地点コードデフォルト値
    public static final String WEATHER_POINT_DEFAULT = "4013000"; // 福岡市

    // 住所デフォルト値
    public static final String ADDRESS_PREF_DEFAULT = "40";       // 福岡県
    /**
     * Same code value as WEATHER_POINT_DEFAULT, so the default address city and the default
     * weather point agree.
     */
    public static final String ADDRESS_CITY_DEFAULT = "4013000";  // 福岡市
    public static final String ADDRESS_PREF_NAME_DEFAULT = "福岡県"; // 福岡県名
    public static final String ADDRESS_CITY_NAME_DEFAULT = "福岡市";   // 福岡市名

    // 性別
    public static final String KEY_MALE = "0";
    /**
     * Each KEY_ value pairs with the VALUE_ label of the same suffix, for example "1" with the
     * female label.
     */
    public static final String KEY_FEMALE = "1";
    public static final String KEY_OTHER = "2";
    public static final String VALUE_MALE = "男性";
    public static final String VALUE_FEMALE = "女性";
    public static final String VALUE_OTHER = "その他";

    // 年齢スピナーの最大値
    static final int MAX_AGE_SPINNER = 126;

    // 星座
    public static final String[] CONSTELLATION = {"牡羊座", "牡牛座", "双子座", "蟹座", "獅子座", "乙女座",
            "天秤座", "蠍座", "射手座", "山羊座", "水瓶座", "魚座"};
    // 職業
    public static final String[] OCCUPATION = {"会社員", "会社役員・経営者", "公務員、教員", "商工自営業",
            "専門職、フリーランス", "農・漁・林業", "専業主婦・主夫", "パート・アルバイト", "学生", "無職", "その他"};
    // 年収
    public static final String[] INCOME = {"300万未満", "300～500万", "500～800万", "800～1000万",
            "1000～1300万", "1300万～1500万", "1500万以上"};
    // 世帯構成
    public static final String[] STRUCTURE = {"単身（1人住まい）", "夫婦（パートナーと）２人", "親と子など２世代",
            "親と子と孫など３世代", "その他兄弟（姉妹）など親戚と同居", "友人同士の同居、ルームシェア", "その他"};
    // 住居
    public static final String[] HOUSING = {"分譲マンション（持ち家）", "賃貸マンション、アパート",
            "一戸建て（持ち家）", "一戸建て（借家）", "その他"};
    // 子供の世代
    public static final String[] GENERATION = {"いない", "未就学児", "小学生", "中学生", "高校生", "大学生",
            "専門学校", "社会人", "その他"};
    // 興味
    public static final String[] INTEREST = {"ビジネス・経済", "政治、暮らし", "環境問題・SDGｓ",
            "金融・ファイナンス", "教育・子育て", "健康・ヘルスケア", "美容・ファッション", "エンターテイメント",
            "ショッピング・グルメ", "その他"};
    // 趣味
    public static final String[] HOBBY = {"SNS", "ゴルフ", "ジョギング・ウォーキング", "その他スポーツ",
            "スポーツ観戦", "キャンプなどアウトドア", "ゲーム・パソコン", "アニメ・漫画", "投資", "ペット",
            "ショッピング", "料理", "旅行", "読書", "グルメ、お酒", "語学、資格、ビジネススキル", "映画",
            "車・ドライブ", "音楽ライブ、イベント", "美術・演劇・アート", "ボランティア・社会貢献", "その他"};
    // 賞品カテゴリ
    public static final String[] PRIZE_CATEGORY = {"食品", "お菓子", "飲料", "アルコール飲料",
            "日用品・生活雑貨", "美容・健康", "エンタメ・体験型イベント", "ファッション・アパレル", "デジタルギフト",
            "その他"};
    // ホームのスライド名
    public static final String[] HOME_SLIDE_NAME = {"HOME", "ニュース", "どこでもアサデス。", "Wish", "動画",
            "Podcast", "Sample SHOP", "スポーツ", "天気"};
    // ホームのスライドキー
    public static final String[] HOME_SLIDE_KEY = {"point", "news", "asadesu", "wish", "youtube", "radio",
            "gallery", "hawks", "weather"};

    // DB
    public EnpDb mDb;

    // 都道府県一覧
    private ArrayList<String[]> mPrefList;
    // 都道府県別の位置情報一覧
    private Map<String, ArrayList<String[]>> mCities = new HashMap<String, ArrayList<String[]>>();
    // 都道府県別の天気地点一覧
    private Map<String, ArrayList<String[]>> mWeatherCities = new HashMap<String, ArrayList<String[]>>();

    private final CustomApplication mApp;

    /**
     * Creates the database helper on the first call only; later calls keep the existing instance,
     * so it is harmless to call repeatedly.
     */
    public void initDB() {
        if (null == mDb) {
            mDb = new EnpDb(CustomApplication.getInstance());
        }
    }

    AppModel(CustomApplication app) {
        mApp = app;
    }

    public ArrayList<String[]> getPrefList() { return mPrefList; }

    public void setPrefList(ArrayList<String[]> prefList) { mPrefList = prefList; }

    /**
     * 位置情報一覧を取得しているかどうかを返す.
     */
    public boolean existsCityList() {
        // mCities is set at declaration and never reassigned in this class, so in practice only
        // the size decides; one stored prefecture makes this true even if the stored list is null
        // or empty.
        return null != mCities && mCities.size() > 0;
    }

    /**
     * 各都道府県の位置情報一覧を返す.
     *
     * @param pref 都道府県コード
     */
    public ArrayList<String[]> getCityList(final String pref) {
        // Returns null for any prefecture code that has not been stored yet, so callers should
        // check before iterating.
        return mCities.get(pref);
    }

    /**
     * 各都道府県の位置情報一覧をセットする.
     *
     * @param pref 都道府県コード
     * @param cities 位置情報のリスト
     */
    public void setCityList(String pref, ArrayList<String[]> cities) {
        // Replaces any earlier list for the same code, and the list object itself is kept, so
        // later changes the caller makes to it show through here.
        mCities.put(pref, cities);
    }

    /**
     * 天気地点一覧を取得しているかどうかを返す.
     */
    public boolean existsWeatherCityList() {
        return null != mWeatherCities && mWeatherCities.size() > 0;
    }

    /**
     * 各都道府県の天気地点一覧を返す.
     *
     * @param pref 都道府県コード
     */
    public ArrayList<String[]> getWeatherCityList(final String pref) {
        // Like getCityList, this yields null for a code that has no weather list stored.
        return mWeatherCities.get(pref);
    }

    /**
     * 各都道府県の天気地点一覧をセットする.
     *
     * @param pref 都道府県コード
     * @param cities 天気地点のリスト
     */
    public void setWeatherCityList(String pref, ArrayList<String[]> cities) {
        mWeatherCities.put(pref, cities);
    }

    /**
     * 日付取得(MM/dd()形式)
     */
    public static String formatMDW(Calendar cal) {
        // Calendar.MONTH is zero-based, hence the +1, and the %02d pattern pads a single-digit
        // month or day to two digits.
        String s = String.format("%1$02d", cal.get(Calendar.MONTH) + 1);
        s += "/" + String.format("%1$02d", cal.get(Calendar.DATE));
        s += getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        return s;
    }

    /**
     * 日付取得(MM月dd日()形式)
     */
    public static String formatGatsuNichi(Calendar cal) {
        // Unlike formatMDW this adds no padding, so month index 2 prints as "3月".
        String s = "" + (cal.get(Calendar.MONTH) + 1);
        s += "月" + cal.get(Calendar.DATE);
        s += "日";
        s += getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        return s;
    }

    /**
     * 今日の日付を取得 yyyyMMdd形式の数値
     */
    public static int getToday() {
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default locale and time zone, so the eight-digit result follows local
        // time and fits easily in an int.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateStr = sdf.format(calendar.getTime());
        return Integer.parseInt(dateStr);
    }

    /*
     * get Age
     */
    public static int getAge(Context context) {
        int today = getToday();
        SharedPreferences pref = SpAppPref.getPref(context);
        String birth = pref.getString("BIRTHDATE",""); //生年月日
        // Returns -1 when no birth date is stored or it is blank, and also, below, when it lies
        // after today.
        if (StringUtils.isEmptyTrm(birth)) return -1;
        int birthdate = Integer.parseInt(birth);
        if (birthdate > today) return -1;
        // Both values are yyyyMMdd numbers, so dividing the difference by 10000 gives whole years;
        // when this year's birthday is still ahead, the difference lands just below the next
        // multiple of 10000, for example 339999 gives 33.
        return (today - birthdate)/10000;
    }

    /**
     * yyyy-MM-dd HH:mm:ss形式の文字列を日付に変換(失敗時はnull)
     */
    public static Date ConvertDateFromString(String date) {
        // Locale.US keeps parsing independent of the device's language settings.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date outputDate = null;

        try {
            outputDate = sf.parse(date);
        } catch (ParseException e) {
        }
        // Stays null when parsing fails, because the ParseException is caught and not rethrown.
        return outputDate;
    }

    /**
     * 曜日文字列の取得
     */
    public static String getWeekDay(int weekday) {
        String[] weekdayStr = {"(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)"};
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so subtracting one gives indexes 0 to 6; any
        // input outside 1 to 7 throws ArrayIndexOutOfBoundsException.
        int week = weekday - 1;
        return weekdayStr[week];
    }

    /**
     * メールアドレス形式チェック
     *
     * @param address メールアドレス
     * @param errorMessage エラーメッセージ
     * @return 正しい形式の場合はtrue
     */
    public static boolean isValidMailAddress(String address, String[] errorMessage) {
        // The whole string must be printable ASCII from space to tilde, so any full-width
        // character or line break fails. The message is written to errorMessage[0], so callers
        // must pass an array with at least one slot.
        if (!address.matches("[ -~]+")) { // 1文字以上の半角英数字およびasciiコード表の英字記号にマッチ
            errorMessage[0] = "メールアドレスに使用できない文字が含まれています。全角文字が入力されていないかご確認ください。";
            return false;
        }
        int length = address.length();
        // Three characters is the shortest form that can pass the next check, as in "a@b".
        if (length < 3) {
            errorMessage[0] = "メールアドレスが短すぎます。";
            return false;
        }
        // The first and last characters are cut off before searching, so "@" must sit strictly
        // inside: "a@b" passes, while "@ab" and "ab@" fail.
        if (address.substring(1, length - 1).indexOf("@") == -1) {
            errorMessage[0] = "メールアドレスに@が含まれていないか正しい位置にありません。";
            return false;
        }
        return true;
    }

    /**
     * ネットワーク接続判定
     * @return true:接続中 false:未接続
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // treats as not connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressWarnings("unchecked")
    // キャストの強制型変換
    public static <T> T autoCast(Object value) {
        // Because of generic type erasure this cast checks nothing at runtime, so a wrong type
        // only shows up as a ClassCastException where the caller assigns the result.
        return (T) value;
    }


}
