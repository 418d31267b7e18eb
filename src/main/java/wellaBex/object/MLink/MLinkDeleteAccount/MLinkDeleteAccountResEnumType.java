/*
 * Lists the delete-account reply keys; toString gives the wire key, ret_code or ret_msg.
 */
package wellaBex.object.MLink.MLinkDeleteAccount;

public enum MLinkDeleteAccountResEnumType
{
	RESPONSE_CODE("ret_code"),
	RESPONSE_MSG ("ret_msg");

	private final String m_strValue;
	MLinkDeleteAccountResEnumType(String strValue)
	{
		m_strValue = strValue;
	}

	@Override
	public String toString()
	{
		return m_strValue;
	}
}
