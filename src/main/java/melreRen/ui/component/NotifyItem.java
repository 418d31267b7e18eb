/*
 * Holds one notification as a serializable value: its type, colour status, title, subtitle,
 * content and an extension string, plus routing fields that are read and written through
 * accessors. The type and status constants are the values expected in m_nNotifyType and m_nStatus,
 * and the two string constants are bundle keys. The alert and news subclasses copy the public
 * fields and parse m_strExt themselves.
 */
package melreRen.ui.component;

import java.io.Serializable;
import java.util.ArrayList;

import melreRen.object.symbolGroupFile.SymbolGroupItem;

public class NotifyItem implements Serializable {

    private String m_strGT="", m_strID="", m_strCI="", m_strMI="", m_strFunNO="", m_strCMD="";
    /**
     * Null until setSymbolList is called; the getter returns this same list object.
     */
    private ArrayList<SymbolGroupItem> m_alSymbolItem=null;
    /**
     * Unlike the other private strings, this one starts as null rather than empty.
     */
    private String m_strTab=null;
    public boolean m_bIsContentRoute=false;
    public int m_iPagePosition=0;

    /**
     * Stays NOTIFY_TYPE_UNKNOW (-1) until a sender assigns one of the type constants below.
     */
    public int   m_nNotifyType=NOTIFY_TYPE_UNKNOW;
    public int   m_nStatus=STATUS_BLUE;
    public String m_strTitle="";
    public String m_strSubTitle="";
    public String m_strContent="";
    /**
     * Raw extension text that NotifyItemAlert and NotifyItemNews parse as JSON.
     */
    public String m_strExt="";

    public final static int NOTIFY_TYPE_UNKNOW = -1;
    public final static int NOTIFY_TYPE_GCM_AFTERMARKET = 0;
    public final static int NOTIFY_TYPE_GCM_DEBIT_NOTE = 1;
    public final static int NOTIFY_TYPE_ORDER_REPORT = 2;
    public final static int NOTIFY_TYPE_TRANSACTION_REPORT = 3;
    public final static int NOTIFY_TYPE_ORDER_REPORT_FUTURES = 4;
    public final static int NOTIFY_TYPE_TRANSACTION_REPORT_FUTURES = 5;
    public final static int NOTIFY_TYPE_ALERT_TASK = 6;
    public final static int NOTIFY_TYPE_PRICE_VOLUME_ALERT_TASK = 7;
    public final static int NOTIFY_TYPE_ALERT_NEWS = 8;
    public final static int NOTIFY_TYPE_ALERT_Bulletin = 9;
    public final static int NOTIFY_TYPE_IM_MSG_TALK = 10;
    public final static int NOTIFY_TYPE_FUNCTION_JUMP = 11;
    public final static int NOTIFY_TYPE_STOCK_OVERVIEW = 12;

    public final static int STATUS_GREEN = 0;
    public final static int STATUS_BLUE = 1;
    public final static int STATUS_RED = 2;
    public final static String BUNDLE_PARA_ITEM = "NotifyItem";
    public final static String BUNDLE_PARA_APP_RUUNING = "AppRunning";

    /**
     * MI has a public setter but only this private getter.
     */
    private String getMI() { return m_strMI; }
    public String getCI() { return m_strCI; }
    public String getCMD() { return m_strCMD; }
    public String getFunNo() { return m_strFunNO; }
    public String getGT() { return m_strGT; }
    public String getID() { return m_strID; }
    public boolean getIsContentRoute() { return m_bIsContentRoute; }
    public ArrayList<SymbolGroupItem> getSymbolList() { return m_alSymbolItem; }
    public String getTab() { return m_strTab; }
    public void setCI(String sCI) { m_strCI = sCI; }
    public void setCMD(String sCMD) { m_strCMD = sCMD; }
    public void setFunNo(String sFunNo) { m_strFunNO = sFunNo; }
    public void setGT(String sGT) { m_strGT = sGT; }
    public void setID(String sID) { m_strID = sID; }
    public void setIsContentRoute(boolean bIsContent) { m_bIsContentRoute = bIsContent; }
    public void setMI(String sID) { m_strMI = sID; }
    public void setSymbolList(ArrayList<SymbolGroupItem> alItem) { m_alSymbolItem=alItem; }
    public void setTab(String sTab) { m_strTab = sTab; }
}
