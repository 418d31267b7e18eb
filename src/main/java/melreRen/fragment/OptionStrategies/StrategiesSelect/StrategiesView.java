/*
 * A strategy tile: a horizontal layout that inflates view_strategies, scales its content, title
 * and check views, and paints the item's drawable as its background. A tap on the title is
 * reported to the ClickListener as a hint tap, and a tap on the check view as a plain tap; both
 * carry the item. setSelected swaps the background between the item's normal and selected
 * drawables.
 */
package melreRen.fragment.OptionStrategies.StrategiesSelect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import strategy.StrategyItem;

public class StrategiesView extends LinearLayout implements View.OnClickListener {
//=========================================================================================
////////////////// => UI Components
//=========================================================================================
    private View titleView;
    private View checkView;


//=========================================================================================
////////////////// => Data Members
//=========================================================================================
    private StrategyItem data;
    /**
     * Set by the owner after construction. Until then, taps still reach the analytics helper but
     * go nowhere else.
     */
    private ClickListener clickListener = null;
//=========================================================================================
////////////////// => Constructor / Initialize
//=========================================================================================
    public StrategiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public StrategiesView(Context context, StrategyItem item) {
        super(context);
        data = item;
        setupViews(context);
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.view_strategies, this);

        this.titleView = findViewById(R.id.strategies_title);
        this.checkView = findViewById(R.id.strategies_check);

        // Each inflated part is scaled through ScreenAdapter so the tile matches the screen.
        ScreenAdapter.getInstance(context).adaptView(findViewById(R.id.strategies_content));
        ScreenAdapter.getInstance(context).adaptView(this.titleView);
        ScreenAdapter.getInstance(context).adaptView(this.checkView);

        if (null != data) {
            setBackground(getResources().getDrawable(data.getNormalDrawable(), null));
        }
        this.titleView.setOnClickListener(this);
        this.checkView.setOnClickListener(this);
    }
//=========================================================================================
////////////////// => Interface
//=========================================================================================
    public interface ClickListener {
        void onItemClick(boolean hint, StrategyItem item);
    }

//=========================================================================================
////////////////// => View.OnClickListener Override
//=========================================================================================
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (null != this.clickListener) {
            // hint is true only for the title view. The check view is the only other view wired to
            // this listener, and it gives false.
            clickListener.onItemClick((v == this.titleView), data);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    //=========================================================================================
////////////////// => Methods
//=========================================================================================
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the background instead of calling super, so only the drawable shows the selection.
     * A tile without data ignores the call.
     */
    @Override
    public void setSelected(boolean selected) {
        if (null != this.data) {
            int drawableId = this.data.getNormalDrawable();
            if (selected) {
                drawableId = this.data.getSelectedDrawable();
            }
            setBackgroundResource(drawableId);
        }
    }
}
