/*
 * Scans QR codes to find a gacha id, then opens the gacha check page in WebGachaActivity. Two code
 * forms are accepted: a dynamic link on the host configured in the string resources, whose text
 * carries a link to the gacha site ending in digits, and an app page URL with type=gacha and a
 * non-empty id parameter. A match stores the id in mGachaId and posts showCheckPage to run one
 * second later. That runnable builds the check URL from the stored user id and point user name,
 * starts the web screen and finishes. Unrecognised codes reopen the scanner, and cancelling ends
 * the activity.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QrGachaActivity extends Activity {
    private static final String TAG = "QrGachaActivity";
    private IntentIntegrator integrator;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mUserId;
    private String pointUserName;
    private final Handler handler = new Handler();
    /**
     * Written by onActivityResult just before showCheckPage is posted, and read only by that
     * runnable.
     */
    private String mGachaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this); // firebase analytics
        setContentView(R.layout.activity_qr);

        SharedPreferences sp = SpAppPref.getPref(QrGachaActivity.this);
        mUserId = sp.getString("rnb_id", "");
        pointUserName = sp.getString("pointUserName", ""); //ユーザー名（ポイント用）

        integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(MyCaptureActivity.class);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setPrompt(""); // 表示しない
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the request code did not come from the integrator, so it goes to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // キャンセル時
            if (result.getContents() == null) {
                finish();
            } else {
                String qrtext = result.getContents();
                Uri uri = Uri.parse(qrtext);
                String host = uri.getHost();
                // Plain text with no host gives a null host, and equals(null) is false, so such
                // codes skip this branch.
                if (getString(R.string.dynamic_links_host).equals(host)) {
                    // ダイナミックリンクのURLの場合
                    String pattern = "&link=https://gacha\\.tvapp\\.example/(\\d+)";
                    // find() searches anywhere in the raw text, and the group takes the run of
                    // digits after the gacha host's slash. For example, a dynamic link containing
                    // that link followed by 123 and another parameter yields "123".
                    Pattern p = Pattern.compile(pattern);
                    Matcher matcher = p.matcher(qrtext);
                    if (matcher.find()) {
                        mGachaId = matcher.group(1);
                        // 1秒後に処理実行
                        handler.postDelayed(showCheckPage, 1000);
                        return;
                    }
                } else if (qrtext.startsWith("https://ap.tvapp.example/api/app.html") || qrtext.startsWith("https://ap.tvapp.example/api/public_html/app.html")) {
                    // URLにパラメータを付加した形のQRの場合
                    String urltype = uri.getQueryParameter("type");
                    // For example, an app page URL with type=gacha and id=45 gives mGachaId "45";
                    // a missing or empty id falls through to a rescan.
                    if ("gacha".equals(urltype)) {
                        String qrGachaId = uri.getQueryParameter("id");
                        if ((qrGachaId != null) && !qrGachaId.isEmpty()) {
                            mGachaId = qrGachaId;
                            // 1秒後に処理実行
                            handler.postDelayed(showCheckPage, 1000);
                            return;
                        }
                    }
                }

                // Reached by every unrecognised code, including a dynamic link whose text does not
                // match the pattern.
                integrator.setBeepEnabled(false);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private final Runnable showCheckPage = new Runnable() {
        @Override
        public void run() {
            // The user id is appended as stored, while the user name is URL-encoded because it may
            // hold non-ASCII characters. An empty name still adds an empty user_name parameter.
            String url = "https://ap.tvapp.example/api/gacha/code_check.php?uuid=" + mUserId;
            url += "&user_name=" + Uri.encode(pointUserName);
            url += "&k_id=" + mGachaId;
            url += "&type=qr";
            Intent webIntent = new Intent(QrGachaActivity.this, WebGachaActivity.class);
            webIntent.putExtra("url", url);
            startActivity(webIntent);
            // Finishing here means Back from the web screen does not return to this scanner.
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }
}
