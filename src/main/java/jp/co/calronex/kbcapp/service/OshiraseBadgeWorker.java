/*
 * Runs as a WorkManager job that fetches a JSON badge file and posts a low-importance notification
 * when the file's display time is later than the user's last tap on the notices. doWork gets the
 * body from doGetBadge, parses disp_date and compares it with the TapOshiraseDate preference. When
 * the date is newer, it calls setOshiraseBadge, which creates the channel if needed and posts
 * under a fixed ID. Network, JSON, parse and null-pointer errors end the work as failure.
 */
package jp.co.calronex.kbcapp.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.AppModel;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.SplashActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OshiraseBadgeWorker extends Worker {

    Context mContext;

    public OshiraseBadgeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        String result;
        try {
            result = doGetBadge();
            // The literal text null is treated as nothing to report and ends the work as success
            // without posting.
            if("null".equals(result)) {
                return Worker.Result.success();
            } else {
                // 取得した日付と最終のおしらせタップ日付の比較
                JSONObject jsonObj = new JSONObject(result);
                String date_str = jsonObj.getString("disp_date");
                SharedPreferences pref = SpAppPref.getPref(mContext);
                // Defaults to 0 when the user has never tapped, so any parsed time after the epoch
                // counts as newer and shows the badge.
                long tapDate = pref.getLong("TapOshiraseDate", 0);
                // "yyyy-MM-dd HH:mm:ss"形式の文字列からDateオブジェクトを作成するためのSimpleDateFormatオブジェクトを生成
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // 文字列をlong型に変換
                long timestamp = sdf.parse(date_str).getTime();
                // Both sides are epoch milliseconds, and disp_date is read in the device's default
                // time zone. Equal values do not post.
                if (timestamp > tapDate) {
                    // バッジを表示
                    setOshiraseBadge();
                }
            }
        } catch (IOException | JSONException | ParseException | NullPointerException e) {
            // Failure, not retry, so WorkManager does not re-run this attempt with backoff.
            return Worker.Result.failure();
        }

        return Result.success();
    }

    /**
     * Creates the badge channel once on Android O and later, because a channel must exist before
     * anything is posted to it. It then posts under a fixed ID, so each run replaces the previous
     * badge notice instead of adding another.
     */
    private void setOshiraseBadge() {
        String NOTIFICATION_CHANNEL_ID = mContext.getString(R.string.channel_id_badge);
        // Oreo 以上には NotificationChannel が必要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = mContext.getSystemService(NotificationManager.class);
            NotificationChannel channel = nm.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            // An existing channel is reused as it is; importance and badge settings are applied
            // only when the channel is first created.
            if (channel == null) {
                // IDとチャンネル名とimportance
                channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        mContext.getString(R.string.channel_name_badge),
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);
            }
        }

        // Notification
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        // 通知画面の文言
        builder.setContentText("未読のお知らせがあります");
        // 通知音
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // タップで通知を消す
        builder.setAutoCancel(true);
        // lollipop_color
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_ic_push)); // 着色する場合
        // スモールアイコン
        builder.setSmallIcon(R.mipmap.ic_push);
        // Tapping opens SplashActivity in a fresh task with a target extra for the in-app notices
        // page. FLAG_UPDATE_CURRENT with request code 101 replaces the extras of an earlier
        // matching pending intent. FLAG_IMMUTABLE is required from Android 12.
        builder.setContentIntent(PendingIntent.getActivity(
                mContext,
                101,
                new Intent(mContext, SplashActivity.class)
                        .putExtra("target","in-app://information/")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.notify(AppModel.BADGE_NOTIFICATION_ID, builder.build()); // 通知を発信
    }

    /**
     * Makes a blocking OkHttp call, which is allowed because Worker runs doWork off the main
     * thread. The body text is returned whatever the HTTP status, so an error page reaches doWork
     * and ends as a JSONException failure. Calling string() also closes the response.
     */
    private String doGetBadge() throws IOException {
        String url = "https://ap.tvstation.example/api/uploads/information/badge.json";
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
