/*
 * Holds a listed company's profile as pairs of fields: each xxxValue field carries data filled in
 * by callers, and the matching plain field carries its display label, set to fixed Chinese
 * captions by the constructor. primaryValues and labelList return the two sides as parallel lists
 * of 22 entries, so index i of one is captioned by index i of the other. Neither list uses the
 * bond quote fields or the reserved fields.
 */
package app.dataset;

import java.util.ArrayList;

public class CompanyInfo {

    /** A convertible bond's quote, as StockCBFragment.onCbQuote shows it. */
    public String name, code, price, change, volume, date, time, open, prevClose, high, low, bid, bidVolume,
            ask, askVolume, limitUp, limitDown, convertPrice, parity, premium, issue, maturity;

    /**
     * Not set by the constructor or read by either list method; they stay null unless a caller
     * assigns them.
     */
    public String reservedFirst;
    public String reservedSecond;
    public String reservedThird;
    /**
     * Every Value field starts as null and is filled only by outside code, so primaryValues can
     * contain nulls.
     */
    public String companyFullNameValue;
    public String englishShortNameValue;
    public String groupValue;
    public String productCategoryValue;
    public String marketValue;
    public String chairmanValue;
    public String companyPhoneValue;
    public String generalManagerValue;
    public String companyFaxValue;
    public String spokesmanValue;
    public String spokesmanExtraValue;
    public String spokesmanPhoneValue;
    public String deputySpokesmanValue;
    public String deputySpokesmanExtraValue;
    public String taxIdValue;
    public String establishedDateValue;
    public String emailValue;
    public String capitalValue;
    public String websiteValue;
    public String listingDateValue;
    public String postalCodeValue;
    public String addressValue;
    public String transferAgentValue;
    public String auditorValue;
    public String auditorExtraValue;
    public String auditorSecondExtraValue;
    public String businessRatioValue;
    /**
     * Label fields, each set once in the constructor; being public, callers can overwrite them.
     */
    public String companyFullName;
    public String englishShortName;
    public String group;
    public String productCategory;
    public String market;
    public String chairman;
    public String companyPhone;
    public String generalManager;
    public String companyFax;
    public String spokesman;
    public String spokesmanExtra;
    public String spokesmanPhone;
    public String deputySpokesman;
    public String deputySpokesmanExtra;
    public String taxId;
    public String establishedDate;
    public String email;
    public String capital;
    public String website;
    public String listingDate;
    public String postalCode;
    public String address;
    public String transferAgent;
    public String auditor;
    public String auditorExtra;
    public String auditorSecondExtra;
    public String businessRatio;

    /**
     * Only labels get defaults; spokesmanExtra, deputySpokesmanExtra, auditorExtra and
     * auditorSecondExtra are empty strings, and companyFullName gets a caption though neither list
     * includes it.
     */
    public CompanyInfo() {
        this.companyFullName = "公司全名";
        this.englishShortName = "英文簡稱";
        this.group = "所屬集團";
        this.productCategory = "產品主類";
        this.market = "市場別";
        this.chairman = "董事長";
        this.companyPhone = "公司電話";
        this.generalManager = "總經理";
        this.companyFax = "公司傳真";
        this.spokesman = "發言人";
        this.spokesmanExtra = "";
        this.spokesmanPhone = "發言人電話";
        this.deputySpokesman = "代理發言人";
        this.deputySpokesmanExtra = "";
        this.taxId = "統一編號";
        this.establishedDate = "成立日期";
        this.email = "Email";
        this.capital = "資本額";
        this.website = "公司網址";
        this.listingDate = "上市日期";
        this.postalCode = "郵遞區號";
        this.address = "公司地址";
        this.transferAgent = "服務代理";
        this.auditor = "簽證會計師";
        this.auditorExtra = "";
        this.auditorSecondExtra = "";
        this.businessRatio = "業務比重";
    }

    // values in the same order as labelList()
    public ArrayList<String> primaryValues() {
        // Leaves out companyFullNameValue and the four Extra values; a field added here needs its
        // label at the same position in labelList, or every later entry shifts against its
        // caption.
        ArrayList<String> result = new ArrayList<String>();
        result.add(this.englishShortNameValue);
        result.add(this.productCategoryValue);
        result.add(this.chairmanValue);
        result.add(this.generalManagerValue);
        result.add(this.spokesmanValue);
        result.add(this.deputySpokesmanValue);
        result.add(this.capitalValue);
        result.add(this.establishedDateValue);
        result.add(this.listingDateValue);
        result.add(this.groupValue);
        result.add(this.marketValue);
        result.add(this.companyPhoneValue);
        result.add(this.companyFaxValue);
        result.add(this.spokesmanPhoneValue);
        result.add(this.taxIdValue);
        result.add(this.websiteValue);
        result.add(this.emailValue);
        result.add(this.postalCodeValue);
        result.add(this.addressValue);
        result.add(this.transferAgentValue);
        result.add(this.auditorValue);
        result.add(this.businessRatioValue);
        return result;
    }

    /**
     * Builds a new list of 22 labels on each call, englishShortName first and businessRatio last;
     * for example index 6 is the capital caption and pairs with capitalValue.
     */
    public ArrayList<String> labelList() {
        ArrayList<String> result = new ArrayList<String>();
        result.add(this.englishShortName);
        result.add(this.productCategory);
        result.add(this.chairman);
        result.add(this.generalManager);
        result.add(this.spokesman);
        result.add(this.deputySpokesman);
        result.add(this.capital);
        result.add(this.establishedDate);
        result.add(this.listingDate);
        result.add(this.group);
        result.add(this.market);
        result.add(this.companyPhone);
        result.add(this.companyFax);
        result.add(this.spokesmanPhone);
        result.add(this.taxId);
        result.add(this.website);
        result.add(this.email);
        result.add(this.postalCode);
        result.add(this.address);
        result.add(this.transferAgent);
        result.add(this.auditor);
        result.add(this.businessRatio);
        return result;
    }
}
