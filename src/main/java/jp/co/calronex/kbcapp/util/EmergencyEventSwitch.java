/*
 * Fetches the current emergency event as JSON on whatever thread runs this object, then posts a
 * Runnable to the given Handler that calls the subclass's onOpen or onThrough. An event is opened
 * when its id differs from the one saved in the subclass's SharedPreferences, or when the saved
 * next-display time has passed. Opening an event saves its id and a new next-display time. Before
 * that, setEmergeButton receives the event's link and button text, or empty strings when no usable
 * JSON came back.
 */
package jp.co.calronex.kbcapp.util;

import android.content.SharedPreferences;
import android.os.Handler;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmergencyEventSwitch implements Runnable {
    private final Handler mHandler;
    /**
     * When false, the event is never opened automatically, and the stored id and next-display time
     * are left unchanged.
     */
    private boolean canMove;

    protected EmergencyEventSwitch(final Handler handler) {
        mHandler = handler;
        canMove = true;
    }

    protected EmergencyEventSwitch(final Handler handler, boolean canMove) {
        mHandler = handler;
        this.canMove = canMove;
    }

    @Override
    public final void run() {
        final HttpManager http = new HttpManager();
        String json = null;
        try {
            json = http.doGet("https://ap.example/api/public_html/interface/emerge_event/get_event.php");
        } catch (final IOException e) {
            // 何もしない
        }
        // setEmergeButton and sharedPreferences run on this thread, inside getRunnable; only
        // onOpen and onThrough run on the Handler's thread.
        mHandler.post(getRunnable(json));
    }

    private Runnable getRunnable(final String json) {
        final String linkUrl;
        final int intervalMinute;
        // A failed request and unparseable JSON both end in onThrough, with a null interval and a
        // null link.
        if (json == null) {
            setEmergeButton("", "");
            return createRunnable(null, null);
        }
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final int id = jsonObject.optInt("id", -1);
            linkUrl = jsonObject.optString("link_url", "");
            intervalMinute = jsonObject.optInt("disp_interval", 0);
            final String buttonText = jsonObject.optString("btn_text", "");
            setEmergeButton(linkUrl, buttonText);
            if (!canMove) {
                return createRunnable(intervalMinute, linkUrl);
            }
            final SharedPreferences pref = sharedPreferences();
            // The -2 default differs from the -1 used when the JSON has no id, so the first event
            // seen counts as new, even one without an id.
            final int prefId = pref.getInt("LAST_EMERGENCY_EVENT_ID", -2);
            final String prefDate = pref.getString("NEXT_EMERGENCY_EVENT_DATE", "");
            if (id != prefId) {
                updatePreferences(id, intervalMinute);
                return createRunnable(linkUrl);
            } else {
                final Date now = new Date();
                final Date limit = DateUtils.stringToDate(prefDate, "yyyy-MM-dd'T'HH:mm:ssZ");
                // A missing or unparseable saved time counts as already passed.
                if (limit == null || now.after(limit)) {
                    updatePreferences(id, intervalMinute);
                    return createRunnable(linkUrl);
                } else {
                    return createRunnable(intervalMinute, linkUrl);
                }
            }
        } catch (final JSONException e) {
            setEmergeButton("", "");
            return createRunnable(null, null);
        }
    }

    private void updatePreferences(final int id, final int minuteInterval) {
        final String nextDate;
        // With an interval of 30, the next time is now plus 30 minutes. An interval of 0 or less
        // stores a fixed far-future time, so the same id is not opened again.
        if (minuteInterval > 0) {
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, minuteInterval);
            nextDate = DateUtils.dateToString(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ssZ");
        } else {
            nextDate = "9999-12-31T23:59:59+0900";
        }
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putInt("LAST_EMERGENCY_EVENT_ID", id);
        editor.putString("NEXT_EMERGENCY_EVENT_DATE", nextDate);
        editor.apply();
    }

    private Runnable createRunnable(final String linkUrl) {
        return new Runnable() {
            @Override
            public void run() {
                onOpen(linkUrl);
            }
        };
    }

    private Runnable createRunnable(final Integer intervalMinute, final String linkUrl) {
        return new Runnable() {
            @Override
            public void run() {
                onThrough(intervalMinute, linkUrl);
            }
        };
    }

    protected abstract SharedPreferences sharedPreferences();

    protected abstract void onOpen(String linkUrl);

    protected abstract void onThrough(Integer intervalMinute, String linkUrl);

    protected void setEmergeButton(String linkUrl, String buttonText) {
        //ボタンを表示しない場合は空文字列を設定
    }

}
