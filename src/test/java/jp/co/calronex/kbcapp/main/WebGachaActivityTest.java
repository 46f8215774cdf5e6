/*
 * Tests WebGachaActivity opened on a gacha play URL. It covers the page's title and hidden header
 * back button, the many in-app links it maps to screens, the back-key guard that holds until a
 * result page is reached, a reward ad request with no ad, and the prize check. Most routed links
 * also finish the gacha screen, so every routing case opens a fresh screen. Outcomes are read
 * through WebViewActivityTest.route and Robolectric shadows.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The gacha pages (WebGachaActivity): their links, the reward ad the page asks for, the prize check. */
@RunWith(RobolectricTestRunner.class)
public class WebGachaActivityTest {
    /**
     * The uuid "u1" here and in the expected URLs below is the rnb_id that registered() stores
     * before each test.
     */
    private static final String PLAY = "https://ap.station.example/api/gacha/gacha_play.php?gacha_id=1&uuid=u1";
    /**
     * Prefix of the expected URLs that the in-app links resolve to.
     */
    private static final String API = "https://ap.station.example/api/";

    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void registered() {
        LoginPoint.givenToday(ctx).putString("rnb_id", "u1").commit();
    }

    private WebGachaActivity open() {
        Intent intent = new Intent(ctx, WebGachaActivity.class).putExtra("url", PLAY);
        return Robolectric.buildActivity(WebGachaActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGachaPage() {
        WebGachaActivity a = open();
        assertEquals(PLAY, shadowOf(WebViewActivityTest.web(a)).getLastLoadedUrl());
        assertEquals("ガチャ抽選", ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnHeaderBack).getVisibility());
    }

    @Test
    public void routesLinks() {
        String[][] cases = {
                {"in-app://web/https://other.example/p", "true WebViewActivity https://other.example/p finish"},
                {"in-app://web/https://other.example/p.pdf", "true VIEW https://other.example/p.pdf"},
                {"in-app://home_news/", "true MainActivity in-app://home_news/ finish"},
                {"in-app://point/", "true MainActivity in-app://home_point/ finish"},
                {"in-app://ticket/", "true WebViewActivity " + API + "prize_lottery_list.php?uuid=u1 finish"},
                {"in-app://point_shop/", "true WebPointActivity " + API + "point/ex_list.php?uuid=u1 finish"},
                {"in-app://stamprally/", "true WebStamprallyActivity " + API + "stamprally/stamprally_list.php finish"},
                {"in-app://enquete/7", "true WebChoiceActivity " + API + "question/question_parent.php?pid=7&uuid=u1 finish"},
                {"in-app://enquete/", "true WebChoiceActivity " + API + "question/question_list.php?uuid=u1 finish"},
                {"in-app://enquete_contact/", "true WebChoiceActivity " + API + "question/contact.php?uuid=u1 finish"},
                {"in-app://shop_item/5", "true WebShoppingActivity " + API + "shopping/shopping_form.php?uuid=u1&item_id=5 finish"},
                {"in-app://pedometer/", "true WebHosuuActivity " + API + "pedometer/pedometer_steps.php?uuid=u1 finish"},
                {"in-app://game/", "true WebViewActivity " + API + "game/games.php?uuid=u1 finish"},
                {"in-app://weather/", "true WebWeatherActivity null finish"},
                {"in-app://prize/", "true SubscriptionListActivity null finish"},
                {"in-app://point_code/", "true PointInputActivity null finish"},
                {"in-app://gacha-qr/", "true QrGachaActivity null"},
                {"in-app://link_url/https://other.example/l", "true VIEW https://other.example/l"},
                {API + "gacha/gacha_description.php", "false -"},
                {"https://other.example/", "true VIEW https://other.example/"},
                {"tel:0120", "true VIEW tel:0120"},
        };
        for (String[] c : cases) {
            // Each case gets a fresh screen, so one case's finished state or unread started Intent
            // cannot leak into the next.
            WebGachaActivity a = open();
            assertEquals(c[0], c[1], WebViewActivityTest.route(a, WebViewActivityTest.web(a), c[0]));
        }
    }

    @Test
    public void backAsksBeforeLeavingUntilTheResultIsShown() {
        WebGachaActivity a = open();
        // Before a result page is shown, back only raises a confirm dialog and the screen stays
        // open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(a.isFinishing());
        // Passing the result page through the link client lifts the guard, so the next back press
        // finishes the screen.
        WebViewActivityTest.route(a, WebViewActivityTest.web(a), API + "gacha/gacha_result.php?id=1");
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Wait.until(a::isFinishing);
    }

    @Test
    public void rewardAdWithNoAdSaysItFailed() {
        WebGachaActivity a = open();
        WebView web = WebViewActivityTest.web(a);
        RnbJavascriptInterface bridge = (RnbJavascriptInterface) shadowOf(web).getJavascriptInterface("kbcapp");
        // With no ad loaded, showing the reward ad through the page's "kbcapp" bridge ends in a
        // failure toast, and no JavaScript is sent back to the page.
        bridge.prepareRewardAd();
        bridge.showRewardAd();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("広告の読み込みに失敗しました", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void prizeLinkOpensTheEntryFormAfterTheCheck() {
        WebGachaActivity a = open();
        // The link is taken ("true"), but nothing starts right away. The entry form opens only
        // after the prize check answers, and then the gacha screen finishes.
        assertEquals("true -", WebViewActivityTest.route(a, WebViewActivityTest.web(a), "in-app://prize/101"));
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(SubscriptionActivity.class.getName(), next[0].getComponent().getClassName());
        Wait.until(a::isFinishing);
    }

    @Test
    public void aPrizeCheckAnsweredAfterTheScreenIsLeftShowsNoDialog() {
        WebGachaActivity a = open();
        // The check for unknown prize 999 starts first and the screen finishes second, so a late
        // reply must not show a dialog.
        HeldReplies.comeAfter(() -> WebViewActivityTest.route(a, WebViewActivityTest.web(a), "in-app://prize/999"), a::finish);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
