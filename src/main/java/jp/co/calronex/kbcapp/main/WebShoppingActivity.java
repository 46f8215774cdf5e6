/*
 * Calls setHeaderTitle only after super.onCreate has finished, so the title is set once all parent
 * setup is done.
 */
package jp.co.calronex.kbcapp.main;

import android.os.Bundle;

/**
 * ショッピングのWeb画面<br>
 * WebPointActivityと同じ動き（kbcappのJavaScriptインターフェース、リンクの振り分け）で、ヘッダタイトルだけ変える。
 */
public class WebShoppingActivity extends WebPointActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("ショッピング");
    }
}
