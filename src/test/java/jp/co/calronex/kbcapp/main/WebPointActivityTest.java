/*
 * Tests WebPointActivity and its subclasses WebShoppingActivity and WebStamprallyActivity. It
 * covers the page each one loads, its title, its "kbcapp" bridge, where its links lead, and how it
 * answers an interstitial request when there is no ad. open() builds any of these screens from a
 * URL and the "from_hosuu" flag. That flag turns the pedometer and my page links from starting
 * screens into just closing this one. Link outcomes are read through WebViewActivityTest.route.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The point pages (WebPointActivity) and the screens built on it: WebShoppingActivity, WebStamprallyActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPointActivityTest {
    /**
     * Prefix of the expected URLs, which carry uuid=u1 from the rnb_id that registered() stores.
     */
    private static final String API = "https://ap.station.example/api/";
    private static final String MYPAGE = API + "point/mypage.php?uuid=u1";

    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void registered() {
        LoginPoint.givenToday(ctx).putString("rnb_id", "u1").commit();
    }

    /**
     * Static, so it needs no test instance. It puts the URL under "url" and the pedometer origin
     * under "from_hosuu".
     */
    static <T extends WebPointActivity> T open(Class<T> screen, String url, boolean fromHosuu) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), screen)
                .putExtra("url", url).putExtra("from_hosuu", fromHosuu);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(WebPointActivity a) {
        return ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString();
    }

    @Test
    public void loadsThePointPageWithTheBridge() {
        WebPointActivity a = open(WebPointActivity.class, MYPAGE, false);
        assertEquals(MYPAGE, shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("ポイント情報", title(a));
        assertNotNull(shadowOf(a.webView).getJavascriptInterface("kbcapp"));
    }

    @Test
    public void routesLinks() {
        String[][] cases = {
                {"kbcapp://pedometer_steps", "true WebHosuuActivity " + API + "pedometer/pedometer_steps.php?uuid=u1"},
                {"in-app://ticket/", "true WebViewActivity " + API + "prize_lottery_list.php?uuid=u1"},
                {"in-app://point-qr/", "true QrPointActivity null"},
                {"in-app://shop_item/5", "true WebShoppingActivity " + API + "shopping/shopping_form.php?uuid=u1&item_id=5"},
                {"in-app://shop_item/", "true -"},
                {"https://other.example/a?imagelink_in_app=1", "true AllAllowWebViewActivity https://other.example/a?imagelink_in_app=1"},
                {API + "point/b?imagelink_in_app=0", "true VIEW " + API + "point/b?imagelink_in_app=0"},
                {"https://other.example/", "true VIEW https://other.example/"},
                {API + "point/rule.pdf", "true VIEW " + API + "point/rule.pdf"},
                {API + "gacha/gacha_play.php?gacha_id=1", "true WebGachaActivity " + API + "gacha/gacha_play.php?gacha_id=1"},
                {API + "point/input_code.php", "true PointInputActivity null"},
                {MYPAGE, "true MainActivity in-app://home_point/"},
                {API + "point/ex_list.php", "false -"},
                {"tel:0120", "true VIEW tel:0120"},
        };
        for (String[] c : cases) {
            // Each case gets a fresh screen, so an Intent started in one case cannot be read in
            // the next.
            WebPointActivity a = open(WebPointActivity.class, MYPAGE, false);
            assertEquals(c[0], c[1], WebViewActivityTest.route(a, a.webView, c[0]));
        }
    }

    @Test
    public void fromThePedometerItsLinksGoBack() {
        for (String link : new String[] {"kbcapp://pedometer_steps", MYPAGE}) {
            WebPointActivity a = open(WebPointActivity.class, MYPAGE, true);
            // Opened from the pedometer, both links are taken, start nothing and only finish the
            // screen.
            assertEquals(link, "true - finish", WebViewActivityTest.route(a, a.webView, link));
        }
    }

    @Test
    public void interstitialWithNoAdStillAnswersThePage() {
        WebPointActivity a = open(WebPointActivity.class, MYPAGE, false);
        RnbJavascriptInterface bridge = (RnbJavascriptInterface) shadowOf(a.webView).getJavascriptInterface("kbcapp");
        bridge.prepareAdMob();
        // Showing waits until prepareAdMob has set myAdInterstitialManager.
        Wait.until(() -> a.myAdInterstitialManager != null);
        // Without an argument, nothing is sent to the page. With "true", the page still gets
        // "finishAdMob();" even though no ad was loaded.
        bridge.showAdMob();
        Wait.until(() -> true);
        assertNull(shadowOf(a.webView).getLastEvaluatedJavascript());
        bridge.showAdMob("true");
        Wait.until(() -> shadowOf(a.webView).getLastEvaluatedJavascript() != null);
        assertEquals("finishAdMob();", shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void shoppingAndStampRallyScreensLoadTheirPagesWithTheBridge() {
        // The subclasses keep the "kbcapp" bridge and the URL from "url", but each sets its own
        // title.
        WebPointActivity shop = open(WebShoppingActivity.class, API + "shopping/shopping_form.php?uuid=u1&item_id=5", false);
        assertEquals(API + "shopping/shopping_form.php?uuid=u1&item_id=5", shadowOf(shop.webView).getLastLoadedUrl());
        assertEquals("ショッピング", title(shop));
        assertNotNull(shadowOf(shop.webView).getJavascriptInterface("kbcapp"));
        WebPointActivity rally = open(WebStamprallyActivity.class, API + "stamprally/stamprally_list.php", false);
        assertEquals(API + "stamprally/stamprally_list.php", shadowOf(rally.webView).getLastLoadedUrl());
        assertEquals("スタンプラリー", title(rally));
        assertNotNull(shadowOf(rally.webView).getJavascriptInterface("kbcapp"));
    }
}
