/*
 * Drives WebWeatherActivity under Robolectric against the StandInServer rule and checks the
 * weather-detail URL its WebView last loaded. The city code comes from the stored WEATHER
 * preference or from intent extras. Choosing another entry in the area spinner reloads the page
 * for that city and keeps the same isToday flag. The open helper sets up the activity and then
 * waits until the spinner holds the server's city list, so the selection and count checks see real
 * entries. The routing test feeds sample links to WebViewActivityTest.route and then presses back.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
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
import jp.co.calronex.kbcapp.adapter.KeyValuePair;

/** The weather detail page (WebWeatherActivity) with its city spinner from the stand-in's city list. */
@RunWith(RobolectricTestRunner.class)
public class WebWeatherActivityTest {
    /**
     * Each test appends a city code and isToday to this prefix: "1" for today, "0" when the
     * tomorrow extra is true. For example, the stored 4010000 gives DETAIL + "4010000&isToday=1".
     */
    private static final String DETAIL = "https://ap.tvstation.example/api/weather_detail.php?citycode=";

    @Rule
    public StandInServer server = new StandInServer();

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @Before
    public void noLoginPointToday() {
        LoginPoint.givenToday(ctx).commit();
    }

    private WebWeatherActivity open(Intent intent) {
        WebWeatherActivity a = Robolectric.buildActivity(WebWeatherActivity.class, intent).setup().get();
        // An empty spinner here would make getCount, getSelectedItem and setSelection act on no
        // entries, so the helper returns only once at least one city is listed.
        Wait.until(() -> ((Spinner) a.findViewById(R.id.webWeatherAreaSp)).getCount() > 0);
        return a;
    }

    @Test
    public void showsTheStoredCityAndLoadsTheChosenOne() {
        // No city extra is passed in this test, so the expected first URL and selection both
        // follow this stored code.
        SpAppPref.getPref(ctx).edit().putString("WEATHER", "4010000").commit();
        WebWeatherActivity a = open(new Intent(ctx, WebWeatherActivity.class));
        assertEquals(DETAIL + "4010000&isToday=1", shadowOf(a.webView).getLastLoadedUrl());
        Spinner cities = a.findViewById(R.id.webWeatherAreaSp);
        // The server's list has six cities, and index 4 is 佐賀市 with code 4120100, which the later
        // checks use.
        assertEquals(6, cities.getCount());
        assertEquals("4010000", ((KeyValuePair) cities.getSelectedItem()).getKey());
        assertEquals("北九州市", ((TextView) a.findViewById(R.id.wd_weather_point)).getText().toString());
        cities.setSelection(4);
        // The wait's condition already holds, and it sits between the new selection and the URL
        // check, which expects the reload for 4120100 with isToday still 1.
        Wait.until(() -> true);
        assertEquals(DETAIL + "4120100&isToday=1", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("佐賀市", ((TextView) a.findViewById(R.id.wd_weather_point)).getText().toString());
    }

    @Test
    public void tomorrowForTheGivenCity() {
        // The city extra takes the place of any stored code, and the tomorrow extra turns isToday
        // to 0 for this load and for the reload after reselecting.
        WebWeatherActivity a = open(new Intent(ctx, WebWeatherActivity.class)
                .putExtra("INTENT_ACTION_EXTRA_CITYCODE", "4020300").putExtra("INTENT_ACTION_EXTRA_TOMORROW", true));
        assertEquals(DETAIL + "4020300&isToday=0", shadowOf(a.webView).getLastLoadedUrl());
        ((Spinner) a.findViewById(R.id.webWeatherAreaSp)).setSelection(4);
        Wait.until(() -> true);
        assertEquals(DETAIL + "4120100&isToday=0", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void routesLinksAndBackGoesHome() {
        WebWeatherActivity a = open(new Intent(ctx, WebWeatherActivity.class));
        // Each pair is a URL and the string WebViewActivityTest.route is expected to give. The two
        // station pages expect "false -". Another host, a PDF on the station host and a tel link
        // each expect "true VIEW" followed by that URL.
        String[][] cases = {
                {DETAIL + "4013000&day=2", "false -"},
                {"https://www.tvstation.example/weather/", "false -"},
                {"https://other.example/", "true VIEW https://other.example/"},
                {"https://www.tvstation.example/a.pdf", "true VIEW https://www.tvstation.example/a.pdf"},
                {"tel:0120", "true VIEW tel:0120"},
        };
        for (String[] c : cases) {
            // The URL is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], WebViewActivityTest.route(a, a.webView, c[0]));
        }
        // A back key-down is expected to start MainActivity as the next activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
