/*
 * Names the login request fields with their wire keys. LoginTask sends them in this declaration
 * order, and the nested LOGIN enum gives the values for the login-method field.
 */
package wellaBex.object.MLink.MLinkLogin;

public enum MLinkLoginReqEnumType
{
	TAG_LOGIN_FORMAT ("lw"),
	TAG_IDENTIFY ("idf"),
	TAG_VERSION ("ver"),
	TAG_PLATFORM ("plat"),
	TAG_ACCOUNT ("acc"),
	TAG_PASSWORD ("pw"),
	TAG_NAME ("nm"),
	TAG_OS ("os"),
	TAG_DEVICE ("md"),
	TAG_DEVICE_ID ("did"),
	TAG_MAC_ADDRESS ("mac"),
	TAG_PHONE ("pn"),
	TAG_EMAIL ("em");

	private final String m_strValue;
	MLinkLoginReqEnumType(String strValue)
	{
		m_strValue = strValue;
	}

	/**
	 * Looks up by wire key: "pw" gives TAG_PASSWORD, while an unmatched string or null gives null.
	 */
	public static MLinkLoginReqEnumType convertToType(final String strValue)
	{
		for(MLinkLoginReqEnumType item :MLinkLoginReqEnumType.values())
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

	public enum LOGIN
	{
		Iw_MoneyLink ("ML"),
		Iw_Facebook ("FB"),
		Iw_Google ("GOOGLE"),
		Trial ("Trial");

		private final String m_strValue;
		LOGIN(String strValue)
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
