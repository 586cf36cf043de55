// Stand-in for Google Play services' Task: an already finished result; listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() { return exception == null; }
    /**
     * A failed task gives null here, while the real Task throws a RuntimeExecutionException
     * wrapping the failure.
     */
    public T getResult() { return result; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        MAIN.post(() -> l.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        if (exception == null) MAIN.post(() -> l.onSuccess(result));
        return this;
    }
}
