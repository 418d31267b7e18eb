/*
 * Lays out up to five QuoteItems as equal-width SquareMenuItem cells in a row, and hides itself
 * while it has none. Each accepted addItem rebuilds every cell from the items list, so
 * menuItemViews always has the same order as items. A click finds the item by comparing the view's
 * tag with each cell's QuoteItem reference and reports that item's id. setSelectedItem marks the
 * cell whose id matches and resets the others.
 */
package melreRen.ui.component.BottomMenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import menu.QuoteItem;

public class SquareMenu extends LinearLayout {

    private ArrayList<QuoteItem> items = null;
    private ArrayList<SquareMenuItem> menuItemViews = null;
    /**
     * addItem ignores any item beyond the fifth, without reporting it.
     */
    private final int maxItems = 5;
    private OnSquareMenuClickListener onMenuClickListener;

    public SquareMenu(Context context) {
        super(context);
        // The lists must exist before refreshItems runs; because items is empty here, a new menu
        // starts out GONE.
        ensureLists();
        refreshItems();
    }

    public SquareMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureLists();
        refreshItems();
    }

    public SquareMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureLists();
        refreshItems();
    }

    private void ensureLists() {
        if (items == null) {
            items = new ArrayList<QuoteItem>();
        }

        if (menuItemViews == null) {
            menuItemViews = new ArrayList<SquareMenuItem>();
        }
    }

    private void refreshItems() {

        if (items == null) {
            return;
        }

        // An empty list hides the menu and returns without removing the existing children.
        if (items.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
            // Clearing the children and the view list first keeps a rebuild from adding duplicate
            // cells.
            this.removeAllViews();
            menuItemViews.clear();
        }

        setBackgroundResource(R.color.menuBackground);

        for (int i = 0; i < items.size(); i++) {

            QuoteItem menuItem = items.get(i);

            // Width 0 with weight 1 splits the row equally, so with three items each cell takes
            // one third of the width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            SquareMenuItem itemView = new SquareMenuItem(getContext(), menuItem);
            // The tag is the QuoteItem object itself, and onClick matches it by reference.
            itemView.setTag(menuItem);
            itemView.setOnClickListener(itemClickListener);
            this.addView(itemView, lp);

            menuItemViews.add(itemView);
        }

        requestLayout();
    }

    public void addItem(QuoteItem menuItem) {
        // Every accepted add replaces all cells with new ones that carry the default highlight and
        // no selection, so setSelectedColor and setSelectedItem must be called after the last item
        // is added.
        if (items.size() < maxItems) {
            items.add(menuItem);
            refreshItems();
        }
    }

    public void setOnSquareMenuClickListener(OnSquareMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    public void setSelectedColor(int resId) {
        // The argument is resolved as a colour resource before it is used as a ColorDrawable.
        setSelectedColor(new ColorDrawable(getResources().getColor(resId)));
    }

    /**
     * A null drawable is ignored, and every cell shares the same Drawable instance as its
     * highlight.
     */
    public void setSelectedColor(Drawable stateColor) {
        if (menuItemViews == null) {
            return;
        }
        if (stateColor == null) {
            return;
        }
        for (int i = 0; i < menuItemViews.size(); i++) {
            menuItemViews.get(i).setStateDrawable(stateColor);
        }
    }

    public interface OnSquareMenuClickListener {
        void onMenuItemClick(int position);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (menuItemViews != null) {
                for (int i = 0; i < menuItemViews.size(); i++) {
                    SquareMenuItem itemView = menuItemViews.get(i);
                    QuoteItem item = itemView.getItem();
                    // Matching is by reference: if the same QuoteItem was added twice, a click on
                    // either cell fires the listener twice.
                    if (v.getTag() == item) {
                        if (onMenuClickListener != null) {
                            onMenuClickListener.onMenuItemClick(item.id);
                        }
                    }
                }
            }


            // The click is tracked even when no listener is set or no cell matches.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public void setSelectedItem(int id) {
        SquareMenuItem itemView;

        for(int i = 0; i < menuItemViews.size(); i++)
        {
            itemView = menuItemViews.get(i);

            // Every cell is updated, so an id that matches no item leaves the whole menu
            // deselected.
            if(id == itemView.getItem().id)
            {
                itemView.setSelected(true);
                itemView.updateTextColor(true, i);
            }
            else
            {
                itemView.setSelected(false);
                itemView.updateTextColor(false, i);
            }

        }
    }


}
