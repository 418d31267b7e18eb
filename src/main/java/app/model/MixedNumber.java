/*
 * Holds a number as strings, a whole part plus up to two fractions, and renders it as plain text.
 * Each fraction is built as HTML sup/sub markup around a fraction-slash entity, then
 * Html.fromHtml(...).toString() strips the markup, so wholePart "3" with 1 over 2 becomes "3 1⁄2".
 * A whole part of "-" or null stands for no whole part.
 */
package app.model;

import android.text.Html;

public class MixedNumber {
    public String wholePart = "-";
    public String numerator = null;
    public String denominator = null;
    public String secondNumerator = null;
    public String secondDenominator = null;
    public String label = null;

    public MixedNumber() {
    }

    /**
     * A fraction part counts only when both strings are non-null and non-empty and the bottom is
     * not "-"; hasFraction checks just for non-null.
     */
    private boolean isFractionPart(String top, String bottom) {
        if (top != null && !top.equals("") && bottom != null && !bottom.equals("")) {
            return !bottom.equals("-");
        } else {
            return false;
        }
    }

    public boolean hasFraction() {
        return this.denominator != null && this.numerator != null;
    }

    /**
     * Zero whole parts ("0" or "0.0") are hidden only when a fraction is present, so "0" alone
     * displays as "0".
     */
    public String toDisplayText() {
        String text;
        if (this.hasFraction()) {
            String whole = this.wholePart;
            if (whole == null || whole.equals("-") || this.wholePart.equals("0") || this.wholePart.equals("0.0")) {
                text = "-";
            } else {
                text = this.wholePart;
            }
        } else {
            String whole = this.wholePart;
            if (whole == null || whole.equals("-")) {
                text = "-";
            } else {
                text = this.wholePart;
            }
        }

        if (true == this.isFractionPart(this.numerator, this.denominator)) {
            // With no whole part the result starts with a space, as in " 1⁄2"; the second fraction
            // is only considered when the first one is valid.
            text = Html.fromHtml(!text.equals("-") ? text + " <sup>" + this.numerator + "</sup>&frasl;<sub>" + this.denominator + "</sub>" : " <sup>" + this.numerator + "</sup>&frasl;<sub>" + this.denominator + "</sub>").toString();
            if (true == this.isFractionPart(this.secondNumerator, this.secondDenominator)) {
                text = Html.fromHtml(!text.equals("-") ? text + " <sup>" + this.secondNumerator + "</sup>&frasl;<sub>" + this.secondDenominator + "</sub>" : " <sup>" + this.secondNumerator + "</sup>&frasl;<sub>" + this.secondDenominator + "</sub>").toString();
            }
        }

        return text;
    }

    public String toDisplayValue() {
        String whole = this.wholePart;
        String text;
        // Unlike toDisplayText, a zero whole part is hidden even without a fraction, giving "-".
        if (whole != null && !whole.equals("-") && !this.wholePart.equals("0") && !this.wholePart.equals("0.0")) {
            text = this.wholePart;
        } else {
            text = "-";
        }

        if (true == this.isFractionPart(this.numerator, this.denominator)) {
            text = Html.fromHtml(!text.equals("-") ? text + " <sup>" + this.numerator + "</sup>&frasl;<sub>" + this.denominator + "</sub>" : " <sup>" + this.numerator + "</sup>&frasl;<sub>" + this.denominator + "</sub>").toString();
            if (true == this.isFractionPart(this.secondNumerator, this.secondDenominator)) {
                text = Html.fromHtml(!text.equals("-") ? text + " <sup>" + this.secondNumerator + "</sup>&frasl;<sub>" + this.secondDenominator + "</sub>" : " <sup>" + this.secondNumerator + "</sup>&frasl;<sub>" + this.secondDenominator + "</sub>").toString();
            }
        }

        return text;
    }
}
