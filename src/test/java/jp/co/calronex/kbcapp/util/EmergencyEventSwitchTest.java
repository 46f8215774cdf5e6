/*
 * Starts EmergencyEventSwitch on a new thread against the served emerge_event.json, which has id
 * 7, a link and a 30-minute interval. Each callback is recorded as a string in calls. The check
 * helper waits until a new entry appears, so every check adds one call. The preferences hook
 * returns the app's SpAppPref store, so what one check stores there is read by the next check in
 * the same test.
 */
package jp.co.calronex.kbcapp.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.main.SpAppPref;

@RunWith(RobolectricTestRunner.class)
public class EmergencyEventSwitchTest {
    @Rule
    public StandInServer server = new StandInServer()
            .with("emerge_event.json", "{\"id\":7,\"link_url\":\"https://station.example/event\",\"disp_interval\":30,\"btn_text\":\"EVENT\"}");

    private final List<String> calls = new ArrayList<>();

    private void check() {
        int before = calls.size();
        new Thread(new EmergencyEventSwitch(new Handler(Looper.getMainLooper())) {
            @Override
            protected SharedPreferences sharedPreferences() {
                return SpAppPref.getPref(ApplicationProvider.getApplicationContext());
            }

            @Override
            protected void onOpen(String linkUrl) {
                calls.add("open " + linkUrl);
            }

            @Override
            protected void onThrough(Integer intervalMinute, String linkUrl) {
                calls.add("through " + intervalMinute + " " + linkUrl);
            }
        }).start();
        // Without this wait, the second check could start before the first had chosen, and the
        // order of entries would be undefined.
        Wait.until(() -> calls.size() > before);
    }

    @Test
    public void anEventOpensOnceThenWaitsForItsInterval() {
        check();
        check();
        // The first check opens the event. The second gets "through" with the 30-minute interval
        // and the same link.
        assertEquals(List.of("open https://station.example/event", "through 30 https://station.example/event"), calls);
    }

    @Test
    public void aStaleDateReopensTheSameEvent() {
        check();
        SpAppPref.getPref(ApplicationProvider.getApplicationContext()).edit()
                .putString("NEXT_EMERGENCY_EVENT_DATE", "2000-01-01T00:00:00+0900").commit();
        check();
        assertEquals("open https://station.example/event", calls.get(1));
    }
}
