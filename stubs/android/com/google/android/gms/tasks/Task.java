// Stand-in for the Play services task: here always already complete, with a result or a failure.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Calls the listener with this task now, since it is complete. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Play services calls it later on the main thread instead.
        listener.onComplete(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return exception == null;
    }

    /** The failure, or null. */
    public Exception getException() {
        return exception;
    }

    /** The result. */
    public T getResult() {
        return result;
    }
}
