/*
 * Holds one subscribable product along with the image and text for its intro page, and travels as
 * a Serializable intent extra to PurchaseDirectionActivity. The basic purchase fields come from
 * the constructor and setters, while the page fields come only from setDirectionData. The
 * subscribed flag chooses between the subscribed and try-out variants in getSubScribeType,
 * getSubScribeWarning and getSubScribeTxt. getSummaryText parses the summary JSON into a flat list
 * of titles and contents.
 */
package wellaBex.activity.PurchaseDirection;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.midero.wellaBex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PurchaseItem implements Serializable {
    /**
     * getSubScribeType returns only the first two codes.
     */
    public static final int DEF_SUBSCRIBE_TYPE_FREE_TO_TRY = 1;
    public static final int DEF_SUBSCRIBE_TYPE_IS_SUBSCRIBE = 2;
    public static final int DEF_SUBSCRIBE_TYPE_LINE_CONTACT_US = 3;

    public static final String DEF_DIRECTSUMMARY_TEXT_TITLE="title";
    public static final String DEF_DIRECTSUMMARY_TEXT_CONTENT="content";

    private String purchaseTitle = "";
    private String purchaseContent = "";
    private String purchaseMoney = "";
    private String purchaseSKU = "";//商品SKU
    private String purchaseDetail = "";//商品描述部分
    private String purchaseSubScribeTxt = "";
    /**
     * Must not be null, because getSubScribeType, getSubScribeWarning and getSubScribeTxt unbox it
     * inside an if.
     */
    private Boolean isSubscribed = false;//是否已經訂閱
    /**
     * Stays 0 until setDirectionData runs. The activity passes it straight to getDrawable.
     */
    private int m_iDirectPhotoID = 0;//風向大圖
    /**
     * Holds the JSON text that getSummaryText parses.
     */
    private String m_strDirectSummary = "";//風向摘要
    /**
     * Shown only while the item is not subscribed.
     */
    private String m_strDirectSubScribeWarning = "";//風向警語
    private String m_strDirectSubScribeText = "";
    private String m_strDirect = "";//風向說明
    public PurchaseItem() {}

    public PurchaseItem(String purchaseTitle, String purchaseContent, String purchaseMoney, String purchaseSKU, String purchaseDetail, String purchaseSubScribeTxt,Boolean isSubscribed) {
        this.purchaseTitle = purchaseTitle;
        this.purchaseContent = purchaseContent;
        this.purchaseMoney = purchaseMoney;
        this.purchaseSKU = purchaseSKU;
        this.purchaseDetail = purchaseDetail;
        this.purchaseSubScribeTxt = purchaseSubScribeTxt;
        this.isSubscribed=isSubscribed;
    }

    public void setPurchaseTitle(String purchaseTitle) {
        this.purchaseTitle = purchaseTitle;
    }

    public void setPurchaseContent(String purchaseContent) {
        this.purchaseContent = purchaseContent;
    }

    public void setPurchaseMoney(String purchaseMoney) {
        this.purchaseMoney = purchaseMoney;
    }

    public void setPurchaseSKU(String purchaseSKU) {
        this.purchaseSKU = purchaseSKU;
    }

    public void setPurchaseDetail(String purchaseDetail) {
        this.purchaseDetail = purchaseDetail;
    }

    public Boolean getSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        isSubscribed = subscribed;
    }

    public String getPurchaseTitle() {
        return purchaseTitle;
    }

    public String getPurchaseContent() {
        return purchaseContent;
    }

    public String getPurchaseMoney() {
        return purchaseMoney;
    }

    public String getPurchaseSKU() {
        return purchaseSKU;
    }

    public String getPurchaseDetail() {
        return purchaseDetail;
    }

    public String getPurchaseSubScribeTxt() {
        return purchaseSubScribeTxt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PurchaseItem that = (PurchaseItem) o;
        // Equality covers the six purchase fields and ignores the subscribe text and all page
        // fields. hashCode hashes the same six, so the two stay consistent.
        return Objects.equals(purchaseTitle, that.purchaseTitle)
                && Objects.equals(purchaseContent, that.purchaseContent)
                && Objects.equals(purchaseMoney, that.purchaseMoney)
                && Objects.equals(purchaseSKU, that.purchaseSKU)
                && Objects.equals(purchaseDetail, that.purchaseDetail)
                && Objects.equals(isSubscribed, that.isSubscribed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(purchaseTitle, purchaseContent, purchaseMoney, purchaseSKU, purchaseDetail,isSubscribed);
    }

    public int getDirectPhotoID() {
        return m_iDirectPhotoID;
    }

    public String getDirect(){
        return  m_strDirect;
    }

    /**
     * Yields the subscribed code when the flag is true and the try-out code otherwise.
     */
    public int getSubScribeType(){
        if(getSubscribed()){
            return DEF_SUBSCRIBE_TYPE_IS_SUBSCRIBE;
        }else{
            return DEF_SUBSCRIBE_TYPE_FREE_TO_TRY;
        }
    }
    /**
     * The only way to set the page fields. The summary must hold JSON in the shape getSummaryText
     * expects.
     */
    public void  setDirectionData(int iPhodoID, String strDirectSummary,String strWarning,String strSubScribeText,String strDirect){
        m_iDirectPhotoID=iPhodoID;
        m_strDirectSummary=strDirectSummary;
        m_strDirectSubScribeWarning=strWarning;
        m_strDirectSubScribeText=strSubScribeText;
        m_strDirect=strDirect;
    }
    public List<String> getSummaryText() {
            List<String> summary=new ArrayList<>();
            JsonParser jParser = new JsonParser();
            // Expects a root object whose "data" array holds objects with "title" and "content". A
            // root that is not an object fails the cast below with ClassCastException.
            JsonElement j=jParser.parse(m_strDirectSummary);
            JsonObject jObjRoot = (JsonObject) j;
            j = jObjRoot.get("data");
            Gson gson = new Gson();
            // Gson's default mapping turns each JSON object in the array into a LinkedTreeMap,
            // which the loop casts back.
            ArrayList list = gson.fromJson(j, ArrayList.class);
            for(int i=0;i< list.size();i++){
                LinkedTreeMap<String, Object> entry=(LinkedTreeMap<String, Object>)list.get(i);
                String tmpTitle= (String) entry.get(DEF_DIRECTSUMMARY_TEXT_TITLE);
                String tmpContent= (String) entry.get(DEF_DIRECTSUMMARY_TEXT_CONTENT);
                // Each entry adds its title and then its content, so the list is twice as long as
                // the array. For example, two entries give [t1, c1, t2, c2], and a missing key
                // adds null.
                summary.add(tmpTitle);
                summary.add(tmpContent);
        }
            return summary;
        }

    public String getSubScribeWarning() {

        // A subscribed item shows no warning.
        if(getSubscribed()){
            return "";
        }else {
            return m_strDirectSubScribeWarning;
        }
    }
    public String getSubScribeTxt(Context ctx) {

        if(getSubscribed()){
            // A subscribed item shows the fixed subscribed string; otherwise the text stored by
            // setDirectionData is used.
            return ctx.getString(R.string.mbkapp_string_wa_friend_subscribed);
        }else{
            return m_strDirectSubScribeText;
        }
    }
}
