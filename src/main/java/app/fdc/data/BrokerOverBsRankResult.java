/*
 * Carries a broker rank result: display texts, a main and an extra item list that start null, and
 * a page number starting at 1.
 */
package app.fdc.data;

import httpRequester.FDC.item.FDCBrokerOverBSRankItem;

import java.util.ArrayList;

public class BrokerOverBsRankResult {
    public ArrayList<FDCBrokerOverBSRankItem> items = null;
    public ArrayList<FDCBrokerOverBSRankItem> extraItems = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public int page = 1;
}
