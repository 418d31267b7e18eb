/*
 * Describes one row of the K-line indicator settings dialog and ties it to a chart Style looked up
 * on a Panel. The constructor seeds the format, key, default, colour and enabled flag.
 * bindQuoteSetting then overwrites the colour, value and enabled flag from the Style it finds.
 * setChecked and setValue write straight through to that bound Style, so they rely on
 * bindQuoteSetting having found one. getText renders the row label from the format and the two
 * optional numbers.
 */
package melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData;

import android.graphics.Color;
import android.text.TextUtils;

import melreRen.fragment.MBkTa.IndicatorConfig;

import app.chart2.Panel;
import app.chart2.Style;

/**
 * 這個 Class 用來定義 K 線指標設定視窗當中，需要呈現的基本 UI 設定資訊。
 */

public class MBkTaSettingItem {
    public enum UiTaSettingType {
        Title,
        TitleColor,
        CheckTitleColor
    }

    public String key;
    private String format;
    private String value = "";
    public Integer defaultValue;
    private Integer color;
    private Boolean enabled;
    public Boolean checked;
    public Integer firstValue;
    public Integer secondValue;
    private UiTaSettingType type;
    Style quoteSetting = null;

    public MBkTaSettingItem(String format, String key, Integer defaultValue, Integer color, Boolean enabled, Integer firstValue, Integer secondValue, UiTaSettingType type) {
        this.format = format;
        this.key = key;
        this.defaultValue = defaultValue;
        this.color = color;
        this.enabled = enabled;
        // checked starts equal to enabled, but setChecked and bindQuoteSetting later update only
        // enabled, not checked.
        this.checked = enabled;
        this.secondValue = secondValue;
        this.firstValue = firstValue;
        this.type = type;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getColor() {
        return color;
    }

    /**
     * An empty or null format gives "-". A format containing %s receives both numbers, with "-"
     * for a null one, so "MA%s/%s" with 5 and null yields "MA5/-". Any other format is returned
     * unchanged.
     */
    public String getText() {
        if (true == TextUtils.isEmpty(format)) {
            return "-";
        }

        if (true == format.contains("%s")) {
            String firstT = "-";
            String secondT = "-";
            if (null != firstValue) {
                firstT = String.valueOf(firstValue);
            }
            if (null != secondValue) {
                secondT = String.valueOf(secondValue);
            }
            return String.format(format, firstT, secondT);
        }
        return format;
    }

    public UiTaSettingType getType() {
        return type;
    }

    public String getValue() {
        return this.value;
    }

    public void setChecked(boolean checked) {
        this.enabled = checked;
        quoteSetting.setEnabled(this.enabled);
    }

    public void setValue(String value) {
        this.value = value;
        // value must hold a decimal integer, because Integer.parseInt throws NumberFormatException
        // before anything reaches the Style.
        quoteSetting.setValue(Integer.parseInt(this.value));
    }

    // period 為 -1 時直接以 key 查詢設定，否則以 period 對應的群組查詢。
    public void bindQuoteSetting(int period, Panel panel) {
        if (panel == null) {
            return;
        }

        quoteSetting = -1 != period ? panel.getGroupedStyle(IndicatorConfig.getMaKeyForPeriod(period), this.key) : panel.getStyle(this.key);

        // When no Style is found, quoteSetting is left null and the colour, value and enabled flag
        // keep their earlier values.
        if (quoteSetting == null) {
            return;
        }

        // The Style colour is a string parsed by Color.parseColor, such as "#FF0000". An empty one
        // keeps the current colour.
        if (true != TextUtils.isEmpty(quoteSetting.getColor())) {
            this.color = Color.parseColor(quoteSetting.getColor());
        }
        if (quoteSetting.getValue() != null) {
            this.value = String.valueOf(quoteSetting.getValue());
        }
        // The default is used only when neither the Style nor an earlier setValue or bind has
        // filled value, which starts as "".
        if (true == TextUtils.isEmpty(this.value)) {
            this.value = String.valueOf(this.defaultValue.intValue());
        }
        this.enabled = quoteSetting.getEnabled();
    }
}
