/*
 * Renders one quote field as a large price plus up to two stacked fraction rows (numerator over
 * denominator, each pair split by a divider), with an optional trend arrow and a status
 * background. Callers feed it through bindQuote, which reads a field's display value and trend
 * from a SymbolQuote, or through updateQuoteDetail, which also picks an arrow drawable for offsets
 * 6, 7, 116 and 117. Both paths end in bindPriceInfo, which decides which child views show and
 * hides unused rows via setDetailVisibility. styleMainViews has to run before applyBarRange,
 * because it stores the ScreenAdapter that applyBarRange later hands to TextSizer.
 */
package melreRen.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midero.aBkManager.symbol.SymbolQuote;

import ui.TextSizer;
import com.midero.wellaBex.R;

import app.fraction.FractionFormatter;

import app.model.MixedNumber;

import app.colors.SymbolColors;

import layout.ScreenAdapter;

public class NewPriceView extends RelativeLayout {

    /**
     * Public so callers can reach the root layout; setStatusBackground and setGravityByAlign act
     * on it rather than on this view.
     */
    public RelativeLayout container;
    private TextView tvPrice, tvFirstDetail=null, tvSecondDetail=null, tvThirdDetail=null, tvFourthDetail=null, tvArrow;
    private View dividerTop = null, dividerBottom = null, bottomBar = null;
    /**
     * Set only by styleMainViews and null until then; applyBarRange passes it to TextSizer as it
     * stands.
     */
    public ScreenAdapter quoteStyler = null;

    public NewPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public NewPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    /**
     * Treats null and a lone dash as no value; bindPriceInfo uses it to decide whether a fraction
     * row has a denominator to show.
     */
    private boolean isValidValue(String value) {
        return value != null && value.equals("-") == false;
    }

