/*
 * Checks SubscriptionCompWebActivity: started with a url extra it loads that page, and it routes
 * every link away from itself. Link handling is read through helpers of WebViewActivityTest: web()
 * finds the page view and route() reduces the handling of one link to a single string, as the
 * expected values show. Without a url the screen must say so with a toast and load nothing.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;


import jp.co.calronex.kbcapp.StandInServer;

/** The prize entry's completion page (SubscriptionCompWebActivity): every link leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCompWebActivityTest {
    private static final String DONE = "https://app.example/api/web_prize/completed.php?is_app=1&id=101";

    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void noLoginPointToday() {
        // Each test starts from the preferences LoginPoint.givenToday prepares.
        LoginPoint.givenToday(ctx).commit();
    }

    @Test
    public void loadsTheCompletionPageAndSendsLinksAway() {
        Intent intent = new Intent(ctx, SubscriptionCompWebActivity.class).putExtra("url", DONE);
        SubscriptionCompWebActivity a =
                Robolectric.buildActivity(SubscriptionCompWebActivity.class, intent).setup().get();
        WebView web = WebViewActivityTest.web(a);
        assertEquals(DONE, shadowOf(web).getLastLoadedUrl());
        assertEquals("true VIEW https://app.example/api/other.php",
                WebViewActivityTest.route(a, web, "https://app.example/api/other.php"));
        assertEquals("true MainActivity in-app://home_point/ finish",
                WebViewActivityTest.route(a, web, "in-app://home/"));
    }

    @Test
    public void withoutAPageSaysSo() {
        // With no url extra the screen must show a toast and leave the page unloaded.
        SubscriptionCompWebActivity a = Robolectric.buildActivity(SubscriptionCompWebActivity.class).setup().get();
        assertEquals("リンクが取得できませんでした", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(WebViewActivityTest.web(a)).getLastLoadedUrl());
    }
}
