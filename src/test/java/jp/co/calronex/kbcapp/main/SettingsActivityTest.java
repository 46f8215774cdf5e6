/*
 * Checks the settings screen. A table test stores a point user name, taps a row, and compares the
 * started screen and its "url" extra. The location status text is read again on resume and follows
 * the granted permission. A hint dialog appears only while the permission is missing, and the
 * version text matches the installed version name.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: its rows, the location permission status and the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void eachRowOpensItsScreenOrPage() {
        String api = "https://api.station.example/api/";
        // Each row holds the view id to tap, the pointUserName stored before the tap, the expected
        // screen class, and the expected url extra. A null url means no url extra at all.
        Object[][] rows = {
                {R.id.pushBtn, "", SettingsPushActivity.class, null},
                {R.id.pointUserBtn, "taro", WebPointActivity.class, api + "point/userinfo_ref.php?uuid=u1&user_name=taro"},
                {R.id.pointUserBtn, "", WebPointActivity.class, api + "point/user_reg.php?uuid=u1"},
                {R.id.pointAboutBtn, "taro", WebPointActivity.class, api + "point/point_about.php?uuid=u1&user_name=taro"},
                {R.id.pointTermsBtn, "", WebPointActivity.class, api + "point/terms_of_service.php?uuid=u1"},
                {R.id.policyBtn, "", WebViewActivity.class, api + "terms_of_service2.php"},
                {R.id.contactBtn, "", WebViewActivity.class, "https://station.example/contact/app/"},
                {R.id.hamePageBtn, "", WebViewActivity.class, "https://station.example/?utm_source=app&utm_medium=app&utm_campaign=app"},
        };
        SpAppPref.getPref(app).edit().putString("rnb_id", "u1").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (Object[] row : rows) {
            // The url is built from this stored name at tap time. An empty name gives the user_reg
            // page, and "taro" gives userinfo_ref with user_name=taro.
            SpAppPref.getPref(app).edit().putString("pointUserName", (String) row[1]).commit();
            settings.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes each intent as it is read, so every row sees only its
            // own tap's intent.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), next.getComponent().getClassName());
            assertEquals(row[3], next.getStringExtra("url"));
        }
    }

    @Test
    public void locationStatusFollowsThePermission() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView status = controller.get().findViewById(R.id.locate_permission_text);
        assertEquals("未許可", status.getText().toString());
        // Granting alone does not change the text. The pause and resume below make the screen read
        // the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertEquals("許可中", status.getText().toString());
        controller.get().findViewById(R.id.item_locate_permission).performClick();
        // With the permission granted, tapping the row shows no hint dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingLocationWithoutThePermissionShowsHowToAllowIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_locate_permission).performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("サンプルマップで位置情報を使用すると現在位置からの情報検索が簡単になります。\n「位置情報の権限」より設定をご確認下さい。",
                shadowOf(hint).getMessage().toString());
    }

    @Test
    public void showsTheInstalledVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("4.0.7", ((TextView) settings.findViewById(R.id.version_no)).getText().toString());
    }
}
