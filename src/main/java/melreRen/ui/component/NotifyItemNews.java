/*
 * Represents a news notification. cloneFromNotifyItem copies the base fields, vdecodeData parses
 * the extension's nested UD JSON into symbol, news service, date and source sequence, and getDate
 * turns the stored yyyyMMdd date into an Android Time. Calls must follow that order, because
 * getDate and vPrintMembers only see what vdecodeData has filled in.
 */
package melreRen.ui.component;

import android.text.format.Time;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyItemNews extends NotifyItem {
    private static final String TagName_UD = "UD";
    private static final String TagName_SymbolId = "SymbolId";
    private static final String TagName_ServiceId = "ServiceId";
    private static final String TagName_Date = "Date";
    private static final String TagName_NewsService = "NewsService";
    private static final String TagName_Sourceseq = "Sourceseq";
    public SymbolObj m_SymbolObj=null;
    public int m_iSourceSEQ =0;
    public String m_strDate ="";
    /**
     * Stays 32 unless the UD document carries NewsService.
     */
    public byte m_byNewsService = 32;
    public NotifyItemNews() {
        m_SymbolObj = new SymbolObj();
    }
    /**
     * Unlike the NotifyItemAlert constructor this does not parse the extension, so vdecodeData
     * must be called afterwards.
     */
    public void cloneFromNotifyItem (NotifyItem notifyItem) {
        m_strContent =notifyItem.m_strContent;
        m_nNotifyType =notifyItem.m_nNotifyType;
        m_strTitle =notifyItem.m_strTitle;
        m_strExt =notifyItem.m_strExt;
    }

    /**
     * Returns null for a null date, an empty date or one that fails to parse. Calendar's
     * zero-based month is copied into Time, which also counts months from zero; fields other than
     * year, month and day keep their Time defaults.
     */
    public Time getDate() {
        if (null==m_strDate) return null;
        if (false==m_strDate.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            // A fresh parser per call; SimpleDateFormat is lenient by default, so out-of-range
            // digits roll over instead of failing.
            SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                cal.setTime(parser.parse(m_strDate));
            }
            catch (ParseException e) {
                DebugLog.logException("RDLog:", e);
                return null;
            }
            Time t = new Time();
            t.monthDay = cal.get(Calendar.DAY_OF_MONTH);
            t.year = cal.get(Calendar.YEAR);
            t.month = cal.get(Calendar.MONTH);
            return t;
        }
        return null;
    }

    public void vPrintMembers() {
        DebugLog.debug("RDTest", "m_SymbolObj="+m_SymbolObj.getSymbolName() + ", m_byNewsService="+m_byNewsService + ", m_iSourceSEQ="+m_iSourceSEQ);
    }

    /**
     * Uses the same two-level parse as NotifyItemAlert, with NewsService, Date and Sourceseq in
     * place of count; a parse error is logged and the remaining keys are skipped.
     */
    public void vdecodeData() {
        try {
            JSONObject objBase = new JSONObject(m_strExt);
                if (objBase.has(TagName_UD) && false == objBase.isNull(TagName_UD)) {
                    String strUD = objBase.getString(TagName_UD);
                    if (null != strUD && strUD.length() > 0) {
                        JSONObject objInside = new JSONObject(strUD);
                        if (objInside.has(TagName_ServiceId) && false == objInside.isNull(TagName_ServiceId)) {
                            m_SymbolObj.setServiceId((byte)objInside.getInt(TagName_ServiceId));
                        }

                        if (objInside.has(TagName_SymbolId) && false == objInside.isNull(TagName_SymbolId)) {
                            m_SymbolObj.setSymbolId(objInside.getString(TagName_SymbolId));
                        }

                        if (objInside.has(TagName_NewsService) && false == objInside.isNull(TagName_NewsService)) {
                            // Cast to a byte, as the service id is.
                            m_byNewsService = (byte)objInside.getInt(TagName_NewsService);
                        }

                        if (objInside.has(TagName_Date) && false == objInside.isNull(TagName_Date)) {
                            m_strDate = objInside.getString(TagName_Date);
                        }

                        if (objInside.has(TagName_Sourceseq) && false == objInside.isNull(TagName_Sourceseq)) {
                            m_iSourceSEQ =objInside.getInt(TagName_Sourceseq);
                        }
                    }
                }
        }
        catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }
    }
}
