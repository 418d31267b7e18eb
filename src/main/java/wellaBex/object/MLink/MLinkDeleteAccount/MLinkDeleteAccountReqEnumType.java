/*
 * Lists the delete-account request fields; toString returns each field's wire key, such as uuid
 * for TAG_UUID.
 */
package wellaBex.object.MLink.MLinkDeleteAccount;

public enum MLinkDeleteAccountReqEnumType
{
	TAG_AUTH ("MLAUTH"),
	TAG_UUID ("uuid"),
	TAG_CODE ("code"),
	TAG_PRODUCT ("product");
	
	private final String m_strValue;
	MLinkDeleteAccountReqEnumType(String strValue)
	{
		m_strValue = strValue;
	}

	@Override
	public String toString()
	{
		return m_strValue;
	}
}
