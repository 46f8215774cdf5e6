package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.HttpManager;

/** The survey pages (WebChoiceActivity) and the prize check that their prize links start. */
@RunWith(RobolectricTestRunner.class)
public class WebChoiceActivityTest {
    /**
     * The uuid "u1" matches the rnb_id that open() stores, and loadsTheSurveyPageWithTheBridge
     * expects exactly this URL to be loaded.
     */
    private static final String LIST = "https://ap.broadcaster.example/api/question/question_list.php?uuid=u1";

    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();
    private WebChoiceActivity screen;
    private WebView web;

    @Before
    public void open() {
        LoginPoint.givenToday(ctx).putString("rnb_id", "u1").commit();
        // This screen takes its URL under "INTENT_ACTION_EXTRA_URL", not under "url" as the other
        // web screens do.
        Intent intent = new Intent(ctx, WebChoiceActivity.class).putExtra("INTENT_ACTION_EXTRA_URL", LIST);
        screen = Robolectric.buildActivity(WebChoiceActivity.class, intent).setup().get();
        web = WebViewActivityTest.web(screen);
    }

    /**
     * Returns the started Intent, or null when the check ended in a dialog. getNextStartedActivity
     * removes what it returns, so the Intent is kept in a one-element array at the moment it is
     * seen, because a lambda can only capture effectively final locals.
     */
    private Intent prize(String id) {
        WebViewActivityTest.route(screen, web, "in-app://prize/" + id);
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return next[0];
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loadsTheSurveyPageWithTheBridge() {
        assertEquals(LIST, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("kbcapp"));
    }

    @Test
    public void routesLinks() {
        // Own API and www pages stay in the WebView ("false -"), while other hosts, a PDF on the
        // own host and mailto go to another app as VIEW. None of these cases closes the screen, so
        // the one screen from open() serves them all.
        String[][] cases = {
                {"https://ap.broadcaster.example/api/question/question_parent.php?pid=1", "false -"},
                {"https://www.broadcaster.example/", "false -"},
                {"https://other.example/", "true VIEW https://other.example/"},
                {"https://ap.broadcaster.example/api/rule.pdf", "true VIEW https://ap.broadcaster.example/api/rule.pdf"},
                {"mailto:a@b.example", "true VIEW mailto:a@b.example"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], WebViewActivityTest.route(screen, web, c[0]));
        }
    }

    @Test
    public void prizeLinkOpensTheEntryForm() {
        Intent form = prize("101");
        assertEquals(SubscriptionActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(101, ((SubscriptionInfoData) form.getSerializableExtra("data")).getId());
    }

    @Test
    public void adFirstPrizeOpensTheAdPage() {
        Intent list = prize("104");
        assertEquals(SubscriptionListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("https://ap.broadcaster.example/api/public_html/prize_koukoku.php?id=104&s=&a=&p=40&c=4013000",
                list.getStringExtra("url"));
    }

    @Test
    public void prizeAlreadyEnteredIsSaid() throws Exception {
        // Sends an entry for prize 101 by user u1 first, so the check that follows finds that
        // prize already entered.
        new HttpManager().doFileUpload("https://ap.broadcaster.example/api/interface/prize/send_prize_entry.php", "CT",
                "e.txt", "{\"k_id\":\"101\",\"rnb_id\":\"u1\"}".getBytes(StandardCharsets.UTF_8));
        prize("101");
        assertEquals(ctx.getString(R.string.subscription_applied_msg), dialogMessage());
    }

    @Test
    public void unknownOrMissingPrizeIsRefused() {
        prize("999");
        assertEquals(ctx.getString(R.string.subscription_get_error_msg), dialogMessage());
        // Clears the recorded dialog, so the second check has to show a dialog of its own and the
        // first one is not read again.
        ShadowAlertDialog.reset();
        prize("");
        assertEquals(ctx.getString(R.string.subscription_get_error_msg), dialogMessage());
    }

    @Test
    public void aPrizeCheckAnsweredAfterTheScreenIsLeftShowsNoDialog() {
        // The prize check for unknown id 999 is the first action and finishing the screen is the
        // second, so any reply meets a finished screen and must not raise a dialog.
        HeldReplies.comeAfter(() -> WebViewActivityTest.route(screen, web, "in-app://prize/999"), screen::finish);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
