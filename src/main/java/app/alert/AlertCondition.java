/*
 * Holds one alert rule (a service id, symbol, item name, operator code and threshold) and converts
 * it to and from a JSON object and to a SymbolObj. The JSON constructor reads fields leniently and
 * stores the threshold negated for the two UPDOWN items with operator 2. toJson writes the stored
 * sign back, so a load, save and reload keeps the value. The format methods print the magnitude
 * and add the sign separately. equals decides which rules AlertConditionGroup treats as
 * duplicates.
 */
package app.alert;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

/**
 * Single alarm condition.
 */
public class AlertCondition {

    public AlertCondition(byte serviceId,String symbolId, String symbolName, String items, int operator, double number)
    {
         this.serviceId = serviceId;
         this.symbolId = symbolId;
        this.symbolName = symbolName;
         this.items = items;
         this.operator = operator;
         this.number = number;
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for ServiceID and Operator, empty strings for
     * text, and NaN for Number. ServiceID is narrowed to a byte.
     */
    public AlertCondition(JSONObject jsonObject) {
        this.serviceId = (byte) jsonObject.optInt("ServiceID");
        this.symbolId = jsonObject.optString("SymbolID", "");
        this.symbolName = jsonObject.optString("SymbolName", "");
        this.items = jsonObject.optString("Items", "");
        this.operator = jsonObject.optInt("Operator");
        this.number = jsonObject.optDouble("Number");

        // For UPDOWNPRICE or UPDOWNRATIO with operator 2, a positive threshold is stored negative,
        // e.g. Number 1.5 becomes -1.5. Zero and already negative values are kept as they are.
        if (
                (this.items.equals("UPDOWNPRICE") && this.operator == 2) ||
                        (this.items.equals("UPDOWNRATIO") && this.operator == 2)
                ) {
            if (this.number > 0) {
                this.number = 0 - this.number;
            }
        }
    }

    /**
     *  Alert service ID
     */
    private byte serviceId;
    /**
     *  Symbol ID
     */
    private String symbolId;
    /**
     *  Symbol Name
     */
    private String symbolName;
    /**
     *  Alert items
     */
    private String items;
    /**
     *  Operator
     */
    private int operator;
    /**
     *  Number
     */
    private double number;

    /**
     * Arguments are passed in the order id, name, service id.
     */
    public SymbolObj toSymbolObj() {
        return new SymbolObj(getSymbolId(), getSymbolName(), getServiceId());
    }

    /**
     * Serialization is the process of translating data structures into a format that can be stored or transmitted
     * across different computing environments while preserving it's operational characteristics.
     * JSON:  JavaScript Object Notation
     * Javascript Object contains name-values
     */
    JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("ServiceID", this.getServiceId());
            jsonObj.put("SymbolID", this.getSymbolId());
            jsonObj.put("SymbolName", this.getSymbolName());
            jsonObj.put("Items", this.getItems());
            jsonObj.put("Operator", this.getOperator());
            jsonObj.put("Number", this.number);
            
        }
        catch (JSONException e)
        {
            DebugLog.logException("RDLog", e);
        }
    
        return jsonObj;
    }
    
    public String getItems()
    {
        return items;
    }

    /**
     * The sign comes from the stored value and the digits from formatNumber, e.g. -1.25 with 1
     * digit gives "-1.3".
     */
    public String formatSignedNumber(int digits)
    {
        String number = formatNumber(digits);
        return String.format("%s%s", this.number < 0 ? "-" : "", number);
    }

    /**
     * With nDigit >= 0 the magnitude is rounded half-up to at most nDigit decimals, with trailing
     * zeros dropped (2.50 with 2 digits gives "2.5"). A negative nDigit returns Double.toString of
     * the magnitude, such as "2.0".
     */
    public String formatNumber(int nDigit) {
        if (nDigit >= 0) {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            df.setMaximumFractionDigits(nDigit);
            return df.format(Math.abs(number));
        } else {
            return Double.toString(Math.abs(Math.abs(number)));
        }
    }

	@Override
	public boolean equals(Object another)
    {
        // Equality uses service id, symbol id ignoring case, items and operator. Symbol name and
        // threshold are not compared, so rules that differ only in threshold count as duplicates.
        // Otherwise the result falls back to identity.
        AlertCondition anotherCondition = (AlertCondition)another;

        if (
                serviceId == anotherCondition.getServiceId() &&
                        symbolId.equalsIgnoreCase(anotherCondition.getSymbolId()) &&
                        items.equals(anotherCondition.getItems()) &&
                        operator == anotherCondition.getOperator()
                ) {
            return true;
        }

        return super.equals(another);
	}

    public int getOperator()
    {
        return operator;
    }

    
    public byte getServiceId() {
        return serviceId;
    }

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    
    public String getSymbolId() {
        return symbolId;
    }

    public String getSymbolName() {
        return symbolName;
    }
}
