package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;

/** The entry form of a prize, opened from the prize list as the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private SubscriptionActivity form;

    @Before
    public void registered() {
        // Every test needs a registered device; device-1 comes back as rnb_id in the entry record.
        SpAppPref.getPref(app).edit().putString("rnb_id", "device-1").commit();
    }

    /** Taps a prize of the list page; the list checks it with the server and opens what it answers. */
    private void tapPrize(String id) {
        SubscriptionListActivity list = Robolectric.buildActivity(SubscriptionListActivity.class).setup().get();
        WebView page = list.findViewById(R.id.webView);
        // Calls the WebView client directly as if the page had navigated to the prize link; the
        // list's check with the server is asynchronous, so callers wait with next().
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "in-app://prize/" + id);
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        // Polls until an activity has been started and returns its intent, through a one-slot
        // array the lambda can write to.
        Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void open(String id) {
        tapPrize(id);
        form = Robolectric.buildActivity(SubscriptionActivity.class, next()).setup().get();
        // The form's setup is asynchronous; the city spinner's adapter is the sign that it has
        // finished before fields are typed in.
        Wait.until(() -> ((Spinner) form.findViewById(R.id.subscriptionCitySp)).getAdapter() != null);
        // Name, zip code, town and phone are filled in every test; the missing-fields test blanks
        // the phone again.
        type(R.id.subscriptionNameKanjiEdit, "山田太郎");
        type(R.id.subscriptionZipcodeEdit, "8100001");
        type(R.id.subscriptionTownEdit, "天神1-1");
        type(R.id.subscriptionPhoneEdit, "090-1111-2222");
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search for the first TextView, including buttons and check boxes, whose text
     * equals the given string; returns null when nothing under v matches. Survey options are
     * tapped this way by their labels.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a photo button and answers the photo picker it opens with a PNG of the given width. */
    private byte[] pickPhoto(int button, int width) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8-pixel-high RGB image of the given width; the PNG bytes are returned so the uploaded
        // size can be compared with their length.
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://picker/photo/" + width);
        // Robolectric's content resolver serves the bytes for this uri and the one-row cursor
        // below for queries on it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // The MIME type column maps to index 1 and every other column to 0, so the form
                // reads image/png as the type and photo.png for any other string column.
                return MediaStore.MediaColumns.MIME_TYPE.equals(column) ? 1 : 0;
            }

            @Override
            public String getString(int column) {
                return column == 1 ? "image/png" : "photo.png";
            }

            @Override
            public void close() {
            }
        });
        form.findViewById(button).performClick();
        // The photo button must ask for the system photo picker with startActivityForResult; the
        // test answers it with RESULT_OK and the uri, as the picker would.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, asked.intent.getAction());
        shadowOf(form).receiveResult(asked.intent, SubscriptionActivity.RESULT_OK, new Intent().setData(uri));
        return png.toByteArray();
    }

    private void send() {
        form.findViewById(R.id.subscription_next).performClick();
        // After next the confirmation view must be visible; fix then submits, and the wait lasts
        // until the completion layout appears.
        assertEquals(View.VISIBLE, form.findViewById(R.id.includeSubscriptionConfirm).getVisibility());
        form.findViewById(R.id.subscription_fix).performClick();
        Wait.until(() -> form.findViewById(R.id.ssCompleteLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void entryWithTwoPhotosAndSurveyIsStoredAndThePrizeThenSaysAlreadyEntered() throws IOException {
        open("103");
        ImageView picture = form.findViewById(R.id.prize_cms_thumb);
        // The prize image arrives asynchronously; once it is a bitmap it must be 48 pixels wide
        // and its layout visible.
        Wait.until(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, form.findViewById(R.id.prize_cms_thumb_layout).getVisibility());
        byte[] first = pickPhoto(R.id.ssBtnPhotoSelect, 8);
        // addPhotoButton1 is tapped before the second photo is picked through ssBtnPhotoSelect2.
        form.findViewById(R.id.addPhotoButton1).performClick();
        byte[] second = pickPhoto(R.id.ssBtnPhotoSelect2, 16);
        withText(form.findViewById(R.id.ssSurveyListLayout), "ドラマ").performClick();
        withText(form.findViewById(R.id.customSurveyImputBase), "夜").performClick();
        send();

        List<Map<String, String>> entries = server.records("prize_entry");
        assertEquals(1, entries.size());
        Map<String, String> entry = entries.get(0);
        assertEquals("103", entry.get("k_id"));
        assertEquals("device-1", entry.get("rnb_id"));
        // Choosing ドラマ gives the survey one answer with s_id 2 and empty free text; survey2 must
        // at least contain question 212.
        assertEquals("[{\"s_id\":\"2\",\"free_text_input\":\"\"}]", entry.get("survey"));
        assertTrue(entry.get("survey2"), entry.get("survey2").contains("\"question_id\":212"));
        Map<String, String> sizes = new HashMap<>();
        for (Map<String, String> file : server.records("upload")) {
            sizes.put(file.get("filename"), file.get("size"));
        }
        // Uploaded files are named from the entry's record_id, a for the first photo and b for the
        // second with a .png suffix, and each size must equal its PNG length; record_id 7, for
        // instance, gives a7.png and b7.png.
        String id = entry.get("record_id");
        assertEquals(Map.of("a" + id + ".png", String.valueOf(first.length), "b" + id + ".png", String.valueOf(second.length)), sizes);

        // A second tap on the same prize must now be answered by the list with the already-entered
        // message.
        tapPrize("103");
        String entered = app.getString(R.string.subscription_applied_msg);
        Wait.until(() -> entered.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void endStepOpensTheCompletionPage() {
        open("102");
        ((Spinner) form.findViewById(R.id.subscriptionAgeSp)).setSelection(31);
        send();
        assertEquals("30", server.records("prize_entry").get(0).get("age"));
        // The end link opens the completion page, whose url carries is_app=1 and this prize's id
        // 102.
        form.findViewById(R.id.subscriptionEndLink).performClick();
        Intent comp = next();
        assertEquals(SubscriptionCompWebActivity.class.getName(), comp.getComponent().getClassName());
        SubscriptionCompWebActivity page = Robolectric.buildActivity(SubscriptionCompWebActivity.class, comp).setup().get();
        assertEquals("https://app.example/api/web_prize/completed.php?is_app=1&id=102",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anOpinionStillBeingTypedAnswersTheRequiredSurvey() {
        open("103");
        withText(form.findViewById(R.id.customSurveyImputBase), "夜").performClick();
        EditText opinion = form.findViewById(R.id.ids_edit_view3);
        // The opinion is typed into a focused field and never confirmed; the entry's survey must
        // still carry it as free text under s_id 3.
        opinion.requestFocus();
        // Robolectric's activity reports a focus only when told.
        shadowOf(form).setCurrentFocus(opinion);
        opinion.setText("特になし");
        send();
        assertEquals("[{\"s_id\":\"3\",\"free_text_input\":\"特になし\"}]", server.records("prize_entry").get(0).get("survey"));
    }

    @Test
    public void declinedSavingKeepsTheDetailsOutOfTheUserInfo() {
        open("102");
        ((Spinner) form.findViewById(R.id.subscriptionAgeSp)).setSelection(31);
        ((CheckBox) form.findViewById(R.id.ssSaveUserCheck)).setChecked(false);
        send();
        assertEquals("", SpAppPref.getPref(app).getString("FULL_NAME", ""));
        // Prize 102 collects no data, so its category is closed for a year all the same.
        assertTrue(SpAppPref.getPref(app).getLong("PRIZE_CATEGORY_DATE2", 0) > System.currentTimeMillis());
    }

    @Test
    public void withoutNetworkTurningAndTheBackKeyStillWork() {
        // No active network and no prize intent: the form is built, its state is saved as on a
        // rotation, and the back key must still finish it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<SubscriptionActivity> offline = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        offline.saveInstanceState(new Bundle());
        offline.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offline.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.get().isFinishing());
    }

    @Test
    public void missingRequiredFieldsAreRefusedWithTheirMessages() {
        open("103");
        type(R.id.subscriptionPhoneEdit, "");
        // Next with the phone blanked and no survey answers must show one dialog listing the three
        // messages joined by CRLF in this order, and keep the entry view visible.
        form.findViewById(R.id.subscription_next).performClick();
        assertEquals(app.getString(R.string.subscription_phone_error) + "\r\n「ご覧になる番組」を選択または入力してください。"
                        + "\r\nよくご覧になる時間帯を選択してください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.includeSubscriptionContribution).getVisibility());
    }
}
