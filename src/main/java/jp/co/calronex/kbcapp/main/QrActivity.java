/*
 * Runs a QR scan screen that opens the ZXing scanner in a custom capture activity, portrait-locked
 * with no beep and no prompt text. On creation it reads the user id and stored profile values from
 * the app preferences, takes the checkNo extra from the launching intent, and starts the first
 * scan. A cancelled scan ends the activity. Any decoded result starts another scan, so the screen
 * loops until the user cancels.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QrActivity extends Activity {
    private static final String TAG = "QrActivity";
    private IntentIntegrator integrator;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mUserId;
    private String mCouponNo;
    private String checkNo;
    private String pointUserName;
    private String prefcode;
    private String citycode;
    private String sex;
    private String birthday;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this); // firebase analytics
        setContentView(R.layout.activity_qr);

        SharedPreferences sp = SpAppPref.getPref(QrActivity.this);
        mUserId = sp.getString("rnb_id", "");
        prefcode = sp.getString("PREF_CODE", "40");
        citycode = sp.getString("CITY_CODE", "4013000");
        sex = sp.getString("SEX", "");
        birthday = sp.getString("BIRTHDATE", "");
        pointUserName = sp.getString("pointUserName", "");
        Intent intent = getIntent();
        checkNo = intent.getStringExtra("checkNo");
        // Kept in a field so onActivityResult can restart the scan with the same integrator.
        integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(MyCaptureActivity.class);
        integrator.setBeepEnabled(false);
        // 画面を縦に固定
        integrator.setOrientationLocked(true);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The library returns null for request codes it did not issue, and those results go to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // キャンセル時
            if (result.getContents() == null) {
                finish();
            } else {
                // Any non-null content, even an empty string, takes this branch and reopens the
                // scanner.
                String contents = result.getContents();
                integrator.setBeepEnabled(false);
                // 画面を縦に固定
                integrator.setOrientationLocked(true);
                integrator.initiateScan();

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
