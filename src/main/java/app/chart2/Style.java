/*
 * Holds one style's colour text, an optional integer value and an optional enabled flag, read from
 * and written to JSON under "cl", "val" and "e". Setters report to ProfileStore with source code 4
 * only when the value actually changes. The report uses the profile index given through attach.
 */
package app.chart2;

import org.json.JSONException;
import org.json.JSONObject;

public class Style {
    private Boolean _enabled = null;
    private String color = "";
    private Integer _value = null;
    private Host host = null;
    /**
     * Stays 0 until attach runs, so earlier changes report against profile 0.
     */
    private int index = 0;

    /**
     * Missing keys keep the defaults: an empty colour, and a null value and enabled flag.
     */
    public Style(JSONObject json) {
        if (json.has("cl")) {
            this.color = json.optString("cl", "");
        }
        if (json.has("val")) {
            this._value = Integer.valueOf(json.optInt("val"));
        }
        if (json.has("e")) {
            this._enabled = Boolean.valueOf(json.optBoolean("e"));
        }
    }

    private void notifyChanged() {
        ProfileStore.getInstance().persistAndNotify(4, this.index, true);
    }

    public String getColor() {
        return this.color;
    }

    public Boolean getEnabled() {
        return this._enabled;
    }

    public Integer getValue() {
        return this._value;
    }

    public void setColor(String color) {
        if (this.color != null && this.color.equals(color)) {
            return;
        }
        this.color = color;
        notifyChanged();
    }

    public void attach(Host host, int index) {
        this.host = host;
        this.index = index;
    }

    public void setEnabled(boolean enabled) {
        if (this._enabled == null || this._enabled.booleanValue() != enabled) {
            this._enabled = Boolean.valueOf(enabled);
            notifyChanged();
        }
    }

    public void setValue(Integer value) {
        // Passing null while the value is already null still counts as a change and notifies.
        if (this._value == null || !this._value.equals(value)) {
            this._value = value;
            notifyChanged();
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cl", this.color);
        // org.json drops a key when it is given null, so an unset value or enabled flag is left
        // out.
        json.put("val", this._value);
        json.put("e", this._enabled);
        return json;
    }

    public Style() {
    }
}
