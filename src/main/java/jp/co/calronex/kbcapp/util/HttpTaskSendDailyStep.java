/*
 * Runs in the background to post one total per day, taken from the local step database, to the
 * step server. The stored "sp.sports.step.send" date marks the first day not yet sent. The loop
 * walks from that day up to yesterday and advances the mark after each successful post. A failed
 * post or an IOException stops the loop, leaving the mark on the failed day so the next run
 * retries from there.
 */
package jp.co.calronex.kbcapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.co.calronex.kbcapp.bean.DailyStepInfo;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.SpAppURL;

/**
 * 端末の歩数センサで記録した日ごとの歩数を歩数計サーバーへ送信するタスク<br>
 * 送信は1日1回。まだ送っていない日から昨日までの各日の合計歩数を送る（初回は昨日の分だけ）。
 * ヘルスコネクト利用時は端末の記録を使わないので送らない。
 */
public class HttpTaskSendDailyStep extends AsyncTask<Void, Void, Void> {
    static final String TAG = "HttpTaskSendDailyStep";

    private final Context mContext;

    /**
     * @param context  Context
     * @param activity 呼び出し元の画面（使わない）
     */
    public HttpTaskSendDailyStep(Context context, Activity activity) {
        // The activity is neither stored nor used.
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences sp = SpAppPref.getPref(mContext);
        // Returns without touching the stored send date, so if Health Connect is turned off later,
        // sending resumes from the old date.
        if (sp.getBoolean("sp.step.use.healthconnect", false)) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());
        String sendDate = sp.getString("sp.sports.step.send", "");
        // A stored date equal to today means every day up to yesterday has been sent.
        if (today.equals(sendDate)) {
            return null;
        }

        // 送信する最初の日（記録した次に送る日、無ければ昨日）
        cal.add(Calendar.DATE, -1);
        try {
            // yyyy-MM-dd strings sort like dates, so the string comparison works. With a mark
            // three days back, sending starts there; with an empty mark, a mark of yesterday or a
            // later one, it starts at yesterday.
            if (!"".equals(sendDate) && sendDate.compareTo(sdf.format(cal.getTime())) < 0) {
                cal.setTime(sdf.parse(sendDate));
            }
        } catch (ParseException e) {
            // 昨日から送る
        }

        CustomApplication.getInstance().getModel().initDB();
        EnpDb db = CustomApplication.getInstance().getModel().mDb;
        HttpManager httpManager = new HttpManager();
        String uuid = sp.getString("rnb_id", "");
        String userName = sp.getString("pointUserName", "");

        try {
            // Ends when the calendar reaches today, so today's partial count is never sent. With a
            // mark three days back, the days at -3, -2 and -1 are posted, and the mark becomes -2,
            // -1 and finally today.
            while (!today.equals(sdf.format(cal.getTime()))) {
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to give the month number.
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                // Totals the day's steps from 00:00:00 to 23:59:59.
                DailyStepInfo info = new DailyStepInfo(sdf.format(cal.getTime()),
                        db.sumTotalStepSpan(year, month, day, 0, 0, 0, year, month, day, 23, 59, 59));

                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("uuid", uuid);
                // user_name is left out of the request when no name is stored.
                if (!"".equals(userName)) {
                    postParams.put("user_name", userName);
                }
                postParams.put("date", info.date);
                postParams.put("step", String.valueOf(info.count));
                // null means a non-200 reply.
                if (httpManager.doPost(SpAppURL.URL_SEND_STEP_COUNT, postParams, "UTF-8") == null) {
                    // 送れなかった日から次回送り直す
                    break;
                }

                // 次に送る日を記録する（全部送れたら今日）
                cal.add(Calendar.DATE, 1);
                SharedPreferences.Editor editor = sp.edit();
                // Saved after each day, so if the task stops partway, only the days that were sent
                // are skipped next time.
                editor.putString("sp.sports.step.send", sdf.format(cal.getTime()));
                editor.apply();
            }
        } catch (IOException e) {
            // An IOException also ends the loop; the mark stays on the day that failed.
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
