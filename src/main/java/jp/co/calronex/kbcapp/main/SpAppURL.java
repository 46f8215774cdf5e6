/*
 * Collects the web page and API addresses the app opens or calls, as string constants built by
 * joining a scheme and host prefix onto DOMAIN, or a path onto URL_FOR_APP. There is no runtime
 * logic here, and callers read the fields directly. Many strings end in an open query parameter
 * such as "uuid=", "id=" or "token=", or hold %s placeholders, so the caller must append or format
 * a value before use. The String fields are compile-time constants that Java inlines into the
 * classes that read them, so a changed value only reaches classes that are recompiled.
 */
package jp.co.calronex.kbcapp.main;

public class SpAppURL {

    public static final String DOMAIN = "broadcaster.example";
    /**
     * The query string fixes all three tracking parameters to "app".
     */
    static final String HOMEPAGE = "https://" + DOMAIN + "/?utm_source=app&utm_medium=app&utm_campaign=app";
    public static final String URL_BB_POINT_ADD = "https://ap." + DOMAIN + "/api/interface/point/add_bb_point_history.php";


    static final String INQUIRY = "https://" + DOMAIN + "/qa/#qa_app";
    public static final String INFORMATION = "https://" + DOMAIN + "/contact/app/";
    public static final String NEWS = "https://" + DOMAIN + "/app/news.php";

    /**
     * Ends with "token=", so the token value is appended directly; type=2 is fixed in the string.
     */
    public static final String NOTIFICATION_HISTORY = "https://ap." + DOMAIN + "/api/push_history.php?type=2&token=";

    public static final String MAP = "https://" + DOMAIN + "/map/map.php";

    /**
     * The query id=1 is fixed here, while TV_PROGRAM carries no query.
     */
    public static final String RD_PROGRAM = "https://" + DOMAIN + "/r-timetable/day.php?id=1";
    public static final String TV_PROGRAM = "https://" + DOMAIN + "/tv-timetable/day.php";

    /**
     * Hosts that are not built from DOMAIN, such as this one and the social links below, do not
     * move when DOMAIN changes.
     */
    public static final String CINEMA = "https://cinema-site.example/";
    public static final String ASADESU = "https://" + DOMAIN + "/app/app-asadesutv.php";

    public static final String ASADESU_POST = "https://forms.gle/EXAMPLE_FORM_ID";

    public static final String RADIKO = "https://" + DOMAIN + "/app/radio.php";

    public static final String TOKEN = "https://ap." + DOMAIN + "/api/interface/user/reg_android_token.php";
    public static final String ADD_DEVICE = "https://ap." + DOMAIN + "/api/interface/user/reg_user.php";
    public static final String UPD_DEVICE = "https://ap." + DOMAIN + "/api/interface/user/upd_user.php";
    public static final String PROGRAM_MESSAGE = "https://ap." + DOMAIN + "/api/interface/msg/get_program_list.php";
    public static final String SEND_MESSAGE = "https://ap." + DOMAIN + "/api/interface/msg/send_msg2.php";
    public static final String SEND_PICTURE = "https://ap." + DOMAIN + "/api/interface/msg/upload_msg_pic2.php";
    public static final String PROGRAM_MOVIE = "https://ap." + DOMAIN + "/api/interface/contribution/get_program_list.php";
    public static final String CONTRIBUTION = "https://ap." + DOMAIN + "/api/interface/contribution/send_contribution.php";
    public static final String CONTRIBUTION_MEDIA = "https://ap." + DOMAIN + "/api/interface/contribution/upload_contribution_mov2.php";
    public static final String CONTRIBUTION_MOVIE_MEDIA = "https://ap." + DOMAIN + "/api/interface/contribution/upload_contribution_mov3.php";
    public static final String INFO_MESSAGE = "https://ap." + DOMAIN + "/api/interface/info_msg/get_list3.php";
    /**
     * Ends with "/", so it works as a directory prefix: a file name is joined on without adding
     * another slash.
     */
    public static final String INFO_PICTURE = "https://ap." + DOMAIN + "/api/uploads/info_msg/";
    /**
     * Ends with "citycode=", so a city code must be appended.
     */
    public static final String WEATHER_DETAIL_PAGE = "https://ap." + DOMAIN + "/api/weather_detail.php?citycode=";
    public static final String WISH = "https://" + DOMAIN + "/wish/";
    public static final String TOPICS = "https://" + DOMAIN + "/topics/";
    public static final String ACCESS_LOG_API = "http://db2." + DOMAIN + "/api/interface/user/access_log2.php";
    /**
     * Unlike the other interface paths, this one includes a "public_html" segment after "/api/".
     */
    public static final String EMERGE_EVENT = "https://ap." + DOMAIN + "/api/public_html/interface/emerge_event/get_event.php";
    public static final String D_BUTTON = "https://" + DOMAIN + "/d-button/#contents";

