/*
 * Completes a pending task when the app-set ID result arrives.
 */
package appset;

import appsetid.AppSetIdInfo;

import gmsapi.TaskUtil;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.appset.g_2;

import tasks.TaskCompletionSource;

final class AppSetIdCallbackImpl extends appset.AppSetIdCallbackStub {

    final TaskCompletionSource callback;

    AppSetIdCallbackImpl(g_2 client, TaskCompletionSource completionSource) {
        this.callback = completionSource;
    }

    /**
     * A null info passes null as the result. Otherwise its N() and J() values are wrapped in an
     * AppSetIdInfo and passed, with the status, to the completion source.
     */
    public final void onResult(Status status, zzc info) {
        TaskUtil.setResultOrApiException(status, info != null ? new AppSetIdInfo(info.N(), info.J()) : null, this.callback);
    }
}
