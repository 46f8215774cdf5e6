/*
 * Tests the prize list's routing. tapPrize loads the list, checks the list URL built from the
 * registered user id, fires a prize link through the WebView client and returns the intent started
 * next. A plain prize opens SubscriptionActivity with the prize's data. Prize 104 instead reopens
 * the list on its ad page; adPageAnswers plays WebViewActivity and passes its result back to that
 * list, which then either opens the form or closes.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;

/** The prize list, as the home screen's present button opens it, and the ad page some prizes show first. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionListActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void registered() {
        // The device id set here is what the list URL must carry as user_id.
        SpAppPref.getPref(app).edit().putString("rnb_id", "device-1").commit();
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static WebView page(Activity a) {
        return a.findViewById(R.id.webView);
    }

    private Intent tapPrize(String id) {
        SubscriptionListActivity list = Robolectric.buildActivity(SubscriptionListActivity.class).setup().get();
        // Besides the user id the list URL is expected to carry p=40 and c=4013000.
        assertEquals("https://ap.broadcaster.example/api/prize_list3.php?is_appli=2&user_id=device-1&s=&a=&p=40&c=4013000",
                shadowOf(page(list)).getLastLoadedUrl());
        shadowOf(page(list)).getWebViewClient().shouldOverrideUrlLoading(page(list), "in-app://prize/" + id);
        return next();
    }

    private static int prizeOf(Intent form) {
        assertEquals(SubscriptionActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the prize as a serialized SubscriptionInfoData under data, and its id
        // must match the tapped one.
        return ((SubscriptionInfoData) form.getSerializableExtra("data")).getId();
    }

    /** The ad-first prize: the list reopens itself on the prize's ad page and starts it; the page's result comes back. */
    private SubscriptionListActivity adPageAnswers(boolean reachedEnd) {
        // Prize 104 does not open the form at once: the list restarts itself with the ad intent,
        // and that second list starts WebViewActivity on the ad page.
        Intent ad = tapPrize("104");
        assertEquals(SubscriptionListActivity.class.getName(), ad.getComponent().getClassName());
        SubscriptionListActivity list = Robolectric.buildActivity(SubscriptionListActivity.class, ad).setup().get();
        Intent shown = next();
        WebViewActivity adPage = Robolectric.buildActivity(WebViewActivity.class, shown).setup().get();
        assertEquals("https://ap.broadcaster.example/api/public_html/prize_koukoku.php?id=104&s=&a=&p=40&c=4013000",
                shadowOf(page(adPage)).getLastLoadedUrl());
        if (reachedEnd) {
            shadowOf(page(adPage)).getWebViewClient().shouldOverrideUrlLoading(page(adPage), "in-app://movie_end");
            assertTrue(adPage.isFinishing());
        }
        // The ad page's result code and intent are delivered to the second list as an activity
        // result.
        shadowOf(list).receiveResult(shown, shadowOf(adPage).getResultCode(), shadowOf(adPage).getResultIntent());
        return list;
    }

    @Test
    public void listOpensTheEntryFormOfATappedPrize() {
        assertEquals(101, prizeOf(tapPrize("101")));
    }

    @Test
    public void adFirstPrizeShowsItsAdPageThenTheForm() {
        adPageAnswers(true);
        // After the ad was played to its end, the list must open the form for prize 104.
        assertEquals(104, prizeOf(next()));
    }

    @Test
    public void adPageLeftBeforeItsEndClosesTheListWithoutAForm() {
        SubscriptionListActivity list = adPageAnswers(false);
        // An ad page left before its end must close the list.
        assertTrue(list.isFinishing());
    }
}
