/*
 * Scans stamp-rally QR codes and sends the user to a stamp page in WebStamprallyActivity. It
 * accepts three forms: a stamp prefix followed by the spot id, a dynamic link on the configured
 * host whose link parameter names master and spot numbers, and an app page URL with type=stamp,
 * master_id and spot_id. Any match stores the spot id in qrSpotId and posts showCheckPage after
 * one second. That runnable compares it with the spot id saved in preferences before the scan. A
 * match opens the stamp URL, and any other spot opens the stamp error page. Unrecognised codes
 * rescan, and cancelling ends the activity.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QrStamprallyActivity extends Activity {
    private static final String TAG = "QrStamprallyActivity";
    private IntentIntegrator integrator;
    private String mUserId;
    private String mPointUser;
    private String qrSpotId;
    /**
     * The spot the user is expected to scan, read once in onCreate. It defaults to empty when none
     * is stored.
     */
    private String requestSpotId;

    private final Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        SharedPreferences sp = SpAppPref.getPref(QrStamprallyActivity.this);
        mUserId = sp.getString("rnb_id", "");
        mPointUser = sp.getString("pointUserName", "");
        requestSpotId = sp.getString("SR_SPOT_ID", "");

        integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(MyCaptureActivity.class);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result comes from a request the integrator did not start and is passed to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // キャンセル時
            if (result.getContents() == null) {
                finish();
            } else {
                String contents = result.getContents();
                // The prefix is 11 characters, and substring(12) also skips one separator. The
                // length check guarantees a non-empty id; for example, "KbcGetStamp:42" gives
                // "42".
                if (contents.startsWith("KbcGetStamp") && contents.length() > 12) {
                    qrSpotId = contents.substring(12);
                    // 1秒後に処理を実行
                    handler.postDelayed(showCheckPage, 1000);
                } else {
                    Uri url = Uri.parse(contents);
                    String host = url.getHost();
                    // The link query parameter of the dynamic link. It is null when absent or when
                    // the text is not a hierarchical URI.
                    String link = url.getQueryParameter("link") ;
                    if (getString(R.string.dynamic_links_host).equals(host) && (link != null) && link.startsWith("https://stamp.tvapp.example/")) {
                        // For example, a link ending in master_3_spot_17 gives group 2 = "17".
                        // Only the spot number is kept.
                        String pattern = ".*master_(\\d+)_spot_(\\d+)";
                        Pattern p = Pattern.compile(pattern);
                        Matcher matcher = p.matcher(link);
                        if (matcher.find() && matcher.groupCount() == 2) {
                            qrSpotId = matcher.group(2);
                            // 1秒後に処理実行
                            handler.postDelayed(showCheckPage, 1000);
                            return;
                        }
                    }  else if (contents.startsWith("https://ap.tvapp.example/api/app.html") || contents.startsWith("https://ap.tvapp.example/api/public_html/app.html")) {
                        String urltype = url.getQueryParameter("type");
                        if ("stamp".equals(urltype)) {
                            String qrMasterId = url.getQueryParameter("master_id");
                            // This local shadows the field and is copied into it below. master_id
                            // is only checked for presence and is not sent anywhere.
                            String qrSpotId = url.getQueryParameter("spot_id");
                            if ((qrMasterId != null) && !qrMasterId.isEmpty()
                                    && (qrSpotId != null) && !qrSpotId.isEmpty()) {
                                this.qrSpotId = qrSpotId;
                                // 1秒後に処理を実行
                                handler.postDelayed(showCheckPage, 1000);
                                return;
                            }
                        }
                    }
                    // Reached by every code that matched none of the forms, including a dynamic
                    // link whose pattern failed.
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
            // WebStamprallyActivityに投げる
            String spotUrl = "";
            // Every path that posts this runnable sets a non-empty spot id, so an empty
            // requestSpotId never matches and always leads to the error page.
            if (qrSpotId.equals(requestSpotId)) {
                spotUrl = "https://ap.tvapp.example/api/stamprally/stamp_get.php?uuid=" + mUserId;
                spotUrl += "&user_name=" + Uri.encode(mPointUser);
                spotUrl += "&spot_id=" + qrSpotId;
            } else {
                spotUrl = "https://ap.tvapp.example/api/stamprally/stamp_error.php";
            }
            // Logs the chosen destination at verbose level.
            Log.v("move", spotUrl);
            Intent webIntent = new Intent(QrStamprallyActivity.this, WebStamprallyActivity.class);
            webIntent.putExtra("url", spotUrl);
            startActivity(webIntent);
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }
}
