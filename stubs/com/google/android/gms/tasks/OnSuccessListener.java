// Stand-in for Google Play services' OnSuccessListener (play-services-tasks is served by no registry reachable here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
