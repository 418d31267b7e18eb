/*
 * Collects login form fields keyed by tag and is seeded with the login method. setValue and
 * getParams are package-private, and getParams hands LoginTask the live map, not a copy.
 */
package wellaBex.object.MLink.MLinkLogin;

import java.util.HashMap;

public class LoginRequest
{
	private HashMap<MLinkLoginReqEnumType, String> params = new HashMap<MLinkLoginReqEnumType, String>();

	public LoginRequest(MLinkLoginReqEnumType.LOGIN loginFormat) {
		params.put(MLinkLoginReqEnumType.TAG_LOGIN_FORMAT, loginFormat.toString());
	}

	HashMap<MLinkLoginReqEnumType, String> getParams() {
		return params;
	}

	void setValue(final MLinkLoginReqEnumType type, final String value)
	{
		params.put(type, value);
	}
}
