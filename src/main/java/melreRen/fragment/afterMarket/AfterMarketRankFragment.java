/*
 * Shows one of three ranking lists of paired entries, selected by the DisplayType argument.
 * onDataReady sends the matching request through brokerQuoteService. The callback gated on the
 * same type stores the returned vector in items and refreshes RankAdapter, and the matching clear
 * method empties it. Each row shows a first and a second name with their values. Tapping a name
 * builds a SymbolObj list from that side of every row and passes it to RankListener with the
 * tapped position.
 */
package melreRen.fragment.afterMarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.update.BuySellInfo;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import melreRen.base.MBkUIFragment;

// Top 30 lists: foreign investors (type 0), investment trusts (type 1), dealers (type 2)
public class AfterMarketRankFragment extends MBkUIFragment {

    /**
     * Receives the whole symbol list of one column plus the index of the tapped row.
     */
    public interface RankListener
    {
        void onRankSymbolsSelected(List<SymbolObj> symbols, int selectedIndex);
    }

    private RankListener listener;
    private ListView listView = null;
    private RankAdapter adapter = null;
    /**
     * null means no rows; getCount then returns 0 and the list shows emptyView.
     */
    private Vector<BuySellInfo> items = null;
    private TextView titleViewA, titleViewB, titleViewC,titleViewD;
    private View rowViewA = null, rowViewB = null, rowViewC = null;
    private LinearLayout container = null;
    private TextView emptyView      = null;

    /**
     * Read on every call from the arguments set by newInstance.
     */
    private int getDisplayType() {
        return getArguments().getInt("DisplayType", 0);
    }

