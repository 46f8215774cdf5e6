/*
 * Exercises the push settings screen against the StandInServer rule, which records every request
 * the app sends to it. Each test opens the screen through open(), which waits until the city
 * spinner has been filled from the server's city list, so that city selections are not made on an
 * empty spinner. The first test saves a full set of choices, checks the preferences and the token
 * request, and then follows the saved city into the weather tab. The others cover a later visit
 * with stored preferences, the first-time screen that cannot be left with back, and a save whose
 * reply arrives after the screen was left.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.fragment.TopWeatherFragment;

/** The push settings: push on/off, the area from the stand-in's city list, the morning push days and time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Returns only once the city adapter holds at least one entry, so callers can select
     * prefectures and cities straight away.
     */
    private SettingsPushActivity open() {
        SettingsPushActivity screen = Robolectric.buildActivity(SettingsPushActivity.class).setup().get();
        Spinner city = screen.findViewById(R.id.settingCity);
        Wait.until(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        return screen;
    }

    /**
     * Gives the text of the spinner's current item, for comparing against the labels the screen
     * shows.
     */
    private static String selected(SettingsPushActivity screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void okStoresTheChoiceSendsItWithTheTokenAndTheWeatherTabShowsTheCity() throws Exception {
        // Runs the launcher start first so the device is registered and has an rnb_id; the token
        // request checked below must carry that id as user_id.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Wait.until(() -> shadowOf(app).getNextStartedActivity() != null);
        SharedPreferences prefs = SpAppPref.getPref(app);
        // A stored push token is what makes OK send a request; the second test shows that without
        // one nothing reaches the server.
        prefs.edit().putString("PUSH_TOKEN", "token-1").commit();

        SettingsPushActivity screen = open();
        ((Switch) screen.findViewById(R.id.settingPushStatus)).setChecked(false);
        ((Spinner) screen.findViewById(R.id.settingPref)).setSelection(1);
        // Choosing another prefecture reloads the city list, so the test waits until the city
        // spinner actually shows 佐賀市 before pressing OK.
        Wait.until(() -> "佐賀市".equals(selected(screen, R.id.settingCity)));
        ((CheckBox) screen.findViewById(R.id.setting_teiji_sun_cb)).setChecked(false);
        ((Spinner) screen.findViewById(R.id.setting_teiji_time_sp)).setSelection(1);
        screen.findViewById(R.id.settingPushOK).performClick();

        // Saving goes through the server first, so the stored values are only checked once the
        // saved-settings dialog has appeared.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "設定情報を保存しました。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The switch turned off is stored as the string "0"; for 佐賀県 and 佐賀市 the test expects the
        // codes 41 and 4120100, and the time spinner's position 1 is kept as an int.
        assertEquals("0", prefs.getString("PUSH_STATUS", ""));
        assertEquals("41", prefs.getString("WEATHER_PREF", ""));
        assertEquals("4120100", prefs.getString("WEATHER", ""));
        assertFalse(prefs.getBoolean("TEIJI_SUN", true));
        assertEquals(1, prefs.getInt("TEIJI_TIME", 0));
        // The recorded token request holds user_id as a field and the rest as a JSON string in
        // data, which must carry the same status, city code and morning push settings under the
        // asaichi names.
        List<Map<String, String>> tokens = server.records("token");
        assertEquals(prefs.getString("rnb_id", ""), tokens.get(0).get("user_id"));
        JSONObject data = new JSONObject(tokens.get(0).get("data"));
        assertEquals("token-1", data.getString("token"));
        assertEquals("0", data.getString("status"));
        assertEquals("4120100", data.getString("citycode"));
        assertFalse(data.getBoolean("asaichi_sun"));
        assertEquals(1, data.getInt("asaichi_time"));
        // Dismissing the dialog is what finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(screen::isFinishing);

        // A bare FragmentActivity hosts TopWeatherFragment so the test can see the weather tab
        // pick up the stored city; selectedFragment() starts its load and the wait covers the
        // server reply whose today text is 雨.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopWeatherFragment weather = new TopWeatherFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, weather).commitNow();
        weather.selectedFragment();
        View tab = weather.getView();
        Wait.until(() -> "雨".equals(((TextView) tab.findViewById(R.id.todayWeatherText)).getText().toString()));
        assertEquals("佐賀市", ((Spinner) tab.findViewById(R.id.homeWeatherCitySpinner)).getSelectedItem().toString());
    }

    @Test
    public void aLaterVisitShowsTheStoredChoiceAndOkWithoutATokenClosesAtOnce() {
        // Presets a returning user: first setting done, push off, prefecture 41 and time position
        // 2, which the time spinner must show as 8:00.
        SpAppPref.getPref(app).edit().putBoolean("FIRST_SETTING_WEATHER", false).putString("PUSH_STATUS", "0")
                .putString("WEATHER_PREF", "41").putInt("TEIJI_TIME", 2).commit();
        SettingsPushActivity screen = open();
        // On a later visit the header back button is visible; the first-setting test expects it
        // GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnHeaderBack).getVisibility());
        assertEquals("佐賀県", selected(screen, R.id.settingPref));
        assertEquals("8:00", selected(screen, R.id.setting_teiji_time_sp));
        assertFalse(((Switch) screen.findViewById(R.id.settingPushStatus)).isChecked());

        // No PUSH_TOKEN is stored here, so OK must finish the screen at once, leave the stored
        // values as they were and send no token request.
        screen.findViewById(R.id.settingPushOK).performClick();
        assertEquals("41", SpAppPref.getPref(app).getString("WEATHER_PREF", ""));
        assertEquals(2, SpAppPref.getPref(app).getInt("TEIJI_TIME", 0));
        assertTrue(screen.isFinishing());
        assertTrue(server.records("token").isEmpty());
    }

    @Test
    public void theFirstSettingCannotBeLeftWithoutOk() {
        SettingsPushActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.btnHeaderBack).getVisibility());
        // A full back press, key down then key up, is dispatched; the first-setting screen must
        // ignore it and stay open.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSaveAnsweredAfterTheScreenIsLeftShowsNoDialog() {
        LoginPoint.givenToday(app).putBoolean("FIRST_SETTING_WEATHER", false).putString("PUSH_TOKEN", "token-1").commit();
        SettingsPushActivity screen = open();
        // HeldReplies.comeAfter runs the OK tap and then leaves through the header back button, so
        // the server's answer comes after the screen is gone: the request is still recorded once,
        // but no dialog may be shown.
        HeldReplies.comeAfter(() -> screen.findViewById(R.id.settingPushOK).performClick(),
                () -> screen.findViewById(R.id.btnHeaderBack).performClick());
        assertEquals(1, server.records("token").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
