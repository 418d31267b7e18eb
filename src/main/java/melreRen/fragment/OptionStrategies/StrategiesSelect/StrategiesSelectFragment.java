/*
 * Builds a two-column grid of option strategy tiles for one category and reports taps to whichever
 * host is attached. onAttach picks up an ItemSource and a SelectionListener from the parent
 * fragment or the activity. initViews then asks the source for the items of the category stored in
 * the arguments, and populateRows turns them into rows inside the container. Custom-type items
 * become a full-width bar handled by onClick. Other items become StrategiesView tiles handled by
 * onItemClick, where a tap on a tile's hint part opens a reused hint dialog instead of making a
 * selection.
 */
package melreRen.fragment.OptionStrategies.StrategiesSelect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import app.log.DebugLog;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine;
import melreRen.fragment.OptionStrategies.OptionStrategiesDefine.EnumStrategiesOrderType;
import strategy.StrategyItem;

public class StrategiesSelectFragment extends MBkUIFragment implements
        StrategiesView.ClickListener,
        View.OnClickListener,
        StrategiesHintDialogFragment.HintHost
{
//=========================================================================================
////////////////// => UI Components
//=========================================================================================
    private LinearLayout containerLayout = null;

//=========================================================================================
////////////////// => Private Members
//=========================================================================================
    private ItemSource itemSource = null;
    /**
     * Receives the chosen strategy type. It is null before onAttach, after onDetach and when no
     * host implements the interface; in those cases taps are only logged.
     */
    private SelectionListener selectionListener = null;
    private ArrayList<StrategyItem> items = null;
    /**
     * Created on the first hint tap and reused for every later one.
     */
    private StrategiesHintDialogFragment hintDialog = null;
    /**
     * Type of the tile whose hint was last tapped, handed out through getHintOrderType; null until
     * the first hint tap.
     */
    private OptionStrategiesDefine.EnumStrategiesOrderType selectedType;

//=========================================================================================
////////////////// => Methods
//=========================================================================================
    private void showHintDialog() {
        // Lazy creation means repeated hint taps show the same dialog instance under the same tag.
        if (null == hintDialog) {
            hintDialog = new StrategiesHintDialogFragment();
        }
        hintDialog.show(getChildFragmentManager(), "ShowHintDialog");
    }

    /**
     * Builds one horizontal row holding up to two tiles that share the width equally. It returns
     * an empty row when both items are null.
     */
    private View createRow(StrategyItem left, StrategyItem right) {
        /*
            +------------+-----------+
            |            |           |
            +------------+-----------+
         */
        LinearLayout row = new LinearLayout(getContext());
        ScreenAdapter adapter = ScreenAdapter.getInstance(getContext());
        // One scaled gap serves as the row's side margins and as the space between the two tiles.
        // It is also split in half above and below each row, so two stacked rows end up a full gap
        // apart.
        int layoutMargin = adapter.scaleY(7.0);
        LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLayout.setMargins(layoutMargin, layoutMargin/2, layoutMargin, layoutMargin/2);
        row.setLayoutParams(rowLayout);
        row.setOrientation(LinearLayout.HORIZONTAL);

        StrategiesView v1 = null;
        if (null != left) {
            v1 = new StrategiesView(getContext(), left);
            v1.setClickListener(this);
            // The tile's starting background depends on whether the source marks this item as
            // selected at build time.
            v1.setSelected(this.itemSource.isItemSelected(left));
            // Zero width with weight 1 lets both children split whatever width is left after
            // margins, so each tile gets half.
            LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                    0,
                    adapter.scaleY(75.0),
                    1);
            // Only the left tile carries an end margin, and that margin forms the gap between the
            // pair.
            viewLayout.setMargins(0, 0, layoutMargin, 0);
            v1.setLayoutParams(viewLayout);
            row.addView(v1);
        }

        View v2 = null;
        if (null != right) {
            v2 = new StrategiesView(getContext(), right);
            ((StrategiesView) v2).setClickListener(this);
            ((StrategiesView) v2).setSelected(this.itemSource.isItemSelected(right));
            LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                    0,
                    adapter.scaleY(75.0),
                    1);
            v2.setLayoutParams(viewLayout);
        } else {
            // A lone right-less item needs a partner cell. With no left tile either there is
            // nothing to balance, so the row is returned empty.
            if (null == v1)
                return row;
            // Invisible placeholder keeps a single item at half width
            v2 = new View(getContext());
            LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                    0,
                    adapter.scaleY(75.0),
                    1);
            v2.setLayoutParams(viewLayout);
            // INVISIBLE rather than GONE, so the placeholder still claims its half of the width.
            v2.setVisibility(View.INVISIBLE);
        }

        row.addView(v2);
        return row;
    }

    /**
     * Builds the full-width bar for a custom-strategy item: a plain view 28 scaled units high
     * whose background is the item's normal or selected drawable. The caller attaches the tag and
     * the click handling.
     */
    private View createSpacer(StrategyItem custom) {
        View root = new View(getContext());
        ScreenAdapter adapter = ScreenAdapter.getInstance(getContext());
        int layoutMargin = adapter.scaleY(7.0);
        LinearLayout.LayoutParams rootLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                adapter.scaleY(28.0)
        );
        rootLayout.setMargins(layoutMargin, layoutMargin/2, layoutMargin, layoutMargin/2);
        int drawableId = custom.getNormalDrawable();
        if (this.itemSource.isItemSelected(custom)) {
            drawableId = custom.getSelectedDrawable();
        }
        root.setBackgroundResource(drawableId);
        root.setLayoutParams(rootLayout);
        return root;
    }

    private int getCateType() {
        // Returns -1 when the fragment has no arguments or no CateType entry. newInstance always
        // stores one.
        if (null == getArguments())
            return -1;
        return getArguments().getInt("CateType", -1);
    }

    /**
     * Walks the items in order. A Custom-type item in the left slot gets a whole bar and advances
     * the index by one; any other item is paired with the next one and advances it by two. For
     * example, [Custom, A, B, C] yields the bar, then row A|B, then row C beside a placeholder.
     * Only the left slot is checked for Custom, so a Custom item that lands in the right slot is
     * shown as a normal tile.
     */
    private void populateRows() {
        if (null == this.items) {
            return;
        }

        for (int i = 0; i < items.size() && i < items.size();) {
            StrategyItem left = items.get(i);
            EnumStrategiesOrderType type = left.getStrategyType();
            if (null != type && EnumStrategiesOrderType.StrategiesOrderType_Custom == type) {
                // The Custom View
                View v = createSpacer(left);
                // The tag carries the item to onClick, which ignores views that have no
                // StrategyItem tag.
                v.setTag(left);
                v.setOnClickListener(this);
                containerLayout.addView(v);
                i++;
                continue;
            }
            StrategyItem right = null;
            if (i + 1 < items.size()) {
                right = items.get(i + 1);
            }
            View row = createRow(left, right);
            containerLayout.addView(row);
            i += 2;
        }
    }
