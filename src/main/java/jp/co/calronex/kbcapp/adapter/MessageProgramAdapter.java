/*
 * Adds nothing to ProgramAdapter: rows, item values and the position rule all come from the
 * parent, and only the resource passed in changes the row layout.
 */
package jp.co.calronex.kbcapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * メッセージ投稿の番組選択スピナー用Adapter<br>
 * 行の作りは動画・写真投稿のProgramAdapterと同じ（行レイアウトだけが違う）。
 */
public class MessageProgramAdapter extends ProgramAdapter {

    public MessageProgramAdapter(Context context, int resource, List<String> nameList, List<String> dayOfWeekList,
            List<String> iconNameList, List<String> colorList) {
        super(context, resource, nameList, dayOfWeekList, iconNameList, colorList);
    }
}
