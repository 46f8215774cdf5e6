/*
 * Shows a spinner-style ProgressDialog with a message, wrapped in a DialogFragment. newInstance
 * stores the message in the arguments Bundle, which the fragment keeps when it is re-created, and
 * onCreateDialog reads it back from there. setCancelable(false) stops the back key and outside
 * taps from closing it, so the caller has to dismiss it.
 */
package jp.co.calronex.kbcapp.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * メッセージ付きのプログレスダイアログ<br>
 * 処理が終わるまで閉じられないように、キャンセル不可で表示する。
 */
public class MyProgresDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static MyProgresDialog newInstance(String message) {
        MyProgresDialog dialogFragment = new MyProgresDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialogFragment.setArguments(args);
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(requireArguments().getString(KEY_MESSAGE));
        return progressDialog;
    }
}
