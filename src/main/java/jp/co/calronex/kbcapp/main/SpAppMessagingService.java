/*
 * Handles Firebase Cloud Messaging token changes and incoming messages for the app. When a changed
 * token arrives and an rnb_id is registered, onNewToken saves it, builds a JSON payload from the
 * push settings in preferences, and uploadTokenData posts it on a thread-pool AsyncTask. If the
 * server returns a non-null result, the settings fields are written back to preferences.
 * onMessageReceived makes sure a notification channel exists on Android O and later. It hands
 * messages that BbManager recognises to BbManager, and otherwise builds its own notification with
 * a rotating id and a tap target chosen by the url prefix.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.beaconbank.manager.BbManager;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SpAppMessagingService extends FirebaseMessagingService {
	static final String TAG = "SpAppMessagingService";
	final static boolean DEBUG = false;

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		// プッシュトークンをもう使っているか調べる
		SharedPreferences sharedPref = SpAppPref.getPref(this);
		// The empty default means the first non-empty token never matches, so it is saved and
		// uploaded.
		String fcmToken = sharedPref.getString("PUSH_TOKEN", "");
		if (fcmToken.equals(token)) {
			// 以前と同じなので通信しない
			return;
		}
		// 新規のトークンなのでトークンを保存して通信する
		SharedPreferences.Editor editor = sharedPref.edit();
		// The token is stored before the rnb_id check, so it is kept even when no upload follows.
		editor.putString("PUSH_TOKEN", token);
		editor.commit();

		String rnb_id = sharedPref.getString("rnb_id", "");
		if (rnb_id.equals("")) {
			// RNBのID登録がまだなら何もしない
			return;
		}

		// Check Setting Info.
		status = sharedPref.getString("PUSH_STATUS", "1");
		// These defaults are null, and putString with a null value in onPostExecute removes the
		// key instead of storing a string.
		rcvstart = sharedPref.getString("PUSH_START_TIME", null);
		rcvend = sharedPref.getString("PUSH_END_TIME", null);

		// 注意報区画の設定
		citycode = sharedPref.getString("WARNING", "4013000");
		// 定時定点の設定
		JSONObject uploads = new JSONObject();
		// A JSONException is only printed, so a partly filled payload is still uploaded.
		try {
			uploads.put("token", token);

			uploads.put("status", status);
			uploads.put("citycode", citycode);
			uploads.put("asaichi_push", sharedPref.getBoolean("PUSH_TEIJI", false));
			uploads.put("asaichi_sun", sharedPref.getBoolean("TEIJI_SUN", false));
			uploads.put("asaichi_mon", sharedPref.getBoolean("TEIJI_MON", false));
			uploads.put("asaichi_tue", sharedPref.getBoolean("TEIJI_TUE", false));
			uploads.put("asaichi_wed", sharedPref.getBoolean("TEIJI_WED", false));
			uploads.put("asaichi_thu", sharedPref.getBoolean("TEIJI_THU", false));
			uploads.put("asaichi_fri", sharedPref.getBoolean("TEIJI_FRI", false));
			uploads.put("asaichi_sat", sharedPref.getBoolean("TEIJI_SAT", false));
			uploads.put("asaichi_time", sharedPref.getInt("TEIJI_TIME", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uploadTokenData(uploads);
	}

	/**
	 * status, rcvstart, rcvend and citycode are set in onNewToken and written back to preferences
	 * in onPostExecute. That write happens only when the server returns a non-null result.
	 */
	private String status, rcvstart, rcvend, citycode;

	/**
	 * The credentials are read here on the calling thread into final locals that the background
	 * task captures.
	 */
	private void uploadTokenData(final JSONObject uploads) {
		SharedPreferences sharedPref = SpAppPref.getPref(this);
		final String user_id = sharedPref.getString("rnb_id", "");
		final String user_key = sharedPref.getString("rnb_key", "");

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;

				HashMap<String, String> parameters = new HashMap<>();
				parameters.put("user_id", user_id);
				parameters.put("user_key", user_key);
				// params[0] is the uploads.toString() string passed to executeOnExecutor below.
				parameters.put("data", params[0]);

				HttpManager httpManager = new HttpManager();

				try {
					result = httpManager.doPost("https://service.example/api/interface/user/reg_android_token.php", parameters, "UTF-8");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread and reads the shared fields at that
				// moment, so a later onNewToken may already have replaced them.
				if (result != null) {
					// SharedPreferencesに保存
					SharedPreferences sharedPref = SpAppPref.getPref(SpAppMessagingService.this);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("PUSH_STATUS", status);
					editor.putString("PUSH_START_TIME", rcvstart);
					editor.putString("PUSH_END_TIME", rcvend);
					editor.putString("WARNING", citycode);
					editor.commit();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploads.toString());
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Below Android O this stays null and the channel is not used.
		NotificationChannel channel = null;
		String channelId = getString(R.string.channel_id_new);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			channel = notificationManager.getNotificationChannel(channelId);
			// The channel is created only on the first message, with default importance and badges
			// turned off.
			if (channel == null) {
				CharSequence name = getString(R.string.channel_name);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				channel = new NotificationChannel(channelId, name, importance);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);
			}
		}

		BbManager bbManager = BbManager.getInstance(getApplicationContext());
		// Messages that BbManager claims are shown by BbManager, using this app's icon and, on O
		// and later, the same channel.
		boolean bbResult = bbManager.isBBRemoteMessageData(message.getData());
		if (bbResult) {
			bbManager.setNotificationSmallIconResId(R.mipmap.ic_push);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				bbManager.setNotificationChannel(channel);
			}
			bbManager.onReceiveRemoteMessageData(message.getData());
		} else {
			// 通常メッセージ受信時
			Map<String, String> msgdata = message.getData();
			SharedPreferences preferences = SpAppPref.getPref(this);
			// The id cycles through 2 to 99. A missing value gives 1 + 1 = 2, and a stored 99
			// gives 100, which wraps back to 2.
			int notificationCode = preferences.getInt("LAST_NOTIFICATION_ID", 1) + 1;
			// 0 と 1 は使わない
			// 2 から 99 までをローテーション
			if (notificationCode >= 100) {
				notificationCode = 2;
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("LAST_NOTIFICATION_ID", notificationCode);
			editor.commit();

			// Text comes only from the top-level "message" key and may be null.
			String title, text = msgdata.get("message"), url;
			String id = "";
			String send_date = "";
			String data = msgdata.get("data");
			// With a JSON "data" entry, title and url start empty and keep any values parsed
			// before a failure.
			if (data != null) {
				// 解析に失敗した項目は空文字のまま
				title = "";
				url = "";
				try {
					JSONObject json = new JSONObject(msgdata.get("data"));
					title = JSONUtils.optString(json, "title", "");
					url = JSONUtils.optString(json, "url", "");
					id = JSONUtils.optString(json, "id", "");
					send_date = JSONUtils.optString(json, "send_date", "");
				} catch (JSONException e) {
				}
			} else {
				// Without "data", the flat keys are used directly, any of them may be null, and
				// send_date stays empty.
				title = msgdata.get("title");
				url = msgdata.get("url");
				id = msgdata.get("id");
			}
			// An empty or missing title falls back to the app name.
			if (title == null || "".equals(title)) {
				title = getString(R.string.app_name);
			}

			NotificationCompat.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(this, channelId);
			} else {
				builder = new NotificationCompat.Builder(this);
			}
			builder.setContentTitle(title != null ? title : "")
					.setContentText(text != null ? text : "")
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true);
			// 通常通知の色
			builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_ic_push));
			builder.setSmallIcon(R.mipmap.ic_push);
			// Text over 18 characters gets BigTextStyle, so the full message can be expanded.
			if (text != null && text.length() > 18) {
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.bigText(text);
				builder.setStyle(style);
			}

			// Only urls with this prefix open DialogMessagingActivity, and a null url takes the
			// splash route.
			if (url != null && url.startsWith("in-app://home_youtube/")) {
				Intent actIntent = new Intent(this, DialogMessagingActivity.class);
				actIntent.putExtra("target", url);
				actIntent.putExtra("push_id", id);
				actIntent.putExtra("send_date", send_date);
				// Using notificationCode as the request code keeps one PendingIntent per id slot,
				// and FLAG_UPDATE_CURRENT refreshes its extras when the id comes round again.
				PendingIntent pending = PendingIntent.getActivity(this, notificationCode, actIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pending);
			} else {
				// NEW_TASK with CLEAR_TOP starts SplashActivity from the service context, and
				// pushTap marks that the launch came from a notification tap.
				Intent actIntent = new Intent(this, SplashActivity.class);
				actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				actIntent.putExtra("pushTap", true);
				actIntent.putExtra("target", url);
				actIntent.putExtra("pish_id", id);
				actIntent.putExtra("send_date", send_date);
				PendingIntent pending = PendingIntent.getActivity(this, notificationCode, actIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pending);
			}

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			// Once the id has wrapped, a new notification with a reused id replaces the one still
			// showing with that id.
			notificationManager.notify(notificationCode, builder.build());
		}
	}
}
