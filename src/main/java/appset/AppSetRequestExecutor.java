/*
 * Remote call that sends an app-set ID request through the given API client and routes the reply
 * to the task's completion source.
 */
package appset;

import gmsapi.RemoteCall;

import com.google.android.gms.appset.zza;
import com.google.android.gms.internal.appset.a_2;
import com.google.android.gms.internal.appset.b_2;
import com.google.android.gms.internal.appset.g_2;

import tasks.TaskCompletionSource;

public final class AppSetRequestExecutor implements RemoteCall {
    public final g_2 client;

    public AppSetRequestExecutor(g_2 client) {
        this.client = client;
    }

    @Override
    public final void accept(Object apiClient, Object completionSource) {
        // Both arguments arrive as Object and are cast, so a client of another type fails with
        // ClassCastException.
        a_2 appSetClient = (a_2) apiClient;
        ((b_2) appSetClient.D()).K0(new zza(null, null), new AppSetIdCallbackImpl(this.client, (TaskCompletionSource) completionSource));
    }
}
