/*
 * Shows two text labels stacked around a dividing line, inflated from a layout into this
 * LinearLayout. The constructors find the child views and fit both labels' text size to the view
 * width through the shared screen adapter. setWidth changes the layout width and refits, and the
 * colour setters apply one colour to the labels and the line.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.TextSizer;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

public class FractionView extends LinearLayout {

    private LinearLayout container = null;
    private TextView topLabel = null;
    private TextView bottomLabel = null;
    private View middleLine = null;
    private boolean checkEffect = true;
    private ScreenAdapter textStyler = null;

    public FractionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FractionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.fraction_view, this);
        container = (LinearLayout) findViewById(R.id.fraction_container);
        topLabel = (TextView) findViewById(R.id.fraction_top);
        middleLine = findViewById(R.id.fraction_line);
        bottomLabel = (TextView) findViewById(R.id.fraction_bottom);
        textStyler = ScreenAdapter.getInstance(getContext());
        // The view has not been laid out yet, so getWidth() returns 0 for this first fit.
        setContentWidth(getWidth());
    }


    private void setContentWidth(int width) {
        if (textStyler == null) {
            return;
        }
        // Both labels get identical width and bounds.
        TextSizer.fitTextSize(textStyler, topLabel, width, 12d, 8d);
        TextSizer.fitTextSize(textStyler, bottomLabel, width, 12d, 8d);
    }

    /**
     * Only the two labels take the colour; super is not called, so the root view and the middle
     * line keep their own backgrounds.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        bottomLabel.setBackgroundColor(backgroundColor);
        topLabel.setBackgroundColor(backgroundColor);
    }

    public void setCheckEffect(boolean checkEffect) {
        this.checkEffect = checkEffect;
    }

    public void setColor(int color) {
        bottomLabel.setTextColor(color);
        middleLine.setBackgroundColor(color);
        topLabel.setTextColor(color);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it separately for each child.
     */
    public void setColorbyId(int color) {
        bottomLabel.setTextColor(getResources().getColor(color));
        middleLine.setBackgroundColor(getResources().getColor(color));
        topLabel.setTextColor(getResources().getColor(color));
    }

    public void setWidth(int width) {
        // Needs layout params to exist, so the view must already have them from its parent or from
        // inflation; the params object is changed in place.
        getLayoutParams().width = width;
        setContentWidth(width);
    }
}
