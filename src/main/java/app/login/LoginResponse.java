/*
 * Holds login reply fields keyed by the enum type; LoginResponseParser fills it through the
 * package-private put.
 */
package app.login;

import wellaBex.object.MLink.MLinkLogin.MLinkLoginResEnumType;

import java.util.HashMap;

/**
 * login 回應。
 */
public class LoginResponse {

	private HashMap<MLinkLoginResEnumType,String> values = null;

	/**
	 * Constructor
	 */
	public LoginResponse()
	{
		this.values = new HashMap<MLinkLoginResEnumType,String>();
	}



	public String getValue(MLinkLoginResEnumType key)
	{
		// Absent keys yield an empty string rather than null.
		return this.values.containsKey(key)? this.values.get(key): "";
	}


	void put(MLinkLoginResEnumType key, String value)
	{
		this.values.put(key, value);
	}

}
