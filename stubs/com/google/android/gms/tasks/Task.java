// Stand-in for Google Play services' Task (play-services-tasks is served by no registry reachable here).
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an asynchronous Play services call. Tasks made by the stand-ins are already
 * complete when they are returned (see {@link Tasks}).
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws a RuntimeExecutionException that wraps the failure if the task failed. */
    public abstract TResult getResult();

    /** The result; throws the failure itself if it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