    /**
     * Takes 0, 1 or 2. onDataReady sends any other value to the type 2 request, but none of the
     * data callbacks accept it.
     */
    public static AfterMarketRankFragment newInstance(int displayType) {
        AfterMarketRankFragment fragment = new AfterMarketRankFragment();
        Bundle args = new Bundle();
        args.putInt("DisplayType", displayType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.afterMarketRankFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        titleViewA = rootView.findViewById(R.id.rankNameText);
        titleViewB = rootView.findViewById(R.id.rankPriceText);
        titleViewC = rootView.findViewById(R.id.rankChangeText);
        titleViewD = rootView.findViewById(R.id.rankRateText);
        rowViewA   = rootView.findViewById(R.id.firstRow);
        rowViewB   = rootView.findViewById(R.id.secondRow);
        rowViewC   = rootView.findViewById(R.id.thirdRow);
        container  = rootView.findViewById(R.id.resultLayout);
        emptyView  = rootView.findViewById(R.id.emptyView);
        listView   = rootView.findViewById(R.id.listView);
        listView.setSelector(R.drawable.listSelector);
        listView.setEmptyView(emptyView);
        // RankAdapter reads items straight from the fragment.
        adapter = new RankAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // Heights are replaced by scaleY of their current value, so each view should be scaled
        // only once.
        ScreenAdapter adp = ScaledScreenAdapter.getScaledInstance(getActivity());
        adp.adaptTextView(titleViewA);
        adp.adaptTextView(titleViewB);
        adp.adaptTextView(titleViewC);
        adp.adaptTextView(titleViewD);
        rowViewA.getLayoutParams().height = adp.scaleY(rowViewA.getLayoutParams().height);
        rowViewB.getLayoutParams().height = adp.scaleY(rowViewB.getLayoutParams().height);
        rowViewC.getLayoutParams().height = adp.scaleY(rowViewC.getLayoutParams().height);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        // The activity is checked last, so it is kept when both the parent and the activity
        // implement RankListener.
        if (parent instanceof RankListener) {
            listener = (RankListener) parent;
        }
        if (activity instanceof RankListener) {
            listener = (RankListener) activity;
        }
    }

    @Override
    protected void onDataReady() {
        // Type 2 is the default branch, so it also covers values outside 0 to 2.
        switch (getDisplayType()) {
            case 0:
                brokerQuoteService.requestRankType0();
                break;
            case 1:
                brokerQuoteService.requestRankType1();
                break;
            default:
                brokerQuoteService.requestRankType2();
                break;
        }
    }

    protected void onViewReady() {

    }

    public void onNoData() {

    }

    /**
     * Type 0 result. The container shows only for a non-empty vector; a null or empty one hides
     * it.
     */
    public void onBuySellInfos(Vector<BuySellInfo> tradings) {
        if (getDisplayType() != 0)
            return;
        container.setVisibility((tradings != null && tradings.size() != 0) ? View.VISIBLE : View.GONE);
        this.items = tradings;
        adapter.notifyDataSetChanged();
    }

    public void clearRankIfType0() {
        if (getDisplayType() != 0)
            return;
        container.setVisibility(View.GONE);
        this.items = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 1 result, with the same visibility rule.
     */
    public void onBuySellInfosUpdate(Vector<BuySellInfo> tradings) {
        if (1 != getDisplayType())
            return;
        DebugLog.debug("dist","dist_rank");
        container.setVisibility((tradings != null && tradings.size() != 0) ? View.VISIBLE : View.GONE);
        this.items = tradings;
        adapter.notifyDataSetChanged();
    }

    public void clearRankIfType1() {
        if (1 != getDisplayType())
            return;
        container.setVisibility(View.GONE);
        items = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 2 result, with the same visibility rule.
     */
    public void onMoreBuySellInfos(Vector<BuySellInfo> tradings) {
        if (2 != getDisplayType())
            return;
        container.setVisibility((tradings != null && tradings.size() != 0) ? View.VISIBLE : View.GONE);
        this.items = tradings;
        adapter.notifyDataSetChanged();

    }

    /**
     * Hides results and clears rows for the type 2 instance only; clearRankIfType0 and
     * clearRankIfType1 do the same for their types.
     */
    public void clearRankIfType2() {
        if (2 != getDisplayType())
            return;
        container.setVisibility(View.GONE);
        items = null;
        adapter.notifyDataSetChanged();
    }


    class RankAdapter extends BaseAdapter {
        /**
         * Runs only when a row is first inflated. Heights are scaled from their current values, so
         * running this on a recycled row would scale them a second time.
         */
        private void applyRowScale(RankViewHolder holder) {
            ScreenAdapter adp = ScaledScreenAdapter.getScaledInstance(getActivity());
            adp.adaptTextView(holder.nameText);
            adp.adaptTextView(holder.priceText);
            adp.adaptTextView(holder.changeText);
            adp.adaptTextView(holder.rateText);
            holder.leftRow.getLayoutParams().height = adp.scaleY(holder.leftRow.getLayoutParams().height);
            holder.rightRow.getLayoutParams().height = adp.scaleY(holder.rightRow.getLayoutParams().height);
            holder.divider.getLayoutParams().height = adp.scaleY(holder.divider.getLayoutParams().height);
        }
        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public Object getItem(int position) {
           return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            // A recycled row reuses the holder from its tag and keeps its scaled sizes.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.afterMarketRankItem, null);
                holder = new RankViewHolder();
                holder.leftRow    = convertView.findViewById(R.id.rankLeftRow);
                holder.rightRow   = convertView.findViewById(R.id.rankRightRow);
                holder.nameText   = convertView.findViewById(R.id.rankNameText);
                holder.priceText  = convertView.findViewById(R.id.rankPriceText);
                holder.changeText = convertView.findViewById(R.id.rankChangeText);
                holder.rateText   = convertView.findViewById(R.id.rankRateText);
                holder.divider    = convertView.findViewById(R.id.rankDivider);
                convertView.setTag(holder);
                applyRowScale(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }

            BuySellInfo info = items.elementAt(position);
            holder.nameText.setText(info.firstName);
            // Fitting comes after setText because it works on the text just set; the same order
            // holds for changeText.
            TextSizer.fitText(holder.nameText);
            holder.priceText.setText(info.firstValue);
            holder.changeText.setText(info.secondName);
            TextSizer.fitText(holder.changeText);
            holder.rateText.setText(info.secondValue);
            // A new listener per bind captures this row's position and replaces the one left from
            // the row's previous use.
            holder.changeText.setOnClickListener(new RankRowClickListener(position));
            holder.nameText.setOnClickListener(new RankRowClickListener(position));
            holder.leftRow.setOnClickListener(new RankRowClickListener(position));
            holder.rightRow.setOnClickListener(new RankRowClickListener(position));
            return convertView;
        }

        class RankViewHolder {
            TextView nameText   = null,
                    priceText   = null,
                    changeText  = null,
                    rateText    = null;
            LinearLayout leftRow  = null;
            LinearLayout rightRow = null;
            View divider = null;
        }

        class RankRowClickListener implements View.OnClickListener
        {
            private int position;

            RankRowClickListener(int pos) {
                position = pos;
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                v.getResources().getResourceName(v.getId());
                // items is read at tap time, so position indexes whatever vector is current then.
                BuySellInfo info = items.elementAt(position);
                if (viewId == R.id.rankLeftRow || viewId == R.id.rankRightRow) {
                    // Taps on the row containers open nothing
                } else if (viewId == R.id.rankNameText) {
                    // Holds every row's first-side symbol in row order, so passing position as
                    // selectedIndex points at the tapped row; for example, tapping row 2 of 30
                    // sends 30 symbols with index 2.
                    List<SymbolObj> symbols = new ArrayList<>();
                    for (BuySellInfo data : items) {
                        // The constant 16 is passed as the SymbolObj byte, the same value the
                        // deficit chart request sends.
                        symbols.add(new SymbolObj(data.firstSymbolId, data.firstName, (byte) 16));
                    }
                    listener.onRankSymbolsSelected(symbols,position);
                }
                else if (viewId == R.id.rankChangeText) {
                    // Same list, built from each row's second-side symbol and name.
                    List<SymbolObj> symbols = new ArrayList<>();
                    for (BuySellInfo data : items) {
                        symbols.add(new SymbolObj(data.secondSymbolId, data.secondName, (byte) 16));
                    }
                    listener.onRankSymbolsSelected(symbols,position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }
}
