/*
 * Response fields keyed by enum type. getValue returns "" for a type never set, and setValue is
 * package-private, so only code in this package fills it.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;

import java.util.HashMap;

public class DownloadData {
    private HashMap<MLinkCloudDnResEnumType, String> values = null;

    public DownloadData() {
        values = new HashMap<>();
    }

    public String getValue(MLinkCloudDnResEnumType type) {
        if(!values.containsKey(type)) {
            return "";
        }
        return values.get(type);
    }

    void setValue(MLinkCloudDnResEnumType type, String val) {
        values.put(type, val);
    }

}
