package com.google.android.gms.tasks;

/**
 * Stand-in for the Google Play services listener of the same name (see Task).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
