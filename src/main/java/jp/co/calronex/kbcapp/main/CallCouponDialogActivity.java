/*
 * Activity whose only work is getting the FirebaseAnalytics instance for itself on creation; it
 * sets no layout, and its start step adds nothing to the default.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 *クーポン配布確認ダイアログ
 *
 */
public class CallCouponDialogActivity extends Activity {
    private String url = "";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass call before any other setup in onCreate.
        super.onCreate(savedInstanceState);
        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
