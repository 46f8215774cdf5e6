/*
 * Drives MovieActivity in photo mode or video mode, chosen by the PHOTO_FLAG extra, against the
 * StandInServer rule. Each test runs SplashActivity and installs PickedFiles, then opens the
 * screen and waits for its programme and city spinners. Files are picked by answering the picker
 * request, the form is filled, and the send goes through the confirm panel. The tests check the
 * contribution, upload and type "3" point records, and how the shooting date picker is shown and
 * sent. They also cover the programme survey's JSON, the send-failure path and the refusal dialog.
 * The views helper finds controls inside the date dialog and the survey by type and layout order.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.widget.DateTimePickerDialog;

/** A photo or video contribution, as MainActivity.startPhoto / startMovie open it. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * StandInServer.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private MovieActivity screen;

    @Before
    public void register() {
        // The splash registers the device with the server, as on a first start.
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Every screen opens only after the splash has started its next activity. The point test
        // compares the uuid against the rnb_id left in SpAppPref.
        Wait.until(() -> shadowOf(app).getNextStartedActivity() != null);
        PickedFiles.install();
    }

    private void open(boolean photo) {
        // true opens the photo mode and false the video mode. The withoutNetwork test builds its
        // own intent the same way.
        Intent intent = new Intent(app, MovieActivity.class).putExtra(MovieActivity.PHOTO_FLAG, photo);
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        // setSelection in fill() and the refusal test needs both lists to have adapters first.
        Wait.until(() -> ((Spinner) a.findViewById(R.id.movieProgramSp)).getAdapter() != null
                && ((Spinner) a.findViewById(R.id.takeCitySp)).getAdapter() != null);
        screen = a;
    }

    /** Taps a pick button and answers the picker the code opens with the file. */
    private void pick(int button, Uri uri) {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The photo buttons and the video buttons all open ACTION_PICK_IMAGES. Unlike the message
        // test, this helper always answers RESULT_OK.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, asked.intent.getAction());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * fill() also sets the consent checkbox movieCheck, which the refusal test leaves unchecked.
     */
    private void fill(String name, String tel, int program, boolean agreed) {
        ((EditText) screen.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) screen.findViewById(R.id.telEdit)).setText(tel);
        ((Spinner) screen.findViewById(R.id.movieProgramSp)).setSelection(program);
        ((CheckBox) screen.findViewById(R.id.movieCheck)).setChecked(agreed);
        Wait.until(() -> true);
    }

    private void send() {
        screen.findViewById(R.id.contribution_next).performClick();
        // The next button must show the confirm panel, and contribution_fix there sends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.includeMovieConfirm).getVisibility());
        screen.findViewById(R.id.contribution_fix).performClick();
        Wait.until(() -> screen.findViewById(R.id.movieCompleteLayout).getVisibility() == View.VISIBLE);
        // The completion layout and the type "3" point record are awaited separately, so the point
        // assertions cannot run before that record arrives.
        Wait.until(() -> server.records("point").stream().anyMatch(p -> p.get("type").equals("3")));
    }

    /**
     * Searches depth-first in child order and returns matches in layout order, which the get(n)
     * calls below rely on. A view that matches is added without searching inside it.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void photoIsStoredUnderItsRecordWithPoints() throws IOException {
        open(true);
        pick(R.id.btnPhotoSelect, PickedFiles.file(app, "photo.png"));
        fill("山田太郎", "090-1234-5678", 2, true);
        send();

        Map<String, String> entry = server.records("contribution").get(0);
        // Programme position 2 is sent as this pg_id, and the tel is sent as typed, hyphens
        // included.
        assertEquals("41", entry.get("pg_id"));
        assertEquals("090-1234-5678", entry.get("tel"));
        Map<String, String> upload = server.records("upload").get(0);
        assertEquals("picture", upload.get("field"));
        // A photo is named by the record_id plus ".png" with no letter prefix, unlike videos.
        assertEquals(entry.get("record_id") + ".png", upload.get("filename"));
        assertEquals("69", upload.get("size"));
        Map<String, String> point = server.records("point").stream().filter(p -> p.get("type").equals("3")).findFirst().get();
        assertEquals("41", point.get("k_id"));
        assertEquals(SpAppPref.getPref(app).getString("rnb_id", ""), point.get("uuid"));
    }

    @Test
    public void threeVideosAreUploadedUnderTheRecordId() throws IOException {
        open(false);
        pick(R.id.btnMovieSelect, PickedFiles.file(app, "one.mp4"));
        // Each add button opens the next slot before a file is picked into it.
        screen.findViewById(R.id.addMovieButton1).performClick();
        pick(R.id.btnMovieSelect2, PickedFiles.file(app, "two.mp4"));
        screen.findViewById(R.id.addMovieButton2).performClick();
        pick(R.id.btnMovieSelect3, PickedFiles.file(app, "three.mp4"));
        fill("山田太郎", "0901234", 2, true);
        send();

        String id = server.records("contribution").get(0).get("record_id");
        List<String> names = new ArrayList<>();
        for (Map<String, String> u : server.records("upload")) {
            assertEquals("movie", u.get("field"));
            names.add(u.get("filename"));
        }
        // The names are sorted because the test does not fix the order of uploads. Slots one to
        // three give the prefixes a, b and c before the record_id.
        names.sort(null);
        assertEquals(List.of("a" + id + ".mp4", "b" + id + ".mp4", "c" + id + ".mp4"), names);
    }

    @Test
    public void shootingDateFromThePickerIsShownAndSent() throws IOException {
        open(true);
        screen.findViewById(R.id.takeDateEdit).performClick();
        // The test reads the dialog that the activity keeps in takeDateTimeDialog right after the
        // tap.
        DateTimePickerDialog dialog = screen.takeDateTimeDialog;
        assertTrue(dialog.isShowing());
        // DatePicker counts months from zero, so month 2 is displayed as 3月. The minute 5 is shown
        // zero-padded as 05.
        views(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2024, 2, 7);
        TimePicker time = views(dialog.getWindow().getDecorView(), TimePicker.class).get(0);
        time.setHour(9);
        time.setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is read only after the positive button has closed the dialog.
        Wait.until(() -> !dialog.isShowing());
        // The field shows month, day, weekday in parentheses and HH:mm.
        assertEquals("3月7日 (木) 09:05", ((TextView) screen.findViewById(R.id.takeDateEdit)).getText().toString());

        pick(R.id.btnPhotoSelect, PickedFiles.file(app, "photo.png"));
        fill("山田太郎", "0901234", 2, true);
        send();
        // The confirm panel shows the same moment as year, month, day, hour and minute with
        // two-digit fields. The server gets yyyy-MM-dd HH:mm:ss with seconds set to 00.
        assertEquals("2024年03月07日 09時05分", ((TextView) screen.findViewById(R.id.confirmTakeDate)).getText().toString());
        assertEquals("2024-03-07 09:05:00", server.records("contribution").get(0).get("shootdate"));
    }

    @Test
    public void surveyOfItsProgrammeIsRequiredAndSent() throws IOException {
        open(true);
        pick(R.id.btnPhotoSelect, PickedFiles.file(app, "photo.png"));
        fill("山田太郎", "0901234", 1, true);
        View survey = screen.findViewById(R.id.contribution_custom_input_base);
        // Programme position 1 has a survey, so its input base is visible once that programme is
        // chosen.
        assertEquals(View.VISIBLE, survey.getVisibility());
        screen.findViewById(R.id.contribution_next).performClick();
        // An unanswered survey question is refused with the question's text followed by a request
        // to enter it.
        assertEquals("撮影した場所を教えてくださいを入力してください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Answers are located by type and layout order inside the survey base: the first text
        // field, the third checkbox, and the first spinner at position 2.
        views(survey, EditText.class).get(0).setText("公園");
        views(survey, CheckBox.class).get(2).setChecked(true);
        views(survey, Spinner.class).get(0).setSelection(2);
        send();
        // The survey is sent as a JSON array holding one single-item array per survey, in order.
        // The text answer goes in result_text with an empty question_id. The third checkbox (index
        // 2) becomes the number 3 as question_id. The spinner position 2 becomes the string "2".
        assertEquals("[[{\"survey_id\":1,\"result_text\":\"公園\",\"question_id\":\"\"}],"
                + "[{\"survey_id\":2,\"question_id\":3,\"result_text\":\"\"}],"
                + "[{\"survey_id\":3,\"question_id\":\"2\",\"result_text\":\"\"}]]",
                server.records("contribution").get(0).get("survey"));
    }

    @Test
    public void aFileGoneBeforeSendingShowsTheSendErrorAndSendsNothing() throws IOException {
        open(true);
        pick(R.id.btnPhotoSelect, PickedFiles.file(app, "photo.png"));
        fill("山田太郎", "0901234", 2, true);
        screen.findViewById(R.id.contribution_next).performClick();
        // The file goes missing after the confirm panel is shown. The photo-send failure dialog is
        // expected straight after the fix tap, without a wait, and the screen stays on the confirm
        // panel with no contribution record sent.
        PickedFiles.gone = true;
        screen.findViewById(R.id.contribution_fix).performClick();
        assertEquals("写真の送信に失敗しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.includeMovieConfirm).getVisibility());
        assertTrue(server.records("contribution").isEmpty());
    }

    @Test
    public void withoutNetworkTheBackKeyStillCloses() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MovieActivity offline = Robolectric.buildActivity(MovieActivity.class,
                new Intent(app, MovieActivity.class).putExtra(MovieActivity.PHOTO_FLAG, true)).setup().get();
        // The window gets focus before the back key is sent, and the activity must still finish
        // with no network.
        offline.onWindowFocusChanged(true);
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void missingFileProgrammeCityNameAndConsentAreRefused() {
        open(false);
        // Video mode with nothing picked, programme and city at position 0, an empty name and no
        // consent gives five errors in the order media, programme, city, name, consent. The tel
        // "0901234" adds none.
        fill("", "0901234", 0, false);
        ((Spinner) screen.findViewById(R.id.takeCitySp)).setSelection(0);
        screen.findViewById(R.id.contribution_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.join("\r\n", app.getString(R.string.contribution_media_error),
                app.getString(R.string.contribution_program_error), app.getString(R.string.unselected_city_error),
                app.getString(R.string.name_error),
                app.getString(R.string.contribution_unselected_checkbox_error)),
                shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.includeMovieContribution).getVisibility());
    }
}
