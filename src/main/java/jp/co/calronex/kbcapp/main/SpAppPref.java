/*
 * Names the entries the app reads and writes in one private SharedPreferences file, plus a handful
 * of field names used when reading JSON. Callers get the file through getPref and pass one of
 * these constants to its getters or to its editor. Two places see the same setting only when both
 * use the same constant. The class keeps no state of its own: values live in the preferences file
 * and outlive restarts. So the string values here, not the constant names, identify data already
 * on a device; public keys are usable from any package, and those with no modifier only from this
 * package.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Context;
import android.content.SharedPreferences;

/*
* アプリに関するshared preferenceのkeyを保持するクラスです
*/
public class SpAppPref {

    /** アプリ設定 系 **/
    private static final String sSharedPreferencesKey = "jp.co.calronex.kbcapp.main.prefs";
    /**
     * Package-private, so only classes in this package can open the file by its raw name; code in
     * any other package goes through getPref, which always uses this same name.
     */
    static String getsSharedPreferencesKey() {
        return sSharedPreferencesKey;
    }

    /**
     * Opens the app's settings file with Context.MODE_PRIVATE, so only this app can read it. The
     * name is fixed, so an Activity, a Service or the application context all reach the same file.
     * Android returns one cached instance per name within a process, so every caller shares that
     * object. Passing a null context throws a NullPointerException on the call below.
     */
    public static SharedPreferences getPref(Context mContext) {
        return mContext.getSharedPreferences(
                getsSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    /**
     * Only the string value is written into the file. Renaming a constant is harmless, but
     * changing its string leaves whatever was saved under the old key unreachable on devices that
     * already hold it.
     */
    static final String SP_KEY_APP_VERSION = "APP_VERSION";
    /**
     * Like APP_VERSION above, this key is package-private, so only classes in
     * jp.co.calronex.kbcapp.main can use it.
     */
    static final String SP_KEY_OS_VERSION = "OS_VERSION";

    /**
     * From here the keys are public, so classes in any package can read or write these entries
     * through getPref as well as name them.
     */
    public static final String SP_KEY_LAUNCHED_APP = "LAUNCHED_APP";
    public static final String SP_KEY_OPENED_APP_VERSION = "OPENED_APP_VERSION";
    public static final String SP_KEY_FIRST_SETTING = "FIRST_SETTING";
    public static final String SP_KEY_FIRST_SETTING_WEATHER = "FIRST_SETTING_WEATHER";
    public static final String SP_KEY_FIRST_SETTING2 = "FIRST_SETTING2";
    public static final String SP_KEY_MAIL_ADDRESS = "MAIL_ADDRESS";

    /**
     * Each key is a separate entry in the one shared file, so two constants given the same string
     * would read and overwrite each other's value; check new values against the whole class, not
     * just the nearby group.
     */
    public static final String SP_KEY_HOME_SLIDE  = "HOME_SLIDE";
    public static final String SP_KEY_NEXT_EMERGENCY_EVENT_DATE = "NEXT_EMERGENCY_EVENT_DATE";
    public static final String SP_KEY_LAST_EMERGENCY_EVENT_ID = "LAST_EMERGENCY_EVENT_ID";
    public static final String SP_KEY_WARNING = "WARNING";
    public static final String SP_KEY_WEATHER = "WEATHER";
    public static final String SP_KEY_PREF_CODE = "PREF_CODE";
    public static final String SP_KEY_PREF_NAME = "PREF_NAME";
    public static final String SP_KEY_TOWN = "TOWN";

    /**
     * The stored key is TEL_NUMBER, not the constant's name; when tracing data already saved on a
     * device, search by the string value.
     */
    public static final String SP_KEY_TEL = "TEL_NUMBER";
    public static final String SP_KEY_BIRTHDATE = "BIRTHDATE";
    public static final String SP_KEY_ZIP_CODE = "ZIP_CODE";
    public static final String SP_KEY_SEX = "SEX";
    public static final String SP_KEY_FULL_NAME = "FULL_NAME";
    public static final String SP_KEY_NAME_KANA = "NAME_KANA";

    public static final String SP_KEY_PUSH_TOKEN = "PUSH_TOKEN";
    /**
     * Unlike their neighbours, these two values are lowercase and do not echo the constant names.
     * Keys are case-sensitive, so every read and write must use exactly these spellings.
     */
    public static final String SP_KEY_USER_ID = "rnb_id";
    public static final String SP_KEY_USER_KEY = "rnb_key";

    public static final String SP_KEY_LAST_DISPLAY_SLIDE = "LAST_DISPLAY_SLIDE";
    public static final String SP_KEY_PRIZE_CATEGORY_DATE = "PRIZE_CATEGORY_DATE";

    // 週間天気の地点
    public static final String WEEKLY_CITY_CODE = "citycode";
    /**
     * These lowercase keys are distinct from CITY_CODE and CITY_NAME further down, because keys
     * are case-sensitive; the two pairs store separate values and setting one pair leaves the
     * other untouched.
     */
    public static final String WEEKLY_CITY_NAME = "cityname";

    // あさデス プッシュ設定(各コンテンツの通知)
    public static final String SP_KEY_ASADESU_TITLE = "AsadesuTitle";
    /**
     * Each content area below gets three keys: a shared prefix plus the suffixes Title, Url and
     * InApp. A new area should follow the same pattern so its three entries line up by name with
     * the existing ones.
     */
    public static final String SP_KEY_ASADESU_URL = "AsadesuUrl";
    public static final String SP_KEY_ASADESU_IN_APP = "AsadesuInApp";
    public static final String SP_KEY_HAWKS_TITLE = "HawksTitle";
    public static final String SP_KEY_HAWKS_URL = "HawksUrl";
    public static final String SP_KEY_HAWKS_IN_APP = "HawksInApp";
    public static final String SP_KEY_NEWS_TAB_TITLE = "NewsTabTitle";
    public static final String SP_KEY_NEWS_TAB_URL = "NewsTabUrl";
    public static final String SP_KEY_NEWS_TAB_IN_APP = "NewsTabInApp";
    public static final String SP_KEY_MAP_TITLE = "MapTitle";
    public static final String SP_KEY_MAP_URL = "MapUrl";
    public static final String SP_KEY_MAP_IN_APP = "MapInApp";
    public static final String SP_KEY_WISH_TITLE = "WishTitle";
    public static final String SP_KEY_WISH_URL = "WishUrl";
    public static final String SP_KEY_WISH_IN_APP = "WishInApp";
    public static final String SP_KEY_INSTA_TITLE = "InstaTitle";
    public static final String SP_KEY_INSTA_URL = "InstaUrl";
    public static final String SP_KEY_INSTA_IN_APP = "InstaInApp";
    public static final String SP_KEY_RADIO_TITLE = "RadioTitle";
    public static final String SP_KEY_RADIO_URL = "RadioUrl";
    public static final String SP_KEY_RADIO_IN_APP = "RadioInApp";

    // アプリ内プッシュ通知関連
    public static final String SP_KEY_PUSH_TAP = "pushTap";
    /**
     * A pair keyed by the same stem; the Date variant is stored under its own key, so updating one
     * does not touch the other.
     */
    public static final String SP_KEY_PUSH_TAP_DATE = "pushTapDate";

    // プッシュ設定・広告
    public final static String SP_KEY_PUSH_STATUS = "PUSH_STATUS"; // プッシュon(true) / off(false)
    /**
     * Start and end of the quiet period are two separate entries; the code here stores them
     * independently and enforces no relation between them.
     */
    public final static String SP_KEY_PUSH_START_TIME = "PUSH_START_TIME"; // おやすみ時間開始
    public final static String SP_KEY_PUSH_END_TIME = "PUSH_END_TIME"; // おやすみ時間終了
    /**
     * Ads are grouped as five placements, each with a URL key, an ID key and an image-URL key. The
     * values use the AdUrl, AdId and AdImgUrl prefixes, so a new placement needs all three.
     */
    public final static String SP_KEY_AD_URL_HAWKS = "AdUrlHawks"; // ホークス広告URL
    public final static String SP_KEY_AD_URL_POINT = "AdUrlPoint"; // ポイントタブ
    public final static String SP_KEY_AD_URL_LEFT = "AdUrlLeft"; // 左スライド広告タブURL
    public final static String SP_KEY_AD_URL_RIGHT = "AdUrlRight"; // 右スライド広告タブURL
    public final static String SP_KEY_AD_URL_BOTTOM = "AdUrlBottom"; // 下広告URL
    public final static String SP_KEY_AD_ID_HAWKS = "AdIdHawkd"; // ホークス広告ID
    public final static String SP_KEY_AD_ID_POINT = "AdIdPoint"; // ポイントタブID
    public final static String SP_KEY_AD_ID_LEFT = "AdIdLeft"; // 左スライド広告タブID
    public final static String SP_KEY_AD_ID_RIGHT = "AdIdRight"; // 右スライド広告タブID
    public final static String SP_KEY_AD_ID_BOTTOM = "AdIdBottom"; // 下広告ID
    public final static String SP_KEY_AD_IMG_URL_HAWKS = "AdImgUrlHawks"; // ホークス広告画像
    public final static String SP_KEY_AD_IMG_URL_POINT = "AdImgUrlPoint"; // ポイントタブ画像
    public final static String SP_KEY_AD_IMG_URL_LEFT = "AdImgUrlLeft"; // 左スライド広告タブ画像
    public final static String SP_KEY_AD_IMG_URL_RIGHT = "AdImgUrlRight"; // 右スライド広告タブ画像
    public final static String SP_KEY_AD_IMG_URL_BOTTOM = "AdImgUrlBottom"; // 下広告画像

    // 懸賞
    static final String SP_KEY_PRIZE_PREF = "PRIZE_PREF"; // 懸賞
    /**
     * The prize keys have no access modifier, so only classes in this package can refer to them by
     * constant, unlike the public keys above.
     */
    static final String SP_KEY_PRIZE_CITY_CODE = "PRIZE_CITY_CODE"; // 懸賞
    static final String SP_KEY_PRIZE_CITY_TEXT = "PRIZE_CITY_TEXT"; // 懸賞
    static final String SP_KEY_PRIZE_TOWN_TEXT = "PRIZE_TOWN_TEXT"; // 懸賞
    static final String SP_KEY_PRIZE_ROOM_TEXT = "PRIZE_ROOM_TEXT"; // 懸賞
    static final String SP_KEY_PRIZE_SELECT_BTN_NO = "PRIZE_SELECT_BTN_NO"; // 懸賞
    static final String SP_KEY_PRIZE_NICKNAME = "PRIZE_NICKNAME";     // 懸賞
    static final String SP_KEY_PRIZE_NAME = "PRIZE_NAME";             // 懸賞
    static final String SP_KEY_PRIZE_FURIGANA = "PRIZE_FURIGANA";     // 懸賞
    static final String SP_KEY_PRIZE_POSTCODE = "PRIZE_POSTCODE";     // 懸賞
    static final String SP_KEY_PRIZE_PRESENT = "PRIZE_PRESENT";       // 懸賞
    static final String SP_KEY_PRIZE_TEL = "PRIZE_TEL";               // 懸賞
    static final String SP_KEY_PRIZE_SEX = "PRIZE_SEX";               // 懸賞
    static final String SP_KEY_PRIZE_MAIL = "PRIZE_MAIL";             // 懸賞
    static final String SP_KEY_PRIZE_AGE = "PRIZE_AGE";               // 懸賞
    static final String SP_KEY_PRIZE_BLOOD = "PRIZE_BLOOD";           // 懸賞
    static final String SP_KEY_PRIZE_SURVEY_TEXT = "PRIZE_SURVEY_TEXT";// 懸賞
    static final String SP_KEY_PRIZE_SURVEY_CHECK = "PRIZE_SURVEY_CHECK";// 懸賞
    /**
     * These constants drop the SP_KEY_ prefix in their names, but their values still follow the
     * PRIZE_ spelling used by the rest of this group.
     */
    static final String PRIZE_SURVEY_ANSWER2 = "PRIZE_SURVEY_ANSWER2";
    static final String PRIZE_SURVEY_ANSWER3 = "PRIZE_SURVEY_ANSWER3";
    static final String PRIZE_SURVEY_ANSWER4 = "PRIZE_SURVEY_ANSWER4";
    static final String PRIZE_SURVEY_ANSWER5 = "PRIZE_SURVEY_ANSWER5";
    static final String PRIZE_SURVEY_ANSWER6 = "PRIZE_SURVEY_ANSWER6";
    static final String PRIZE_SURVEY_ANSWER7 = "PRIZE_SURVEY_ANSWER7";
    static final String PRIZE_SURVEY_ANSWER8 = "PRIZE_SURVEY_ANSWER8";
    static final String PRIZE_SURVEY_ANSWER9 = "PRIZE_SURVEY_ANSWER9";
    static final String PRIZE_SURVEY_ANSWER10 = "PRIZE_SURVEY_ANSWER10";
    static final String SP_KEY_PRIZE_KANSOU = "PRIZE_KANSOU";         // 懸賞
    /**
     * Four numbered series follow: FILE_TYPE, FILEPATH, FILENAME and FILE_MEMO, each running 1 to
     * 15. Keys carrying the same number belong together by name, so adding a sixteenth slot means
     * adding one key to each of the four series.
     */
    static final String SP_KEY_PRIZE_FILE_TYPE1 = "PRIZE_FILE_TYPE1";
    static final String SP_KEY_PRIZE_FILE_TYPE2 = "PRIZE_FILE_TYPE2";
    static final String SP_KEY_PRIZE_FILE_TYPE3 = "PRIZE_FILE_TYPE3";
    static final String SP_KEY_PRIZE_FILE_TYPE4 = "PRIZE_FILE_TYPE4";
    static final String SP_KEY_PRIZE_FILE_TYPE5 = "PRIZE_FILE_TYPE5";
    static final String SP_KEY_PRIZE_FILE_TYPE6 = "PRIZE_FILE_TYPE6";
    static final String SP_KEY_PRIZE_FILE_TYPE7 = "PRIZE_FILE_TYPE7";
    static final String SP_KEY_PRIZE_FILE_TYPE8 = "PRIZE_FILE_TYPE8";
    static final String SP_KEY_PRIZE_FILE_TYPE9 = "PRIZE_FILE_TYPE9";
    static final String SP_KEY_PRIZE_FILE_TYPE10 = "PRIZE_FILE_TYPE10";
    static final String SP_KEY_PRIZE_FILE_TYPE11 = "PRIZE_FILE_TYPE11";
    static final String SP_KEY_PRIZE_FILE_TYPE12 = "PRIZE_FILE_TYPE12";
    static final String SP_KEY_PRIZE_FILE_TYPE13 = "PRIZE_FILE_TYPE13";
    static final String SP_KEY_PRIZE_FILE_TYPE14 = "PRIZE_FILE_TYPE14";
    static final String SP_KEY_PRIZE_FILE_TYPE15 = "PRIZE_FILE_TYPE15";
    static final String SP_KEY_PRIZE_FILEPATH1 = "PRIZE_FILEPATH1";
    static final String SP_KEY_PRIZE_FILEPATH2 = "PRIZE_FILEPATH2";
    static final String SP_KEY_PRIZE_FILEPATH3 = "PRIZE_FILEPATH3";
    static final String SP_KEY_PRIZE_FILEPATH4 = "PRIZE_FILEPATH4";
    static final String SP_KEY_PRIZE_FILEPATH5 = "PRIZE_FILEPATH5";
    static final String SP_KEY_PRIZE_FILEPATH6 = "PRIZE_FILEPATH6";
    static final String SP_KEY_PRIZE_FILEPATH7 = "PRIZE_FILEPATH7";
    static final String SP_KEY_PRIZE_FILEPATH8 = "PRIZE_FILEPATH8";
    static final String SP_KEY_PRIZE_FILEPATH9 = "PRIZE_FILEPATH9";
    static final String SP_KEY_PRIZE_FILEPATH10 = "PRIZE_FILEPATH10";
    static final String SP_KEY_PRIZE_FILEPATH11 = "PRIZE_FILEPATH11";
    static final String SP_KEY_PRIZE_FILEPATH12 = "PRIZE_FILEPATH12";
    static final String SP_KEY_PRIZE_FILEPATH13 = "PRIZE_FILEPATH13";
    static final String SP_KEY_PRIZE_FILEPATH14 = "PRIZE_FILEPATH14";
    static final String SP_KEY_PRIZE_FILEPATH15 = "PRIZE_FILEPATH15";
    static final String SP_KEY_PRIZE_FILENAME1 = "PRIZE_FILENAME1";
    static final String SP_KEY_PRIZE_FILENAME2 = "PRIZE_FILENAME2";
    static final String SP_KEY_PRIZE_FILENAME3 = "PRIZE_FILENAME3";
    static final String SP_KEY_PRIZE_FILENAME4 = "PRIZE_FILENAME4";
    static final String SP_KEY_PRIZE_FILENAME5 = "PRIZE_FILENAME5";
    static final String SP_KEY_PRIZE_FILENAME6 = "PRIZE_FILENAME6";
    static final String SP_KEY_PRIZE_FILENAME7 = "PRIZE_FILENAME7";
    static final String SP_KEY_PRIZE_FILENAME8 = "PRIZE_FILENAME8";
    static final String SP_KEY_PRIZE_FILENAME9 = "PRIZE_FILENAME9";
    static final String SP_KEY_PRIZE_FILENAME10 = "PRIZE_FILENAME10";
    static final String SP_KEY_PRIZE_FILENAME11 = "PRIZE_FILENAME11";
    static final String SP_KEY_PRIZE_FILENAME12 = "PRIZE_FILENAME12";
    static final String SP_KEY_PRIZE_FILENAME13 = "PRIZE_FILENAME13";
    static final String SP_KEY_PRIZE_FILENAME14 = "PRIZE_FILENAME14";
    static final String SP_KEY_PRIZE_FILENAME15 = "PRIZE_FILENAME15";
    static final String SP_KEY_PRIZE_FILE_MEMO1 = "PRIZE_FILE_MEMO1";
    static final String SP_KEY_PRIZE_FILE_MEMO2 = "PRIZE_FILE_MEMO2";
    static final String SP_KEY_PRIZE_FILE_MEMO3 = "PRIZE_FILE_MEMO3";
    static final String SP_KEY_PRIZE_FILE_MEMO4 = "PRIZE_FILE_MEMO4";
    static final String SP_KEY_PRIZE_FILE_MEMO5 = "PRIZE_FILE_MEMO5";
    static final String SP_KEY_PRIZE_FILE_MEMO6 = "PRIZE_FILE_MEMO6";
    static final String SP_KEY_PRIZE_FILE_MEMO7 = "PRIZE_FILE_MEMO7";
    static final String SP_KEY_PRIZE_FILE_MEMO8 = "PRIZE_FILE_MEMO8";
    static final String SP_KEY_PRIZE_FILE_MEMO9 = "PRIZE_FILE_MEMO9";
    static final String SP_KEY_PRIZE_FILE_MEMO10 = "PRIZE_FILE_MEMO10";
    static final String SP_KEY_PRIZE_FILE_MEMO11 = "PRIZE_FILE_MEMO11";
    static final String SP_KEY_PRIZE_FILE_MEMO12 = "PRIZE_FILE_MEMO12";
    static final String SP_KEY_PRIZE_FILE_MEMO13 = "PRIZE_FILE_MEMO13";
    static final String SP_KEY_PRIZE_FILE_MEMO14 = "PRIZE_FILE_MEMO14";
    static final String SP_KEY_PRIZE_FILE_MEMO15 = "PRIZE_FILE_MEMO15";
    static final String SP_KEY_PRIZE_KEYWORD = "PRIZE_KEYWORD";
    static final String SP_KEY_PRIZE_KOUKOKU_FINISHED = "PRIZE_KOUKOKU_FINISHED";
    /**
     * Despite sitting in the prize group, these two are public and use lowercase,
     * underscore-separated values.
     */
    public final static String SP_KEY_COUPON_SHOP_DIC = "coupon_shop_dic";
    public final static String SP_KEY_VISIT_COUPON_FIRST = "coupon_first";

    // 定期メッセージ
    static final String SP_KEY_PUSH_TEIJI = "PUSH_TEIJI";
    /**
     * One key per weekday, plus a time key and an on/off key. The JSON_KEY_TEIJI_* constants below
     * match these one-for-one by name, nine for nine, but under different strings.
     */
    static final String SP_KEY_TEIJI_MON = "TEIJI_MON";
    static final String SP_KEY_TEIJI_TUE = "TEIJI_TUE";
    static final String SP_KEY_TEIJI_WED = "TEIJI_WED";
    static final String SP_KEY_TEIJI_THU = "TEIJI_THU";
    static final String SP_KEY_TEIJI_FRI = "TEIJI_FRI";
    static final String SP_KEY_TEIJI_SAT = "TEIJI_SAT";
    static final String SP_KEY_TEIJI_SUN = "TEIJI_SUN";
    static final String SP_KEY_TEIJI_TIME = "TEIJI_TIME";
    // スタンプラリー スポットID
    public final static String SP_KEY_STAMPRALLY_SPOT_ID = "SR_SPOT_ID";

    //------- JSONのキー -----------

    static final String JSON_KEY_TEIJI_MON = "asaichi_mon";
    /**
     * These name fields in JSON, not entries in the preferences file. They share no strings with
     * the SP_KEY_TEIJI_* values, so moving a value between JSON and the file means translating its
     * key, for example JSON "asaichi_mon" to preference "TEIJI_MON".
     */
    static final String JSON_KEY_TEIJI_TUE = "asaichi_tue";
    static final String JSON_KEY_TEIJI_WED = "asaichi_wed";
    static final String JSON_KEY_TEIJI_THU = "asaichi_thu";
    static final String JSON_KEY_TEIJI_FRI = "asaichi_fri";
    static final String JSON_KEY_TEIJI_SAT = "asaichi_sat";
    static final String JSON_KEY_TEIJI_SUN = "asaichi_sun";
    static final String JSON_KEY_TEIJI_TIME = "asaichi_time";
    static final String JSON_KEY_PUSH_TEIJI = "asaichi_push";

    // 星座プッシュ設定
    public final static String JSON_KEY_PUSH_HOROSCOPE = "horoscope_push";
    /**
     * Unlike the package-private JSON keys above, this JSON key is public; the two constants after
     * it are preference keys, not JSON field names.
     */
    public static final String SP_KEY_CONSTELLATION_CODE = "CONSTELLATION_CODE";
    public static final String SP_KEY_CONSTELLATION_PUSH = "CONSTELLATION_PUSH";

    // お知らせ
    static final String SP_KEY_SAVE_MESSAGE = "saveMessage";
    static final String SP_KEY_THUMB_JSON = "ThumbJSON";
    /**
     * The only public key in this group; the others can be named only from this package.
     */
    public static final String SP_KEY_LAST_NOTIFICATION_ID = "LAST_NOTIFICATION_ID";
    /**
     * Three numbered sets, each with a program, a message and a date key; the number ties the
     * three entries of one set together by name.
     */
    static final String SP_KEY_SENT_PROGRAM1 = "sentProgram1";
    static final String SP_KEY_SENT_MESSAGE1 = "sentMessage1";
    static final String SP_KEY_SENT_DATE1 = "sentDate1";
    static final String SP_KEY_SENT_PROGRAM2 = "sentProgram2";
    static final String SP_KEY_SENT_MESSAGE2 = "sentMessage2";
    static final String SP_KEY_SENT_DATE2 = "sentDate2";
    static final String SP_KEY_SENT_PROGRAM3 = "sentProgram3";
    static final String SP_KEY_SENT_MESSAGE3 = "sentMessage3";
    static final String SP_KEY_SENT_DATE3 = "sentDate3";

    // 取得日時
    public static final String SP_KEY_GET_ASADESU_DATE = "GetAsadesuDate";
    /**
     * Timestamps of the last fetch for each content area, one key per area. Their prefix matches
     * the area names used in the Title/Url/InApp group above.
     */
    public static final String SP_KEY_GET_HAWKS_DATE = "GetHawksDate";
    public static final String SP_KEY_GET_NEWS_DATE = "GetNewsDate";
    public static final String SP_KEY_GET_MAP_DATE = "GetMapDate";
    public static final String SP_KEY_GET_WISH_DATE = "GetWishDate";
    public static final String SP_KEY_GET_INSTA_DATE = "GetInstaDate";
    public static final String SP_KEY_GET_RADIO_DATE = "GetRadioDate";
    public static final String SP_KEY_GET_NOA_DATE = "GetNoaDate";
    public static final String SP_KEY_GET_WEATHER_DATE = "GetWeatherDate";
    public static final String SP_KEY_GET_YOUTUBE_DATE = "GetYouTubeDate";
    public static final String SP_KEY_HAS_LOG_AGREEMENT = "HAS_LOG_AGREEMENT";
    public static final String SP_KEY_GET_HOME_TAB_DATE = "GetHomeTabDate";
    public static final String SP_KEY_FRAGMENT_NO = "FragmentNo";
    public static final String SP_KEY_CHECK_MAIL_DATE = "CheckMailDate";
    /**
     * Unlike most values in this group, this one begins with a lowercase letter; keys are
     * case-sensitive, so it must be spelled exactly this way.
     */
    public static final String SP_KEY_CHECK_SPLASH_DATE = "checkSplashDate";
    public static final String SP_KEY_TAP_OSHIRASE_DATE = "TapOshiraseDate";

    // マップテロップ関連
    public static final String SP_KEY_GET_TELOP_DATE = "GetTelopDate";

    // お天気ランキング関連
    public static final String SP_KEY_WEATHER_PREF = "WEATHER_PREF";
    /**
     * Distinct from the lowercase citycode and cityname keys above, so weekly-weather and ranking
     * locations are kept apart.
     */
    public static final String SP_KEY_CITY_CODE = "CITY_CODE";
    public static final String SP_KEY_CITY_NAME = "CITY_NAME";

    // 力を貸してプッシュ通知関連
    public final static String SP_KEY_HAS_SHOW_BB_DESCRIPTION = "HAS_SHOW_BB_DESCRIPTION";

    /**
     * 位置情報許可
     */
    public final static String SP_KEY_HAS_REQUEST_BACKGROUND = "HAS_REQUEST_BACKGROUND";

    // ポイント集計関連
    public static final String SP_KEY_POINT_USER_NAME = "pointUserName";
    /**
     * The three point keys are separate entries, so a user-name date and a general point date can
     * hold different values.
     */
    public static final String SP_KEY_POINT_USER_DATE = "pointUserDate";
    public static final String SP_KEY_POINT_DATE = "pointDate";

    // アンケート
    public final static String SP_KEY_OCCUPATION = "OCCUPATION";
    /**
     * Each survey answer is its own top-level key with an uppercase value matching the constant
     * name.
     */
    public final static String SP_KEY_GENERATION = "GENERATION";
    public final static String SP_KEY_HOUSING = "HOUSING";
    public final static String SP_KEY_STRUCTURE = "STRUCTURE";
    public final static String SP_KEY_INCOME = "INCOME";
    public final static String SP_KEY_ROOM = "ROOM";
    public final static String SP_KEY_CONTRIBUTION_NAME = "CONTRIBUTION_NAME";


    /** 部活動用 **/

    // 歩数関連
    public static final String SP_STEPSENSOR_AVAILABLE = "sp.stepsensor.available"; // 端末に歩数センサがあるか
    /**
     * The step keys use dotted lowercase values. They live in the same file as every other key, so
     * they must still not collide with any other value in this class.
     */
    public static final String SP_STEPSENSOR_USER_AVAILABLE = "sp.stepsensor.user.available"; // ユーザが歩数センサの登録に同意しているか
    public static final String SP_SPORTS_DAILY_STEP_SEND_DATE = "sp.sports.step.send"; // 歩数の本部送信済
    public static final String SP_SPORTS_DAILY_STEP_TODAY_COUNT = "sp.sports.step.today.count"; // 本日の歩数

    /**
     * Kept apart from the send-date key above, so the last read and the last send can be recorded
     * separately.
     */
    public static final String SP_SPORTS_DAILY_STEP_READ_LATEST_DATE = "sp.sports.step.read.latest.date"; // 前回の歩数の読み出し日

    // HealthConnect 歩数センサ対応
    // 端末にHealthConnectアプリがあるかとデータが読める状態かを調べる
    public static final String SP_STEP_CAN_READ_HEALTHCONNECT = "sp.step.can.read.healthconnect";
    // HC利用フラグ（ユーザの操作で有効にする）
    public static final String SP_STEP_USE_HEALTHCONNECT = "sp.step.use.healthconnect";
    // 昨日の歩数取得日
    public static final String SP_STEP_HEALTHCONNECT_YESTERDAY = "sp.step.healthconnect.yesterday";
    // 昨日の歩数
    public static final String SP_STEP_HEALTHCONNECT_YESTERDAY_STEP = "sp.step.healthconnect.yesterday.step";
}
