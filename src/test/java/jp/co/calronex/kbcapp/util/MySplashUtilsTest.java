/*
 * Gives MySplashUtils the app context, then checks that no splash image path is saved. It calls
 * checkServerData and waits until a path appears. Finally it decodes the saved file, and a null
 * bitmap there would mean the file holds no image.
 */
package jp.co.calronex.kbcapp.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

@RunWith(RobolectricTestRunner.class)
public class MySplashUtilsTest {
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theServersCurrentSplashImageIsSavedForTheNextStart() {
        Context context = ApplicationProvider.getApplicationContext();
        MySplashUtils.setContext(context);
        assertNull(MySplashUtils.getNowSplashImagePath());
        MySplashUtils.checkServerData();
        Wait.until(() -> MySplashUtils.getNowSplashImagePath() != null);
        // BitmapFactory.decodeFile returns null for a file it cannot decode.
        assertNotNull(BitmapFactory.decodeFile(MySplashUtils.getNowSplashImagePath()));
    }
}
