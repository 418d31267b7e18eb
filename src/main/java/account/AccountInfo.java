/*
 * Holds the parsed account fields; strings start as null and integer flags as -1, the same
 * defaults AccountHelper uses for absent keys.
 */
package account;

import app.base.BaseAccount;

/**
 * 帳號訊息
 */
public class AccountInfo extends BaseAccount
{
    //用戶識別碼
    public String guid = null;
    //手機號碼
    public String phone = null;

    public String accessAccount = null;

    //角色
    public int roleFlag = -1;

    //拒絕登入帳號
    public int rejectLogin = -1; 
    //移除本地端資料
    public int removeLocalData = -1;
}
