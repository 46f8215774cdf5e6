/*
 * UI-less trampoline that takes a push notification's target, push id and send date and passes
 * them on. If the app is marked as launched it opens CallPushDialogActivity; otherwise it starts
 * SplashActivity with a pushTap flag. It finishes itself right after starting the next screen, or
 * at once if there is no intent.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogMessagingActivity extends AppCompatActivity {
    static final String INTENT_EXTRA_KEY_TARGET  = "target";
    static final String INTENT_EXTRA_KEY_ID      = "push_id";
    static final String INTENT_EXTRA_KEY_SEND_DATE = "send_date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intentから通知メッセージを取得する
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String target = intent.getStringExtra(INTENT_EXTRA_KEY_TARGET);
        String pushId = intent.getStringExtra(INTENT_EXTRA_KEY_ID);
        String sendDate = intent.getStringExtra(INTENT_EXTRA_KEY_SEND_DATE);
        Intent newIntent;
        // The Boolean flag is unboxed here; it starts false, so the splash path is taken until
        // some caller sets it.
        if (((CustomApplication) getApplicationContext()).getLaunched_App()) {
            // ダイアログ表示
            newIntent = new Intent(this, CallPushDialogActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra(INTENT_EXTRA_KEY_TARGET, target);
            newIntent.putExtra(INTENT_EXTRA_KEY_ID, pushId);
            newIntent.putExtra(INTENT_EXTRA_KEY_SEND_DATE, sendDate);
        } else {
            // プッシュ通知起動処理
            newIntent = new Intent(this, SplashActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The target is forwarded only when it is longer than one character, so an empty or
            // one-character target leaves SplashActivity without that extra.
            if (target != null && target.length() > 1) {
                newIntent.putExtra(INTENT_EXTRA_KEY_TARGET, target);
            }
            newIntent.putExtra("pish_id", pushId);
            newIntent.putExtra("send_date", sendDate);
            newIntent.putExtra( "pushTap", true);
        }
        startActivity(newIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
