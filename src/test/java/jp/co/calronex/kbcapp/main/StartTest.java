/*
 * Starts the app through its launcher intent, as the system would, and checks where it goes. A
 * first start sends one user registration to the StandInServer rule and opens
 * SettingsFirstActivity. After FIRST_SETTING2 is cleared, a second start opens MainActivity
 * without registering again, and the home screen must build 13 tabs.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The program starts as Android starts it: the launcher intent opens SplashActivity in CustomApplication. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Builds SplashActivity from the package's launcher intent and waits until it starts another
     * activity, returning that activity's intent.
     */
    private Intent start() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowApplication shadow = shadowOf(app);
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartRegistersAndOpensFirstSettings() {
        Intent next = start();
        assertEquals(SettingsFirstActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.records("user").size());
    }

    @Test
    public void laterStartOpensHomeWithItsTabs() {
        start();
        // Clearing FIRST_SETTING2 marks the first settings as done, which switches the next start
        // to the home screen.
        SpAppPref.getPref(ApplicationProvider.getApplicationContext()).edit()
                .putBoolean("FIRST_SETTING2", false).commit();
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Still one user record: the second start must reuse the registration the first one
        // stored.
        assertEquals(1, server.records("user").size());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Wait.until(() -> true);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(13, tabs.getTabCount());
    }
}