    public static final String CITY = "https://ap." + DOMAIN + "/api/interface/get_city_list.php";
    public static final String PREF = "https://ap." + DOMAIN + "/api/interface/get_pref_list.php";
    public static final String FIX_TEL = "https://ap." + DOMAIN + "/api/interface/fix_tel.php";
    /**
     * Resolves to exactly the same string as CITY, so both names refer to one endpoint.
     */
    public static final String GET_WEATHER_CITY_LIST = "https://ap." + DOMAIN + "/api/interface/get_city_list.php";

    public static final String HOME_KOUKOKU = "https://ap." + DOMAIN + "/api/interface/app_ad/get_ad.php";

    public static final String SPLASH_JSON = "https://ap." + DOMAIN + "/api/interface/splash/get_splash_list.php";

    public static final String HOROSCOPE = "https://ap." + DOMAIN + "/api/horoscope.php";

    /**
     * Ends with "date=", so a date value must be appended.
     */
    public static final String OSHIRASE_COUNT = "https://ap." + DOMAIN + "/api/interface/information/get_count.php?date=";
    public static final String TRAFFIC = "https://ap." + DOMAIN + "/api/traffic_list2.php";
    public static final String TAB_MENU = "https://ap." + DOMAIN + "/api/interface/gallery/get_home_tab4.php";

    public static final String TWITTER = "https://twitter.com/example_news";
    public static final String TIKTOK = "https://www.tiktok.com/@example_news?lang=ja-JP";
    public static final String YOUTUBE = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    public static final String LINE = "https://liff.line.me/LIFF_ID_PLACEHOLDER/?accountId=example-news";
    public static final String YOUTUBE_NEWS = "https://www.youtube.com/c/ExampleNewsCH";

    /**
     * Points at a plain text file rather than a script.
     */
    public static final String URL_HOME_ADMOB_FLAG = "https://ap." + DOMAIN + "/api/uploads/admob/banner.txt";


    public static final String URL_FOR_APP = "https://ap." + DOMAIN + "/api/";

    public static final String URL_GACHA_TOP = URL_FOR_APP + "gacha/gacha_top.php?uuid=";
    /**
     * Shares the gacha_play.php path with URL_GACHA_PLAY, but fixes type=13 in the query and
     * leaves uuid open for the caller.
     */
    public static final String URL_LOGIN_GACHA = URL_FOR_APP + "gacha/gacha_play.php?type=13&uuid=";
    public static final String URL_GACHA_CHECK = URL_FOR_APP + "gacha/code_check.php";
    public static final String URL_GACHA_PLAY = URL_FOR_APP + "gacha/gacha_play.php";
    public static final String URL_GACHA_EX_APP = URL_FOR_APP + "gacha/ex_app.php";
    public static final String URL_GACHA_INPUT_CODE = URL_FOR_APP + "gacha/input_code.php?uuid=";
    /**
     * Points at a static JSON file rather than a script.
     */
    public static final String VERSION_INFO = URL_FOR_APP + "version_info_android.json";
    public static final String TERMS_OF_USE = URL_FOR_APP + "terms_of_service2.php";
    public static final String URL_STAMPRALLY_ERROR = URL_FOR_APP + "stamprally/stamp_error.php";
    public static final String URL_STAMPRALLEY_STAMP_GET = URL_FOR_APP + "stamprally/stamp_get.php";
    public static final String URL_STAMPRALLY_FROM_NEW_QR = URL_FOR_APP + "stamprally/stamp_get_from_qr.php";
    public static final String URL_STAMPRALLY_TOP = URL_FOR_APP + "stamprally/stamprally_list.php";

