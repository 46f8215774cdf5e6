package jp.co.calronex.kbcapp.util;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Helpers for views: a short tap guard and a width measurement for Spinner contents.
 */
public class ViewUtils {
    private static final long DELAY = 1000L;

    /**
     * Disables the view for DELAY (1000 ms) and then re-enables it, so repeated taps inside that
     * second are ignored. new Handler() binds to the calling thread's Looper, so this must be
     * called on a thread that has one, such as the UI thread.
     */
    public static void protect(final View view) {

        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DELAY);
    }


    /**
     * Function to measure the width required for the selection strings included in the Spinner.
     * @param spinner Spinner.
     * @return Measured width.
     */
    public static int measureContentWidthPerfectly(Spinner spinner) {

        if (null == spinner) {
            return 0;
        }

        final SpinnerAdapter adapter = spinner.getAdapter();
        if (null == adapter) {
            return 0;
        }

        // The spinner's current measured size is used as the measuring parameters for each item.
        int widthSpec = spinner.getMeasuredWidth();
        int heightSpec = spinner.getMeasuredHeight();

        // An empty adapter skips the loop and returns 0.
        int count = adapter.getCount();
        int measuredWidth = 0;
        int oldType = 0;
        View convertView = null;

        for (int pos = 0; pos < count; pos++) {
            final int type = adapter.getItemViewType(pos);
            // Views are reused only between consecutive items of the same type. oldType starts at
            // 0, so the first item always gets a null convertView.
            if (type != oldType) {
                // The data type has changed and cannot be reused.
                convertView = null;
                oldType = type;
            }

            // Generate the selection strings.
            convertView = adapter.getView(pos, convertView, spinner);

            // Items without LayoutParams are treated as wrapping their content.
            if (null == convertView.getLayoutParams()) {
                // Set the default LayoutParams.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Measure the width required for the selection strings.
            convertView.measure(widthSpec, heightSpec);
            // Preserve the widest width.
            measuredWidth = Math.max(measuredWidth, convertView.getMeasuredWidth());
        }

        // Return the widest width.
        return measuredWidth;
    }
}
