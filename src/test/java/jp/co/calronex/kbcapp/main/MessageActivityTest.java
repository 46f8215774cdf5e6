/*
 * Drives MessageActivity end to end under Robolectric against the StandInServer rule, whose
 * records(name) returns the fields of each request of that kind it received. Each test first runs
 * SplashActivity, then opens the message screen and waits until its programme and city spinners
 * have adapters. The helpers pick files by answering the picker request, fill the form, and send
 * through the confirm panel. The tests then check the message, upload and point records, the draft
 * and history kept in SpAppPref, and the refusal dialogs. Setting PickedFiles.gone makes a picked
 * file unavailable between confirming and sending.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** A message to a programme, with photos or a video, as MainActivity.startMessage opens it. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * StandInServer.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private MessageActivity screen;

    @Before
    public void registerAndOpen() {
        // The splash registers the device with the server, as on a first start.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The message screen opens only after the splash has started its next activity. The point
        // assertions later compare against the rnb_id that the splash left in SpAppPref.
        Wait.until(() -> shadowOf(app).getNextStartedActivity() != null);
        // The PickedFiles.gone flag, set by the failure test, takes effect only after this
        // install.
        PickedFiles.install();
        screen = open();
    }

    private MessageActivity open() {
        // setup() takes the activity through create, start and resume before the wait below.
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // fill() and the refusal test select by position, so both lists must have adapters before
        // any setSelection call.
        Wait.until(() -> ((Spinner) a.findViewById(R.id.msgProgramSp)).getAdapter() != null
                && ((Spinner) a.findViewById(R.id.msgCity)).getAdapter() != null);
        return a;
    }

    /** Taps a pick button and answers the picker the code opens with the file (null: cancelled). */
    private void pick(int button, Uri uri) {
        screen.findViewById(button).performClick();
        // This takes the request from the shadow's queue of activities started for a result. The
        // assert shows that the photo buttons and the video button all open ACTION_PICK_IMAGES.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, asked.intent.getAction());
        // The reply carries the same request intent. A null uri answers RESULT_CANCELED, still
        // with an Intent whose data is null, and the cancelled-video test relies on that.
        shadowOf(screen).receiveResult(asked.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    private void fill(String name, String tel, int program, String message) {
        ((EditText) screen.findViewById(R.id.msgNameEdit)).setText(name);
        ((EditText) screen.findViewById(R.id.msgTelEdit)).setText(tel);
        ((Spinner) screen.findViewById(R.id.msgProgramSp)).setSelection(program);
        ((EditText) screen.findViewById(R.id.msgMessageEdit)).setText(message);
    }

    private void send() {
        screen.findViewById(R.id.msgConfirmBtn).performClick();
        // The confirm button must switch to the confirm panel, and only the fix button there
        // sends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.includeMessageConfirm).getVisibility());
        screen.findViewById(R.id.msgFixBtn).performClick();
        // The completion layout and the type "4" point record are awaited separately, so no
        // assertion on points can run before that record arrives.
        Wait.until(() -> screen.findViewById(R.id.msgCompleteLayout).getVisibility() == View.VISIBLE);
        Wait.until(() -> server.records("point").stream().anyMatch(p -> p.get("type").equals("4")));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void messageWithTwoPhotosIsStoredWithItsFilesAndPoints() throws IOException {
        pick(R.id.msgBtnPhotoSelect, PickedFiles.file(app, "one.png"));
        // The second slot is added before picking into it, and its thumbnail layout is then
        // checked visible.
        screen.findViewById(R.id.addPhotoButton1).performClick();
        pick(R.id.msgBtnPhotoSelect2, PickedFiles.file(app, "two.png"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msgThumbLayout2).getVisibility());
        fill("山田太郎", "090-1234-5678", 2, "いつも見ています");
        send();

        // With two photos the message carries use_pic "1". Both uploads name its record_id as
        // parent_id and go to the picture field.
        Map<String, String> msg = server.records("msg").get(0);
        assertEquals("12", msg.get("programId"));
        assertEquals("いつも見ています", msg.get("comment"));
        assertEquals("1", msg.get("use_pic"));
        List<Map<String, String>> uploads = server.records("upload");
        assertEquals(2, uploads.size());
        for (Map<String, String> u : uploads) {
            assertEquals(msg.get("record_id"), u.get("parent_id"));
            assertEquals("picture", u.get("field"));
            assertEquals("69", u.get("size"));
        }
        Map<String, String> point = server.records("point").stream().filter(p -> p.get("type").equals("4")).findFirst().get();
        assertEquals("12", point.get("k_id"));
        // The point is credited to the uuid equal to the rnb_id stored during registration.
        assertEquals(SpAppPref.getPref(app).getString("rnb_id", ""), point.get("uuid"));
    }

    @Test
    public void videoInSlotOneIsUploadedAsMovie() throws IOException {
        pick(R.id.msgBtnMovieSelect, PickedFiles.file(app, "clip.mp4"));
        // A picked video still puts a drawable into msgImage as its thumbnail.
        assertTrue(((ImageView) screen.findViewById(R.id.msgImage)).getDrawable() != null);
        fill("山田太郎", "0901234", 1, "動画です");
        send();

        Map<String, String> upload = server.records("upload").get(0);
        assertEquals("movie", upload.get("field"));
        // A video in slot one is uploaded under the name "a" followed by the message's record_id
        // and ".mp4".
        assertEquals("a" + server.records("msg").get(0).get("record_id") + ".mp4", upload.get("filename"));
    }

    @Test
    public void cancelledVideoPickLeavesThePhotoAPicture() throws IOException {
        pick(R.id.msgBtnPhotoSelect, PickedFiles.file(app, "one.png"));
        // Cancelling the video pick after a photo keeps that photo, and it is uploaded to the
        // picture field.
        pick(R.id.msgBtnMovieSelect, null);
        fill("山田太郎", "0901234", 1, "写真です");
        send();
        assertEquals("picture", server.records("upload").get(0).get("field"));
    }

    @Test
    public void savedDraftIsThereNextTime() {
        ((EditText) screen.findViewById(R.id.msgMessageEdit)).setText("下書き");
        // Saving stores the draft and shows the msg_save_message dialog. Finishing and reopening
        // the screen must refill the message edit from it.
        screen.findViewById(R.id.msgSaveBtn).performClick();
        assertEquals(app.getString(R.string.msg_save_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.finish();
        screen = open();
        assertEquals("下書き", text(R.id.msgMessageEdit));
    }

    @Test
    public void historyShowsTheLastThreeSends() {
        // Three earlier sends are seeded, with the newest in slot 1. After sending "三番目", the
        // reopened screen shows it first with its programme name. The old slots 1 and 2 move down
        // to 2 and 3, and the old slot 3 is no longer shown. The edit is empty even though Save
        // was tapped before sending.
        SpAppPref.getPref(app).edit().putString("sentMessage1", "二番目").putString("sentMessage2", "一番目")
                .putString("sentMessage3", "もっと前").commit();
        fill("山田太郎", "0901234", 1, "三番目");
        screen.findViewById(R.id.msgSaveBtn).performClick();
        send();
        screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.msgHistoryBtn).getVisibility());
        assertEquals("三番目", text(R.id.msgHistoryMsg1));
        assertEquals("朝の情報番組", text(R.id.msg_historyProgram1));
        assertEquals("二番目", text(R.id.msgHistoryMsg2));
        assertEquals("一番目", text(R.id.msgHistoryMsg3));
        assertEquals("", text(R.id.msgMessageEdit));
    }

    @Test
    public void aPhotoGoneBeforeSendingShowsTheSendErrorAndGivesNoPoints() throws IOException {
        pick(R.id.msgBtnPhotoSelect, PickedFiles.file(app, "one.png"));
        fill("山田太郎", "0901234", 1, "写真です");
        screen.findViewById(R.id.msgConfirmBtn).performClick();
        // The file is made unavailable only after the confirm panel has accepted it. The send must
        // then fail, return to the confirm panel with the sending-error dialog, upload nothing and
        // give no type "4" point.
        PickedFiles.gone = true;
        screen.findViewById(R.id.msgFixBtn).performClick();
        Wait.until(() -> screen.findViewById(R.id.includeMessageConfirm).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.alert_message_sending_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.records("upload").isEmpty());
        assertTrue(server.records("point").stream().noneMatch(p -> p.get("type").equals("4")));
    }

    @Test
    public void withoutNetworkTheBackKeyStillCloses() {
        // With no active network, a full back-key press of down and up must still finish the
        // screen.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MessageActivity offline = Robolectric.buildActivity(MessageActivity.class).setup().get();
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void missingNameAndCityWrongTelAndNoProgramAreRefused() {
        // An empty name, city position 0, programme position 0 and the tel "+81 90" give four
        // errors joined by "\r\n" in the order name, city, tel, programme. The tels "0901234" and
        // "090-1234-5678" pass in the other tests. The form stays on the contribution panel and no
        // msg record is sent.
        fill("", "+81 90", 0, "こんにちは");
        ((Spinner) screen.findViewById(R.id.msgCity)).setSelection(0);
        screen.findViewById(R.id.msgConfirmBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.join("\r\n", app.getString(R.string.name_error),
                app.getString(R.string.unselected_city_error), app.getString(R.string.contribution_phone_error),
                app.getString(R.string.msg_program_error)), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.includeMessageContribution).getVisibility());
        assertTrue(server.records("msg").isEmpty());
    }
}
