package com.google.android.gms.tasks;

/**
 * Base type of an asynchronous result. TaskImpl holds the state and ListenerQueue passes the task
 * to its listeners.
 */
public abstract class Task<TResult> {
}
