/*
 * Names the cloud upload request fields, each constant carrying the key sent on the wire, and
 * nests the allowed upload type values.
 */
package wellaBex.object.MLink.MLinkCloudUpload;

public enum MLinkCloudUpReqEnumType
{
	TAG_ACCOUNT ("acc"),
	TAG_AUTH ("MLAUTH"),
	TAG_UPLOAD_DATA ("type"),
	TAG_FILE_NAME ("fn"),
	TAG_CONTENT ("d"),
	TAG_UPLOAD_TIME ("time"),
	TAG_MERGE ("m");

	private final String m_strValue;
	MLinkCloudUpReqEnumType(String strValue)
	{
		m_strValue = strValue;
	}

	/**
	 * Matches on the wire key, not the constant name: convertToType("acc") gives TAG_ACCOUNT,
	 * while an unknown or null string gives null.
	 */
	public static MLinkCloudUpReqEnumType convertToType(final String strValue)
	{
		for(MLinkCloudUpReqEnumType item :MLinkCloudUpReqEnumType.values())
		{
			if(item.toString().equals(strValue))
				return item;
		}
		return null;
	}
	@Override
	public String toString()
	{
		return m_strValue;
	}

	public enum UPLOAD
	{
		PORTFOLIO ("portfolio"),
		CONFIG ("config"),
		ALERT ("alert"),
		CONTENT ("content"),
		STOCK_MANAGE ("config")
		;

		private final String m_strValue;
		UPLOAD(String strValue)
		{
			this.m_strValue = strValue;
		}
		@Override
		public String toString()
		{
			return m_strValue;
		}
	}
}
