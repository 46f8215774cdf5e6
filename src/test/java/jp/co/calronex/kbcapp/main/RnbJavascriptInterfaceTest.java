/*
 * Tests the "kbcapp" bridge on WebPointActivity by opening the page through
 * WebPointActivityTest.open, taking the object registered under "kbcapp" on its WebView, and
 * calling its methods directly as a page script would. Each test checks what the call wrote to the
 * SpAppPref prefs. For login, logout and takeover it also checks the event_name of the first
 * access_log record the server received. setUp marks today's login bonus as given and stores
 * rnb_id "u1" before the page opens.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The "kbcapp" bridge of the point pages: what a page sends is kept in the prefs the app reads. */
@RunWith(RobolectricTestRunner.class)
public class RnbJavascriptInterfaceTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final SharedPreferences sp = SpAppPref.getPref(ApplicationProvider.<Context>getApplicationContext());
    private WebPointActivity page;
    private RnbJavascriptInterface bridge;

    @Before
    public void openPointPage() {
        LoginPoint.givenToday(ApplicationProvider.getApplicationContext()).putString("rnb_id", "u1").commit();
        page = WebPointActivityTest.open(WebPointActivity.class, "https://ap.station.example/api/point/index.php", false);
        // The bridge is the object the activity registered on its WebView under "kbcapp", so the
        // calls below go through the same instance the page uses.
        bridge = (RnbJavascriptInterface) shadowOf(page.webView).getJavascriptInterface("kbcapp");
    }

    private String loggedEvent() {
        // The log record arrives after the bridge call returns, so the test waits for the first
        // one to appear.
        Wait.until(() -> !server.records("access_log").isEmpty());
        return server.records("access_log").get(0).get("event_name");
    }

    @Test
    public void pointUserLoginIsKeptAndClosesThePageWithoutLogAgreement() {
        bridge.savePointUser("taro");
        assertEquals("taro", sp.getString("pointUserName", ""));
        assertEquals("ポイントログイン", loggedEvent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void attributesAreKeptAndReadBack() throws Exception {
        // The org.json parser accepts unquoted keys and single-quoted strings. The prize
        // categories are date strings, where "0" stands for none.
        JSONObject data = new JSONObject("{occupation:3,income:2,structure:1,housing:4,generation:5,"
                + "prize_category1:'20240301',prize_category2:'0'}");
        for (int i = 1; i <= AppModel.INTEREST.length; i++) {
            // Among the interest flags only interest2 is 1, and among the hobby flags only the
            // last one is. This lets the asserts below tell flags stored as true from flags stored
            // as false.
            data.put("interest" + i, i == 2 ? 1 : 0);
        }
        for (int i = 1; i <= AppModel.HOBBY.length; i++) {
            data.put("hobby" + i, i == AppModel.HOBBY.length ? 1 : 0);
        }
        bridge.saveZokusei(data.toString());
        assertEquals(3, sp.getInt("OCCUPATION", 0));
        assertEquals(5, sp.getInt("GENERATION", 0));
        assertTrue(sp.getBoolean("INTEREST2", false));
        assertFalse(sp.getBoolean("INTEREST1", true));
        assertTrue(sp.getBoolean("HOBBY" + AppModel.HOBBY.length, false));
        long march2024 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).parse("20240301").getTime();
        // The date stored is the parsed 20240301 plus 365 days: that time in milliseconds plus
        // 31,536,000,000. prize_category2 "0" stores no date at all.
        assertEquals(march2024 + 365L * 24 * 60 * 60 * 1000, sp.getLong("PRIZE_CATEGORY_DATE1", 0));
        assertFalse(sp.contains("PRIZE_CATEGORY_DATE2"));
        // setUserDataJson returns the stored attributes as strings, so income 2 comes back as "2"
        // and the interest2 flag as "1".
        JSONObject back = new JSONObject(bridge.setUserDataJson());
        assertEquals("2", back.getString("income"));
        assertEquals("1", back.getString("interest2"));
    }

    @Test
    public void mailAddressAndStampSpotAreKept() {
        bridge.saveMailAddress("taro@mail.example");
        // getSpotId is the call that stores the page's spot as SR_SPOT_ID, which
        // QrStamprallyActivity compares scanned stamps against.
        bridge.getSpotId("12");
        assertEquals("taro@mail.example", sp.getString("MAIL_ADDRESS", ""));
        assertEquals("12", sp.getString("SR_SPOT_ID", ""));
    }

    @Test
    public void takenOverUserKeepsWhatIsGivenAndAgreesToLogs() throws Exception {
        sp.edit().putString("TEL_NUMBER", "092-000-0000").commit();
        // The tel field is empty, and the TEL_NUMBER set just above survives. This shows that an
        // empty value does not overwrite what is already stored.
        bridge.overWritePointUser("{user_name:'hanako',name:'花子',birthdate:'19800105',tel:'',overwrite:'1'}");
        assertEquals("hanako", sp.getString("pointUserName", ""));
        assertEquals("花子", sp.getString("FULL_NAME", ""));
        assertEquals("092-000-0000", sp.getString("TEL_NUMBER", ""));
        assertTrue(sp.getBoolean("HAS_LOG_AGREEMENT", false));
        assertFalse(sp.getBoolean("FIRST_SETTING2", true));
        assertEquals("ユーザー情報引継ぎ完了", loggedEvent());
        JSONObject back = new JSONObject(bridge.setQuestionFormDataJson());
        // The birthdate 19800105 is split into its month and day without leading zeros, giving "1"
        // and "5".
        assertEquals("1", back.getString("birthdate_m"));
        assertEquals("5", back.getString("birthdate_d"));
    }

    @Test
    public void logoutForgetsThePointUser() {
        // A point name, one attribute and one hobby flag are stored first, so the logout is shown
        // to remove each kind of value.
        sp.edit().putString("pointUserName", "taro").putInt("OCCUPATION", 3).putBoolean("HOBBY1", true).commit();
        bridge.removePointUser();
        assertFalse(sp.contains("pointUserName"));
        assertFalse(sp.contains("OCCUPATION"));
        assertFalse(sp.contains("HOBBY1"));
        // After logout the step sensor flag reads false even with a default of true, so it is
        // stored as false rather than removed.
        assertFalse(sp.getBoolean("sp.stepsensor.user.available", true));
        assertEquals("ポイントログアウト", loggedEvent());
    }
}
