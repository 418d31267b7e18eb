/*
 * Maps each field name of a cloud download response to a constant: toString returns the key, and
 * convertToType scans values() linearly, returning null for an unknown or null key.
 */
package wellaBex.object.MLink.MLinkCloudDownload;

// 下載回應列舉
public enum MLinkCloudDnResEnumType {

    RESPONSE_CODE("ret_code"),
    RESPONSE_MSG("ret_msg"),
    DATA_TYPE("type"),
    FILE_NAME("filename"),
    DATA("data"),
    TIME("time");

    private final String m_strValue;

    MLinkCloudDnResEnumType(String strValue) {m_strValue = strValue;}

    public static MLinkCloudDnResEnumType convertToType(String strValue) {

        for (MLinkCloudDnResEnumType enumType : MLinkCloudDnResEnumType.values()) {
            if(enumType.toString().equals(strValue)) {
                return enumType;
            }
        }
        return null;
    }

    @Override
    public String toString() {return m_strValue;}
}
