/*
 * Turns a notification into a price-volume alert by copying its title, content, type and
 * extension, then reading the service id, symbol id and alert count from a JSON string nested
 * under the UD key of that extension. bIsSymbolObjVaild then reports whether the parse produced a
 * usable symbol.
 */
package melreRen.ui.component;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyItemAlert extends NotifyItem {
    public SymbolObj m_SymbolObj=null;
    public int m_iAlertCount =0;
    private static final String TagName_UD = "UD";
    private static final String TagName_SymbolId = "SymbolId";
    private static final String TagName_ServiceId = "ServiceId";
    private static final String TagName_count = "count";
    public final static String BUNDLE_Int_AlertCount = "價量警示次數";
    public NotifyItemAlert () {
        m_SymbolObj = new SymbolObj();
        m_iAlertCount =0;
    }
    /**
     * Copies only content, type, title and extension; status, subtitle and the routing fields keep
     * their defaults.
     */
    public NotifyItemAlert (NotifyItem notifyItem) {
        m_strContent =notifyItem.m_strContent;
        m_nNotifyType =notifyItem.m_nNotifyType;
        m_strTitle =notifyItem.m_strTitle;
        m_strExt =notifyItem.m_strExt;
        m_SymbolObj = new SymbolObj();
        String strUD="";
        try {
            // UD holds a second JSON document as a string, so parsing happens twice:
            // {"UD":"{\"SymbolId\":\"X1\",\"ServiceId\":1,\"count\":3}"} sets symbol X1, service 1
            // and count 3.
            JSONObject objBase = new JSONObject(m_strExt);
            if (objBase.has(TagName_UD) && false == objBase.isNull(TagName_UD)) {
                strUD = objBase.getString(TagName_UD);
                if (null != strUD && strUD.length() > 0) {
                    JSONObject objInside = new JSONObject(strUD);
                    if (objInside.has(TagName_ServiceId) && false == objInside.isNull(TagName_ServiceId)) {
                        // The service id is cast to a byte, so values above 127 wrap to negative
                        // numbers.
                        m_SymbolObj.setServiceId((byte)objInside.getInt(TagName_ServiceId));
                    }

                    if (objInside.has(TagName_SymbolId) && false == objInside.isNull(TagName_SymbolId)) {
                        m_SymbolObj.setSymbolId(objInside.getString(TagName_SymbolId));
                    }

                    if (objInside.has(TagName_count) && false == objInside.isNull(TagName_count)) {
                        m_iAlertCount =objInside.getInt(TagName_count);
                    }
                }
            }
        }
        catch (JSONException e) {
            // A parse error is logged and leaves in place whatever fields were read before it.
            DebugLog.logException("RDLog:", e);
        }
    }

    /**
     * True only when the symbol has a non-empty id and a non-zero service id.
     */
    public boolean bIsSymbolObjVaild() {
        if (m_SymbolObj!=null && m_SymbolObj.getSymbolId()!=null && !m_SymbolObj.getSymbolId().isEmpty()
                && m_SymbolObj.getServiceId()!=0) {
            return true;
        }
        return false;
    }
}
