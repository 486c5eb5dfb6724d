// Stand-in for Google Sign-In (no Google Play services here): see README.md, "Stand-ins".
package com.google.android.gms.tasks;

/** A finished task: its result, or the exception it failed with. */
public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            // Play services' Task throws RuntimeExecutionException here, not
            // IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
