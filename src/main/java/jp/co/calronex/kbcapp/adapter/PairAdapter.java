/*
 * Starts with no items, which are added through ArrayAdapter's add methods; the resource must be a
 * layout whose root is a TextView.
 */
package jp.co.calronex.kbcapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * KeyValuePairを表示するスピナー用Adapter<br>
 * 行のレイアウトはTextViewで、KeyValuePairの表示値を出す。
 */
public class PairAdapter extends ArrayAdapter<KeyValuePair> {

    public PairAdapter(Context context, int resource) {
        super(context, resource);
    }
}
