/*
 * Checks where each link into the app lands, using the helpers of MainActivityTest: splash() runs
 * SplashActivity and returns the intent it started, next() returns the next started activity, and
 * screen() renders an intent as its class name with its url or tab, writing the device id as U.
 * check() opens the home screen once and then, for each link, puts the pager on page 2, clears the
 * recorded starts and calls tryOpen. A link that starts nothing is therefore reported as the page
 * the pager stands on. The splash test first resolves each link through the package manager, so it
 * also proves that the manifest sends it to SplashActivity.
 */
package jp.co.calronex.kbcapp.main;

import static jp.co.calronex.kbcapp.main.MainActivityTest.app;
import static jp.co.calronex.kbcapp.main.MainActivityTest.next;
import static jp.co.calronex.kbcapp.main.MainActivityTest.screen;
import static jp.co.calronex.kbcapp.main.MainActivityTest.splash;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.calronex.kbcapp.StandInServer;

/** Links into the app: MainActivity.tryOpen's in-app:// targets, and the links Android hands to SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Base URLs from which the expected strings are built. The U in those strings is the rnb_id,
     * which screen() replaces with U.
     */
    private static final String API = "https://api.tv-station.example/api/";
    private static final String WWW = "https://www.tv-station.example/";

    @Rule
    public StandInServer server = new StandInServer();

    private MainActivity home;

    /**
     * setup() runs create, start, resume and visible, and the window then gets focus. The activity
     * is kept in the field that reached() reads.
     */
    private MainActivity home(Intent intent) {
        home = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
        return home;
    }

    /** The screen a link reached; "page N" when it stayed on the home screen. */
    private String reached() {
        // A started activity takes precedence. Only when nothing was started is the pager position
        // reported: a link that opened nothing gives "page 2", because check() moves to page 2
        // first.
        Intent next = next();
        return next != null ? screen(next) : "page " + ((ViewPager) home.findViewById(R.id.mainPager)).getCurrentItem();
    }

    private void check(String[][] links) {
        home(splash(MainActivityTest.launcher()));
        ViewPager pager = home.findViewById(R.id.mainPager);
        for (String[] link : links) {
            // Resetting before each link keeps a home_* result independent of where the previous
            // link left the pager. Page 2 is also what aLinkWithoutItsIdOpensNothing expects when
            // nothing opens.
            pager.setCurrentItem(2, false);
            // Drops the starts of the previous link, so that next() sees only this link's start.
            shadowOf(app()).clearNextStartedActivities();
            home.tryOpen(link[0]);
            assertEquals(link[0], link[1], reached());
        }
    }

    @Test
    public void eachInAppTargetReachesItsScreen() {
        // Rows are {link, expected result}. home_* links only move the pager. The other in-app
        // targets start an activity whose url extra is compared with the uuid written as U.
        // Outside targets are expected as a VIEW intent carrying the data URI. The last row
        // expects a plain https link to go out as VIEW rather than open inside the app.
        check(new String[][] {
                {"in-app://home_noa/", "page 2"},
                {"in-app://home_asadesu/", "page 4"},
                {"in-app://home_wish/", "page 5"},
                {"in-app://home_youtube/", "page 6"},
                {"in-app://home_radio/", "page 7"},
                {"in-app://home_gallery/", "page 8"},
                {"in-app://home_hawks/", "page 9"},
                {"in-app://home_news/", "page 10"},
                {"in-app://home_map/", "WebMapActivity"},
                {"in-app://web/" + WWW + "x/", "WebViewActivity " + WWW + "x/"},
                {"in-app://movie/", "MovieActivity photo=false"},
                {"in-app://photo/", "MovieActivity photo=true"},
                {"in-app://message/", "MessageActivity"},
                {"in-app://prize/", "SubscriptionListActivity"},
                {"in-app://point_shop/", "WebPointActivity " + API + "point/ex_list.php?uuid=U"},
                {"in-app://point_item/8", "WebPointActivity " + API + "point/ex_item.php?uuid=U&item_id=8"},
                {"in-app://point_history/", "WebPointActivity " + API + "point/point_log.php?uuid=U"},
                {"in-app://point_code/", "PointInputActivity"},
                {"in-app://point_qr/", "QrPointActivity"},
                {"in-app://topics/", "WebViewActivity " + WWW + "topics/"},
                {"in-app://traffic/", "WebViewActivity " + API + "traffic_list2.php"},
                {"in-app://d_button/", "WebViewActivity " + WWW + "d-button/#contents"},
                {"in-app://sns/", "WebViewActivity " + WWW + "sns/"},
                {"in-app://weather/", "WebWeatherActivity"},
                {"in-app://history/", "NotificationHistoryActivity tab=push"},
                {"in-app://information/", "NotificationHistoryActivity tab=info"},
                {"in-app://asadesu/", "WebViewActivity " + WWW + "app/app-asadesutv.php"},
                {"in-app://wish/", "WebViewActivity " + WWW + "wish/"},
                {"in-app://ticket/", "WebViewActivity " + API + "prize_lottery_list.php?uuid=U"},
                {"in-app://youtube/", "android.intent.action.VIEW https://www.youtube.com/channel/UCv7j3OVeGN6ZLvr8NtgMicg"},
                {"in-app://cinema/", "android.intent.action.VIEW https://cinema.tv-station.example/"},
                {"in-app://radiko/", "android.intent.action.VIEW " + WWW + "app/radio.php"},
                {"in-app://contact/", "WebViewActivity " + WWW + "contact/app/"},
                {"in-app://pedometer/", "WebHosuuActivity " + API + "pedometer/pedometer_steps.php?uuid=U"},
                {"in-app://horoscope/", "WebViewActivity " + API + "horoscope.php"},
                {"in-app://stamprally/", "WebStamprallyActivity " + API + "stamprally/stamprally_list.php"},
                {"in-app://stamp_pass/master_3_spot_7", "WebStamprallyActivity " + API
                        + "stamprally/stamp_get_from_qr.php?master_id=3&spot_id=7&uuid=U&user_name="},
                {"in-app://gacha_top/", "WebGachaActivity " + API + "gacha/gacha_top.php?uuid=U&user_name="},
                {"in-app://gacha_qr_link/k9", "WebGachaActivity " + API + "gacha/code_check.php?uuid=U&user_name=&k_id=k9&type=qr"},
                {"in-app://qr_gacha/", "QrGachaActivity"},
                {"in-app://keyword_gacha/", "WebGachaActivity " + API + "gacha/input_code.php?uuid=U&user_name="},
                {"in-app://login_gacha/", "WebGachaActivity " + API + "gacha/gacha_play.php?type=13&uuid=U&user_name="},
                {"in-app://game/", "WebViewActivity " + API + "game/games.php?uuid=U"},
                {"in-app://enquete/", "WebChoiceActivity " + API + "question/question_list.php?uuid=U"},
                {"in-app://enquete/5", "WebChoiceActivity " + API + "question/question_parent.php?pid=5&uuid=U"},
                {"in-app://shop_item/9", "WebShoppingActivity " + API + "shopping/shopping_form.php?uuid=U&item_id=9"},
                {"in-app://shopping_history/", "WebShoppingActivity " + API + "shopping/shopping_history.php?uuid=U"},
                {"in-app://enquete_contact/", "WebChoiceActivity " + API + "question/contact.php?uuid=U"},
                {WWW + "news/1/", "android.intent.action.VIEW " + WWW + "news/1/"},
        });
    }

    /**
     * Each link lacks the id its target needs: an empty item id, an empty k_id, or a stamp_pass
     * without its master part. tryOpen is expected to start nothing and leave the pager on page 2.
     */
    @Test
    public void aLinkWithoutItsIdOpensNothing() {
        check(new String[][] {
                {"in-app://point_item/", "page 2"},
                {"in-app://shop_item/", "page 2"},
                {"in-app://gacha_qr_link/", "page 2"},
                {"in-app://stamp_pass/spot_7", "page 2"},
        });
    }

    @Test
    public void linksGivenToTheSplashReachTheirScreens() {
        // Covers https app links that pick a target by a type query as well as kbcapp links. The
        // bb_point link with in-app=1 carries a percent-encoded url, which is expected to open
        // decoded in WebViewActivity.
        String[][] links = {
                {"https://app.example/api/app.html?type=stamp&master_id=3&spot_id=7", "WebStamprallyActivity " + API
                        + "stamprally/stamp_get_from_qr.php?master_id=3&spot_id=7&uuid=U&user_name="},
                {"https://app.example/api/public_html/app.html?type=gacha&id=k9",
                        "WebGachaActivity " + API + "gacha/code_check.php?uuid=U&user_name=&k_id=k9&type=qr"},
                {"kbcapp://message", "MessageActivity"},
                {"kbcapp://bb_point?type=web&in-app=1&url=https%3A%2F%2Fwww.tv-station.example%2Fx%2F", "WebViewActivity " + WWW + "x/"},
                {"kbcapp://home_hawks", "page 9"},
        };
        for (String[] link : links) {
            // ACTION_VIEW with CATEGORY_BROWSABLE is how a browser hands a link to an app, so
            // resolving it tests the manifest's intent filters.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo to = app().getPackageManager().resolveActivity(view, 0);
            assertEquals(link[0], SplashActivity.class.getName(), to.activityInfo.name);
            // The resolved intent is made explicit and run through the splash. The intent that the
            // splash starts then builds MainActivity, which is expected to act on the link.
            home(splash(view.setClassName(app(), to.activityInfo.name)));
            assertEquals(link[0], link[1], reached());
        }
    }
}
