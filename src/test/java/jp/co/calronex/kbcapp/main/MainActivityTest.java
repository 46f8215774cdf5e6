/*
 * Robolectric tests of MainActivity against a StandInServer, together with the static helpers that
 * DeepLinkTest imports. Most tests go through home(): splash() marks the first-run setup as done,
 * runs SplashActivity and takes the intent it starts, and home(Intent) builds MainActivity from
 * that intent with window focus. Server replies arrive on real threads, so every check that
 * depends on them goes through Wait.until, which keeps running the main looper until the condition
 * holds or 20 seconds pass. Tests read server.records to see what the app sent, screen(next()) to
 * see what it opened, and dialog() to find a shown AlertDialog by its message.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.util.TopViewPager;

/** The home screen: its tabs, their pages, the menus, the ticker and badge, the dialogs and the event page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * serverRule assigns a new instance for each test, so no two tests share a server or a store.
     */
    public StandInServer server;

    /** The stand-in server; a test whose name says so gets a newer required version or an event. */
    @Rule
    public final TestRule serverRule = (base, test) -> {
        server = new StandInServer();
        if (test.getMethodName().startsWith("aNewerRequiredVersion")) {
            server.with("version.json", "{\"required_version\":999,\"update_url\":\"https://play.example/kbcapp\"}");
        } else if (test.getMethodName().startsWith("anEvent")) {
            server.with("emerge_event.json", "{\"id\":7,\"link_url\":\"https://www.tv-station.example/event/\","
                    + "\"disp_interval\":30,\"btn_text\":\"大雨の情報\"}");
        }
        return server.apply(base, test);
    };

    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /** A later start as the program makes it: the splash registers the device and opens what comes next. */
    static Intent splash(Intent intent) {
        // Marking the first-run setup as done is what makes this a later start, so the splash goes
        // on to register the device instead of opening the setup.
        SpAppPref.getPref(app()).edit().putBoolean("FIRST_SETTING2", false).commit();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return started();
    }

    /** The next screen started, once one is. */
    static Intent started() {
        Intent[] next = new Intent[1];
        // Polls, because the splash starts its next screen only after registering the device. The
        // one-element array lets the lambda hand the intent out.
        Wait.until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * The manifest's launcher intent, so the start takes the same path as a tap on the icon.
     */
    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The home screen, built as Android builds it, once its window has the focus. */
    private void home(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
        home = controller.get();
        // An always-true condition skips the loop, but Wait still runs one final idle(), which
        // lets the work posted during setup finish.
        Wait.until(() -> true);
    }

    /**
     * A normal start: the launcher intent goes through the splash and then builds the home screen.
     */
    private void home() {
        home(splash(launcher()));
    }

    /** The page of one tab, as the pager's adapter made it. */
    private View page(int tab) {
        TopViewPager pager = home.findViewById(R.id.mainPager);
        // The pager's adapter tags each fragment "android:switcher:<pager id>:<position>". A page
        // that has not been created has no fragment, which is why tests swipe to a page before
        // reading it.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView();
    }

    /** A swipe that ends on the given page. */
    private void swipeTo(int tab) {
        TopViewPager pager = home.findViewById(R.id.mainPager);
        // Jumping without animation and then ending a zero-length fake drag makes the pager finish
        // a drag on that page. The jump to another tab, which
        // standInPagesHandOnToTheTabsTheyStandFor checks, depends on that drag finishing.
        pager.setCurrentItem(tab, false);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        Wait.until(() -> true);
    }

    /** A started screen as text: its class (or action), what it shows, and the device's id as U. */
    static String screen(Intent i) {
        if (i == null) {
            return "none";
        }
        // An explicit intent is named by its simple class name, and an implicit one (an outside
        // link) by its action.
        String name = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceFirst(".*\\.", "");
        // The first extra present wins, in this order: photo_flag, url, INTENT_ACTION_EXTRA_URL,
        // tab, and otherwise the data URI. A MovieActivity intent therefore reads "photo=true"
        // even if it also carried a url.
        String where = i.hasExtra("photo_flag") ? "photo=" + i.getBooleanExtra("photo_flag", false)
                : i.hasExtra("url") ? i.getStringExtra("url")
                : i.hasExtra("INTENT_ACTION_EXTRA_URL") ? i.getStringExtra("INTENT_ACTION_EXTRA_URL")
                : i.hasExtra("tab") ? "tab=" + i.getStringExtra("tab") : i.getDataString();
        String uuid = SpAppPref.getPref(app()).getString("rnb_id", "");
        // Writing the rnb_id as U keeps the expected strings independent of the id the server
        // hands out. With no id stored, the text is left as it is.
        return where == null ? name : name + " " + (uuid.isEmpty() ? where : where.replace(uuid, "U"));
    }

    static Intent next() {
        // Runs the looper first, so that a start posted by a click is recorded. Returns null when
        // nothing was started.
        Wait.until(() -> true);
        return shadowOf(app()).getNextStartedActivity();
    }

    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into "null", so a dialog without a message
            // never matches. Only dialogs that are still showing count.
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private String uuid() {
        return SpAppPref.getPref(app()).getString("rnb_id", "");
    }

    @Test
    public void standInPagesHandOnToTheTabsTheyStandFor() {
        home();
        TopViewPager pager = home.findViewById(R.id.mainPager);
        assertEquals(2, pager.getCurrentItem());
        // Each pair is {page swiped to, expected page}: ending a swipe on page 0, 1, 11 or 12 is
        // expected to land on page 9, 10, 2 or 3.
        int[][] pages = {{0, 9}, {1, 10}, {11, 2}, {12, 3}};
        for (int[] p : pages) {
            swipeTo(p[0]);
            assertEquals(p[1], pager.getCurrentItem());
        }
    }

    @Test
    public void theFirstStartOfTheDayAwardsTheLoginPointWithADialog() {
        home();
        // Each test starts with empty prefs, so no pointDate is stored and the day's bonus is due.
        // The award is expected as a record of type 1 under this device's uuid.
        Wait.until(() -> dialog("ログインボーナス1ポイントを獲得しました") != null);
        assertEquals("1", server.records("point").get(0).get("type"));
        assertEquals(uuid(), server.records("point").get(0).get("uuid"));
    }

    @Test
    public void thePointTabShowsTheBalanceAndNicknameFromTheServer() {
        SpAppPref.getPref(app()).edit().putString("pointUserName", "taro").commit();
        home();
        // Waits until the login point has been recorded, so that the server balance includes it.
        // pause and resume then make the point tab fetch the balance again, and the expected "1"
        // is that single point.
        Wait.until(() -> server.records("point").size() == 1);
        controller.pause().resume();
        TextView balance = page(2).findViewById(R.id.homeUserPoint);
        Wait.until(() -> "1".equals(balance.getText().toString()));
        assertEquals("現在のtaroさんのアサポイ", ((TextView) page(2).findViewById(R.id.homePointTitleText)).getText().toString());
    }

    @Test
    public void theWeatherTabShowsTheStoredCityWithItsSpinners() {
        // The stored prefecture and city codes are expected to preselect the names checked below.
        // The server's data for that city is expected to give today's rain and two warning labels.
        SpAppPref.getPref(app()).edit().putBoolean("FIRST_SETTING_WEATHER", false)
                .putString("WEATHER_PREF", "41").putString("WEATHER", "4120100").commit();
        home();
        swipeTo(3);
        TextView today = page(3).findViewById(R.id.todayWeatherText);
        Wait.until(() -> "雨".equals(today.getText().toString()));
        assertEquals(2, ((ViewGroup) page(3).findViewById(R.id.warningLabelParent)).getChildCount());
        assertEquals("佐賀県", ((KeyValuePair) ((Spinner) page(3).findViewById(R.id.homeWeatherPrefSpinner)).getSelectedItem()).getValue());
        assertEquals("佐賀市", ((KeyValuePair) ((Spinner) page(3).findViewById(R.id.homeWeatherCitySpinner)).getSelectedItem()).getValue());
    }

    @Test
    public void aCityChosenInTheWeatherTabIsTheOneItShowsNextTime() {
        SpAppPref.getPref(app()).edit().putBoolean("FIRST_SETTING_WEATHER", false).commit();
        home();
        swipeTo(3);
        Wait.until(() -> "晴れ".equals(((TextView) page(3).findViewById(R.id.todayWeatherText)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spinners take choices 1 s after they are set
        ((Spinner) page(3).findViewById(R.id.homeWeatherCitySpinner)).setSelection(1);
        Wait.until(() -> "くもり".equals(((TextView) page(3).findViewById(R.id.todayWeatherText)).getText().toString()));
        // The home screen is destroyed and rebuilt directly, without the splash, so the city shown
        // can only have come from storage and not from the old instance.
        controller.pause().stop().destroy();
        home(new Intent(app(), MainActivity.class));
        swipeTo(3);
        Wait.until(() -> "くもり".equals(((TextView) page(3).findViewById(R.id.todayWeatherText)).getText().toString()));
        assertEquals("北九州市", ((KeyValuePair) ((Spinner) page(3).findViewById(R.id.homeWeatherCitySpinner)).getSelectedItem()).getValue());
    }

    @Test
    public void theWebTabsLoadTheUrlsOfTheHomeTabData() {
        home();
        // Rows are {tab, WebView id, URL expected to be the last one loaded}. Several tabs share
        // the id home_instagram, and the uuid is taken from the prefs.
        Object[][] tabs = {
                {4, R.id.home_instagram, "https://www.tv-station.example/morning/?user_id=" + uuid()},
                {5, R.id.home_instagram, "https://www.tv-station.example/wish/"},
                {7, R.id.home_instagram, "https://www.tv-station.example/radio/"},
                {8, R.id.home_instagram, "https://ap.station.example/api/shopping/shopping_list.php?uuid=" + uuid()},
                {9, R.id.home_instagram, "https://www.tv-station.example/sports/"},
                {10, R.id.homeNewsWeb, "https://www.tv-station.example/news/"},
        };
        for (Object[] t : tabs) {
            swipeTo((Integer) t[0]);
            assertEquals(t[2], shadowOf((WebView) page((Integer) t[0]).findViewById((Integer) t[1])).getLastLoadedUrl());
        }
    }

    @Test
    public void theVideoTabListsThePlayList() {
        home();
        swipeTo(6);
        TextView title = page(6).findViewById(R.id.homeYouTubeTitle);
        Wait.until(() -> "今日のニュース".equals(title.getText().toString()));
        assertEquals(2, ((ViewGroup) page(6).findViewById(R.id.homeYouTubeThumbParent)).getChildCount());
    }

    @Test
    public void theBottomBarItsMenusAndThePointTabReachTheirScreens() {
        home();
        String api = "https://api.tv-station.example/api/";
        String ap = "https://ap.tvstation.example/api/";
        // Rows are {menu button to press first, or null; item to click; expected screen}. The
        // point tab's URLs use the host in ap, not the one in api.
        String[][] items = {
                {"home_btn_play", "leftBtn1", "WebViewActivity " + api + "prize_lottery_list.php?uuid=U"},
                {"home_btn_play", "leftBtn2", "WebStamprallyActivity " + api + "stamprally/stamprally_list.php"},
                {"home_btn_play", "leftBtn3", "WebGachaActivity " + api + "gacha/gacha_top.php?uuid=U&user_name="},
                {"home_btn_know", "rightBtn1", "WebViewActivity https://www.tv-station.example/sns/"},
                {"home_btn_know", "rightBtn2", "WebViewActivity " + api + "traffic_list2.php"},
                {"home_btn_know", "rightBtn3", "WebViewActivity https://www.tv-station.example/d-button/#contents"},
                {"home_btn_send", "bottomBtn1", "MovieActivity photo=false"},
                {"home_btn_send", "bottomBtn2", "MovieActivity photo=true"},
                {"home_btn_send", "bottomBtn3", "MessageActivity"},
                {"home_btn_send", "bottomBtn4", "WebViewActivity https://www.tv-station.example/contact/app/"},
                {"home_btn_send", "bottomBtn5", "android.intent.action.VIEW https://forms.gle/ygYbndtPFrMtGM2P8"},
                {null, "home_btn_setting", "SettingsActivity"},
                {null, "mainOshirase", "NotificationHistoryActivity tab=info"},
                {null, "homePointUseBtn", "WebPointActivity " + ap + "point/ex_list.php?uuid=U"},
                {null, "homePointQrBtn", "QrPointActivity"},
                {null, "homeGameBtn", "WebViewActivity " + ap + "game/games.php?uuid=U"},
                {null, "homePedometerBtn", "WebHosuuActivity " + ap + "pedometer/pedometer_steps.php?uuid=U"},
                {null, "homeAsapoiCodeBtn", "PointInputActivity"},
                {null, "homePointGeoBtn", "WebMapActivity"},
                {null, "homePointQuestionBtn", "WebChoiceActivity " + ap + "question/question_list.php?uuid=U"},
                {null, "homePointGachaBtn", "WebGachaActivity " + ap + "gacha/gacha_play.php?type=13&uuid=U&user_name="},
                {null, "homePointHistory", "WebPointActivity " + ap + "point/point_log.php?uuid=U"},
                {null, "homePointPresent", "SubscriptionListActivity"},
                {null, "homePointTitleLogout", "WebPointActivity " + ap + "point/index.php?uuid=U"},
        };
        // Clears the starts made by the splash and setup, so each next() returns only what the
        // last click opened.
        shadowOf(app()).clearNextStartedActivities();
        for (String[] item : items) {
            if (item[0] != null) {
                // Opens the menu first, so that its item is on screen to be clicked.
                home.findViewById(id(item[0])).performClick();
                Wait.until(() -> true);
            }
            home.findViewById(id(item[1])).performClick();
            assertEquals(item[1], item[2], screen(next()));
        }
    }

    /**
     * Looks up ids by name at run time so that the table can hold plain strings. getIdentifier
     * returns 0 for an unknown name.
     */
    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @Test
    public void theTickerShowsTheNoticesAndATapOpensItsLink() {
        Intent next = splash(launcher());
        // The loads wait until the window has the focus, as a device's network is slower than that; a thumbnail
        // that comes back before it is dropped.
        PausedExecutorService network = new PausedExecutorService();
        // Loads are queued on a paused executor, so they run only when runAll is called, after
        // home() has given the window focus. Each condition below calls network.runAll() >= 0,
        // which is always true, so that every poll releases the queued tasks.
        ShadowPausedAsyncTask.overrideExecutor(network);
        home(next);
        ViewFlipper ticker = home.findViewById(R.id.flipper);
        Wait.until(() -> network.runAll() >= 0 && ticker.getChildCount() == 3);
        assertEquals("番組グッズプレゼント応募受付中", ((TextView) ticker.getChildAt(1).findViewById(R.id.homeTelopText)).getText().toString());
        ImageView thumb = ticker.getChildAt(0).findViewById(R.id.homeTelopThumb);
        Wait.until(() -> network.runAll() >= 0 && thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // Ends the override. Without this, tasks started later would wait on a runAll that nothing
        // calls.
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(app()).clearNextStartedActivities();
        // Shows the second notice before the tap, so the click opens that notice's link.
        ticker.setDisplayedChild(1);
        ticker.performClick();
        assertEquals("SubscriptionActivity", screen(started()));
    }

    @Test
    public void theBadgeShowsUnreadNoticesUntilTheyHaveBeenLookedAt() {
        home();
        View badge = home.findViewById(R.id.oshirase_badge);
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        // Storing now as the time the notices were looked at is expected to hide the badge once
        // pause and resume make the screen check again.
        SpAppPref.getPref(app()).edit().putLong("TapOshiraseDate", System.currentTimeMillis()).commit();
        controller.pause().resume();
        Wait.until(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theMenusShowTheStationsOwnAdsAndTheBannerFallsBackToAdMob() {
        home();
        home.findViewById(R.id.home_btn_play).performClick();
        // The play menu is expected to show the station's own ad and keep its AdMob container
        // hidden, while the centre banner falls back to an AdView.
        assertEquals(View.VISIBLE, home.findViewById(R.id.leftMenuAd).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.leftAdmobConst).getVisibility());
        ViewGroup banner = home.findViewById(R.id.centerAdmobParent);
        Wait.until(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aNewerRequiredVersionForcesTheUpdate() {
        home(new Intent(app(), MainActivity.class)); // the splash would stop at its own update dialog
        String message = "最新バージョンのアプリが公開されています。アプリをアップデートしてください。";
        Wait.until(() -> dialog(message) != null);
        // Pressing the positive button is expected to open update_url from version.json as a VIEW
        // intent and to finish the home screen.
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.VIEW https://play.example/kbcapp", screen(next()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anEventOpensItsPageOnceThenStaysAsAButtonOnThePointTab() {
        // With an event in emerge_event.json, the splash opens the event page instead of home, and
        // that page's back button is what starts home.
        Intent special = splash(launcher());
        assertEquals("WebSpecialActivity https://www.tv-station.example/event/", screen(special));
        WebSpecialActivity page = Robolectric.buildActivity(WebSpecialActivity.class, special).setup().get();
        assertEquals("https://www.tv-station.example/event/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.btnHeaderBack).performClick();
        home(next());
        controller.pause().resume();
        TextView button = page(2).findViewById(R.id.emerge_text_btn);
        Wait.until(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("大雨の情報", button.getText().toString());
        // pause and resume did not open the event page again. From now on it is reached only
        // through the button.
        assertEquals("none", screen(next()));
        button.performClick();
        assertEquals("WebSpecialActivity https://www.tv-station.example/event/", screen(next()));
    }

    @Test
    public void repliesThatComeAfterHomeIsLeftShowNoDialogAndTheLoginDayIsStillKept() {
        Intent next = splash(launcher());
        // The requests go out while home is showing, but the replies are held until home.finish()
        // has run.
        HeldReplies.comeAfter(() -> {
            home(next);
            home.callPointAddApiWithType(RnbBaseActivity.ACTION_MOVIE, "");
            // 999 is refused with a message; 102 asks for a login.
            home.openSubscriptionFromTelop("999");
            home.openSubscriptionFromTelop("102");
        }, () -> home.finish());
        // Sorting keeps the check independent of reply order. Exactly type 1 and type 3 are
        // expected, and the two telop calls add no record.
        assertEquals(List.of("1", "3"), server.records("point").stream().map(p -> p.get("type")).sorted().toList());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // pointDate is expected to be written even though the bonus dialog never showed, so the
        // bonus is not offered again today.
        assertEquals(LoginPoint.today(), SpAppPref.getPref(app()).getString("pointDate", ""));
    }
}
