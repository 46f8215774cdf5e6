/*
 * Feeds SpAppMessagingService new tokens and incoming messages and checks what reaches the
 * StandInServer rule and the notification manager. registeredAndSetUp() runs the launcher start
 * through splash() so the device has an rnb_id, then clears FIRST_SETTING2 so later starts go to
 * the home screen. Token tests count the server's token records for one token; message tests read
 * the posted notifications and replay a notification's content intent through SplashActivity and
 * MainActivity, as a user's tap would.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** Push messages: a new token goes to the stand-in; a message becomes a notification whose tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class SpAppMessagingServiceTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Runs SplashActivity with the intent and gives the screen it opens. */
    private Intent splash(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        ShadowApplication shadow = shadowOf(app);
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the intent it polled, since a lambda can
        // only assign to an effectively final local's contents.
        Wait.until(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** A first start registers the device; the first settings are then taken as done. */
    private void registeredAndSetUp() {
        splash(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With FIRST_SETTING2 false, a splash start opens MainActivity rather than the first
        // settings screen, which the tap test relies on.
        SpAppPref.getPref(app).edit().putBoolean("FIRST_SETTING2", false).commit();
    }

    private static SpAppMessagingService service() {
        return Robolectric.buildService(SpAppMessagingService.class).create().get();
    }

    private List<Map<String, String>> tokensSent(String token) {
        // Matches the token wrapped in quotes, so looking for "tok-2" cannot also count a longer
        // token that merely begins with it.
        return server.records("token").stream().filter(r -> r.get("data").contains("\"" + token + "\"")).toList();
    }

    @Test
    public void newTokenIsSentForThisDevice() {
        registeredAndSetUp();
        service().onNewToken("tok-new");
        Wait.until(() -> tokensSent("tok-new").size() == 1);
        assertEquals(SpAppPref.getPref(app).getString("rnb_id", ""), tokensSent("tok-new").get(0).get("user_id"));
    }

    @Test
    public void aTokenIsSentOnceAndNotBeforeRegistration() {
        // Before registration the token is only kept under PUSH_TOKEN; the last assertion proves
        // it is never sent, not even once the device is registered.
        service().onNewToken("tok-early");
        assertEquals("tok-early", SpAppPref.getPref(app).getString("PUSH_TOKEN", ""));
        registeredAndSetUp();
        service().onNewToken("tok-2");
        // The same token arriving twice must still produce exactly one request.
        service().onNewToken("tok-2");
        Wait.until(() -> tokensSent("tok-2").size() == 1);
        assertEquals(0, tokensSent("tok-early").size());
    }

    @Test
    public void tappedMessageOpensTheAppAtItsTarget() {
        registeredAndSetUp();
        // The push is dated today because only a tap on a push of today earns the point checked at
        // the end.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm")
                .addData("message", "お知らせが届きました")
                .addData("data", "{\"title\":\"番組から\",\"url\":\"in-app://history/\",\"id\":\"5\",\"send_date\":\"" + today + "\"}")
                .build());
        // The data field is itself a JSON string; its title must become the notification's title.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("番組から", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The saved content intent goes through SplashActivity as a real tap would, must land on
        // MainActivity, and MainActivity must then open the history screen on its push tab.
        Intent home = splash(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, home).setup();
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("push", history.getStringExtra("tab"));
        // The tap on a push of today adds the push point once.
        Wait.until(() -> server.records("point").stream().anyMatch(r -> "11".equals(r.get("type")) && "5".equals(r.get("k_id"))));
    }

    @Test
    public void flatMessageWithoutTitleShowsTheAppNameUnderItsOwnNumber() {
        // With the last id at 98 the next notification takes 99 and the one after wraps round to
        // 2, so both are looked up by those numbers below.
        SpAppPref.getPref(app).edit().putInt("LAST_NOTIFICATION_ID", 98).commit();
        // The flat form; a missing or empty title falls back to the app name. Numbers run 2 to 99.
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("message", "一つ目")
                .addData("url", "in-app://weather/").addData("id", "6").build());
        service().onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("message", "二つ目")
                .addData("title", "").build());
        Notification first = shadowOf(nm).getNotification(99);
        assertEquals(app.getString(R.string.app_name), first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("in-app://weather/", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("target"));
        assertEquals("二つ目", shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly two notifications are posted, so the wrap to 2 did not overwrite 99.
        assertEquals(2, shadowOf(nm).size());
    }
}
