/*
 * Represents one symbol in a group, identified by a service ID byte and a symbol ID, with a
 * display name and a trade trend. The constructors that receive data pass the service ID through
 * SymbolManager.getOriginalService; the null-input paths return early and keep service 0 and empty
 * strings. Items convert to a JSON object and to a quoted "0xNN\\symbol" text form.
 */
package melreRen.object.symbolGroupFile;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.parser.SymbolManager;
import app.log.DebugLog;

public class SymbolGroupItem implements Serializable {
    private static final String KEY_ServiceID = "ServiceID";
    private static final String KEY_SymbolID = "SymbolID";
    private static final String KEY_SymbolName = "SymbolName";
    private static final String KEY_TradeTrend = "TradeTrend";

    private byte m_byServiceID = 0;
    private String m_strSymbolID = "";
    private String m_strSymbolName = "";
    private String m_strTradeTrend = "";

    public SymbolGroupItem(byte byServiceID, String strSymbolID, String strSymbolName) {
        m_byServiceID = byServiceID;
        m_strSymbolID = strSymbolID;
        m_strSymbolName = strSymbolName;
        m_byServiceID = SymbolManager.getInstance().getOriginalService(m_byServiceID);
    }

    /**
     * A null symbolObj is logged and leaves the defaults in place, without normalizing the service
     * ID.
     */
    public SymbolGroupItem(SymbolObj symbolObj) {
        if (symbolObj == null) {
            DebugLog.error("RDLOG", "symbolObj NULL");
            return;
        }
        m_byServiceID = symbolObj.getServiceId();
        m_strSymbolID = symbolObj.getSymbolId();
        m_strSymbolName = symbolObj.getSymbolName();
        m_byServiceID = SymbolManager.getInstance().getOriginalService(m_byServiceID);
    }

    public SymbolGroupItem(JSONObject jsonObjItem) {
        if (jsonObjItem == null) {
            return;
        }
        // optInt is cast to byte, so values above 127 wrap; for example, 200 becomes -56.
        m_byServiceID = (byte) jsonObjItem.optInt(KEY_ServiceID, 0);
        m_strSymbolID = jsonObjItem.optString(KEY_SymbolID, "");
        m_strSymbolName = jsonObjItem.optString(KEY_SymbolName, "");
        m_strTradeTrend = jsonObjItem.optString(KEY_TradeTrend, "");
        m_byServiceID = SymbolManager.getInstance().getOriginalService(m_byServiceID);
    }

    @Override
    public boolean equals(Object obj) {
        // Two items match when they have the same service ID and symbol IDs that are equal
        // ignoring case; otherwise identity decides. SymbolGroup's contains and remove rely on
        // this.
        SymbolGroupItem compare = (SymbolGroupItem) obj;
        if (m_byServiceID == compare.uiGetServiceID() &&
                m_strSymbolID.equalsIgnoreCase(compare.uiGetSymbolID())) {
            return true;
        }
        return super.equals(obj);
    }

    /**
     * Writes the service ID, symbol ID and name; the trade trend is not included.
     */
    JSONObject getJSONObject() {
        JSONObject jsonObjItem = new JSONObject();
        try {
            jsonObjItem.put(KEY_ServiceID, m_byServiceID);
            jsonObjItem.put(KEY_SymbolID, m_strSymbolID);
            jsonObjItem.put(KEY_SymbolName, m_strSymbolName);
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }
        return jsonObjItem;
    }

    /*
     *  "0x10\\2330"
     * */
    public String toBigDataFormat() {
        // The byte is printed as two uppercase hex digits, with negatives taken as unsigned: 10
        // gives 0x0A and -56 gives 0xC8. The format string produces two literal backslashes before
        // the symbol ID.
        return String.format("\"0x%02X\\\\%s\"", m_byServiceID, m_strSymbolID);
    }

    public byte uiGetServiceID() {
        return this.m_byServiceID;
    }

    public String uiGetSymbolID() {
        return m_strSymbolID;
    }

    public String uiGetSymbolName() {
        return m_strSymbolName;
    }

    /**
     * Builds a new SymbolObj on every call from the current fields.
     */
    public SymbolObj uiGetSymbolObj() {
        return new SymbolObj(m_strSymbolID, m_strSymbolName, m_byServiceID);
    }

    public String uiGetTradeTrend() {
        return m_strTradeTrend;
    }

    /**
     * Stores the value as given, without the getOriginalService mapping that the constructors
     * apply.
     */
    public void uiSetServiceID(byte byServiceID) {
        this.m_byServiceID = byServiceID;
    }
}
