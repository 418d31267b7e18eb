/*
 * Carries a portfolio-add request as a command, service and callback string plus a Data object
 * that holds a list of stock identifiers; the class and Data both implement Serializable so they
 * can travel in an Intent extra. Only the data field carries Gson's Expose and SerializedName
 * annotations. PortfolioAddActivity reads the service string and fills in serviceId before
 * building one symbol item per stock.
 */
package wellaBex.activity.OpenSecuritiesZone.data;

import wellaBex.ui.dialog.stockmanage.data.SkipSerialize;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 加入投組
 * */
public class AddToPortfoliosData implements Serializable {

    /**
     * The constructor does not set this, so it stays 0 until setServiceId is called.
     */
    @SkipSerialize
    private byte serviceId;
    private String cmd;
    private String callback;
    private String service;

    @Expose
    @SerializedName("data")
    public Data data;

    public AddToPortfoliosData(String cmd, String service, String callback, Data data) {
        this.cmd = cmd;
        this.callback = callback;
        this.service = service;
        this.data = data;
    }

    public String getCallback() {
        return callback;
    }

    public String getCmd() {
        return cmd;
    }

    public Data getData() {
        return data;
    }

    public String getService() {
        return service;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    public static class Data implements Serializable {

        /**
         * PortfolioAddActivity turns each string into the identifier of one SymbolGroupItem.
         */
        public List<String> stocks;

        public Data(List<String> stocks) {
            this.stocks = stocks;
        }

        public List<String> getStocks() {
            return stocks;
        }

        public void setStocks(List<String> stocks) {
            this.stocks = stocks;
        }
    }
}
