package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ViewIds;

/**
 * Compound price view made of labels on each side and two FractionView parts, filled from the
 * price layout.
 */
public class PriceView extends LinearLayout
{
    
    private LinearLayout priceLayout;
    private TextView leftLabel;
    private FractionView leftFraction;
    private FractionView rightFraction;
    private TextView rightLabel;
    
    
    public PriceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }
    
    
    public PriceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    
    /**
     * The layout must define all five ids; a missing id leaves its field null, and a wrong view
     * type throws on the cast.
     */
    private void initViews()
    {
        inflate(getContext(), LayoutIds.priceView, this);
        priceLayout = (LinearLayout) findViewById(ViewIds.priceLayout);
        leftLabel = (TextView) findViewById(ViewIds.priceLeftText);
        leftFraction = (FractionView) findViewById(ViewIds.priceLeftFraction);
        rightFraction = (FractionView) findViewById(ViewIds.priceRightFraction);
        rightLabel = (TextView) findViewById(ViewIds.priceRightText);
    }
}
