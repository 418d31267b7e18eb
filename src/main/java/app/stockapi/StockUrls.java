/*
 * Builds the absolute URL for each stock feed from inherited fragments (scheme, domain name,
 * suffix and page extension) plus local path pieces. The feed URLs share apiHost and a common path
 * segment and differ only in the page name. The ADR URL instead uses webServiceHost and a fixed
 * webService path. The only state is the static testMode flag, which apiHost reads on every call,
 * so changing it affects URLs built afterwards but not URLs already handed out.
 */
package app.stockapi;

import app.endpoints.UrlFragments;

class StockUrls extends UrlFragments {

    private static boolean testMode = false;

    /**
     * The segment is computed on each call rather than stored, and every apiHost-based feed URL
     * places it between the host and the page name.
     */
    private static String pathSegment() {
        return String.format("e%sc%s", "Sto", "k");
    }

    static String getTopThirtyQfiiUrl() {
        return String.format("%s/%s/ThreeCommOverBSTopThirty_QFII.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    static String getOtcThreeCommUrl() {
        return String.format("%s/%s/ThreeCommOverBS_OTC.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    /** 上櫃融資券集計 */
    static String getOtcCreditRemainUrl() {
        return String.format("%s/%s/CreditStockRemain_OTC.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    static String getTopThirtyBrkUrl() {
        return String.format("%s/%s/ThreeCommOverBSTopThirty_BRK.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    static String getTseThreeCommUrl() {
        return String.format("%s/%s/ThreeCommOverBS_TSE.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    /** 上市融資券集計 */
    static String getTseCreditRemainUrl() {
        return String.format("%s/%s/CreditStockRemain_TSE.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    static String getTopThirtyItUrl() {
        return String.format("%s/%s/ThreeCommOverBSTopThirty_IT.%s",
                apiHost(), pathSegment(), pageExtension());
    }

    /** 財務資料 */
    static String getStockFinancialUrl(String symbolId) {
        // symbolId is inserted into the query string exactly as given, with no URL encoding.
        return String.format("%s/%s/GetStockFinancialData.%s?symbolid=%s",
                apiHost(), pathSegment(), pageExtension(), symbolId);
    }

    /** ADR */
    static String getUsAdrUrl() {
        return String.format("%s/webService/USStockADR.%s",
                webServiceHost(), pageExtension());
    }

    /**
     * This uses serviceScheme rather than scheme, so the ADR host's protocol can differ from
     * apiHost's.
     */
    private static String webServiceHost() {
        return String.format("%s://%sWow.sys%sex.%s.%s",
                serviceScheme(), "i", "t", domainName(), domainSuffix());
    }

    private static String apiHost() {
        if (true == testMode)
            return String.format("%s://%so%sdc.m%st%s.%s.%s",
                    scheme(), "iw", "wf", "ega", "ime", domainName(), domainSuffix());

        return String.format("%s://%so%sdc.m%st%s.%s.%s",
                scheme(), "iw", "wf", "ega", "ime", domainName(), domainSuffix());
    }

    public static void setTestMode(boolean enabled){
        testMode = enabled;
    }
}
