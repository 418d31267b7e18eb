/*
 * Plain holder of four positional text columns, each starting as an empty string.
 */
package httpRequester.FDC.item;

/** One row of a broker buy/sell-over rank table (BrokerRankParser). */
public class FDCBrokerOverBSRankItem {
    public String v1 = "";
    public String v2 = "";
    public String v3 = "";
    public String v4 = "";
}
