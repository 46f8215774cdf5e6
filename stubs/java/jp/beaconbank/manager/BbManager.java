// Stand-in for the BeaconBank SDK's BbManager, a beacon device service that cannot be had.
// It keeps what it is given, reports an agreed terms check to its delegate, and finds no beacons.
package jp.beaconbank.manager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.beaconbank.enumurate.ResultStatusCode;

public class BbManager {
    private static BbManager instance;

    /** Receives the SDK's events; read when an event is delivered. */
    public IBbManager delegate;
    public boolean isForeground;
    public boolean isAutoNotifyBeaconContent;

    private String uuid;
    private int notificationSmallIconResId;
    private NotificationChannel notificationChannel;
    private boolean monitoring;
    private boolean termsAgreed;
    private String fcmToken;
    private final Map<String, String> extraInfo = new HashMap<>();

    private BbManager() {
    }

    public static synchronized BbManager getInstance(Context context) {
        if (instance == null) {
            instance = new BbManager();
        }
        return instance;
    }

    public void initialize(String uuid) {
        this.uuid = uuid;
    }

    public void setNotificationSmallIconResId(int resId) {
        this.notificationSmallIconResId = resId;
    }

    public void setNotificationChannel(NotificationChannel channel) {
        this.notificationChannel = channel;
    }

    /** Starts monitoring; with no beacon service there is nothing to find. */
    public void startMonitoring() {
        monitoring = true;
    }

    /**
     * Records the terms answer. An agreement is reported to the delegate as BB_TERMS_AGREED,
     * posted on the main looper; this stand-in shows no terms dialog.
     */
    public void confirmTermsOfUse(boolean agree, boolean showDialog, boolean requireAgreement, Activity activity) {
        termsAgreed = agree;
        if (!agree) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.notification(ResultStatusCode.BB_TERMS_AGREED, "terms of use agreed");
                }
            }
        });
    }

    /** Beacon scanning needs Bluetooth LE, which Android has from API 18. */
    public boolean isSupportOs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** This stand-in posts no notifications, so an opened one is never its own. */
    public void onReceiveNotificationIntentExtras(Bundle extras) {
    }

    public void registerFcmToken(String token) {
        this.fcmToken = token;
    }

    public void setExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }

    /** No message comes from the beacon service, which cannot be had. */
    public boolean isBBRemoteMessageData(Map<String, String> data) {
        return false;
    }

    public void onReceiveRemoteMessageData(Map<String, String> data) {
    }
}
