/*
 * Wraps one JSON object and reads each field on demand with the opt getters, so nothing is parsed
 * or checked up front and every call reads the object again.
 */
package order;

import org.json.JSONObject;

/**
 * Reads one entry of a cloud custom-order list ("自設"): the symbol's service type, code and name,
 * its level and its ratio. Missing keys read as 0 or "".
 */
public class OrderItemParser {
    private final JSONObject json;

    public OrderItemParser(JSONObject json) {
        this.json = json;
    }

    public int getType() {
        return json.optInt("Type");
    }

    public String getCode() {
        return json.optString("Code");
    }

    public String getName() {
        return json.optString("Name");
    }

    public int getLevel() {
        return json.optInt("Level");
    }

    public double getRatio() {
        // An absent or non-numeric Ratio gives 0.0.
        return json.optDouble("Ratio", 0.0D);
    }
}
