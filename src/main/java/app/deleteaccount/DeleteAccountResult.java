/*
 * Holds response fields keyed by the response enum. Only classes in this package can fill it, and
 * getValue returns an empty string for any key not stored.
 */
package app.deleteaccount;

import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountResEnumType;

import java.util.HashMap;

public class DeleteAccountResult {
    private HashMap<MLinkDeleteAccountResEnumType, String> values = null;

    public DeleteAccountResult() {
        this.values = new HashMap();
    }

    public String getValue(MLinkDeleteAccountResEnumType k) {
        return this.values.containsKey(k) ? this.values.get(k) : "";
    }

    void putValue(MLinkDeleteAccountResEnumType k, String v) {
        this.values.put(k, v);
    }
}
