/*
 * Compound view that inflates the priceView layout into itself and keeps references to its price
 * container, two text labels and two FractionView children. Both constructors call initViews, so
 * the references are set once construction finishes.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.wellaBex.R;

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
    
    
    private void initViews()
    {
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.priceView, this);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        leftLabel = (TextView) findViewById(R.id.priceLeftText);
        leftFraction = (FractionView) findViewById(R.id.priceLeftFraction);
        rightFraction = (FractionView) findViewById(R.id.priceRightFraction);
        rightLabel = (TextView) findViewById(R.id.priceRightText);
    }
}
