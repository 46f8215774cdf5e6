/*
 * Sets the header title only once super.onCreate has returned, so it is applied after all of the
 * parent's setup.
 */
package jp.co.calronex.kbcapp.main;

import android.os.Bundle;

/**
 * スタンプラリーのWeb画面<br>
 * WebPointActivityと同じ動き（kbcappのJavaScriptインターフェース、リンクの振り分け）で、ヘッダタイトルだけ変える。
 */
public class WebStamprallyActivity extends WebPointActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("スタンプラリー");
    }
}
