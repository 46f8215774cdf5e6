/*
 * Checks that each scanner screen starts MyCaptureActivity for a result and then routes the text
 * it gets back. scanAgain() answers the pending capture request with a zxing Scan intent. That
 * intent is RESULT_OK with the contents and format "QR_CODE", or RESULT_CANCELED when contents is
 * null, and the main looper is then idled. opened() drains the started intents to find the routed
 * screen and checks that the scanner finished. The rnb_id "u1" and pointUserName "taro" stored in
 * setUp reappear as uuid and user_name in the expected urls. A code that a screen does not accept
 * leaves that screen open with a new capture request.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.client.android.Intents;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The QR screens open zxing's capture screen and route what it read. */
@RunWith(RobolectricTestRunner.class)
public class QrActivitiesTest {

    @Before
    public void setUp() {
        // These two values feed the uuid and user_name query parameters of the gacha and stamp
        // urls.
        SpAppPref.getPref(ApplicationProvider.getApplicationContext()).edit()
                .putString("rnb_id", "u1").putString("pointUserName", "taro").commit();
    }

    /** Opens a scanner screen, then hands back what the capture screen read (null: the user backed out). */
    private <T extends Activity> T scan(Class<T> screen, String contents) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        return scanAgain(activity, contents);
    }

    private <T extends Activity> T scanAgain(T activity, String contents) {
        // Checking that the capture screen was requested makes sure each scan answers the capture
        // screen and not some other started activity.
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        Intent read = new Intent(Intents.Scan.ACTION);
        if (contents != null) {
            read.putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        }
        // receiveResult delivers the reply to the activity's onActivityResult under the request
        // code that capture.intent was started with.
        shadowOf(activity).receiveResult(capture.intent,
                contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, read);
        // Runs the main-looper tasks that are due within one second of simulated time, so routing
        // posted with a short delay is also done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The screen the scanner screen opened after the code (not the capture screen). */
    private Intent opened(Activity activity, Class<?> screen) {
        Intent next;
        // Skips intents for other screens, such as a new capture request, and throws if no intent
        // matches the expected class.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(screen.getName())) {
                assertTrue(activity.isFinishing());
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }

    @Test
    public void pointCodeOpensThePointResult() {
        // The "KbcGetPointNo_" prefix is stripped, so "KbcGetPointNo_ASA2024" becomes the
        // point_code "ASA2024".
        Activity qr = scan(QrPointActivity.class, "KbcGetPointNo_ASA2024");
        assertEquals("ASA2024", opened(qr, PointResultActivity.class).getStringExtra("point_code"));
    }

    @Test
    public void gachaLinksOpenTheGachaCheck() {
        // The id query parameter becomes k_id (id=12 gives k_id=12), joined to uuid=u1,
        // user_name=taro and type=qr.
        Activity qr = scan(QrGachaActivity.class, "https://ap.tvapp.example/api/app.html?type=gacha&id=12");
        assertEquals("https://ap.tvapp.example/api/gacha/code_check.php?uuid=u1&user_name=taro&k_id=12&type=qr",
                opened(qr, WebGachaActivity.class).getStringExtra("url"));
        // In the link form, the id is taken from the inner link's last path segment: ".../34"
        // gives k_id=34.
        qr = scan(QrGachaActivity.class, "https://link.tvapp.example/?apn=x&link=https://gacha.tvapp.example/34");
        assertTrue(opened(qr, WebGachaActivity.class).getStringExtra("url").endsWith("&k_id=34&type=qr"));
    }

    @Test
    public void stampOfTheAskedSpotOpensTheStampPage() {
        SpAppPref.getPref(ApplicationProvider.getApplicationContext()).edit().putString("SR_SPOT_ID", "15").commit();
        // The stamp's spot 15 matches the SR_SPOT_ID of 15 set just above, so the stamp_get url
        // carries spot_id=15.
        Activity qr = scan(QrStamprallyActivity.class, "KbcGetStamp_15");
        assertEquals("https://ap.tvapp.example/api/stamprally/stamp_get.php?uuid=u1&user_name=taro&spot_id=15",
                opened(qr, WebStamprallyActivity.class).getStringExtra("url"));
    }

    @Test
    public void stampOfAnotherSpotOpensTheErrorPage() {
        SpAppPref.getPref(ApplicationProvider.getApplicationContext()).edit().putString("SR_SPOT_ID", "15").commit();
        // This link names spot 16, but the asked spot is 15, so the screen opens the fixed error
        // url instead.
        Activity qr = scan(QrStamprallyActivity.class,
                "https://link.tvapp.example/?link=https://stamp.tvapp.example/master_3_spot_16");
        assertEquals("https://ap.tvapp.example/api/stamprally/stamp_error.php",
                opened(qr, WebStamprallyActivity.class).getStringExtra("url"));
    }

    @Test
    public void plainScannerScansAgainUntilBackedOut() {
        // The plain scanner stays open after any text. Only a cancelled scan, with null contents,
        // makes it finish.
        Activity qr = scan(QrActivity.class, "any text");
        assertFalse(qr.isFinishing());
        assertTrue(scanAgain(qr, null).isFinishing());
    }

    @Test
    public void otherCodesScanAgain() {
        for (Class<? extends Activity> screen : List.of(QrPointActivity.class, QrGachaActivity.class,
                QrStamprallyActivity.class)) {
            // A gacha link without an id is accepted by none of the three screens. Each of them
            // asks for a new capture instead of finishing.
            Activity qr = scan(screen, "https://ap.tvapp.example/api/app.html?type=gacha");
            assertFalse(qr.isFinishing());
            assertNotNull(shadowOf(qr).getNextStartedActivityForResult());
        }
    }
}
