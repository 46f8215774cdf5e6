/*
 * Builds spinner rows for a program picker from four parallel string lists read by row position.
 * getView and getDropDownView share createRow, which reuses or inflates a row, fills in the name
 * and day texts, looks up the icon by drawable name and colours the day label. A row's item is its
 * position as a string, so callers map a selection back to their own data.
 */
package jp.co.calronex.kbcapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.calronex.kbcapp.R;

/**
 * 動画・写真投稿の番組選択スピナー用Adapter<br>
 * 4つのリストは同じ位置で1行を表す（番組名・曜日・アイコンのdrawable名・色）。
 * 項目は行の位置そのもので、getItem(position)の文字列は String.valueOf(position)。
 * 呼び出し側は位置0を未選択とし、位置nを番組リストのn - 1番目として扱う。
 */
public class ProgramAdapter extends BaseAdapter {

    private final Context context;
    private final int resource;
    private final List<String> nameList;
    private final List<String> dayOfWeekList;
    private final List<String> iconNameList;
    private final List<String> colorList;

    public ProgramAdapter(Context context, int resource, List<String> nameList, List<String> dayOfWeekList,
            List<String> iconNameList, List<String> colorList) {
        this.context = context;
        this.resource = resource;
        this.nameList = nameList;
        this.dayOfWeekList = dayOfWeekList;
        this.iconNameList = iconNameList;
        this.colorList = colorList;
    }

    @Override
    public int getCount() {
        // The count comes from nameList alone; the other three lists must be at least as long, or
        // createRow throws IndexOutOfBoundsException.
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Position 3 gives "3", not the program name.
        return String.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and the drop-down list use the same row layout and the same filling.
        return createRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRow(position, convertView, parent);
    }

    private View createRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is assumed to come from the same resource, so the three view ids are
        // found in it.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        TextView nameText = (TextView) row.findViewById(R.id.programSpinnerName);
        TextView dayText = (TextView) row.findViewById(R.id.programSpinnerDay);
        ImageView iconImage = (ImageView) row.findViewById(R.id.programSpinnerIcon);

        nameText.setText(nameList.get(position));
        dayText.setText(dayOfWeekList.get(position));

        // The icon is a drawable named by the list. An empty or unknown name shows no icon.
        String iconName = iconNameList.get(position);
        int iconId = 0;
        if (iconName != null && !iconName.isEmpty()) {
            // getIdentifier returns 0 when no drawable has that name, which leads to the
            // hidden-icon branch below.
            iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        if (iconId != 0) {
            iconImage.setImageResource(iconId);
            iconImage.setVisibility(View.VISIBLE);
        } else {
            // The image is cleared as well as hidden, because a recycled row may still hold
            // another program's icon.
            iconImage.setImageDrawable(null);
            iconImage.setVisibility(View.GONE);
        }

        // The colour is a colour string such as "#RRGGBB". An empty one leaves the day label
        // without a background.
        String color = colorList.get(position);
        if (color != null && !color.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "#12345".
            dayText.setBackgroundColor(Color.parseColor(color));
        } else {
            // A recycled row may still carry another program's colour, so the background is reset
            // explicitly.
            dayText.setBackgroundColor(Color.TRANSPARENT);
        }
        return row;
    }
}
