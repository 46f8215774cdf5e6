/*
 * Activity whose onCreate only forwards to RnbBaseActivity, adding nothing else.
 */
package jp.co.calronex.kbcapp.main;

import android.os.Bundle;

public class SettingVersionUpActivity extends RnbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
