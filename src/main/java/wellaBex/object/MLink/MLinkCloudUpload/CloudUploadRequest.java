/*
 * Holds the form fields for one cloud upload, keyed by request tag; the constructor seeds the
 * upload type, and CloudUploadTask later reads the map to build the header and body.
 */
package wellaBex.object.MLink.MLinkCloudUpload;

import java.util.HashMap;

public class CloudUploadRequest
{
	private HashMap<MLinkCloudUpReqEnumType, String> params = new HashMap<MLinkCloudUpReqEnumType, String>();

	public CloudUploadRequest(MLinkCloudUpReqEnumType.UPLOAD uploadData) {
		params.put(MLinkCloudUpReqEnumType.TAG_UPLOAD_DATA, uploadData.toString());
	}

	public String getValue(final MLinkCloudUpReqEnumType type)
	{
		return params.containsKey(type) ? params.get(type) : "";
	}

	HashMap<MLinkCloudUpReqEnumType, String> getParams() {
		return params;
	}

	public void setValue(final MLinkCloudUpReqEnumType type, final String value)
	{
		params.put(type, value);
	}
}
