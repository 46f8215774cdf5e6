/*
 * Wraps a context to register the "sensor" notification channel and to build notifications for it.
 * The constructor creates the channel on Android O and later, where a notification needs an
 * existing channel to appear. getNotificationStepCount() returns a builder bound to that channel,
 * and older versions get a builder without a channel.
 */
package jp.co.calronex.kbcapp.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import jp.co.calronex.kbcapp.R;

public class NotificationHelper extends ContextWrapper {
    public static final String SENSOR_CHANNEL = "sensor";
    private NotificationManager manager;

    //通知チャンネルを作成
    public NotificationHelper(Context context) {
        super(context);

        //バージョン情報がAndroidO以上の場合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //通知に必要な作成
            NotificationChannel channel = new NotificationChannel(SENSOR_CHANNEL, "バックグラウンドサービス", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.GREEN);

            // The channel is created with IMPORTANCE_NONE, so its notifications do not appear in
            // the shade unless the user raises the channel's importance.
            getManager().createNotificationChannel(channel);
        }
    }

    //通知の設定（タイトル・メッセージ・.etc）作成
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getNotificationStepCount(String title, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder is returned unbuilt so the caller can add settings before build();
            // auto-cancel removes the notification when the user taps it.
            return new Notification.Builder(getApplicationContext(), SENSOR_CHANNEL)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true);
        } else {
            // Before O, channels do not exist, so the constructor without a channel id is used.
            return new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(true);
        }
    }

    //通知マネージャーを取得
    private NotificationManager getManager() {
        // Looked up once and cached for later calls.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    //ステータスバーに表示するアイコン
    private int getSmallIcon() {
            return R.mipmap.ic_push;
    }

}
