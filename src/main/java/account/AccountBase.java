package account;

import app.base.BaseAccount;

/**
 * 用戶帳號資料
 */
public class AccountBase extends BaseAccount
{
    //用戶識別碼
    public String guid = null;
}
