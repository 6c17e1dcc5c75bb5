/*
 * Hands a finished Task to queued CompletionListeners one at a time, polling the queue under the
 * lock and calling onComplete outside it. A null queue makes dispatch return at once.
 */
package com.google.android.gms.tasks;

import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult>
{
    @GuardedBy("lock")
    private Queue<CompletionListener<TResult>> pendingListeners;

    private final Object lock = new Object();

    @GuardedBy("lock")
    private boolean isDispatching;

    public final void dispatch(Task<TResult> task) {
        synchronized (this.lock) {
            if (this.pendingListeners == null) {
                return;
            }
            // A dispatch already in progress keeps polling under the lock until the queue is
            // empty, so it also picks up listeners queued meanwhile, and a second caller can
            // simply return.
            if (this.isDispatching) {
                return;
            }
            this.isDispatching = true;
        }
        CompletionListener<TResult> listener;
        // Drain the queue, notifying each listener outside the lock.
        while (true) {
            synchronized(this.lock) {
                listener = this.pendingListeners.poll();
                if (listener == null) {
                    this.isDispatching = false;
                    break;
                }
            }
            listener.onComplete(task);
        }
    }
}
