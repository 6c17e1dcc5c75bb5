/*
 * A Task whose outcome is set once, as either a result or an exception, with its fields guarded by
 * lock and the listener queue dispatched after the lock is released. The set methods throw when
 * the task is already complete, while the try methods return false and leave the stored outcome
 * unchanged.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.concurrent.GuardedBy;

final class TaskImpl<TResult> extends Task<TResult> {
    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<TResult>();
    private final Object lock = new Object();

    @GuardedBy("lock")
    private Exception exception;

    @GuardedBy("lock")
    private boolean isComplete;

    @GuardedBy("lock")
    private TResult result;

    /**
     * GuardedBy on a method means callers must already hold lock, as both set methods do.
     */
    @GuardedBy("lock")
    private final void checkNotComplete() {
        // Throws IllegalStateException once the task has completed, so setResult and setException
        // succeed only once.
        Preconditions.checkState(!this.isComplete, "Task is already complete");
    }

    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.isComplete = true;
            this.exception = exception;
        }
        // Dispatch runs after the synchronized block, so lock is not held while listeners are
        // notified.
        this.listenerQueue.dispatch(this);
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            checkNotComplete();
            this.isComplete = true;
            this.result = result;
        }
        this.listenerQueue.dispatch(this);
    }

    public final boolean trySetException(Exception exception) {
        // The null check comes before the lock, so a null exception throws even when the task is
        // already complete.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            if (this.isComplete) {
                return false;
            }
            this.isComplete = true;
            this.exception = exception;
        }
        this.listenerQueue.dispatch(this);
        return true;
    }

    /**
     * Unlike the exception variants, a null result is accepted and stored.
     */
    public final boolean trySetResult(TResult result) {
        synchronized (this.lock) {
            if(isComplete) {
                return false;
            }
            this.isComplete = true;
            this.result = result;
        }
        listenerQueue.dispatch(this);
        return true;
    }
}
