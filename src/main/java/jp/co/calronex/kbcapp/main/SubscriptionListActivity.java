/*
 * Has two modes chosen by the "url" extra. Without it, the prize list URL is built from stored
 * profile values and put on the intent before super.onCreate runs. With it, the ad page is opened
 * on first creation, and its result decides between opening the entry form for the prize id taken
 * from that ad URL and closing this screen.
 */
package jp.co.calronex.kbcapp.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * プレゼント(懸賞)一覧画面<br>
 * 一覧ページの賞品(in-app://prize/ID)はWebChoiceActivityと同じく応募チェックから応募フォームを開く。<br>
 * "url"を渡された場合は応募フォームの前の広告: WebViewActivityで表示し、再生終了(in-app://movie_end)で
 * 返るRESULT_OKで応募フォーム(SubscriptionActivity)を開く。
 */
public class SubscriptionListActivity extends WebChoiceActivity {

    /**
     * 広告画面
     */
    final int RESULT_KOUKOKU_CODE = 10;

    /** 広告ページのURL(id=賞品ID) */
    private String mKoukokuUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mKoukokuUrl = intent.getStringExtra("url");
        if (mKoukokuUrl == null) {
            SharedPreferences pref = SpAppPref.getPref(this);
            int age = AppModel.getAge(this);
            // A negative age is sent as an empty string; the prefecture and city codes fall back
            // to "40" and "4013000" when they are not stored.
            intent.putExtra(INTENT_ACTION_EXTRA_URL, String.format(SpAppURL.SUBSCRIPTION_LIST,
                    pref.getString("rnb_id", ""), pref.getString("SEX", ""), (age >= 0) ? String.valueOf(age) : "",
                    pref.getString("PREF_CODE", "40"), pref.getString("CITY_CODE", "4013000")));
        }
        super.onCreate(savedInstanceState);

        setHeaderTitle("プレゼント");

        // The null check stops the ad from being started again when the activity is recreated, for
        // example after rotation.
        if (mKoukokuUrl != null && savedInstanceState == null) {
            Intent koukoku = new Intent(this, WebViewActivity.class);
            koukoku.putExtra("url", mKoukokuUrl);
            startActivityForResult(koukoku, RESULT_KOUKOKU_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //コンテンツ広告から戻った時のみ
        if (requestCode == RESULT_KOUKOKU_CODE) {
            if (resultCode == RESULT_OK) {
                // The prize id is the "id" query parameter of the ad URL; getQueryParameter
                // returns null when the URL has no such parameter.
                openSubscriptionForm(Uri.parse(mKoukokuUrl).getQueryParameter("id"));
            } else {
                // Any other result, such as leaving the ad with back, closes this screen without
                // opening the form.
                finish();
            }
        }
    }
}
