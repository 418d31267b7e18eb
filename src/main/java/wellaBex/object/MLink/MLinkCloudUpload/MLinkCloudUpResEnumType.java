/*
 * Pairs each upload response field with its key string and maps a key read from a response back to
 * its constant.
 */
package wellaBex.object.MLink.MLinkCloudUpload;

// 上傳回應列舉
public enum MLinkCloudUpResEnumType {

    RESPONSE_CODE("ret_code"),
    RESPONSE_MSG("ret_msg");

    private final String m_strValue;

    MLinkCloudUpResEnumType(String strValue) {m_strValue = strValue;}

    /**
     * Returns the constant whose response key equals strValue, or null when none matches.
     */
    public static MLinkCloudUpResEnumType convertToType(String strValue) {

        // Linear scan over the two constants: convertToType("ret_msg") gives RESPONSE_MSG, while
        // null or an unknown key matches nothing and gives null.
        for (MLinkCloudUpResEnumType enumType : MLinkCloudUpResEnumType.values()) {
            if(enumType.toString().equals(strValue)) {
                return enumType;
            }
        }
        return null;
    }

    /**
     * Returns the response key string.
     */
    @Override
    public String toString() {return m_strValue;}
}
