/*
 * Lets the user pick which home slide to show and saves the choice under the "HOME_SLIDE"
 * preference. On creation it fills a spinner from the parallel arrays AppModel.HOME_SLIDE_KEY and
 * HOME_SLIDE_NAME and preselects the stored key. The OK button writes the selected item's key and
 * shows a dialog whose OK closes the screen.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;

/** ホームスライド表示設定画面
 */
public class SettingsHomeSlideActivity extends RnbBaseActivity {
    // CHECKSTYLE:OFF
    Spinner selectHomeSlideSpinner;
    // CHECKSTYLE:ON

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_home_slide);

        // ホームスライド表示窓口(スピナー)
        this.selectHomeSlideSpinner = (Spinner) findViewById(R.id.settingHomeSlide);

        // ヘッダータイトル
        setHeaderTitle("設定");

        // 戻るボタン
        ImageView headerBackBtn = (ImageView) findViewById(R.id.btnHeaderBack);
        headerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // OKボタン
        ImageView settingBtn = (ImageView) findViewById(R.id.settingHomeSlideOK);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSettingData();
            }
        });

        createHomeSlideSpinner();
    }

    /** Spinner を動的に生成する
     */
    private void createHomeSlideSpinner() {
        PairAdapter homeSlideAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);

        // ホームスライドの選択を取得
        SharedPreferences prefs = SpAppPref.getPref(this);
        // With no stored value the empty string matches no key, so the first item stays selected.
        String homeSlide = prefs.getString("HOME_SLIDE", "");

        int selectHomeSlide = 0;
        // Each key is paired with the name at the same index, so HOME_SLIDE_NAME must be at least
        // as long as HOME_SLIDE_KEY.
        for (int i = 0; i < AppModel.HOME_SLIDE_KEY.length; i++) {

            homeSlideAdapter.add(new KeyValuePair(AppModel.HOME_SLIDE_KEY[i], AppModel.HOME_SLIDE_NAME[i]));

            // Example: keys {"a","b","c"} with "b" stored give index 1; if keys repeated, the last
            // match would win.
            if (homeSlide.equals(AppModel.HOME_SLIDE_KEY[i])) {
                // 選択項目を 保存
                selectHomeSlide = i;
            }
        }

        homeSlideAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
        this.selectHomeSlideSpinner.setAdapter(homeSlideAdapter);

        // Selection changes are not acted on; the value is read only when OK is pressed.
        this.selectHomeSlideSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // 選択項目表示
        this.selectHomeSlideSpinner.setSelection(selectHomeSlide);
    }

    /** 項目編集後、SP のデータを更新
     */
    private void setSettingData() {
        SharedPreferences prefs = SpAppPref.getPref(this);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // ホームスライド表示 更新
        KeyValuePair homeSlideData = (KeyValuePair) selectHomeSlideSpinner.getSelectedItem();
        // The cast holds because the adapter is filled only with KeyValuePair items; the stored
        // value is the key, not the display name.
        editPrefs.putString("HOME_SLIDE", homeSlideData.getKey());
        // apply writes asynchronously; the dialog is shown without waiting for the disk write.
        editPrefs.apply();

        // 完了ダイアログ表示
        showCompleteDialog();
    }

    /** 完了ダイアログ表示
     */
    private void showCompleteDialog() {
        // アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("設定情報を保存しました。");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Closing returns to the previous screen.
                finish();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // A Menu key press is swallowed; all other key events get normal dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
