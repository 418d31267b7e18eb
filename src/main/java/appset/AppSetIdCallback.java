/*
 * Callback interface receiving a Status together with a zzc result object.
 */
package appset;

import android.os.IInterface;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    void onResult(Status status, zzc info);
}
