/*
 * Checks that a point code travels from PointInputActivity to PointResultActivity and that the
 * server rule records its points only once. type() builds the input screen, fills in the code and
 * taps the button. result() runs the result screen on the intent that screen started and waits for
 * it to finish. codePoints() reads the server's "point" records back for the assertions. setUp
 * stores a user id and marks today's login bonus as given, so the result screen is the only screen
 * that reacts.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** A point code typed in PointInputActivity (or read by QrPointActivity) is checked by PointResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class PointCodeTest {
    /**
     * Each test reads what this rule's server received through records(name), here the "point"
     * records.
     */
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Registered, and today's login bonus already given (so no bonus dialog comes in between).
        LoginPoint.givenToday(app).putString("rnb_id", "u1").commit();
    }

    /**
     * Builds and fully sets up a fresh input screen, types the code and taps the get button. It
     * returns the screen so a test can check which activity it started or which alert it showed.
     */
    private PointInputActivity type(String code) {
        PointInputActivity input = Robolectric.buildActivity(PointInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.pointCodeText)).setText(code);
        input.findViewById(R.id.pointGetButton).performClick();
        return input;
    }

    /** Runs PointResultActivity on the intent until the server's answer is shown; gives the text shown. */
    private String result(Intent intent) {
        PointResultActivity result = Robolectric.buildActivity(PointResultActivity.class, intent).setup().get();
        // Until hasCompleted is set, the detail text still holds its initial value rather than the
        // server's answer.
        Wait.until(() -> result.hasCompleted);
        return ((TextView) result.findViewById(R.id.pointResultDetailText)).getText().toString();
    }

    private List<Map<String, String>> codePoints() {
        // Only records of type "9" are counted, so any other kind of point record the server holds
        // is ignored.
        return server.records("point").stream().filter(r -> "9".equals(r.get("type"))).collect(Collectors.toList());
    }

    @Test
    public void typedCodeAddsItsPointsOnce() {
        // getNextStartedActivity takes the PointResultActivity intent off the queue, so it can be
        // sent twice below.
        Intent sent = shadowOf(type("ASA2024")).getNextStartedActivity();
        assertEquals("ASA2024", sent.getStringExtra("point_code"));
        assertEquals("ポイントを取得しました。", result(sent));
        assertEquals("10", codePoints().get(0).get("point"));

        // A second result screen on the same intent sends the same code again. It shows the
        // used-code message, and the count below stays at 1.
        assertEquals("このコードは既に使用済みです。", result(sent));
        assertEquals(1, codePoints().size());
    }

    @Test
    public void emptyTypedCodeIsRefused() {
        PointInputActivity input = type("");
        // With an empty code the screen only shows this alert, which is why no activity is
        // started.
        assertEquals("コードを入力してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void emptyScannedCodeShowsTheErrorAndOkCloses() {
        // Skips the input screen and sends an empty code straight to the result screen, as a scan
        // would.
        Intent intent = new Intent(app, PointResultActivity.class).putExtra("point_code", "");
        PointResultActivity result = Robolectric.buildActivity(PointResultActivity.class, intent).setup().get();
        Wait.until(() -> result.hasCompleted);
        // Only the first AlertDialog among the shown dialogs is the error, and dialogs of any
        // other type are skipped.
        AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("エラーが発生しました", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.pointResultTitleError).getVisibility());
        assertTrue(codePoints().isEmpty());

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's work runs on the main looper, so idling is needed before finishing can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }
}
