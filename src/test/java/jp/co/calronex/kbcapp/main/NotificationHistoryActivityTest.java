/*
 * Opens NotificationHistoryActivity on a given tab and checks the URL its WebView loads and how
 * its WebViewClient routes tapped links. With an rnb_id and a push token preset, the tests feed
 * URLs to shouldOverrideUrlLoading. They then read which activity the page starts and with which
 * extra, or that it starts none. Prize links are answered only after a server check, so those
 * tests wait for the started activity or the dialog. The last test finishes the page before that
 * answer and expects no dialog at all.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;

/** The notice and push history page: the page it loads, where its links lead, and the prize check. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void registered() {
        // These values show up in loaded URLs: the token in the push history URL, and u-1 as uuid
        // in the enquete and gacha URLs.
        SpAppPref.getPref(app).edit().putString("rnb_id", "u-1").putString("PUSH_TOKEN", "tok-1").commit();
    }

    private NotificationHistoryActivity open(String tab) {
        Intent intent = new Intent(app, NotificationHistoryActivity.class).putExtra("tab", tab);
        return Robolectric.buildActivity(NotificationHistoryActivity.class, intent).setup().get();
    }

    private static WebView webView(NotificationHistoryActivity page) {
        // The page's WebView is taken as the first child of contents_frame.
        return (WebView) ((FrameLayout) page.findViewById(R.id.contents_frame)).getChildAt(0);
    }

    /** What the page starts when the link is tapped, or null. */
    private static Intent tap(NotificationHistoryActivity page, String url, boolean appHandles) {
        WebView web = webView(page);
        // The URL is the assertion message, so a failing case names its link. The method returns
        // the activity the tap started, or null if none was started.
        assertEquals(url, appHandles, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pushTabLoadsThePushHistoryOfThisDevice() {
        NotificationHistoryActivity page = open("push");
        // The push tab loads the history with type=2, this device's token and the tab name.
        assertEquals("https://ap.station.example/api/push_history.php?type=2&token=tok-1&tab=push",
                shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void linksLeadToTheirScreens() {
        NotificationHistoryActivity page = open("info");
        // url, screen (or action), extra, its value
        String[][] cases = {
                {"in-app://web/https://station.example/x/", "WebViewActivity", "url", "https://station.example/x/"},
                {"in-app://home_news/", "MainActivity", "target", "in-app://home_news/"},
                {"in-app://point/", "MainActivity", "target", "in-app://home_point/"},
                {"in-app://history/", "NotificationHistoryActivity", "tab", "push"},
                {"in-app://enquete/7", "WebChoiceActivity", "INTENT_ACTION_EXTRA_URL",
                        "https://ap.station.example/api/question/question_parent.php?pid=7&uuid=u-1"},
                {"in-app://gacha_qr_link/K9", "WebGachaActivity", "url",
                        "https://ap.station.example/api/gacha/code_check.php?uuid=u-1&user_name=&k_id=K9&type=qr"},
                {"in-app://prize/", "SubscriptionListActivity", null, null},
                {"https://shop.example/item", Intent.ACTION_VIEW, null, null},
                {"in-app://shop_item/", null, null, null},
                {"in-app://no_such_screen/", null, null, null},
        };
        for (String[] c : cases) {
            Intent next = tap(page, c[0], true);
            if (c[1] == null) {
                assertNull(c[0], next);
                continue;
            }
            // An intent with no component, such as ACTION_VIEW for an outside https link, is
            // compared by its action.
            String screen = next.getComponent() == null ? next.getAction()
                    : next.getComponent().getClassName().replace("jp.co.calronex.kbcapp.main.", "");
            assertEquals(c[0], c[1], screen);
            if (c[2] != null) {
                assertEquals(c[0], c[3], next.getStringExtra(c[2]));
            }
        }
    }

    @Test
    public void aNoticeOnTheApiHostOpensInThePageAndIsLogged() {
        NotificationHistoryActivity page = open("info");
        // A link on the API host is not overridden and starts nothing. It is logged to access_log
        // with this event name and the id query value 3 as custom_param.
        assertNull(tap(page, "https://ap.station.example/api/push_history.php?tab=info&id=3", false));
        Wait.until(() -> server.records("access_log").stream()
                .anyMatch(r -> "お知らせバッジ選択".equals(r.get("event_name")) && "3".equals(r.get("custom_param"))));
    }

    @Test
    public void prizeLinkChecksThePrizeThenOpensItsForm() {
        NotificationHistoryActivity page = open("info");
        tap(page, "in-app://prize/101", true);
        Intent[] next = new Intent[1];
        // The form starts only after the server check, so the test polls for it. The one-element
        // array lets the lambda hand the intent out.
        Wait.until(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(SubscriptionActivity.class.getName(), next[0].getComponent().getClassName());
        // The data extra is a SubscriptionInfoData whose id is the number in the link.
        assertEquals(101, ((SubscriptionInfoData) next[0].getSerializableExtra("data")).getId());
    }

    @Test
    public void prizeCheckRefusesAnUnknownPrizeAndAsksForLogin() {
        NotificationHistoryActivity page = open("info");
        // [prize link, message shown]: 999 is not a prize; 102 needs a point member's login.
        String[][] cases = {
                {"in-app://prize/999", app.getString(R.string.subscription_get_error_msg)},
                {"in-app://prize/102", app.getString(R.string.subscription_need_login_msg)},
        };
        for (String[] c : cases) {
            tap(page, c[0], true);
            // The test waits across all shown dialogs because the message appears only after the
            // server answers.
            Wait.until(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && c[1].equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
            // A refused prize starts no activity.
            assertNull(shadowOf(page).getNextStartedActivity());
        }
    }

    @Test
    public void aPrizeCheckAnsweredAfterThePageIsLeftShowsNoDialog() {
        LoginPoint.givenToday(app).commit();
        // 999 is refused with a message; 102 asks for a login.
        for (String prize : new String[] {"999", "102"}) {
            NotificationHistoryActivity page = open("info");
            // Each prize is tapped on a fresh page, with page::finish passed to
            // HeldReplies.comeAfter. Neither the refusal message nor the login request may appear
            // once the page is gone.
            HeldReplies.comeAfter(() -> tap(page, "in-app://prize/" + prize, true), page::finish);
        }
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
    }
}
