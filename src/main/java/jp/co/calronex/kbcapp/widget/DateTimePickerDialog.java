/*
 * Lets the user pick a date and a time in one AlertDialog, keeping the last confirmed values in
 * five int fields that the getters return. The constructor seeds those fields from initialDate,
 * stacks a DatePicker above a TimePicker inside a ScrollView, and copies the fields into the
 * pickers. The OK button copies the pickers back into the fields and then calls the listener,
 * while Cancel leaves the fields as they were. onStart copies the fields into the pickers again,
 * so every showing starts from the last confirmed value rather than from an abandoned edit.
 */
package jp.co.calronex.kbcapp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日付と時刻を1つのダイアログで選ぶDatePicker + TimePicker<br>
 * getYear()などは最後に確定（OK）した値を返す。確定前は初期値。月は0始まり。
 */
public class DateTimePickerDialog extends AlertDialog {

    /**
     * OKで確定したときに呼ばれるリスナー
     */
    public interface OnDateTimeSetListener {
        /**
         * Gets the values just stored in the fields: month is 0-based as in Calendar, and
         * hourOfDay is 0-23 from TimePicker.getHour whatever the 12/24-hour display.
         */
        void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /**
     * Last confirmed date and time. They are assigned only in the constructor, from initialDate,
     * and in the OK handler.
     */
    private int year;
    private int month;
    private int date;
    private int hour;
    private int minute;

    public DateTimePickerDialog(Context context, final OnDateTimeSetListener listener, Date initialDate, boolean is24HourView) {
        super(context);

        // Calendar.getInstance uses the default time zone, so the fields hold the local wall-clock
        // fields of initialDate.
        Calendar cal = Calendar.getInstance();
        cal.setTime(initialDate);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        date = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(context);
        layout.addView(datePicker);

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        layout.addView(timePicker);

        // Both pickers together are taller than many screens.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);

        // The fields are overwritten before the listener is called, so a listener that calls
        // getYear() and the other getters already sees the new values. A null listener is allowed,
        // and the fields are still updated.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commits a value still being typed into a picker.
                datePicker.clearFocus();
                timePicker.clearFocus();
                year = datePicker.getYear();
                month = datePicker.getMonth();
                date = datePicker.getDayOfMonth();
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
                if (listener != null) {
                    listener.onDateTimeSet(datePicker, timePicker, year, month, date, hour, minute);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 確定値は変更しない
            }
        });

        // Fills the pickers at construction too, so they hold the initial values even before the
        // dialog is first shown.
        showConfirmedValues();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the dialog opens, the pickers start from the confirmed values, so a cancelled
        // change is not shown again.
        showConfirmedValues();
    }

    /**
     * Month is 0-based on both sides: a confirmed 5 March is passed as updateDate(year, 2, 5).
     */
    private void showConfirmedValues() {
        datePicker.updateDate(year, month, date);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    public int getYear() {
        return year;
    }

    /**
     * @return 月（0始まり）
     */
    public int getMonth() {
        return month;
    }

    /**
     * @return 日
     */
    public int getDate() {
        return date;
    }

    /**
     * @return 時（0-23）
     */
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
