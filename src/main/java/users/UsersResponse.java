/*
 * Extends BaseAccount with the list of users found; the list starts empty.
 */
package users;

import java.util.ArrayList;

import app.base.BaseAccount;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

public class UsersResponse extends BaseAccount {
	
	/** 查到的使用者資訊 */
	public ArrayList<SingleUsersInfo> users;

	public UsersResponse() {
		users = new ArrayList<SingleUsersInfo>();
	}


}
