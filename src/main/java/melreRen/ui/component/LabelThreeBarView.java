/*
 * Shows a two-part bar with a value label and a count label on each side, set up from XML
 * attributes. Construction inflates the layout, finds the child views and scales them through the
 * shared adapter, then reads the attributes, which write into those views. setValues turns two
 * counts into left and right ratios for the bar and, when enabled, percentage labels. A colour
 * style chooses the bar and label colours.
 */
package melreRen.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class LabelThreeBarView extends ConstraintLayout {

    protected static final ColorStyle DEFAULT_STYLE = ColorStyle.RED_GREEN;

    protected ThreeBarView bar;
    protected TextView leftValueLabel;
    protected TextView rightValueLabel;

    protected TextView leftCountLabel;
    protected TextView rightCountLabel;

    /**
     * Null when the colorStyle attribute matches no enum value.
     */
    protected ColorStyle colorStyle = DEFAULT_STYLE;
    /**
     * When true, the value labels take the colour style instead of keeping their layout colour.
     */
    protected boolean colorLabels = false;
    private boolean showPercent = false;

    public LabelThreeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LabelThreeBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    protected void findViews() {
        leftValueLabel = (TextView) findViewById(R.id.left_label);
        rightValueLabel = (TextView) findViewById(R.id.right_label);
        leftCountLabel = (TextView) findViewById(R.id.left_count);
        rightCountLabel = (TextView) findViewById(R.id.right_count);
        bar = (ThreeBarView) findViewById(R.id.three_bar);
    }

    protected void applyAttributes(AttributeSet attrs) {
        // The typed array is recycled straight after reading, before any view is touched.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LabelThreeBarView);
        showPercent = attributes.getBoolean(R.styleable.LabelThreeBarView_showPercent, false);
        String leftLabel = attributes.getString(R.styleable.LabelThreeBarView_leftLabel);
        String rightLabel = attributes.getString(R.styleable.LabelThreeBarView_rightLabel);
        colorLabels = attributes.getBoolean(R.styleable.LabelThreeBarView_colorLabels, false);
        // The attribute integer is matched against each style's attrValue; when the attribute is
        // absent, the RED_GREEN value is used.
        int colorStyleAttr = attributes.getInt(R.styleable.LabelThreeBarView_colorStyle, DEFAULT_STYLE.attrValue);
        colorStyle = ColorStyle.getColorStyle(colorStyleAttr);
        attributes.recycle();

        setLeftLabel(leftLabel);
        setRightLabel(rightLabel);
        // Starts in the empty state, which greys the labels; the colorLabels check below then
        // recolours them with the chosen style.
        setValues(0, 0);

        if (colorLabels) {
            setLabelColor(colorStyle);
        }

        if (colorStyle != null) {
            // Each gradient runs vertically from 0 to the bar's layout height with the same start
            // and end colour, which gives a solid fill for each side.
            bar.setGradients(
                    new LinearGradient(0, 0, 0,
                            bar.getLayoutParams().height, colorStyle.leftColor, colorStyle.leftColor, Shader.TileMode.CLAMP),
                    new LinearGradient(0, 0, 0,
                            bar.getLayoutParams().height, colorStyle.rightColor, colorStyle.rightColor, Shader.TileMode.CLAMP));
        }

        bar.invalidate();
    }

    private void setLabelColor(ColorStyle colorStyle) {
        leftValueLabel.setTextColor(colorStyle.leftColor);
        rightValueLabel.setTextColor(colorStyle.rightColor);
    }

    protected void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.label_three_bar_view, this);
        findViews();
        applyStyles();
        applyAttributes(attrs);
    }

    protected void applyStyles() {
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptTextView(leftValueLabel);
        adapter.adaptTextView(rightValueLabel);
        adapter.adaptTextView(leftCountLabel);
        adapter.adaptTextView(rightCountLabel);
        adapter.adaptView(bar);
    }

    /**
     * Zero for both sides would divide by zero, so it is shown as 50/50 in grey with zero counts
     * and returns without calling invalidate.
     */
    public void setValues(int firstValue, int secondValue) {
        if (firstValue == 0 && secondValue == 0) {
            bar.setRatios(0.5f, 0.5f);
            setLabelColor(ColorStyle.GREY_GREY);
            leftCountLabel.setText(String.valueOf(firstValue));
            rightCountLabel.setText(String.valueOf(secondValue));
            // Percent text is written only when showPercent is set; otherwise each label keeps its
            // attribute text.
            if (showPercent) {
                setLeftLabel(ThreeBarView.formatPercent(0.5f));
                setRightLabel(ThreeBarView.formatPercent(0.5f));
            }
            return;
        }

        // Restores the style colours that an earlier all-zero call may have replaced with grey.
        if (colorLabels) {
            setLabelColor(colorStyle);
        }

        leftCountLabel.setText(String.valueOf(firstValue));
        rightCountLabel.setText(String.valueOf(secondValue));

        // Summing into a float makes the divisions fractional. For example, 3 and 1 give a total
        // of 4, so left is 0.75 and right is 0.25.
        float total = firstValue + secondValue;
        float left = firstValue / total;
        float right = secondValue / total;

        bar.setRatios(left, right);
        bar.invalidate();
        if (showPercent) {
            setLeftLabel(ThreeBarView.formatPercent(left));
            setRightLabel(ThreeBarView.formatPercent(right));
        }
    }

    /**
     * Null is ignored, so a missing attribute keeps the label's text from the layout.
     */
    public void setLeftLabel(String leftLabel) {
        if (leftLabel == null) {
            return;
        }
        leftValueLabel.setText(leftLabel);
    }

    public void setRightLabel(String rightLabel) {
        if (rightLabel == null) {
            return;
        }
        rightValueLabel.setText(rightLabel);
    }

    public enum ColorStyle {
        RED_GREEN(0, Color.parseColor("#DE3132"), Color.parseColor("#5DEA41")),
        ORANGE_GREY(1, Color.parseColor("#F49202"), Color.parseColor("#A0B8CB")),
        GREY_GREY(2, Color.parseColor("#A0B8CB"), Color.parseColor("#A0B8CB"));

        /**
         * getColorStyle compares this with the colorStyle attribute's integer.
         */
        final int attrValue;
        final int leftColor;
        final int rightColor;

        ColorStyle(int attrValue, int leftColor, int rightColor) {
            this.attrValue = attrValue;
            this.leftColor = leftColor;
            this.rightColor = rightColor;
        }

        /**
         * Linear search over all styles; returns null for an unknown value.
         */
        public static ColorStyle getColorStyle(int value) {
            for (ColorStyle actual : ColorStyle.values()) {
                if (value == actual.attrValue) {
                    return actual;
                }
            }

            return null;
        }
    }
}
