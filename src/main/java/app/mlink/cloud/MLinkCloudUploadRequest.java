/*
 * Request parameters keyed by the download-request enum; the constructor seeds TAG_UPLOAD_DATA
 * with the upload type's text. getParam returns "" for unset keys, and getParams hands the live
 * map to the download task for form encoding.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnReqEnumType;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;

import java.util.HashMap;

public class MLinkCloudUploadRequest {
    private HashMap<MLinkCloudDnReqEnumType, String> params = new HashMap<>();

    public MLinkCloudUploadRequest(MLinkCloudUpReqEnumType.UPLOAD type) {
        params.put(MLinkCloudDnReqEnumType.TAG_UPLOAD_DATA, type.toString());
    }

    public String getParam(MLinkCloudDnReqEnumType type) {
        if(!params.containsKey(type)) {
            return "";
        }
        return params.get(type);
    }

    HashMap<MLinkCloudDnReqEnumType, String> getParams() {
        return params;
    }

    /**
     * Overwrites any earlier value, including TAG_AUTH, which is sent as a header.
     */
    public void setParam(MLinkCloudDnReqEnumType type, String param) {
         params.put(type, param);
    }
}
