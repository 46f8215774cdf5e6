/*
 * Sends a video push through SpAppMessagingService, takes the intent that a tap on the resulting
 * notification would fire, and runs DialogMessagingActivity with it. If the app is already marked
 * as launched, the tap opens CallPushDialogActivity, and the tests press one of its AlertDialog
 * buttons. They then check either the server's point records or the SplashActivity intent that
 * restarts the app at the video. Whether "no" earns a point depends on the push's send_date
 * matching TODAY.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** A video push (DialogMessagingActivity, CallPushDialogActivity) asks before it plays in the app. */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Formatted once when the class loads, in the JVM's default time zone, as yyyy-MM-dd, which is
     * the format of the send_date field.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** The intent that a tap on the video push 7 sent on that day starts. */
    private Intent tapVideoPush(String sendDate) {
        return tapVideoPush(sendDate, "7");
    }

    /**
     * Cancelling all notifications first leaves only this message's notification, so get(0) below
     * is always the one just posted.
     */
    private Intent tapVideoPush(String sendDate, String id) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        // The "data" extra is a JSON string with the in-app url, the push id and the send date.
        // These fields come back as the k_id, target and send_date values checked below.
        Robolectric.buildService(SpAppMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@fcm").addData("message", "アサデス。の動画").addData("data",
                        "{\"url\":\"in-app://home_youtube/\",\"id\":\"" + id + "\",\"send_date\":\"" + sendDate + "\"}").build());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent reads the intent held in the notification's PendingIntent without firing
        // it.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    /** With the app already started (SplashActivity sets it), the tap opens the question; its answer. */
    private CallPushDialogActivity answer(Intent tap, int button) {
        ((CustomApplication) app).setLaunchedApp(true);
        // The launched flag is set just before this, so the tap asks the question instead of going
        // through the splash, as it does in aTapBeforeTheAppHasStartedGoesThroughTheSplash.
        Robolectric.buildActivity(DialogMessagingActivity.class, tap).setup();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(CallPushDialogActivity.class.getName(), ask.getComponent().getClassName());
        CallPushDialogActivity dialog = Robolectric.buildActivity(CallPushDialogActivity.class, ask).setup().get();
        // The question is the dialog the asking activity shows during setup.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(button).performClick();
        // The button's handler runs on the main looper, so it must be idled before the point
        // request or the finish can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void noStillAddsThePushPointWhenSentToday() {
        CallPushDialogActivity dialog = answer(tapVideoPush(TODAY), DialogInterface.BUTTON_NEGATIVE);
        // The point is posted after the dialog closes, so the test waits for the record. Its k_id
        // is the push id "7" and its type is "11".
        Wait.until(() -> server.records("point").size() == 1);
        assertEquals("7", server.records("point").get(0).get("k_id"));
        assertEquals("11", server.records("point").get(0).get("type"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void noOnAPushOfAnotherDayAddsNoPoint() {
        // The push from another day is answered first. Once the push from today has produced a
        // record, the list holds only "9", so push "8" added nothing.
        answer(tapVideoPush("2000-01-01", "8"), DialogInterface.BUTTON_NEGATIVE);
        answer(tapVideoPush(TODAY, "9"), DialogInterface.BUTTON_NEGATIVE);
        Wait.until(() -> server.records("point").size() > 0);
        assertEquals(List.of("9"), server.records("point").stream().map(r -> r.get("k_id")).toList());
    }

    @Test
    public void yesRestartsTheAppAtTheVideo() {
        answer(tapVideoPush(TODAY), DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("in-app://home_youtube/", start.getStringExtra("target"));
        // The push id travels under the extra key "pish_id", spelled as it is here, next to the
        // target url and the pushTap flag.
        assertEquals("7", start.getStringExtra("pish_id"));
        assertTrue(start.getBooleanExtra("pushTap", false));
    }

    @Test
    public void aTapBeforeTheAppHasStartedGoesThroughTheSplash() {
        // No launched flag is set here, so the tap goes straight to SplashActivity and carries
        // send_date so that the check can be made later.
        Robolectric.buildActivity(DialogMessagingActivity.class, tapVideoPush(TODAY)).setup();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("in-app://home_youtube/", start.getStringExtra("target"));
        assertEquals(TODAY, start.getStringExtra("send_date"));
    }
}
