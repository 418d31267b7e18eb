/*
 * Lazily created holder for the current LoginAuthInfo; AuthDataManager stores the login reply here
 * and reads it back in isReady.
 */
package app.market;

import request.LoginAuthInfo;

public class LoginInfoHolder
{
	private static LoginInfoHolder instance;

	private LoginAuthInfo loginInfo = null;
	
	public static LoginInfoHolder getInstance()
	{
		if (null == instance) { instance = new LoginInfoHolder(); }
		return instance;
	}

	public LoginAuthInfo getLoginInfo()
	{
		return loginInfo;
	}

	public void setLoginInfo(LoginAuthInfo loginInfo)
	{
		this.loginInfo = loginInfo;
	}
}