    public static final String PRIZE_LOTTERY_LIST = URL_FOR_APP + "prize_lottery_list.php?uuid=";

    public static final String URL_STEP_PAGE = URL_FOR_APP + "pedometer/pedometer_steps.php";
    public static final String URL_GAME = URL_FOR_APP + "game/games.php";

    /**
     * In the point entries, paths starting with "interface/point/" sit beside page paths under
     * "point/"; the difference lies only in the path.
     */
    public static final String URL_POINT_CODE_API = URL_FOR_APP + "interface/point/check_point_code.php";
    public static final String URL_POINT_GET = URL_FOR_APP + "interface/point/get_point.php";
    public static final String URL_POINT_TERMS = URL_FOR_APP + "point/terms_of_service.php";

    public static final String URL_POINT_MAIL = URL_FOR_APP + "point/userinfo_mail.php";
    public static final String URL_POINT_CHECK = URL_FOR_APP + "point/code_check.php";
    public static final String URL_POINT_ADD = URL_FOR_APP + "interface/point/add_point_history.php";
    public static final String URL_POINT_LOGOUT_CHECK = URL_FOR_APP + "point/index.php";
    public static final String URL_POINT_LOGOUT_CHECK_API = URL_FOR_APP + "interface/point/check_point_login.php";
    public static final String URL_POINT_HOWTO_PAGE = URL_FOR_APP + "point/howto.php";
    public static final String URL_POINT_USER_PAGE = URL_FOR_APP + "point/mypage.php";
    public static final String URL_POINT_SHOP_PAGE = URL_FOR_APP + "point/ex_list.php";
    public static final String URL_POINT_ITEM_PAGE = URL_FOR_APP + "point/ex_item.php";
    public static final String URL_POINT_USER_REF_PAGE = URL_FOR_APP + "point/userinfo_ref.php";
    public static final String URL_POINT_HISTORY_PAGE = URL_FOR_APP + "point/point_log.php";
    public static final String URL_POINT_USER_UPD_PAGE = URL_FOR_APP + "point/userinfo_upd.php";
    public static final String URL_POINT_INPUT_CODE_PAGE = URL_FOR_APP + "point/input_code.php";
    public static final String URL_POINT_USER_REG = URL_FOR_APP + "point/user_reg.php";
    public static final String URL_POINT_ABOUT_PAGE = URL_FOR_APP + "point/point_about.php";

    /**
     * All four shopping entries end with "uuid=", so each needs the uuid value appended.
     */
    public static final String URL_SHOPPING_LIST = URL_FOR_APP + "shopping/shopping_list.php?uuid=";
    public static final String URL_SHOPPING_FORM = URL_FOR_APP + "shopping/shopping_form.php?uuid=";
    public static final String URL_SHOPPING_HISTORY = URL_FOR_APP + "shopping/shopping_history.php?uuid=";
    public static final String URL_SHOPPING_PAYMENT = URL_FOR_APP + "shopping/payment_start.php?uuid=";

    /**
     * Built from DOMAIN rather than URL_FOR_APP because its path lies outside "/api/"; id=78 is
     * fixed in the string.
     */
    public static final String URL_WEB_FORM_NEWS = "https://ap." + DOMAIN + "/web_contribution/form.php?id=78";
    /**
     * is_app=1 is fixed, and the trailing "id=" still needs a value.
     */
    public static final String URL_WEB_PRIZE_FORM_COMP = URL_FOR_APP + "web_prize/completed.php?is_app=1&id=";

