/*
 * Names the keys read from a login reply. LoginTask uses RESPONSE_CODE and RESPONSE_MSG to pick
 * success or error, and convertToType maps a key string back to its constant or to null.
 */
package wellaBex.object.MLink.MLinkLogin;

public enum MLinkLoginResEnumType
{
	IDENTIFY("identifier"),
	RESPONSE_CODE("ret_code"),
	RESPONSE_MSG("ret_msg"),
	ACCOUNT ("account"),
	USER_NAME ("username"),
	AVATAR ("avatar"),
	FIRST_LOGIN ("firstlogin");

	private final String m_strValue;
	MLinkLoginResEnumType(String strValue)
	{
		m_strValue = strValue;
	}

	public static MLinkLoginResEnumType convertToType(final String strValue)
	{
		for(MLinkLoginResEnumType item :MLinkLoginResEnumType.values())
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
}
