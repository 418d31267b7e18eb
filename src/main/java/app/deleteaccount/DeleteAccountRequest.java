/*
 * Holds the parameters of an account-deletion request, keyed by the request enum. getParam returns
 * an empty string for any key never set, and a later setParam replaces the earlier value.
 */
package app.deleteaccount;

import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountReqEnumType;

import java.util.HashMap;

public class DeleteAccountRequest {
    private HashMap<MLinkDeleteAccountReqEnumType, String> params;

    public DeleteAccountRequest() {
        this.params = new HashMap();
    }

    public String getParam(MLinkDeleteAccountReqEnumType kind) {
        return this.params.containsKey(kind) ? (String)this.params.get(kind) : "";
    }

    public void setParam(MLinkDeleteAccountReqEnumType kind, String values) {
        this.params.put(kind, values);
    }
}
