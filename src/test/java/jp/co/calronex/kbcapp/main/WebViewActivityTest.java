/*
 * Tests WebViewActivity and its subclasses AllAllowWebViewActivity and WebMapActivity. It covers
 * the page each one loads, where links lead, the result codes and access logs some pages produce,
 * the no-network dialog, and point replies that arrive after the screen is gone. route() is shared
 * with the other web screen tests: it hands one link to the screen's WebViewClient and reduces the
 * outcome to a single string, so each case compares one expected line. server.records lets tests
 * read what the screens sent.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** WebViewActivity and the screens built on it: AllAllowWebViewActivity and WebMapActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void noLoginPointToday() {
        // Stores "u1" as rnb_id through the editor that LoginPoint.givenToday returns. The game
        // page URL that is checked carries this value as its uuid.
        LoginPoint.givenToday(ctx).putString("rnb_id", "u1").commit();
    }

    /**
     * Passing "AllAllow" as true makes a plain WebViewActivity keep pages of every host, as
     * pageOpenedFromALinkKeepsEveryHost checks.
     */
    private <T extends Activity> T open(Class<T> screen, String url, boolean allAllow) {
        Intent intent = new Intent(ctx, screen).putExtra("url", url).putExtra("AllAllow", allAllow);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /**
     * Follows one link; gives "<returned> <started screen and its url or target extra, or action and data>", with
     * " finish" when the screen closes.
     */
    static String route(Activity a, WebView web, String link) {
        // Per the WebViewClient contract, true means the screen dealt with the link itself and
        // false means the WebView loads it.
        boolean kept = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Takes the oldest started Intent not read yet. Callers open a fresh screen when earlier
        // links could have started something.
        Intent next = shadowOf(a).getNextStartedActivity();
        // An implicit Intent with action "android.intent.action.VIEW" and data "tel:0120" becomes
        // "VIEW tel:0120". An explicit Intent to ".main.WebViewActivity" becomes "WebViewActivity"
        // followed by its "url" extra, else its "target", else its "INTENT_ACTION_EXTRA_URL",
        // which prints "null" when none of them is set. No Intent at all gives "-".
        String where = next == null ? "-" : next.getComponent() == null
                ? next.getAction().replace("android.intent.action.", "") + " " + next.getDataString()
                : next.getComponent().getShortClassName().replace(".main.", "") + " " + (next.hasExtra("url")
                ? next.getStringExtra("url") : next.hasExtra("target") ? next.getStringExtra("target")
                : next.getStringExtra("INTENT_ACTION_EXTRA_URL"));
        // A link left to the WebView that starts WebGachaActivity and closes the screen yields
        // "false WebGachaActivity <url> finish".
        return kept + " " + where + (a.isFinishing() ? " finish" : "");
    }

    @Test
    public void loadsTheGivenPage() {
        WebViewActivity a = open(WebViewActivity.class, "https://station.example/wish/", false);
        assertEquals("https://station.example/wish/", shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void routesLinks() {
        String[][] cases = {
                {"https://ap.station.example/api/x.php", "false -"},
                {"https://www.station.example/news/", "false -"},
                {"https://other.example/", "true VIEW https://other.example/"},
                {"https://other.example/a.pdf", "true VIEW https://other.example/a.pdf"},
                {"tel:0120", "true VIEW tel:0120"},
                {"out-app://web/https://other.example/b", "true VIEW https://other.example/b"},
                {"in-app://web/https://other.example/c", "true WebViewActivity https://other.example/c"},
                {"in-app://web/https://other.example/c.pdf", "true VIEW https://other.example/c.pdf"},
                {"in-app://gacha_ex_app/?id=3", "false WebGachaActivity https://ap.station.example/api/gacha/ex_app.php?id=3 finish"},
                {"in-app://top/", "false MainActivity null finish"},
        };
        for (String[] c : cases) {
            WebViewActivity a = open(WebViewActivity.class, "https://station.example/", false);
            assertEquals(c[0], c[1], route(a, web(a), c[0]));
        }
    }

    @Test
    public void pageOpenedFromALinkKeepsEveryHost() {
        WebViewActivity a = open(WebViewActivity.class, "https://station.example/", true);
        assertEquals("false -", route(a, web(a), "https://other.example/"));
        assertEquals("true VIEW https://other.example/a.pdf", route(a, web(a), "https://other.example/a.pdf"));
    }

    @Test
    public void movieEndAnswersOk() {
        WebViewActivity a = open(WebViewActivity.class, "https://station.example/", false);
        // Returns false yet closes the screen, handing RESULT_OK to whichever screen started it.
        assertEquals("false - finish", route(a, web(a), "in-app://movie_end"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void trafficLinksAreLogged() {
        WebViewActivity a = open(WebViewActivity.class, "https://ap.station.example/api/traffic_list2.php", false);
        route(a, web(a), "https://other.example/road");
        // The log record appears only after a wait. Opened on the traffic list, a followed link is
        // logged with the link itself as custom_param.
        Wait.until(() -> !server.records("access_log").isEmpty());
        assertEquals("https://other.example/road", server.records("access_log").get(0).get("custom_param"));
        assertEquals("交通情報リンク", server.records("access_log").get(0).get("event_name"));
    }

    @Test
    public void gamePageShowsItsBannerAndIsLogged() {
        WebViewActivity a = open(WebViewActivity.class, "https://ap.station.example/api/game/games.php?uuid=u1", false);
        assertEquals("https://ap.station.example/api/game/games.php?uuid=u1", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gameAdmobParent).getVisibility());
        Wait.until(() -> !server.records("access_log").isEmpty());
        assertEquals("ゲーム画面を表示", server.records("access_log").get(0).get("event_name"));
    }

    @Test
    public void pdfGivenToOpenGoesToAnotherApp() {
        WebViewActivity a = open(WebViewActivity.class, "https://station.example/doc.pdf", false);
        // The PDF goes straight to another app as the Intent's data, and nothing loads in the
        // WebView.
        assertEquals("https://station.example/doc.pdf", shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkSaysSoAndCloses() {
        // With no active network, the screen shows the network error message instead of loading,
        // and its positive button closes the screen.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebViewActivity a = open(WebViewActivity.class, "https://station.example/", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.alert_message_network_error), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(web(a)).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(a::isFinishing);
    }

    @Test
    public void allAllowScreenKeepsEveryPageAndAsksBeforeLeaving() {
        AllAllowWebViewActivity a = open(AllAllowWebViewActivity.class, "https://shop.example/item", false);
        assertEquals("https://shop.example/item", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("false -", route(a, web(a), "https://other.example/"));
        assertEquals("true VIEW https://other.example/a.pdf", route(a, web(a), "https://other.example/a.pdf"));
        // The header back button asks first. Confirming finishes the screen and sends the user
        // home with the home_point target.
        a.findViewById(R.id.btnHeaderBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(a::isFinishing);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("in-app://home_point/", home.getStringExtra("target"));
    }

    @Test
    public void mapScreenOpensTheMapOfTheHomeTabData() {
        // WebMapActivity takes its URL, title and MapInApp from preferences, not from an Intent.
        // With MapInApp 0, other hosts go to another app; with 1 they stay in the WebView.
        SpAppPref.getPref(ctx).edit().putString("MapUrl", "https://www.tv-station.example/map/")
                .putString("MapTitle", "マップ").putInt("MapInApp", 0).commit();
        WebMapActivity a = Robolectric.buildActivity(WebMapActivity.class).setup().get();
        assertEquals("https://www.tv-station.example/map/", shadowOf(web(a)).getLastLoadedUrl());
        assertEquals("マップ", ((TextView) a.findViewById(R.id.pageTitleText)).getText().toString());
        assertEquals("true VIEW https://other.example/", route(a, web(a), "https://other.example/"));
        SpAppPref.getPref(ctx).edit().putInt("MapInApp", 1).commit();
        a = Robolectric.buildActivity(WebMapActivity.class).setup().get();
        assertEquals("false -", route(a, web(a), "https://other.example/"));
    }

    @Test
    public void pointRepliesThatComeAfterTheScreenIsRecreatedShowNoDialogAndTheLoginDayIsStillKept() {
        SpAppPref.getPref(ctx).edit().remove("pointDate").commit();
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(ctx, WebViewActivity.class).putExtra("url", "https://station.example/"));
        // Setting the screen up and asking for the movie point comes first; pause, stop and
        // destroy come second. The replies therefore meet a destroyed screen and must neither show
        // a dialog nor lose today's pointDate.
        HeldReplies.comeAfter(() -> screen.setup().get().callPointAddApiWithType(RnbBaseActivity.ACTION_MOVIE, ""),
                () -> screen.pause().stop().destroy());
        // With pointDate removed, two point requests go out, of types "1" and "3". Sorting makes
        // the order in which they arrive irrelevant.
        assertEquals(List.of("1", "3"), server.records("point").stream().map(p -> p.get("type")).sorted().toList());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginPoint.today(), SpAppPref.getPref(ctx).getString("pointDate", ""));
    }
}
