/*
 * Holds one cloud upload response as text per response field type, which ResponseParser fills and
 * callers read back by type.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpResEnumType;

import java.util.HashMap;

/**
 * Cloud upload response fields keyed by enum type. setValue is package-private, so only this
 * package fills it.
 */
public class ApiResponse {
    private HashMap<MLinkCloudUpResEnumType, String> values = null;

    public ApiResponse() {
        // Created empty; every type reads "" until set.
        values = new HashMap<>();
    }

    /**
     * Unset types read as "".
     */
    public String getValue(MLinkCloudUpResEnumType type) {
        if (!values.containsKey(type)) {
            return "";
        }
        return values.get(type);
    }

    void setValue(MLinkCloudUpResEnumType type, String val) {
        values.put(type, val);
    }
}
