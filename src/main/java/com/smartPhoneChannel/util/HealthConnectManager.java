/*
 * Reads today's step total from Health Connect by calling its Kotlin suspend functions from Java,
 * and checks and requests the read permission for steps. Each call pairs a CompletableFuture with
 * a CustomContinuation, and complete() settles the future when the suspend call returns at once
 * instead of suspending. Work done afterwards is chained on that future. readAndSaveTodayStepCount
 * and getTodayStepCount both go through readTodayStepCount and the shared client that getClient
 * creates on first use.
 */
package com.smartPhoneChannel.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.aggregate.AggregationResult;
import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.request.AggregateRequest;
import androidx.health.connect.client.time.TimeRangeFilter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.service.StepSensorService;
import jp.co.calronex.kbcapp.util.CustomContinuation;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Health Connectから歩数を読むクラス<br>
 * Health Connectが使えない端末(getSdkStatusがSDK_AVAILABLE以外)では、読み出しは例外で失敗し、
 * getTodayStepCountは0を返す。
 */
public class HealthConnectManager {

    private final Context mContext;
    /**
     * Stays null until the first call to getClient and is then reused for every later request.
     */
    private HealthConnectClient mClient;

    public HealthConnectManager(Context context) {
        mContext = context;
    }

    /**
     * Health Connectが利用できるか
     */
    public boolean isHealthConnectAvailable() {
        return HealthConnectClient.getSdkStatus(mContext) == HealthConnectClient.SDK_AVAILABLE;
    }

    /**
     * 必要な権限（歩数の読み取り）
     */
    public Set<String> getPermissions() {
        // Holds exactly one string, the read permission for StepsRecord; the request and the
        // granted check both use this set, so a permission added here becomes part of both.
        return Collections.singleton(HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(StepsRecord.class)));
    }

    /**
     * 権限リクエストのContract
     */
    public ActivityResultContract<Set<String>, Set<String>> requestPermissionsActivityContract() {
        return PermissionController.createRequestPermissionResultContract();
    }

    /**
     * 権限をリクエストする
     */
    public void requestPermissions(ActivityResultLauncher<Set<String>> launcher) {
        launcher.launch(getPermissions());
    }

    /**
     * 権限があるかを調べてcallbackに渡す（失敗時は例外を渡す）
     */
    public void hasPermissionWithCallback(BiFunction<Boolean, Throwable, Void> callback) {
        CompletableFuture<Set<String>> future = new CompletableFuture<>();
        try {
            // getGrantedPermissions either returns the set directly, which complete() stores, or
            // returns COROUTINE_SUSPENDED and later resumes the CustomContinuation, which
            // completes the same future.
            complete(future, getClient().getPermissionController().getGrantedPermissions(new CustomContinuation<>(future)));
        } catch (RuntimeException e) {
            // Failures thrown synchronously, such as getOrCreate on a device without Health
            // Connect, become an exceptional future, so the callback still runs and receives the
            // exception.
            future.completeExceptionally(e);
        }
        // handle gives the callback (true or false, null) on success and (null, exception) on
        // failure; the future that handle returns is not kept.
        future.thenApply(granted -> granted.containsAll(getPermissions())).handle(callback);
    }

    /**
     * 今日の歩数を読んで保存し、continuationに渡す
     */
    public void readAndSaveTodayStepCount(Continuation<? super Long> continuation) {
        readTodayStepCount().whenComplete((steps, t) -> {
            if (t != null) {
                // On failure nothing is written, so the previously saved count and date stay as
                // they were.
                continuation.resumeWith(ResultKt.createFailure(t));
                return;
            }
            // The count and the read date are put into one editor and applied together.
            SharedPreferences.Editor editor = SpAppPref.getPref(mContext).edit();
            editor.putLong("sp.sports.step.today.count", steps);
            editor.putString("sp.sports.step.read.latest.date", StepSensorService.getNowDate());
            editor.apply();
            // A successful kotlin.Result is seen from Java as the bare value, so the Long is
            // passed as it is.
            continuation.resumeWith(steps);
        });
    }

    /**
     * 今日の歩数（読めない場合は0）<br>
     * 読み終わるまで待つので、UIスレッド以外から呼ぶ。
     */
    public long getTodayStepCount() {
        try {
            // get() blocks until the read finishes; any failure, including interruption or an
            // unavailable device, gives 0, so 0 cannot be told apart from no steps.
            return readTodayStepCount().get();
        } catch (Exception e) {
            return 0;
        }
    }

    private CompletableFuture<Long> readTodayStepCount() {
        CompletableFuture<AggregationResult> future = new CompletableFuture<>();
        try {
            // The range runs from local midnight to now; at 14:30 it covers 00:00 to 14:30 of
            // today. The empty set applies no data-origin filter.
            AggregateRequest request = new AggregateRequest(Collections.singleton(StepsRecord.COUNT_TOTAL),
                    TimeRangeFilter.between(LocalDate.now().atStartOfDay(), LocalDateTime.now()),
                    Collections.emptySet());
            complete(future, getClient().aggregate(request, new CustomContinuation<>(future)));
        } catch (RuntimeException e) {
            future.completeExceptionally(e);
        }
        return future.thenApply(result -> {
            // result.get returns null when there is no step data in the range, and that case is
            // reported as 0 steps.
            Long steps = result.get(StepsRecord.COUNT_TOTAL);
            return (steps != null) ? steps : 0L;
        });
    }

    /**
     * Health Connectが利用できない場合はgetOrCreateが例外を投げる
     */
    private HealthConnectClient getClient() {
        if (mClient == null) {
            mClient = HealthConnectClient.getOrCreate(mContext);
        }
        return mClient;
    }

    /**
     * suspend関数が中断せずに値を返した場合はContinuationが呼ばれないので、ここで完了させる
     */
    @SuppressWarnings("unchecked")
    private static <T> void complete(CompletableFuture<T> future, Object result) {
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            future.complete((T) result);
        }
    }
}
