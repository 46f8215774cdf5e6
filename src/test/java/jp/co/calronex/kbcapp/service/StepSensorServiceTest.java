package jp.co.calronex.kbcapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.RnbHosuuJavascriptInterface;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.util.EnpDb;

/** The step counter service: counter readings become stored steps, summed as today's total. */
@RunWith(RobolectricTestRunner.class)
public class StepSensorServiceTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ShadowSensorManager sensors;
    private Sensor counter;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        SpAppPref.getPref(app).edit().putBoolean("sp.stepsensor.user.available", true).commit();
        // system.db's helper is a process-wide singleton, so it outlives a test: start from no steps.
        CustomApplication.getInstance().getModel().initDB();
        EnpDb db = CustomApplication.getInstance().getModel().mDb;
        db.deleteSmartStepLog(3000, 1, 1);
        db.writeUtilityTable("LATEST_STEP", -1L);
    }

    /** Starts the service as StepSensorService.start does (the pedometer page's switch calls it). */
    private StepSensorService start() {
        StepSensorService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(StepSensorService.class, started).create().startCommand(0, 1).get();
    }

    private void count(int... readings) {
        for (int r : readings) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {r}).build());
        }
    }

    private int todayStep() {
        return new RnbHosuuJavascriptInterface(app).getTodayStep();
    }

    @Test
    public void counterReadingsBecomeTodaysSteps() {
        sensors.addSensor(counter);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        StepSensorService service = start();
        assertTrue(sensors.hasListener(service, counter));
        count(5000, 5004, 5010);
        assertEquals(10, todayStep());
    }

    @Test
    public void baselineJumpsAndCounterRestartsAreNotCounted() {
        sensors.addSensor(counter);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        start();
        // The first reading only sets the baseline; 500 steps within a second, and a counter that went
        // back (device restart), are dropped, each still becoming the next baseline.
        count(1200, 1203, 1703, 20, 27);
        assertEquals(10, todayStep());
    }

    @Test
    public void fewerThanFifteenStepsASecondAreCounted() {
        sensors.addSensor(counter);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        start();
        // The last reading was 1.9 seconds ago: 20 steps since then is about 10.5 a second.
        EnpDb db = CustomApplication.getInstance().getModel().mDb;
        db.writeUtilityTable("LATEST_STEP", 3000L);
        db.writeUtilityTable("LATEST_TIME", System.currentTimeMillis() - 1900);
        count(3020);
        assertEquals(20, todayStep());
    }

    @Test
    public void aDeviceWithoutStepSensorStopsTheService() {
        StepSensorService service = start();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(SpAppPref.getPref(app).getBoolean("sp.stepsensor.available", true));
    }
}
