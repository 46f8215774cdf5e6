/*
 * Methods exposed to JavaScript in a WebView, which calls them on a background thread rather than
 * the UI thread. One forwards ad display and tap events to the access log and to Firebase
 * Analytics. The others return pedometer settings, today's step count, the activity-recognition
 * permission state and the SDK level. Boolean preferences are returned as 1 or 0.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.smartPhoneChannel.util.HealthConnectManager;

import java.util.Calendar;

import jp.co.calronex.kbcapp.util.EnpDb;

import org.json.JSONException;
import org.json.JSONObject;

public class RnbHosuuJavascriptInterface {

    private final Context mContext;

    public RnbHosuuJavascriptInterface(Context context) {
        mContext = context;
    }
    @JavascriptInterface
    public void webLogEvent(String action,String data) {
        AccessInfo accessInfo = new AccessInfo(CustomApplication.getInstance());

        String Eventid = null;

        // アクセスログ送信
        if(action == null){ return; }

        // The event name is chosen by substring, checked in this order: an action containing 表示
        // gives the display event, one containing タップ gives the tap event, and anything else logs
        // nothing.
        if(action.contains("表示")) {
            Eventid = "kbc_app_ad_disp";
        }else if(action.contains("タップ")){
            Eventid = "kbc_app_ad_tap";
        }else{
            return;
        }
        try{
            // data must be a JSON object with string id and position. If it is not, the
            // JSONException is swallowed and neither the access log nor the analytics event is
            // sent.
            JSONObject json = new JSONObject(data);
            String id       = json.getString( "id" );
            String postion  = json.getString( "position" );

            accessInfo.callAccessLogApiWithParam(action,id);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("position", postion);
            mFirebaseAnalytics.logEvent(Eventid, bundle);
        }catch(JSONException e){
        }
    }

    // 歩数センサーの利用可否
    @JavascriptInterface
    public int getIsPedometerSensorAvailable(){
        // Returns 1 when this key has never been stored.
        if(SpAppPref.getPref(mContext).getBoolean("sp.stepsensor.available", true)) {
            return 1;
        }else{
            return 0;
        }
    }

    // 歩数計利用の有無
    @JavascriptInterface
    public int getIsPedometerEnabled(){
        // Returns 0 when this key has never been stored.
        if(SpAppPref.getPref(mContext).getBoolean("sp.stepsensor.user.available", false)) {
            return 1;
        }else{
            return 0;
        }
    }

  @JavascriptInterface
  public int getIsPedometerEnabledForHealthConnect(){
      // This is the same key getTodayStep uses to choose where the count comes from.
      if(SpAppPref.getPref(mContext).getBoolean("sp.step.use.healthconnect", false)) {
          return 1;
      }else{
          return 0;
      }
  }

  @JavascriptInterface
    public int getTodayStep(){

        long todayStepCount;

        if(SpAppPref.getPref(mContext).getBoolean("sp.step.use.healthconnect", false)) {
         todayStepCount = new HealthConnectManager(mContext).getTodayStepCount();
        } else {
          // initDB runs on every call, before mDb is read.
          CustomApplication.getInstance().getModel().initDB();

          EnpDb mDb = CustomApplication.getInstance().getModel().mDb;

          // 歩数取得
          final Calendar calendar = Calendar.getInstance();
          final int year = calendar.get(Calendar.YEAR);
          // Calendar.MONTH is zero-based, hence the +1. The span covers 00:00:00 through 23:59:59
          // of today in the default time zone.
          final int month = calendar.get(Calendar.MONTH) + 1;
          final int day = calendar.get(Calendar.DATE);

          todayStepCount = mDb.sumTotalStepSpan( year, month, day, 0, 0, 0, year, month, day, 23, 59, 59);
        }

        // The long total is narrowed to int.
        return (int)todayStepCount;

    }

    // センサー利用権限のチェック
    @JavascriptInterface
    public int checkSensorPermission(){

        // ACTIVITY_RECOGNITION is a runtime permission only from API 29, so older devices report 1
        // without a check.
        if (Build.VERSION.SDK_INT < 29) {
            // Android10未満は、センサーの利用が可能
            return 1;
        }

        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED) {
            // センサーの許諾がある場合
            return 1;
        }

        // センサーの許諾がない
        return 0;
    }

    // OSバージョンの取得
    @JavascriptInterface
    public int getDeviceOsVersion(){
        // Returns the API level number, for example 29 on Android 10.
        return android.os.Build.VERSION.SDK_INT;
    }
}
