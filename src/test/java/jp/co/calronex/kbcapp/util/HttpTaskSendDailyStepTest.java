/*
 * Sets the preferences the home screen reads: FIRST_SETTING2 false, rnb_id "u7" and the step
 * counter on. The test then stores 120 steps at noon yesterday and sets up MainActivity. It waits
 * until the server has recorded a "step" request and expects exactly one. That request is to
 * add_daily_step.php with uuid u7, yesterday's date as yyyy-MM-dd and step 120.
 */
package jp.co.calronex.kbcapp.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;

/** With the step counter on, the home screen sends the stored steps of each day up to yesterday. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskSendDailyStepTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void homeScreenSendsYesterdaysStoredSteps() {
        Application app = ApplicationProvider.getApplicationContext();
        SpAppPref.getPref(app).edit().putBoolean("FIRST_SETTING2", false).putString("rnb_id", "u7")
                .putBoolean("sp.stepsensor.user.available", true).commit();
        Calendar day = Calendar.getInstance();
        // initDB runs before mDb is read, so the database fields are set up before the delete and
        // insert.
        CustomApplication.getInstance().getModel().initDB();
        EnpDb db = CustomApplication.getInstance().getModel().mDb;
        // system.db outlives a test: drop what earlier ones stored, then store 120 steps yesterday noon.
        db.deleteSmartStepLog(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
        day.add(Calendar.DATE, -1);
        // Only the hour is set, so the minutes and seconds stay as they are. Noon keeps the stored
        // time inside yesterday whatever those are, even if the test runs near midnight.
        day.set(Calendar.HOUR_OF_DAY, 12);
        db.insertAllStep(day.getTimeInMillis(), 120);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for at least one record, then asserting the size is one, catches a second send
        // that arrived by then.
        Wait.until(() -> !server.records("step").isEmpty());

        List<Map<String, String>> sent = server.records("step");
        assertEquals(1, sent.size());
        assertEquals("add_daily_step.php", sent.get(0).get("api"));
        assertEquals("u7", sent.get(0).get("uuid"));
        // day still holds yesterday noon, so this formats yesterday's local date to compare with
        // the sent date field.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()), sent.get(0).get("date"));
        assertEquals("120", sent.get(0).get("step"));
    }
}
