/*
 * Immutable pair of a key and display text, both set once in the constructor; the key is read back
 * only through getKey.
 */
package jp.co.calronex.kbcapp.adapter;

/**
 * スピナーの項目（キーと表示値の組）<br>
 * toString()は表示値を返すので、ArrayAdapterの行には表示値が出る。
 */
public class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
