/*
 * Serializable record for one list entry, built up field by field through the vSet setters and
 * read through its public fields. Besides its own text, image and display flags, it can carry
 * nested action, button and horizontal lists. Their element types are also Serializable, so an
 * item and its children can be serialized as one object. vSetResSymData also derives the symbol id
 * and the service id from one combined string.
 */
package wellaBex.activity.FlowerIntelligent;

import app.log.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class FaiListItem implements Serializable {
    public boolean m_bIsHorizontal;
    public String m_strResType_Item; //类型
    public String m_strResTitle_Item; //标题
    public String m_strResSubtitle_Item;
    public String m_strResImgUrl_Item; //Img
    public boolean m_bIsShowAvatar;
    public boolean m_bIsShowQuote;

    public String m_strResMsg_Item;
    public ArrayList<FaiActionListItem>    m_alacitondata;
    public ArrayList<FaiBtnListItem>       m_albtndata;

    public String m_strResSymData;
    public String m_strResSymbolID;
    public byte   m_strResServiceID;
    public String m_strResPrice;
    public String m_strResNet;
    public String m_strResNetPercent;
    public String m_strResDate;
    public String m_strResTime;
    public String m_strResName; //名字
    /**
     * Set on its own by vSetResHorizontalCount; nothing here keeps it equal to the size of
     * m_alHorizontalData.
     */
    public int    m_iHorizontalCounts;
    public ArrayList<FaiListItem>        m_alHorizontalData;                          // holding Horizontal Data

    public int    m_iItemId;
    public String m_strUserName;
    public String m_strContext;
    public int    m_iType;

    /**
     * Defaults: type "TEXT", avatar and quote shown, message and symbol id empty, horizontal count
     * 0. The other strings and all lists stay null.
     */
    public FaiListItem() {
        m_bIsHorizontal = false;
        m_strResType_Item = "TEXT";
        m_bIsShowAvatar = true;
        m_bIsShowQuote = true;
        m_strResMsg_Item = "";
        m_strResSymbolID = "";
        m_iHorizontalCounts = 0;
    }

    public FaiListItem(int itemid, String username, String strcontext, int type){
        // Chains to the no-argument constructor so the same defaults apply before the four fields
        // are set.
        this();
        this.m_iItemId = itemid;
        this.m_strUserName = username;
        this.m_strContext = strcontext;
        this.m_iType = type;
    }

    public void vSetbIsHorizontal(boolean m_bIsHorizontal) {
        this.m_bIsHorizontal = m_bIsHorizontal;
    }

    public void vSetResType(String m_strResType_Item) {
        this.m_strResType_Item = m_strResType_Item;
    }

    public void vSetResTitle(String m_strResTitle_Item) {
        this.m_strResTitle_Item = m_strResTitle_Item;
    }

    public void vSetResSubtitle(String m_strResSubtitle_Item) {
        this.m_strResSubtitle_Item = m_strResSubtitle_Item;
    }

    public void vSetResImgurl(String m_strResImgUrl_Item) {
        this.m_strResImgUrl_Item = m_strResImgUrl_Item;
    }

    public void vbIsShowAvatar(boolean m_bIsShowAvatar) {
        this.m_bIsShowAvatar = m_bIsShowAvatar;
    }

    public void vbIsShowQuote(boolean m_bIsShowQuote) {
        this.m_bIsShowQuote = m_bIsShowQuote;
    }

    public void vSetResMsg(String m_strResMsg_Item) {
        this.m_strResMsg_Item = m_strResMsg_Item;
    }

    public void vSetResActionListData(ArrayList<FaiActionListItem> m_alacitondata) {
        this.m_alacitondata = m_alacitondata;
    }

    public void vSetResBtnData(ArrayList<FaiBtnListItem> m_albtndata) { this.m_albtndata = m_albtndata; }

    public void vSetResHorizontalData(ArrayList<FaiListItem> m_alHorizontalData) {
        this.m_alHorizontalData = m_alHorizontalData;
    }

    public void vSetResHorizontalCount(int m_iHorizontalCounts) {this.m_iHorizontalCounts = m_iHorizontalCounts; }

    // symbol data is "<service id in hex>:<symbol id>"
    public void vSetResSymData(String m_strResSymData) {
        try
        {
            // Only the first two parts are used: "1A:ABC" gives symbol id "ABC" and service id
            // 0x1A = 26. The cast keeps only the low byte, so "FF" becomes -1 and "11A" (282) also
            // becomes 26.
            String temp[] = m_strResSymData.split(":");
            m_strResSymbolID = temp[1];
            m_strResServiceID = (byte)Integer.parseInt(temp[0], 16);
        }catch(Exception e){
            DebugLog.logException("RDLog",e);
        }

        this.m_strResSymData = m_strResSymData;
    }

    public void vSetResPrice(String m_strResPrice) {
        this.m_strResPrice = m_strResPrice;
    }

    public void vSetResNet(String m_strResNet) {
        this.m_strResNet = m_strResNet;
    }

    public void vSetResNetPercent(String m_strResNetPercent) {
        this.m_strResNetPercent = m_strResNetPercent;
    }

    public void vSetResDate(String m_strResDate) {
        this.m_strResDate = m_strResDate;
    }

    public void vSetResTime(String m_strResTime) {
        this.m_strResTime = m_strResTime;
    }

    public void vSetResName(String m_strResName) {
        this.m_strResName = m_strResName;
    }

    public void vSetType(int type) { this.m_iType = type;}

}
