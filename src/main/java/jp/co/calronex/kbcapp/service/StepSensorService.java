/*
 * Runs a foreground service that records walking steps from the step counter sensor into the app
 * database. The static start launches it only when the user has enabled the pedometer, the sensor
 * is not known to be missing, activity recognition is granted and the healthconnect preference is
 * off. onCreate checks again and either goes foreground with a notification or stops. Each
 * onStartCommand registers the sensor listeners, and onSensorChanged turns cumulative counter
 * readings into filtered step increments. onDestroy calls start again while the settings still
 * allow it, so the service restarts itself.
 */
package jp.co.calronex.kbcapp.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.calronex.kbcapp.main.AppModel;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.util.EnpDb;
import jp.co.calronex.kbcapp.util.NotificationHelper;

public class StepSensorService extends Service implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mStepDetectorSensor;
    private Sensor mStepCounterSensor;
    private Context _context;

    /**
     * onTransact only delegates to Binder, so a bound client gets a handle with no
     * service-specific calls.
     */
    protected final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, @NonNull Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    public StepSensorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * サービスを開始する
     */
    public static void start(Context context) {
        // The availability flag defaults to true until initSensorService records a missing sensor.
        // The user flag defaults to false, so nothing starts until the user opts in.
        SharedPreferences pref = SpAppPref.getPref(context);
        boolean userAvailable = pref.getBoolean("sp.stepsensor.user.available", false);
        boolean available = pref.getBoolean("sp.stepsensor.available", true);
        boolean enablePermission = false;
        boolean useHealthConnect = pref.getBoolean("sp.step.use.healthconnect", false);

        // ACTIVITY_RECOGNITION became a runtime permission in Android Q, so earlier versions count
        // as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            enablePermission = checkSensorPermissions(context);
        } else {
            enablePermission = true;
        }

        if (userAvailable && available && enablePermission && !useHealthConnect) {
            Intent intent = new Intent(context, StepSensorService.class);
            // From Android O the service is started with startForegroundService, which requires it
            // to call startForeground soon afterwards; onCreate makes that call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences pref = SpAppPref.getPref(getApplicationContext());
        boolean userAvailable = pref.getBoolean("sp.stepsensor.user.available", false);
        boolean available = pref.getBoolean("sp.stepsensor.available", true);
        boolean enablePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            enablePermission = checkSensorPermissions(this);
        } else {
            enablePermission = true;
        }

        // Unlike start, this check does not read the healthconnect preference. If any check fails,
        // the service stops instead of going foreground.
        if (userAvailable && available && enablePermission) {
            NotificationHelper helper = new NotificationHelper(this);
            Notification.Builder builder = helper.getNotificationStepCount("歩数を記録", "歩数計機能を有効にしました");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // From Android 14 the health foreground service type is passed explicitly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        startForeground(AppModel.PEDOMETER_NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH);
                    } else {
                        startForeground(AppModel.PEDOMETER_NOTIFICATION_ID, builder.build());
                    }
                } catch(ForegroundServiceStartNotAllowedException e) {
                    // From Android 12 a foreground start can be refused while the app is in the
                    // background; the service then stops instead of crashing.
                    stopResident();
                }
            } else {
                startForeground(AppModel.PEDOMETER_NOTIFICATION_ID, builder.build());
            }
        } else {
            stopResident();
        }
    }

    /**
     * 無効の場合常駐を停止する
     */
    public void stopResident() {
        stopSelf();
    }

    /**
     * Looks up both step sensors and saves whether both exist, so start can skip devices that lack
     * them. It then registers this listener for both at the fastest rate, although onSensorChanged
     * acts only on counter events.
     */
    protected void initSensorService(Context context) {
        _context = context;
        mSensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        SharedPreferences.Editor editor = SpAppPref.getPref(context.getApplicationContext()).edit();
        boolean available = true;

        if (mStepCounterSensor == null || mStepDetectorSensor == null) {
            available = false;
        }

        editor.putBoolean("sp.stepsensor.available", available);
        editor.apply();

        if (!available) {
            stopResident();
        }

        SharedPreferences pref = SpAppPref.getPref(this);
        boolean userAvailable = pref.getBoolean("sp.stepsensor.user.available", false);

        if (!userAvailable) {
            stopResident();
        }

        mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter value is the total since boot, so the new steps are the difference from the
        // last stored reading.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            long sensorTime = System.currentTimeMillis();

            // initDB runs on every counter event so the database is ready before mDb is read.
            CustomApplication.getInstance().getModel().initDB();
            EnpDb Db = ((CustomApplication) getApplicationContext()).getModel().mDb;

            int currSteps = (int) event.values[0];
            long latestStep = Db.readUtilityTable("LATEST_STEP");
            long latestTime = Db.readUtilityTable("LATEST_TIME");

            // A stored -1 is treated as no previous reading, so the first event only saves a
            // baseline.
            if (latestStep != -1 && latestTime != -1) {
                int diffStep = currSteps - (int) latestStep;
                long diffTime = sensorTime - latestTime;

                // 歩数が正、かつ15歩未満もしくは1秒あたり15歩未満
                if ((0 < diffStep)
                    && (15 > diffStep || (1000 <= diffTime && (double) diffStep / (diffTime / 1000.0) < 15))) {
                    // For example, 10 steps in any interval are kept, and 20 steps over 2000 ms is
                    // 10 per second and is kept. 20 steps over 500 ms fails both tests and is
                    // dropped. A negative difference, as after a reboot resets the counter, is
                    // also dropped.
                    Db.insertAllStep(sensorTime, diffStep);
                }
            }

            // The baseline is updated even when a difference is dropped, so rejected steps are not
            // counted later either.
            Db.writeUtilityTable("LATEST_STEP", (long) currSteps);
            Db.writeUtilityTable("LATEST_TIME", sensorTime);
        }
    }

    /**
     * Formats the current date using the default time zone and locale.
     */
    public static String getNowDate() {
        final Date date = new Date();
        final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dataFormat.format(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The manager is null if onStartCommand never ran; in that case unregistering is skipped.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mStepCounterSensor);
            mSensorManager.unregisterListener(this, mStepDetectorSensor);
        }

        SharedPreferences pref = SpAppPref.getPref(getApplicationContext());
        boolean userAvailable = pref.getBoolean("sp.stepsensor.user.available", false);
        boolean available = pref.getBoolean("sp.stepsensor.available", true);
        boolean enablePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            enablePermission = checkSensorPermissions(this);
        } else {
            enablePermission = true;
        }

        // While the settings still allow it, start is called so the service comes back after being
        // destroyed. On Android 12 and later, a refused foreground start is ignored.
        if (userAvailable && available && enablePermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    start(this);
                } catch(ForegroundServiceStartNotAllowedException e) {
                }
            } else {
                start(this);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Listeners are registered on each start command. START_STICKY asks the system to recreate
        // the service after it is killed.
        initSensorService(getApplicationContext());
        return START_STICKY;
    }

    /**
     * Checks only ACTIVITY_RECOGNITION, the permission the step sensors need from Android Q.
     */
    private static boolean checkSensorPermissions(Context context) {
        return (ActivityCompat.checkSelfPermission(
                context, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
    }
}
