package com.google.android.gms.tasks;

/**
 * Told once when a task completes, with either a result or an exception.
 */
interface CompletionListener<TResult> {
    void onComplete(Task<TResult> task);
}
