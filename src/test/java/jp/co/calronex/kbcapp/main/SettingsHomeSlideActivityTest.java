/*
 * Drives the home slide settings screen and checks that a choice survives reopening the screen. A
 * spinner pick plus OK writes the HOME_SLIDE preference and shows a saved-settings dialog.
 * Dismissing that dialog is what closes the screen, and a newly built screen must read the
 * preference back.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.calronex.kbcapp.Wait;

/** The home slide setting: the chosen slide is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHomeSlideActivityTest {

    @Test
    public void theChoiceIsStoredAndShownAgain() {
        SettingsHomeSlideActivity screen = Robolectric.buildActivity(SettingsHomeSlideActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.settingHomeSlide)).setSelection(5);
        screen.findViewById(R.id.settingHomeSlideOK).performClick();
        assertEquals("radio", SpAppPref.getPref(ApplicationProvider.getApplicationContext()).getString("HOME_SLIDE", ""));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("設定情報を保存しました。", shadowOf(done).getMessage().toString());
        // Only the dialog's positive button finishes the screen, so the wait below depends on this
        // click.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(screen::isFinishing);

        // A fresh screen has nothing but the stored preference to go on, so preselecting position
        // 5 proves the value was read back.
        screen = Robolectric.buildActivity(SettingsHomeSlideActivity.class).setup().get();
        assertEquals(5, ((Spinner) screen.findViewById(R.id.settingHomeSlide)).getSelectedItemPosition());
    }
}
