/*
 * Checks the first-start settings screen after a real splash start. firstStart() launches
 * SplashActivity with the launcher intent, waits for the screen it starts, stores a push token,
 * and builds SettingsFirstActivity on that intent. The permission test follows the chain:
 * notifications first, then the description panel, then the beacon permissions, then a dialog,
 * then background location. The "next" button stores the first-setting flags, posts the token, and
 * opens MainActivity after the save dialog. Each point button opens WebPointActivity with
 * from_first_setting set and sets PUSH_STATUS to "1".
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The first start's settings: permissions, the beacon terms, the point user buttons and "next" to home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFirstActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = SpAppPref.getPref(app);

    /** The first start: the splash registers the device and opens this screen. */
    private SettingsFirstActivity firstStart() {
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took off the queue, since
        // getNextStartedActivity removes it.
        Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The token is stored after the splash runs but before this screen is built, so the token
        // record below carries "token-1".
        prefs.edit().putString("PUSH_TOKEN", "token-1").commit();
        return Robolectric.buildActivity(SettingsFirstActivity.class, next[0]).setup().get();
    }

    @Test
    public void asksForNotificationsThenBeaconPermissionsOnceTheTermsAreAgreed() {
        SettingsFirstActivity screen = firstStart();
        // The first request made during setup asks only for POST_NOTIFICATIONS.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        View description = screen.findViewById(R.id.permissionBackGround);
        // The description panel appears after setup, so the test waits for it. Closing the panel
        // hides it and starts the beacon request.
        Wait.until(() -> description.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.closeDialogButton).performClick();
        assertEquals(View.GONE, description.getVisibility());
        PermissionsRequest beacon = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN},
                beacon.requestedPermissions);

        // Fine location is granted in the shadow so later permission checks see it. The result
        // below still reports BLUETOOTH_SCAN as denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(beacon.requestCode, beacon.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
        // Only after the dialog's positive button is background location requested, on its own.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void nextStoresTheFirstSettingSendsTheTokenAndOpensHome() throws Exception {
        SettingsFirstActivity screen = firstStart();
        screen.findViewById(R.id.settingFirstPushNext).performClick();
        // Tapping next writes these prefs at once, before the token post or the dialogs:
        // FIRST_SETTING2 becomes false and OPENED_APP_VERSION becomes 66.
        assertFalse(prefs.getBoolean("FIRST_SETTING2", true));
        assertEquals(66, prefs.getInt("OPENED_APP_VERSION", 0));
        Wait.until(() -> server.records("token").size() == 1);
        // The token record's "data" field is a JSON string holding the token and a fixed city
        // code.
        JSONObject data = new JSONObject(server.records("token").get(0).get("data"));
        assertEquals("token-1", data.getString("token"));
        assertEquals("4013000", data.getString("citycode"));

        // The save dialog (the day's login bonus dialog may come after it)
        Dialog saved = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((AlertDialog) saved).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the save dialog's OK, and it then starts MainActivity.
        Wait.until(screen::isFinishing);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void pointUserButtonsOpenRegistrationOrTakeOver() {
        SettingsFirstActivity screen = firstStart();
        // This is the uuid the splash stored during firstStart, and it appears in both expected
        // urls.
        String uuid = prefs.getString("rnb_id", "");
        String api = "https://ap.broadcaster.example/api/point/";
        Object[][] buttons = {
                {R.id.settingFirstPointReg, api + "user_reg.php?uuid=" + uuid},
                {R.id.settingFirstPointLogin, api + "index.php?uuid=" + uuid + "&useroverwrite=1"},
        };
        for (Object[] button : buttons) {
            // PUSH_STATUS is reset to "0" before each tap, so the "1" checked below shows that
            // this tap set it.
            prefs.edit().putString("PUSH_STATUS", "0").commit();
            screen.findViewById((Integer) button[0]).performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebPointActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(button[1], page.getStringExtra("url"));
            // The flag tells WebPointActivity that it was opened from the first-start screen.
            assertTrue(page.getBooleanExtra("from_first_setting", false));
            assertEquals("1", prefs.getString("PUSH_STATUS", ""));
        }
    }
}
