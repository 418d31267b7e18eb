/*
 * Holds one user's account, nickname, image bytes and profile version, and builds a JSON object
 * for sending that carries only the account and the profile version.
 */
package melreRen.tools.StringCloudMessage.response.UsersInfo;

import app.log.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleUsersInfo implements Serializable {
    public String  m_strAccount;
    public String  m_strNickname;
    public byte[]  m_byImgBase64;
    public int     m_iProfileVer;

    public SingleUsersInfo(){
        m_strAccount = "";
        m_strNickname = "";
        m_byImgBase64 = null;
        m_iProfileVer = 0;
    }
    /**
     * Sets the same defaults as the no-argument constructor, then replaces the account with the
     * given value.
     */
    public SingleUsersInfo(String strAccount){
        m_strAccount = "";
        m_strNickname = "";
        m_byImgBase64 = null;
        m_iProfileVer = 0;

        m_strAccount = strAccount;
    }

    /**
     * If a put throws JSONException, the exception is logged and the object filled up to that
     * point is returned, not null.
     */
    public JSONObject getJSONObject(){
        JSONObject sendObj = null;
        try {
            sendObj = new JSONObject();

            sendObj.put("Account", m_strAccount);
            sendObj.put("ProfileVer", m_iProfileVer);

        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }

        return sendObj;
    }
}