    private void initViews() {
        // Inflates the layout into this view itself, so each findViewById below searches the
        // inflated children.
        RelativeLayout.inflate(getContext(), R.layout.newPriceView, this);
        container = (RelativeLayout) findViewById(R.id.container);
        tvPrice = (TextView) findViewById(R.id.priceText);
        tvFirstDetail = (TextView) findViewById(R.id.firstDetailText);
        dividerTop = (View) findViewById(R.id.topDivider);
        tvSecondDetail = (TextView) findViewById(R.id.secondDetailText);
        tvThirdDetail = (TextView) findViewById(R.id.thirdDetailText);
        dividerBottom = (View) findViewById(R.id.bottomDivider);
        tvFourthDetail = (TextView) findViewById(R.id.fourthDetailText);
        tvArrow = (TextView) findViewById(R.id.arrowText);
        bottomBar = (View) findViewById(R.id.bottomBar);
    }
    /**
     * Shows '#' followed by the whole part, or '#' alone when there is no whole part; a whole part
     * of "12.5" gives "#12.5". It overwrites whatever bindPriceInfo put in the price text.
     */
    private void setHashedPrice(MixedNumber mn) {
        String price = "#";
        if(mn.wholePart == null)
        {
            tvPrice.setText(price);
        }
        else {
            price += mn.wholePart;
            tvPrice.setText(price);
        }
    }
    /**
     * Level 0 shows the price and hides both fraction rows and dividers. Level 1 only blanks the
     * second row with INVISIBLE, so that row still takes up space and the first row keeps its
     * position. Any other level does nothing.
     */
    private void setDetailVisibility(int detailLevel) {
        switch (detailLevel) {
            case 0: // No detail fields
                tvPrice.setVisibility(VISIBLE);
                tvFirstDetail.setVisibility(GONE);
                dividerTop.setVisibility(GONE);
                tvSecondDetail.setVisibility(GONE);
                tvThirdDetail.setVisibility(GONE);
                dividerBottom.setVisibility(GONE);
                tvFourthDetail.setVisibility(GONE);
                break;
            case 1: // Second row of detail fields
                tvThirdDetail.setVisibility(INVISIBLE);
                dividerBottom.setVisibility(INVISIBLE);
                tvFourthDetail.setVisibility(INVISIBLE);
                break;
        }
    }
    public boolean hasFullPrice() {
        // True when the price text has six or more characters, counting a prefix such as '#';
        // applyBarRangeIfEmpty shrinks text to width only in that case.
        return tvPrice.getText().length() >= 6;
    }
    /**
     * Shortcut for a non-futures view with the arrow to the right of its text (icon position 0).
     */
    public void updateQuote(SymbolQuote quote, int offset, Context context, int iconSize) {
        updateQuoteDetail(quote, offset, context, iconSize,  0, false);
    }
    public void updateQuoteDetail(SymbolQuote quote, int offset, Context context, int iconSize, int iconPosition, boolean isFutures) {
        int trend = quote.getTrendState(offset);
        // Only offsets 6, 7, 116 and 117 are handled; any other offset leaves the view untouched.
        switch (offset) {
            case 6:
            case 7:
            case 116:
            case 117:
                setAllTextColor(SymbolColors.getTrendColor(trend));
                String quoteValue = quote.getDisplayText(offset);
                MixedNumber mn = quote.getDisplayField(offset);
                boolean isFractionCode = FractionFormatter.isFractionCode((short) quote.getFieldFlag(offset));
                // For offset 116 the highlight check reads the trend of field 83; for every other
                // offset it reads field 0.
                int futuresTrend = quote.getTrendState(offset == 116 ? 83 : 0);
                switch (offset) {
                    case 7:
                    case 117:
                        // An empty display text returns before anything is bound, so the previous
                        // price stays on screen.
                        if (quoteValue.length() <= 0) return; 
                        if (trend == 0 || trend == 1) quoteValue = (quoteValue.substring(1, quoteValue.length()));
                        break;
                    default:
                        tvArrow.setVisibility(VISIBLE);
                        // With a display field its formatted value replaces the raw text; without
                        // one an empty MixedNumber is used, so the code below has an object to
                        // bind and write into.
                        if (mn != null) quoteValue = mn.toDisplayValue();
                        else mn = new MixedNumber();
                        // An empty value binds the field with fractions disabled and returns
                        // before any arrow is chosen.
                        if (quoteValue.length() <= 0) {
                            bindPriceInfo(mn, false); // Bind and exit if no quoteValue
                            return;
                        }
                        // Padding is 30 percent of the icon size, 10 for a 35-pixel icon; the
                        // flat-icon case below widens it to 1.5 times, which is 52 for the same
                        // size.
                        tvPrice.setCompoundDrawablePadding((int) (iconSize * 0.30d));
                        Drawable drawable = null;
                        switch(trend) {
                            case 0:
                                drawable = context.getResources().getDrawable(R.drawable.riseArrow);
                                // On a futures view, a rising trend whose futures trend is 3 gets
                                // the highlighted arrow, and all text turns light gray, overriding
                                // the trend colour set above.
                                if (isFutures && futuresTrend == 3) {
                                    drawable = context.getResources().getDrawable(R.drawable.riseArrowHighlight);
                                    setAllTextColor(SymbolColors.colorLightGray);
                                }
                                // Unless the field uses a fraction code, the first character of
                                // the value is dropped, so "+12.5" becomes "12.5"; that string
                                // becomes the whole part at the end of this branch.
                                if (isFractionCode == false) quoteValue = (quoteValue.substring(1, quoteValue.length()));
                                break;
                            case 1:
                                drawable = context.getResources().getDrawable(R.drawable.fallArrow);
                                if (isFutures && futuresTrend == 4) {
                                    drawable = context.getResources().getDrawable(R.drawable.fallArrowHighlight);
                                    setAllTextColor(SymbolColors.colorLightGray);
                                }
                                if (isFractionCode == false) quoteValue = (quoteValue.substring(1, quoteValue.length()));
                                break;
                            case 2:
                                drawable = context.getResources().getDrawable(R.drawable.flatIcon);
                                tvPrice.setCompoundDrawablePadding((int) (iconSize * 1.5d));
                                break;
                        }
                        // setCompoundDrawables draws with the drawable's current bounds, unlike
                        // the WithIntrinsicBounds variant, so a square of iconSize is set here
                        // first.
                        drawable.setBounds(0, 0, iconSize, iconSize);
                        // Positions 1, 2 and 3 put the arrow left of, above and below the text; 0
                        // and any other value put it on the right.
                        switch (iconPosition) {
                            case 1: tvArrow.setCompoundDrawables(drawable, null, null, null); break;
                            case 2: tvArrow.setCompoundDrawables(null, drawable, null, null); break;
                            case 3: tvArrow.setCompoundDrawables(null, null, null, drawable); break;
                            case 0: default: tvArrow.setCompoundDrawables(null, null, drawable, null); break;
                        }
                        // Fraction-coded fields keep the whole part their formatter produced, with
                        // no character stripped.
                        if (isFractionCode == false) mn.wholePart = quoteValue;
                        break;
                }
                // Every handled offset with a non-empty value ends here, with fractions enabled.
                bindPriceInfo(mn, true);
                break;
        }
    }
    /**
     * Only statuses 0 and 1 change the background; any other status keeps the current one, and
     * iconSize is not read.
     */
    public void setStatusBackground(byte status, int iconSize) {
        switch (status) {
            case 0:
                container.setBackgroundResource(R.color.positiveBackground);
                break;
            case 1:
                container.setBackgroundResource(R.color.negativeBackground);
                break;
        }
    }
    public void bindQuote(SymbolQuote quote, int offset, int iconSize, boolean withDetail) {
        // Every bind hides the arrow; only updateQuoteDetail shows it again.
        tvArrow.setVisibility(GONE);
        if (quote == null) { // Missing quote
            // A missing quote shows a dash in the trend-2 colour and touches only the price text,
            // so the detail rows keep their previous content.
            tvPrice.setTextColor(SymbolColors.getTrendColor(2));
            tvPrice.setText("-");
            return;
        }
        int trend = quote.getTrendState(offset);
        if (tvPrice == null) return;
        // When bit 8 of the field's flags is set, the field is bound and the container background
        // follows the trend: trends 3 and 4 map to status 0 and 1, and any other trend clears the
        // container and price backgrounds.
        if ((8 & quote.getField(offset).flags) != 0) { // Field is dirty
            setAllTextColor(SymbolColors.getTrendColor(trend));
            MixedNumber mn = quote.getDisplayField(offset);
            bindPriceInfo(mn, withDetail);
            // For field 83 with a value, the price text is replaced by the '#' form from
            // setHashedPrice.
            if (offset == 83 && quote.getDisplayText(offset) != "-") {
                setHashedPrice(mn);
            }
            if (trend == 3) {
                setStatusBackground((byte)0, iconSize);
            } else if (trend == 4) {
                setStatusBackground((byte)1, iconSize);
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
                tvPrice.setBackgroundColor(Color.TRANSPARENT);
            }
            return;
        }
        // Without that flag, offsets 6, 7, 116 and 117 are bound and coloured without touching
        // backgrounds; every other offset first clears all child backgrounds.
        switch (offset) {
            case 7:
            case 117:
            case 6:
            case 116:
                bindPriceInfo(quote.getDisplayField(offset), withDetail);
                setAllTextColor(SymbolColors.getTrendColor(trend));
                break;
            default:
                setAllBackgroundColor(Color.TRANSPARENT);
                setAllTextColor(SymbolColors.getTrendColor(trend));
                MixedNumber mixedNemberObj = quote.getDisplayField(offset);
                bindPriceInfo(mixedNemberObj, withDetail);
                if (offset == 83 && quote.getDisplayText(offset) != "-") {
                    setHashedPrice(mixedNemberObj);
                }
                break;
        }
    }
    public void bindQuoteDefault(SymbolQuote quote, int offset) {
        // Binds with an icon size of 5 and fractions enabled.
        bindQuote(quote, offset, 5, true);
    }
    /**
     * Covers the price, the detail texts and the dividers, but not the container or the arrow.
     */
    public void setAllBackgroundColor(int colorValue) {
        tvPrice.setBackgroundColor(colorValue);
        tvFirstDetail.setBackgroundColor(colorValue);
        dividerTop.setBackgroundColor(colorValue);
        tvSecondDetail.setBackgroundColor(colorValue);
        tvThirdDetail.setBackgroundColor(colorValue);
        dividerBottom.setBackgroundColor(colorValue);
        tvFourthDetail.setBackgroundColor(colorValue);
    }
    /**
     * Layout adaptation runs on all detail views and both dividers; text scaling then runs on the
     * four detail texts only.
     */
    public void styleDetailViews(ScreenAdapter styler, double quoteFontScale) {
        styler.adaptView(tvFirstDetail);
        styler.adaptView(tvThirdDetail);
        styler.adaptView(tvSecondDetail);
        styler.adaptView(tvFourthDetail);
        styler.adaptView(dividerTop);
        styler.adaptView(dividerBottom);
        styler.adaptTextViewText(quoteFontScale, tvFirstDetail);
        styler.adaptTextViewText(quoteFontScale, tvSecondDetail);
        styler.adaptTextViewText(quoteFontScale, tvThirdDetail);
        styler.adaptTextViewText(quoteFontScale, tvFourthDetail);
    }
    public void setGravityByAlign(int align) {
        switch (align) {
            case 0: container.setGravity(Gravity.CENTER); break; // Middle Align
            case 1: container.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); break; // Left Align
            case 2: container.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT); break; // Right Align
        }
    }
    public void styleMainViews(ScreenAdapter styler, double quoteFontScale) {
        // Kept for later applyBarRange calls.
        quoteStyler = styler;
        styler.adaptView(tvPrice);
        styler.adaptView(tvArrow);
        styler.adaptTextViewText(quoteFontScale, tvPrice);
        styler.adaptTextViewText(quoteFontScale, tvArrow);
        styler.adaptView(bottomBar);
    }
    /**
     * The dividers take the text colour as their background, so the fraction bars match the
     * digits.
     */
    public void setAllTextColor(int colorValue) {
        tvPrice.setTextColor(colorValue);
        tvFirstDetail.setTextColor(colorValue);
        dividerTop.setBackgroundColor(colorValue);
        tvSecondDetail.setTextColor(colorValue);
        tvThirdDetail.setTextColor(colorValue);
        dividerBottom.setBackgroundColor(colorValue);
        tvFourthDetail.setTextColor(colorValue);
    }
    /**
     * With fractions enabled and present, the whole part shows only when it is neither "-" nor
     * "0", so a value of 0 and 1/4 shows just 1/4, and each fraction row shows when its
     * denominator is valid. Otherwise only the whole part is shown and both rows are hidden.
     */
    public void bindPriceInfo(MixedNumber mn, boolean enableFraction) {
        if (mn == null) {
            tvPrice.setText("-");
            setDetailVisibility(0); // Hide detail fields
            return;
        }
        if (true == enableFraction) {
            if (true == mn.hasFraction()) {
                if (mn.wholePart.equals("-") == false && mn.wholePart.equals("0") == false) { tvPrice.setVisibility(VISIBLE); tvPrice.setText(mn.wholePart); }
                else tvPrice.setVisibility(GONE);
                if (true == isValidValue(mn.denominator)) {
                    tvFirstDetail.setVisibility(VISIBLE);
                    tvSecondDetail.setVisibility(VISIBLE);
                    dividerTop.setVisibility(VISIBLE);
                    tvFirstDetail.setText(mn.numerator);
                    tvSecondDetail.setText(mn.denominator);
                } else setDetailVisibility(0); // Hide detail fields
                if(true == isValidValue(mn.secondDenominator)) {
                    tvThirdDetail.setVisibility(VISIBLE);
                    tvFourthDetail.setVisibility(VISIBLE);
                    dividerBottom.setVisibility(VISIBLE);
                    tvThirdDetail.setText(mn.secondNumerator);
                    tvFourthDetail.setText(mn.secondDenominator);
                } else setDetailVisibility(1); // Hide second detail row
                // Returns early so the hide call at the end does not undo the rows just shown.
                return;
            } else { // NO FRACTION
                if (mn.wholePart == null) tvPrice.setText("-");
                else {
                    if (mn.wholePart.equals("M")) { // Market Price
                        tvPrice.setText("市價");
                    } else {
                        tvPrice.setText(mn.wholePart);
                    }
                }
            }
        } else {
            // With fractions disabled the whole part is shown without any market-price or dash
            // handling.
            tvPrice.setText(mn.wholePart);
        }
        // Each path that reaches here shows no fraction rows.
        setDetailVisibility(0); // Hide detail fields
    }
    // Manage main TextView sizing (get that big text!)
    public void applyBarRange(int destWidth, int destHeight, double barRangeMin, double barRangeMax) {
        // Fits the price text into the given box between the two size bounds, using the styler
        // stored by styleMainViews.
        TextSizer.fitToBox(this.quoteStyler, this.tvPrice, destWidth, destHeight, barRangeMin, barRangeMax);
    }
    public void applyBarRangeIfEmpty(ScreenAdapter styler, double barRangeMin, double barRangeMax, int barRangeWidth) {
        if (this.tvSecondDetail == null) {
            if (true == this.hasFullPrice()) {
                TextSizer.fitToWidth(styler, this.tvPrice, barRangeWidth, barRangeMin, barRangeMax);
            }
        }
        // Shrinks the price to the width only when no denominator is shown (empty or "-") and the
        // price has at least six characters.
        if (true == this.tvSecondDetail.getText().toString().isEmpty() || true == this.tvSecondDetail.getText().toString().equals("-")) {
            if (true == this.hasFullPrice()) {
                TextSizer.fitToWidth(styler, this.tvPrice, barRangeWidth, barRangeMin, barRangeMax);
            }
        }
    }
    /** Fits the price into the width given, when no fraction is shown (see applyBarRangeIfEmpty). */
    public void fitTextSize(ScreenAdapter styler, double maxSize, double minSize, int width) {
        applyBarRangeIfEmpty(styler, maxSize, minSize, width);
    }
    public void setBottomBarVisible(boolean visible)
    {
        // Hiding uses INVISIBLE, so the bar keeps its space and the layout does not shift.
        bottomBar.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }
}
