/*
 * Builds the settings screen. onCreate inflates the layout, attaches a click handler to each row
 * and shows the app version. Most rows log a Firebase Analytics event and an access-log entry,
 * then start a web screen with a "url" extra. The three point rows build that URL from the
 * "rnb_id" and "pointUserName" preferences, read at click time. onResume rechecks the coarse
 * location permission each time the screen returns, updating the status label and the
 * isAllowLocate flag that the permission row reads.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.calronex.kbcapp.util.AppVersion;

/**
 *
 * 設定画面
 *
 */
public class SettingsActivity extends RnbBaseActivity {

    /**
     * Assigned in onCreate before any listener is attached, so every click handler can log through
     * it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Built once in onCreate and shown on demand. The OK button has a null listener, so tapping it
     * only dismisses the dialog.
     */
    private AlertDialog.Builder locationAlert;
    /**
     * Refreshed in onResume rather than onCreate, so a permission changed in system settings while
     * this screen was in the background is picked up when the user returns. It is false until the
     * first onResume.
     */
    private boolean isAllowLocate;
    private TextView locatePermissionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_settings_top);

        setHeaderTitle("設定");

        ImageView backImg = (ImageView)findViewById(R.id.btnHeaderBack);

        backImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only shown while isAllowLocate is false. It explains where to review the permission but
        // never requests it.
        locationAlert = new AlertDialog.Builder(SettingsActivity.this)
                .setTitle("")
                .setMessage("サンプルマップで位置情報を使用すると現在位置からの情報検索が簡単になります。\n「位置情報の権限」より設定をご確認下さい。")
                .setPositiveButton("OK", null);
        locatePermissionTextView = (TextView) findViewById(R.id.locate_permission_text);

        // 通知設定
        FrameLayout pushBtn = (FrameLayout)findViewById(R.id.pushBtn);
        pushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFirebaseAnalytics.logEvent("kbc_setting_push", new Bundle());
                // accessInfo is inherited from the base class. The label names the row that was
                // tapped, so each handler passes its own text.
                accessInfo.callAccessLogApi("アプリ通知設定");

                Intent intent = new Intent(SettingsActivity.this, SettingsPushActivity.class);
                startActivity(intent);
            }
        });

        // ポイントユーザー情報
        FrameLayout pointUserFL = (FrameLayout)findViewById(R.id.pointUserBtn);
        pointUserFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirebaseAnalytics.logEvent("kbc_setting_point_user", new Bundle());
                accessInfo.callAccessLogApi("設定ポイントユーザー情報");

                Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);

                // Preferences are read on every click instead of being cached, so an id or name
                // stored after this screen opened is still used. A missing key yields "" through
                // the default argument.
                SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
                String rnb_id = pref.getString("rnb_id", "");
                String pointUserName = pref.getString("pointUserName", "");

                String point_url;
                // With a stored name, the user-info page gets both the id and the name. With an
                // empty or missing name, the registration page gets only the id. Uri.encode
                // percent-escapes the name, so a value containing a space, "&" or non-ASCII
                // characters stays one query parameter instead of splitting the string.
                if(!"".equals(pointUserName)) {
                    point_url = "https://api.station.example/api/point/userinfo_ref.php?uuid=" + rnb_id + "&user_name=" + Uri.encode(pointUserName);
                } else {
                    point_url = "https://api.station.example/api/point/user_reg.php?uuid=" + rnb_id;
                }

                intent.putExtra("url", point_url);
                startActivity(intent);
            }
        });

        // ポイント利用方法
        View pointAboutFL = findViewById(R.id.pointAboutBtn);
        pointAboutFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirebaseAnalytics.logEvent("kbc_setting_point_about", new Bundle());
                accessInfo.callAccessLogApi("設定ポイント利用方法");

                Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);

                SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
                String rnb_id = pref.getString("rnb_id", "");
                String pointUserName = pref.getString("pointUserName", "");

                // Unlike the user-info row, this page is the same whether or not a name exists.
                // user_name is appended with "&" only when a name is stored, because the id
                // already opens the query string.
                String point_url = "https://api.station.example/api/point/point_about.php?uuid=" + rnb_id;

                if(!"".equals(pointUserName)) {
                    point_url += "&user_name=" + Uri.encode(pointUserName);
                }
                intent.putExtra("url", point_url);
                startActivity(intent);
            }
        });

        // ポイント規約
        View pointTermsFL = findViewById(R.id.pointTermsBtn);
        pointTermsFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirebaseAnalytics.logEvent("kbc_setting_point_terms", new Bundle());
                accessInfo.callAccessLogApi("設定ポイント規約");

                Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);

                SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
                String rnb_id = pref.getString("rnb_id", "");
                String pointUserName = pref.getString("pointUserName", "");

                // Same pattern as the usage-guide row, so the two handlers must be changed
                // together if the query format changes.
                String point_url = "https://api.station.example/api/point/terms_of_service.php?uuid=" + rnb_id;

                if(!"".equals(pointUserName)) {
                    point_url += "&user_name=" + Uri.encode(pointUserName);
                }

                intent.putExtra("url", point_url);
                startActivity(intent);
            }
        });

        // アプリ利用規約
        FrameLayout policyBtn = (FrameLayout)findViewById(R.id.policyBtn);
        policyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFirebaseAnalytics.logEvent("kbc_setting_terms", new Bundle());
                accessInfo.callAccessLogApi("アプリ利用規約");

                Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                // This is the only row that passes a header_title extra. The contact and homepage
                // rows send just the url.
                intent.putExtra("url", "https://api.station.example/api/terms_of_service2.php");
                intent.putExtra("header_title", "利用規約");
                startActivity(intent);
            }
        });

        // 設定/お問い合わせ
        FrameLayout contactBtn = (FrameLayout)findViewById(R.id.contactBtn);
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFirebaseAnalytics.logEvent("kbc_setting_contact", new Bundle());
                accessInfo.callAccessLogApi("設定お問い合わせ");

                Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://station.example/contact/app/");
                startActivity(intent);
            }
        });

        // 設定/ホームページ
        FrameLayout hamePageBtn = (FrameLayout)findViewById(R.id.hamePageBtn);
        hamePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("kbc_setting_homepage", new Bundle());
                accessInfo.callAccessLogApi("設定ホームページ");
                Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://station.example/?utm_source=app&utm_medium=app&utm_campaign=app");
                startActivity(intent);
            }
        });

        // This row is not given a local variable. Once permission is granted, a tap does nothing.
        findViewById(R.id.item_locate_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAllowLocate) locationAlert.show();
            }
        });

        TextView versionText = (TextView)findViewById(R.id.version_no);
        // The version text is obtained through AppVersion using the application object rather than
        // this activity.
        versionText.setText(AppVersion.getVersionName(getApplication()));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first after onCreate. The flag and the label are
        // therefore always set together from the same check.
        isAllowLocate = checkPermissions();
        if(isAllowLocate) {
            locatePermissionTextView.setText("許可中");
        } else {
            locatePermissionTextView.setText("未許可");
        }

    }

    /**
     * Returns true only when ACCESS_COARSE_LOCATION is granted. Fine location is not consulted,
     * and the if/else simply mirrors the comparison result.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(SettingsActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

}
