/*
 * Maps each download request key to the literal string the server expects, which toString returns
 * so a constant can stand in wherever the key string is needed.
 */
package wellaBex.object.MLink.MLinkCloudDownload;

// 下載請求列舉
public enum MLinkCloudDnReqEnumType {

    TAG_AUTH("MLAUTH"),
    TAG_UPLOAD_DATA("type"),
    TAG_FILE_NAME("fn");

    private final String m_strValue;

    MLinkCloudDnReqEnumType(String strValue) {m_strValue = strValue;}

    /**
     * Returns the request key string sent to the server.
     */
    @Override
    public String toString() {return m_strValue;}
}