//=========================================================================================
////////////////// => Methods / MBkUIFragment Override
//=========================================================================================
    public static StrategiesSelectFragment newInstance(int cateType) {
        // Stores the category in the arguments, so it is kept when the framework recreates the
        // fragment and is read back by getCateType.
        StrategiesSelectFragment fragment = new StrategiesSelectFragment();

        Bundle args = new Bundle();
        args.putInt("CateType", cateType);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    protected void onQuoteConnectFailed() {
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * Handles tile taps from StrategiesView. When hint is true, the item's type is remembered and
     * the hint dialog opens; otherwise the type goes to the selection listener. A null item, such
     * as from a tile built without data, is logged and dropped.
     */
    @Override
    public void onItemClick(boolean hint, StrategyItem item) {
        if (null == item) {
            DebugLog.warn("RDLog", "OnClickHint:" + hint+" But Data is null");
            return;
        }
        if (true == hint) {
            this.selectedType = item.getStrategyType();
            showHintDialog();
        } else {
            if (null == this.selectionListener) {
                DebugLog.warn("RDLog", " But Listener is null");
            } else {
                DebugLog.info("RDLog", "OnClick And Data Type is "+ item.getTypeName());
                selectionListener.onStrategySelected(item.getStrategyType());
            }
        }
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_strategies_select;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The container is looked up before the source check, so applyTheme can still adapt it
        // when no source is attached.
        this.containerLayout = (LinearLayout) view.findViewById(R.id.strategies_container);
        if (null == this.itemSource) {
            DebugLog.warn("RDLog", " interface is null");
            return;
        }
        // Items are fetched each time the view is built. Selected backgrounds are set only while
        // the rows are created.
        this.items = this.itemSource.getItemsByCate(getCateType());
        populateRows();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(this.containerLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Parent
        Fragment parent = getParentFragment();
        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity's reference is kept.
        if (parent instanceof ItemSource) {
            this.itemSource = (ItemSource) parent;
        }
        if (parent instanceof SelectionListener) {
            this.selectionListener = (SelectionListener) parent;
        }

        // Activity
        if (context instanceof ItemSource) {
            this.itemSource = (ItemSource) context;
        }
        if (context instanceof SelectionListener) {
            this.selectionListener = (SelectionListener) context;
        }
    }

    /**
     * Handles taps on the custom bars built by populateRows and forwards the tagged item's type.
     * The analytics helper is notified for every click, tagged or not.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (null != v.getTag() && v.getTag() instanceof StrategyItem) {
            StrategyItem item = (StrategyItem) v.getTag();

            DebugLog.info("RDLog", "OnClick And Data Type is "+ item.getTypeName());
            if (null == this.selectionListener) {
                DebugLog.warn("RDLog", " But Listener is null");
            } else {
                selectionListener.onStrategySelected(item.getStrategyType());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, taps on tiles or bars are only logged until the next attach sets the hosts
        // again.
        this.itemSource = null;
        this.selectionListener = null;
    }

    /**
     * Hint host hook: returns the type stored by the last hint tap, or null if there has been
     * none.
     */
    @Override
    public OptionStrategiesDefine.EnumStrategiesOrderType getHintOrderType() {
        return this.selectedType;
    }

    /**
     * Supplies the items for a category, plus the selected state used to pick each tile's
     * background.
     */
    public interface ItemSource {
        ArrayList<StrategyItem> getItemsByCate(int cateType);
        boolean isItemSelected(StrategyItem item);
    }

    /**
     * Notified with the type of the tapped tile or custom bar.
     */
    public interface SelectionListener {
        void onStrategySelected(OptionStrategiesDefine.EnumStrategiesOrderType selectedType);
    }
}
