/*
 * Contract for sending an ImWSRequest whose outcome is reported to an ImWSResponseCallback.
 */
package com.midero.imessageutility.ws.cores;

import com.midero.imessageutility.ws.cores.object.ImWSRequest;
import com.midero.imessageutility.ws.cores.object.ImWSResponseCallback;

public interface ImWebservice {
    void connection(ImWSRequest request, ImWSResponseCallback callback);
}
