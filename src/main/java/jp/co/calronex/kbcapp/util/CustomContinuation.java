package jp.co.calronex.kbcapp.util;

import java.util.concurrent.CompletableFuture;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Javaからsuspend関数を呼ぶためのContinuation<br>
 * 結果を受け取ったら、渡されたCompletableFutureを完了させる（失敗の場合は例外で完了）。
 */
public class CustomContinuation<T> implements Continuation<T> {

    private final CompletableFuture<T> future;

    public CustomContinuation(CompletableFuture<T> future) {
        this.future = future;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void resumeWith(Object result) {
        // Java sees kotlin.Result<T> as the bare value on success, and as a Result.Failure
        // holding the exception on failure.
        if (result instanceof Result.Failure) {
            future.completeExceptionally(((Result.Failure) result).exception);
        } else {
            future.complete((T) result);
        }
    }
}
