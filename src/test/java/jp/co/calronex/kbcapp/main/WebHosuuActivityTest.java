package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.co.calronex.kbcapp.service.StepSensorService;

/** The pedometer page: its links switch the step counter, its "jsIF" bridge answers with today's steps. */
@RunWith(RobolectricTestRunner.class)
public class WebHosuuActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences sp = SpAppPref.getPref(app);
    private WebView web;
    private RnbHosuuJavascriptInterface js;

    @Before
    public void setUp() {
        // Step counting needs the ACTIVITY_RECOGNITION runtime permission on newer Android, so it
        // is granted before each test.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** Opens the page as WebPointActivity's pedometer link does. */
    private void open() {
        Intent intent = new Intent(app, WebHosuuActivity.class)
                .putExtra("url", "https://ap.station.example/api/pedometer/pedometer_steps.php?uuid=u1");
        WebHosuuActivity page = Robolectric.buildActivity(WebHosuuActivity.class, intent).setup().get();
        web = page.findViewById(R.id.webView);
        js = (RnbHosuuJavascriptInterface) shadowOf(web).getJavascriptInterface("jsIF");
    }

    private void tap(String link) {
        // Hands the link to the page's WebViewClient as a tap would. The client's return value is
        // not needed here.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The step service's start, among the services started (Firebase starts its own). */
    private Intent stepServiceStart() {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> StepSensorService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    @Test
    public void pageSwitchesTheCounterOnAndOffAndTheBridgeGivesTodaysSteps() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        // The only difference from switchingOnWithoutPointLoginAsksToLogIn is this stored point
        // user name. Without it, switching on asks the user to log in and no service starts.
        sp.edit().putString("pointUserName", "walker").commit();
        open();
        int before = js.getTodayStep();

        tap("kbcapp://isPedometerEnabled=true");
        assertEquals(1, js.getIsPedometerEnabled());
        Intent started = stepServiceStart();
        // Robolectric only records startService calls. The service is therefore built from the
        // recorded Intent and its start command is run by hand (flags 0, start id 1) before sensor
        // events can reach it.
        Robolectric.buildService(StepSensorService.class, started).create().startCommand(0, 1);
        // The readings 300, 306 and 314 must add 14 steps for today. That is 314 − 300, so the
        // first reading only sets the starting point.
        for (int r : new int[] {300, 306, 314}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {r}).build());
        }
        assertEquals(before + 14, js.getTodayStep());

        tap("kbcapp://isPedometerEnabled=false");
        assertEquals(0, js.getIsPedometerEnabled());
        assertEquals(StepSensorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchingOnWithoutPointLoginAsksToLogIn() {
        open();
        tap("kbcapp://isPedometerEnabled=true");
        assertEquals("ログインしてください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(stepServiceStart());
    }

    @Test
    public void healthConnectIsNotAvailableHere() {
        sp.edit().putString("pointUserName", "walker").commit();
        open();
        tap("kbcapp://isHealthConnectEnabled=true");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ヘルスコネクト", shadowOf(dialog).getTitle());
        assertEquals(0, js.getTodayStep());

        // The neutral button stores "sp.stepsensor.user.available" as false and reloads the page
        // once. The main looper is idled so work posted by the click has run before the checks.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.getBoolean("sp.stepsensor.user.available", true));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
