/*
 * Scans QR codes for a point code and passes it to PointResultActivity. A scanned text counts only
 * if it starts with the point prefix. Everything after the prefix and one following character is
 * stored in mPointNo, and showCheckPage is posted to run one second later. That runnable starts
 * the result screen and finishes. Other codes reopen the scanner, and a cancelled scan ends the
 * activity.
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

public class QrPointActivity extends Activity {
    private static final String TAG = "QrPointActivity";
    private IntentIntegrator integrator;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mUserId;
    private String mPointNo;
    private String pointUserName;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this); // firebase analytics
        setContentView(R.layout.activity_qr);

        SharedPreferences sp = SpAppPref.getPref(QrPointActivity.this);
        mUserId = sp.getString("rnb_id", "");
        pointUserName = sp.getString("pointUserName", "");

        integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(MyCaptureActivity.class);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result belongs to a request the integrator did not start, so the superclass
        // handles it.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // キャンセル時
            if (result.getContents() == null) {
                finish();
            } else {
                String contents = result.getContents();
                // The prefix is 13 characters, and substring(14) also drops the character after
                // it. For example, "KbcGetPointNo:5501" gives "5501". A text of exactly 14
                // characters passes the length check and gives an empty code.
                if (contents.startsWith("KbcGetPointNo") && contents.length() >= 14) {
                    mPointNo = contents.substring(14);
                    // 1秒後に処理を実行
                    handler.postDelayed(showCheckPage, 1000);
                } else {
                    // Unrecognised codes restart scanning rather than ending the screen.
                    integrator.setBeepEnabled(false);
                    integrator.setOrientationLocked(true);
                    integrator.initiateScan();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private final Runnable showCheckPage = new Runnable() {
        @Override
        public void run() {
            // The code travels as the point_code extra. Finishing removes the scanner from the
            // back stack.
            Intent intent = new Intent(QrPointActivity.this, PointResultActivity.class);
            intent.putExtra("point_code", mPointNo);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }
}