    public static final String URL_PEDOMETER_SETTING_PAGE = URL_FOR_APP + "pedometer/pedometer_setting2_android.php";
    public static final String URL_SEND_YESTERDAY_STEP_COUNT = URL_FOR_APP + "interface/pedometer/add_yesterday_step.php";
    public static final String URL_SEND_STEP_COUNT = URL_FOR_APP + "interface/pedometer/add_daily_step.php";
    public static final String URL_PEDOMETER_RANKING_PAGE = URL_FOR_APP + "pedometer/pedometer_ranking.php";
    public static final String URL_PEDOMETER_CAMPAIGN_LIST_PAGE = URL_FOR_APP + "pedometer/pedometer_campaign_list.php";
    public static final String URL_PEDOMETER_CAMPAIGN_DETAIL_PAGE = URL_FOR_APP + "pedometer/pedometer_campaign_detail.php";
    public static final String URL_SEND_DETAIL_STEP_COUNT = URL_FOR_APP + "interface/pedometer/detail_step_log.php";


    public static final String ASATORE = "https://" + DOMAIN + "/asadesu_station/asatore/";
    /**
     * CHOICE_CONTACT, INQUIRY and HOMEPAGE are package-private, so only classes in
     * jp.co.calronex.kbcapp.main can use them.
     */
    static final String CHOICE_CONTACT = URL_FOR_APP + "question/contact.php?uuid=";
    /**
     * Two %s placeholders are filled in order, pid then uuid, so String.format(CHOICE_PARENT, "5",
     * "abc") ends in question_parent.php?pid=5&uuid=abc.
     */
    static final String CHOICE_PARENT = URL_FOR_APP + "question/question_parent.php?pid=%s&uuid=%s";
    public static final String CHOICE_LIST = URL_FOR_APP + "question/question_list.php?uuid=";

    /**
     * Ends with "id=", so the prize id must be appended.
     */
    public static final String SUBSCRIPTION_DATA = URL_FOR_APP + "interface/prize/get_prize.php?id=";

    public static final String SUBSCRIPTION_CHECK = URL_FOR_APP + "interface/prize/get_prize_check.php";
    public static final String SUBSCRIPTION = URL_FOR_APP + "interface/prize/send_prize_entry.php";
    public static final String SUBSCRIPTION_PICTURE = URL_FOR_APP + "interface/prize/upload_prize_file.php";
    /**
     * Holds five %s placeholders, filled in the order user_id, s, a, p, c; String.format with
     * fewer than five arguments throws MissingFormatArgumentException.
     */
    public static final String SUBSCRIPTION_LIST = URL_FOR_APP + "prize_list3.php?is_appli=2&user_id=%s&s=%s&a=%s&p=%s&c=%s";
    /**
     * Directory prefix ending in "/", onto which a thumbnail file name is joined.
     */
    public static final String SUBSCRIPTION_THUMB = URL_FOR_APP + "uploads/prize/";

    public static final String SUBSCRIPTION_KOUKOKU = URL_FOR_APP + "public_html/prize_koukoku.php";

    /**
     * The two app.html addresses differ only by the "public_html" segment.
     */
    public static final String KBC_APP_LINKS1 = URL_FOR_APP + "app.html";
    public static final String KBC_APP_LINKS2 = URL_FOR_APP + "public_html/app.html";

    public static final String OSHIRASE_BADGE = URL_FOR_APP + "uploads/information/badge.json";


    /**
     * Points at a static JSON file under uploads, while the three entries after it are interface
     * scripts.
     */
    public static final String TOP_PAGE_NEWS_JSON_DATA = URL_FOR_APP + "uploads/news/news.json";
    public static final String TOP_PAGE_WEATHER_JSON_DATA = URL_FOR_APP + "interface/weather/get_top_weather.php";
    public static final String TOP_PAGE_NOA_JSON_DATA = URL_FOR_APP + "interface/program/get_top_program.php";
    public static final String TOP_PAGE_YOUTUBE_JSON_DATA = URL_FOR_APP + "interface/youtube/get_youtube_list3.php";

    public static final String URL_HOME_PICKUP_APP_TOP = URL_FOR_APP + "home_pickup_list2.php";


    public static final String TABITSUKU = "https://www.travel-site.example/";

    public static final String SNS = "https://" + DOMAIN + "/sns/";

    /**
     * Declared as the wrapper Boolean rather than boolean, so unlike the String fields it is not a
     * compile-time constant and is read at runtime instead of being inlined.
     */
    public static final Boolean DEBUG = false;

}
