/*
 * Builds an AccountInfo from a JSON account object. parseAccount returns createDefault when the
 * object is null; otherwise BaseAccountHelper.parse fills the inherited fields, an error message
 * is set if needed, and then the Guid, Phone, RoleFlag, RejectLogin, RemoveLocalData and
 * AccessAccount keys are copied.
 */
package account;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.base.BaseAccountHelper;
import app.constants.ImUtils;

/**
 * 解析Json帳號資訊
 */
public class AccountHelper extends BaseAccountHelper
{
    /**
     * 帳號資訊預設值
     */
    public static AccountInfo createDefault(Context context)
    {
        AccountInfo account = new AccountInfo();
        account.setAppId(ImUtils.APP_ID);
        account.setMessage(ImUtils.getCancelText(context));
        return account;
    }

    /**
     * 解析帳號資訊，object 為 null 時回傳預設值
     */
    public static AccountInfo parseAccount(JSONObject object, Context context)
    {
        if (object == null)
        {
            return createDefault(context);
        }

        AccountInfo ret = new AccountInfo();
        String errorMsg = ImUtils.getCancelText(context);
        //帳號相關資料
        BaseAccountHelper.parse(object, ret);

        if (true == ret.hasError())
        {
            // With an error detail the message is the cancel text joined to the detail by a
            // full-width comma; with none it is the cancel text alone.
            ret.setMessage(!TextUtils.isEmpty(ret.getErrorDetail()) ? String.format("%s，%s", errorMsg, ret.getErrorDetail()) : errorMsg);
        }
        // A missing key leaves null for strings and -1 for ints, the same values AccountInfo
        // starts with.
        ret.guid = object.optString("Guid", null);

        //聯絡手機號碼
        ret.phone = object.optString("Phone", null);
        //角色，未提供時為 -1
        ret.roleFlag = object.optInt("RoleFlag", -1);
        //拒絕登入帳號
        ret.rejectLogin = object.optInt("RejectLogin", -1);
        //移除本地端資料
        ret.removeLocalData = object.optInt("RemoveLocalData", -1);
        ret.accessAccount = object.optString("AccessAccount", null);

        return ret;
    }
}
