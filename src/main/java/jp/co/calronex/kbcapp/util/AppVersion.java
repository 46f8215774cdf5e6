/*
 * Both getters share getPackageInfo, which asks the package manager about this app's own package
 * and turns a failed lookup into null. Each getter maps that null to its own default.
 */
package jp.co.calronex.kbcapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * インストールされているアプリのバージョンを取得するクラス
 */
public class AppVersion {
    private static final String TAG = "AppVersion";

    /**
     * バージョンコードを取得する。
     * @param context Context
     * @return versionCode（取得できない場合は0）
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.versionCode;
    }

    /**
     * バージョン名を取得する。
     * @param context Context
     * @return versionName（取得できない場合は空文字）
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return "";
        }
        // versionName can itself be null when the package declares none, so the empty string
        // covers only a failed lookup.
        return packageInfo.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 request only the basic package data, with no activities or signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
