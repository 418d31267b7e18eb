/*
 * A horizontal RecyclerView strip that shows title/value pairs side by side and cannot be
 * scrolled. Each cell gets an equal share of the bar's width. A caller passes a list of
 * TouchBarItem to setTouchData, which stores that list by reference and makes the inner adapter
 * rebind. The adapter inflates one cell per item and shrinks both texts to fit the cell's width
 * and half of the bar's height.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

import ui.TextSizer;
import layout.ScreenAdapter;

import java.util.ArrayList;

public class MBkTaTouchBar extends RecyclerView
{
    /**
     * Stays null until setTouchData is called; getItemCount reads null as zero items, so the bar
     * shows no cells.
     */
    private ArrayList< TouchBarItem >   touchData = null;
    private final int                   backgroundColor = IndicatorConfig.backgroundColor;
    private TouchBarAdapter             adapter = new TouchBarAdapter();

    private class TouchBarHolder extends RecyclerView.ViewHolder
    {
        private View        rootView;
        private TextView    titleView;
        private TextView    valueView;

        public TouchBarHolder( View itemView )
        {
            super(itemView);
            rootView    = itemView;
            titleView   = (TextView) itemView.findViewById(R.id.touchBarTitle);
            valueView   = (TextView) itemView.findViewById(R.id.touchBarValue);
        }
    }

    public class TouchBarAdapter extends RecyclerView.Adapter
    {
        @Override
        public void onBindViewHolder( ViewHolder holder, int position )
        {
            // onCreateViewHolder only ever creates TouchBarHolder, so this check only guards the
            // cast.
            if ( holder instanceof TouchBarHolder )
            {
                TouchBarHolder  touchBarHolder  = (TouchBarHolder) holder;
                TouchBarItem    item            = touchData.get(position);
                ScreenAdapter   m_adapter       = ScreenAdapter.getInstance(getContext());

                touchBarHolder.titleView.setText(item.title);
                touchBarHolder.valueView.setText(item.value);

                // 每個項目平均分配整條寬度
                ViewGroup.LayoutParams  itemLayoutParams    = touchBarHolder.rootView.getLayoutParams();
                // The bar's width is split with integer division, so any remainder is left over:
                // 601 px across 4 items gives 150 px per cell, with 1 px unused at the end.
                itemLayoutParams.width                      = getWidth() / getItemCount();

                // Each text is fitted into the cell width minus 5 px and half the bar's height; a
                // 150 px cell on an 80 px bar gives a 145 x 40 box.
                TextSizer.fitText(m_adapter, touchBarHolder.titleView, itemLayoutParams.width - 5, getHeight() / 2,
                        IndicatorConfig.defaultFactorD, IndicatorConfig.defaultFactorE);
                TextSizer.fitText(m_adapter, touchBarHolder.valueView, itemLayoutParams.width - 5, getHeight() / 2,
                        IndicatorConfig.defaultFactorD, IndicatorConfig.defaultFactorE);

                touchBarHolder.titleView.setGravity(Gravity.CENTER);
                touchBarHolder.valueView.setGravity(Gravity.CENTER);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            // attachToRoot is false because RecyclerView attaches the inflated cell itself.
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.touchBarItem, parent, false);
            return new TouchBarHolder(rootView);
        }

        @Override
        public int getItemCount() { return touchData != null ? touchData.size() : 0; }
    }

    public static class TouchBarItem
    {
        public SpannableStringBuilder title;
        public SpannableStringBuilder value;

        public TouchBarItem( SpannableStringBuilder title, SpannableStringBuilder value )
        {
            this.title  = title;
            this.value  = value;
        }
    }

    public MBkTaTouchBar( Context context, AttributeSet attrs )
    {
        super(context, attrs);

        // canScrollHorizontally returns false, so the cells can't be dragged sideways even when
        // they overflow.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        {
            @Override
            public boolean canScrollHorizontally()
            {
                return false;
            }
        });

        setAdapter(adapter);
        setBackgroundColor(backgroundColor);
        // This runs after setBackgroundColor and replaces that plain colour with the drawable
        // resource; subclasses can override it.
        applyBackground();
    }

    protected void applyBackground()
    {
        setBackground(getResources().getDrawable(R.drawable.touchBarBackground));
    }

    /**
     * The caller keeps the same list object, so later changes to it only appear after another
     * notify.
     */
    public void setTouchData( ArrayList< TouchBarItem > data )
    {
        touchData = data;
        adapter.notifyDataSetChanged();
    }
}
