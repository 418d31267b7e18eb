/*
 * Holds the read nids of one service and symbol pair as a list without duplicates. It converts to
 * and from a JSON object with service, symbol and nid keys. ReadStateStore builds instances either
 * from a pair or from saved JSON, and relies on isValid to skip or reject entries without a
 * symbol.
 */
package app.reading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

/**
 *
 * 簡單的已讀記錄結構
 * 紀錄以 service symbol 為單位
 * 避免重複的 nid，並序列化為 JSON 供存取
 *
 */
public class ServiceSymbol {

    public String symbol = "";
    /**
     * Default service kept when none is given or when the saved one cannot be parsed.
     */
    public byte service = 16;
    public ArrayList<String> nids = new ArrayList<>();

    private static String serviceKey = "service";
    private static String symbolKey = "symbol";

    // value of key is list of unique number id
    private static String nidKey = "nid";

    private void parseJson(JSONObject jo) {
        if (jo == null) return;

        String rcvService= "", rcvSymbol = "";
        JSONArray rcvNids = null;
        byte service = 16;
        String temp = null;

        try {
            rcvService = jo.getString(serviceKey);
            rcvSymbol = jo.getString(symbolKey);
            rcvNids = jo.getJSONArray(nidKey);
            // The service is parsed last, so an out-of-range value such as "300" still lets symbol
            // and nids be read, while service stays 16.
            service = Byte.parseByte(rcvService);
        } catch (JSONException | NumberFormatException ex) {
            DebugLog.logException("RDLog", ex);
        }

        // Without a symbol or a nid array the object keeps its defaults, so isValid reports false.
        if (rcvSymbol.isEmpty() || rcvNids == null) return;

        for (int i=0; i<rcvNids.length(); ++i) {
            try {
                temp = rcvNids.getString(i);
            } catch (JSONException ex) {
                DebugLog.logException("RDLog", ex);
            }
            // add unique
            if (temp != null && !this.nids.contains(temp)) {
                this.nids.add(temp);
            }
        }

        this.service = service;
        this.symbol = rcvSymbol;
    }

    public ServiceSymbol() {
    }

    /**
     *
     * Constructor - 不接受任何投資商品無法完成紀錄
     *
     * @param service 服務代碼
     * @param symbol 商品代碼
     */
    public ServiceSymbol(byte service, String symbol) {
        this.service = service;
        this.symbol = symbol;
    }

    public ServiceSymbol(JSONObject jo) {
        parseJson(jo);
    }

    public boolean containsNid(String nid) {
        return this.nids.contains(nid);
    }

    /**
     * Returns false for an nid already present, which lets markRead report only new marks.
     */
    public boolean addNid(String nid) {
        if (!this.nids.contains(nid)) {
            this.nids.add(nid);
            return true;
        }
        return false;
    }

    public boolean isValid() { return this.symbol != null && !this.symbol.isEmpty() && this.nids != null; }

    public JSONObject toJson() {
        if (!this.isValid()) return null;

        JSONObject jo = new JSONObject();
        JSONArray nidArray = new JSONArray(this.nids);
        try {
            // service is written as a string because parseJson reads it back with getString and
            // Byte.parseByte.
            jo.put(serviceKey, String.valueOf(this.service));
            jo.put(symbolKey, this.symbol);
            jo.put(nidKey, nidArray);
        } catch (JSONException ex) {
            DebugLog.logException("RDLog", ex);
        }
        return jo;
    }
}
