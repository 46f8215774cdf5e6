/*
 * Application singleton that creates the shared AppModel, registers itself as delegate of the
 * BbManager singleton, starts beacon monitoring and schedules a periodic badge worker on
 * WorkManager. Beacon entry and exit callbacks check each content URL for a point link and post a
 * point record in the background. A terms-agreed result is rebroadcast as a local in-process
 * broadcast. The worker is found by a single tag: onCreate and startOshiraseWorker enqueue it only
 * when no non-cancelled work carries that tag, and stopOshiraseWorker cancels it and clears the
 * badge notification. A launched flag set by callers lets push handling tell whether the app is
 * already running.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.beaconbank.entities.coordination.ContentInfo;
import jp.beaconbank.entities.coordination.GroupInfo;
import jp.beaconbank.entities.coordination.UserGroupInfo;
import jp.beaconbank.enumurate.ResultStatusCode;
import jp.beaconbank.manager.BbManager;
import jp.beaconbank.manager.IBbManager;
import jp.co.calronex.kbcapp.service.OshiraseBadgeWorker;
import jp.co.calronex.kbcapp.util.HttpManager;

public class CustomApplication extends Application implements IBbManager {
    static final boolean DEBUG = false;
    static final String TAG = "CustomApplication";

    // シングルトン化
    private static CustomApplication instance;
    /**
     * Built in onCreate, so getModel returns null if it is called before the Application has been
     * created.
     */
    private AppModel mModel;
    /**
     * Static handle to the manager singleton, assigned once in onCreate.
     */
    private static BbManager bbManager;

    /**
     * Every lookup and cancel of the periodic badge work goes through this tag, so it must match
     * the tag added when the request is built.
     */
    private final String myWorkTag = "osiraseTag";
    /**
     * Starts false in each new process; DialogMessagingActivity reads it to choose between showing
     * a dialog and a fresh splash launch.
     */
    private Boolean launched_App = false;

    private LocalBroadcastManager localBroadcastManager = null;

    public CustomApplication() {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static CustomApplication getInstance() {
        return instance;
    }
    public AppModel getModel() {
        return mModel;
    }
    public void setLaunchedApp(Boolean lch) {
        launched_App = lch;
    }
    public Boolean getLaunched_App() {
        return launched_App;
    }

    @Override public void onCreate() {
        super.onCreate();

        // シングルトン化
        instance = this;

        // インスタンス化
        mModel = new AppModel(this);
        // Kept for notification(), which rebroadcasts within the process.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        bbManager = BbManager.getInstance(getApplicationContext());
        // The delegate is set before initialize and startMonitoring, so this object receives the
        // found, exit and notification callbacks once monitoring begins.
        bbManager.delegate = this;
        String uuid = getString(R.string.beacon_bank_id);
        bbManager.initialize(uuid);

        bbManager.isForeground = false;
        bbManager.isAutoNotifyBeaconContent = true;

        // ビーコンバンク通知アイコンの設定
        bbManager.setNotificationSmallIconResId(R.mipmap.ic_push);

        // Notification channels exist only from API 26, so a channel is created and handed to the
        // manager only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            String channelIdNew = getString(R.string.channel_id_new);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelIdNew);
            // An existing channel with this id is reused. It is created only when absent, because
            // the importance of an existing channel can't be changed by creating it again.
            if (channel == null) {
                channel = new NotificationChannel(
                        channelIdNew,
                        getString(R.string.channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                // Badges are turned off only at first creation; an existing channel keeps its
                // settings.
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }

            bbManager.setNotificationChannel(channel);
        }

        bbManager.startMonitoring();

        // 定期Workerの開始、既に動作している場合は開始しない。
        WorkManager workManager = WorkManager.getInstance(this);
        if (!isWorkerEnqueued(workManager)) {
            // Fifteen minutes is the shortest repeat interval WorkManager allows for periodic
            // work.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(OshiraseBadgeWorker.class, 15, TimeUnit.MINUTES)
                    .addTag(myWorkTag)
                    .build();
            workManager.enqueueUniquePeriodicWork(getString(R.string.worker_name_badge), ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }
    }

    /**
     * Blocks the calling thread for up to 10 seconds while waiting for the tag query. Returns true
     * if any work under the tag is in a state other than CANCELLED, including SUCCEEDED or FAILED.
     * On timeout, interruption or execution failure it prints the stack trace and returns false,
     * so the caller enqueues; KEEP on the unique name then leaves any existing work with that name
     * in place.
     */
    private boolean isWorkerEnqueued(WorkManager workManager) {
        WorkInfo.State state = null;
        boolean enqueued = false;

        ListenableFuture<List<WorkInfo>> workerInfoList = workManager.getWorkInfosByTag(myWorkTag);
        try {
            List<WorkInfo> workInfoList = workerInfoList.get(10,
                    TimeUnit.SECONDS);
            // One non-cancelled entry is enough to return true; an empty list returns false.
            for (WorkInfo workInfo : workInfoList) {
                state = workInfo.getState();
                if (state != WorkInfo.State.CANCELLED) {
                    enqueued = true;
                }
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        return enqueued;
    }

    /**
     * Cancels all work with the tag and then removes the badge notification under
     * AppModel.BADGE_NOTIFICATION_ID, so no badge stays visible after the worker stops.
     */
    public void stopOshiraseWorker() {
        // 定期Workerの停止
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.cancelAllWorkByTag(myWorkTag);

        // 通知の削除
        NotificationManagerCompat.from(this).cancel(AppModel.BADGE_NOTIFICATION_ID);
    }

    /**
     * Does nothing if tagged work is still alive, so repeated calls don't add more work.
     */
    public void startOshiraseWorker() {
        // 定期Workerの開始、既に動作している場合は開始しない。
        WorkManager workManager = WorkManager.getInstance(this);
        if (!isWorkerEnqueued(workManager)) {
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(OshiraseBadgeWorker.class, 15, TimeUnit.MINUTES)
                    .addTag(myWorkTag)
                    .build();
            workManager.enqueueUniquePeriodicWork(getString(R.string.worker_name_badge), ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }
    }

    /*
     * ビーコンとの接触終了イベントが発生した際に呼び出される関数
     */
    @Override
    public void didBeaconExit(long beaconId, List<GroupInfo> groupList, List<UserGroupInfo> userGroupList, List<ContentInfo> contentList) {
        // Content URLs are checked here just as on entry, so one beacon visit can lead to a point
        // post from both callbacks.
        addLog("[O] beaconId: " + beaconId);
        for (ContentInfo content : contentList) {
            // ポイント付与URLか確認
            checkBBPoint(content.getUrl());
        }
    }
    /*
     * 位置情報が更新された時に呼び出される関数
     */
    @Override
    public void didUpdateLocations(Location location) {
    }
    /*
     * ビーコンとの接触エントリーイベントが発生した際に呼び出される関数
     */
    @Override
    public void didBeaconFound(long beaconId, int rssi, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents, Map<String,String> target) {
        addLog("[I] beaconId: " + beaconId);
        for (ContentInfo content : contents) {
            // ポイント付与URLか確認
            checkBBPoint(content.getUrl());
        }
    }
    /**
     * Only the terms-agreed result is forwarded, as a local broadcast to receivers registered for
     * that action; all other codes are dropped.
     */
    @Override
    public void notification(ResultStatusCode result, String message) {
        switch (result) {
            case BB_TERMS_AGREED:
                Intent callback = new Intent("action.bb.callback");
                callback.putExtra("bb.event.code","bb.event.terms.agree");
                localBroadcastManager.sendBroadcast(callback);
                break;
        }
    }

    /**
     * Only URLs with scheme kbcapp and host bb_point are acted on, and a nonzero id takes priority
     * over point. Example: query id=12&point=5 posts id 12 with point 0; point=5 alone posts 5
     * points; point=0, or no id and no point, posts nothing.
     */
    private void checkBBPoint(String url) {
        if(url == null){
            return; // URL情報が無ければ抜ける
        }
        Uri parceUrl = Uri.parse(url);
        if (parceUrl == null || !"kbcapp".equals(parceUrl.getScheme()) || !"bb_point".equals(parceUrl.getHost())) {
            return; // kbcappの特定のURLでなければ抜ける
        }
        String point = parceUrl.getQueryParameter("point");
        String checkIn = parceUrl.getQueryParameter("id");

        // idが指定されていればidで登録
        if (checkIn != null && !"".equals(checkIn) && Integer.parseInt(checkIn) != 0) {
            callBBPointAddApi("", checkIn);
            return;
        }
        if (point == null || "".equals(point) || Integer.parseInt(point) == 0) {
            return; // pointが設定されていなければ抜ける
        }
        callBBPointAddApi(point, "");
    }

    /**
     * Builds the POST form from saved preferences: uuid is the stored rnb_id (empty if none), and
     * user_name is added only when a name is saved. checkBBPoint passes exactly one non-empty
     * value; a check-in sends its id with point fixed at 0.
     */
    private void callBBPointAddApi(final String point, final String checkIn) {
        SharedPreferences pref = SpAppPref.getPref(this);
        final String rnbIdStr = pref.getString("rnb_id", "");
        final String pointUserName = pref.getString("pointUserName", "");

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", rnbIdStr);
        postParams.put("type", RnbBaseActivity.BEACONBANK);
        if (!"".equals(pointUserName)) {
            postParams.put("user_name", pointUserName);
        }
        if ("".equals(checkIn)) {
            postParams.put("point", point);
        } else {
            postParams.put("id", checkIn);
            postParams.put("point", "0");
        }

        // The request runs on AsyncTask's thread pool, off the main thread. The response is only
        // logged, and a null result after an IOException is dropped.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... args) {
                HttpManager httpManager = new HttpManager();
                String result = null;
                try {
                    result = httpManager.doPost("https://api.pointapp.example/api/interface/point/add_bb_point_history.php", postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    return;
                }
                Log.i(TAG, result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the point tab of MainActivity, with CLEAR_TOP plus SINGLE_TOP bringing an existing
     * instance forward, then finishes the calling screen. The context must be an Activity; a null
     * or finishing one starts nothing.
     */
    public static void returnHomeTab(Context context) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        Intent intentHome = new Intent(context, MainActivity.class);
        intentHome.putExtra("target", "in-app://home_point/");
        intentHome.putExtra("is_from_badge", true);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intentHome);
        ((Activity) context).finish();
    }


    /**
     * Logs at verbose level only when the compile-time DEBUG constant is true; while it is false,
     * calls have no effect.
     */
    private void addLog(String log) {
        if (DEBUG) {
            Log.v(TAG, log);
        }
    }
}
