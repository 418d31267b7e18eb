/*
 * Shows one margin and short balance list, chosen by the DisplayType argument. onDataReady asks
 * brokerQuoteService for the type 0 or type 1 data set. The callback gated on the same type stores
 * the returned vector in items and refreshes DeficitAdapter, which binds each CapitalAmountInfo
 * into a row and colours its value and change by sign. The matching clear method drops items and
 * hides resultLayout. Tapping any row asks the listener for the index chart of this instance's
 * market, using the displayType field that onDataReady sets.
 */
package melreRen.fragment.afterMarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.update.CapitalAmountInfo;
import app.util.NumberUtil;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.Vector;

import melreRen.base.MBkUIFragment;

// Margin and short balance list: listed market (type 0) or OTC market (type 1)
public class AfterMarketDeficitFragment extends MBkUIFragment {

    /**
     * Implemented by the host activity or parent fragment; it receives the chart request built in
     * the row click handler.
     */
    public interface DeficitListener {
        void onIndexChartRequested(byte marketType, String symbol, String symbolName, String tabTypeName, String tabTypeNameTwo);
    }

    private DeficitListener listener;
    private ListView listView = null;
    private DeficitAdapter adapter = null;
    /**
     * Rows bound by DeficitAdapter; null means no data, which getCount turns into zero rows so the
     * list shows emptyView.
     */
    private Vector<CapitalAmountInfo> items = null;
    private TextView firstValueView, secondValueView, thirdValueView,fourthValueView,fifthValueView,sixthValueView,seventhValueView,eighthValueView;
    private View firstRow = null,secondRow = null, thirdRow = null;
    private RelativeLayout itemLayout  = null;
    private LinearLayout valueRowOne = null,valueRowTwo = null,valueRowThree = null,valueRowFour = null, resultLayout = null;
    private TextView emptyView      = null;

    /**
     * Read fresh on each call from the arguments set by newInstance; the data callbacks use this
     * rather than the displayType field.
     */
    private int getDisplayType() {
       return getArguments().getInt("DisplayType", 0);
    }

    /**
     * Copy of the display type taken in onDataReady; the click handler reads it, so it stays 0
     * until onDataReady has run.
     */
    private int displayType=0;

    /**
     * Type 0 is the listed-market list and 1 the OTC list; any other value gets the type 0 request
     * in onDataReady but matches neither data callback.
     */
    public static AfterMarketDeficitFragment newInstance(int displayType) {
        AfterMarketDeficitFragment fragment = new AfterMarketDeficitFragment();
        Bundle args = new Bundle();
        args.putInt("DisplayType", displayType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.afterMarketDeficitFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        firstValueView = rootView.findViewById(R.id.deficitCodeText);
        secondValueView = rootView.findViewById(R.id.deficitValueText);
        thirdValueView = rootView.findViewById(R.id.deficitRateText);
        fourthValueView = rootView.findViewById(R.id.deficitChangeText);
        fifthValueView = rootView.findViewById(R.id.fifthValueText);
        sixthValueView = rootView.findViewById(R.id.sixthValueText);
        seventhValueView = rootView.findViewById(R.id.seventhValueText);
        eighthValueView = rootView.findViewById(R.id.eighthValueText);
        firstRow        = rootView.findViewById(R.id.firstRow);
        secondRow        = rootView.findViewById(R.id.secondRow);
        thirdRow        = rootView.findViewById(R.id.thirdRow);
        valueRowOne  = rootView.findViewById(R.id.valueRowOne);
        valueRowTwo  = rootView.findViewById(R.id.valueRowTwo);
        valueRowThree  = rootView.findViewById(R.id.valueRowThree);
        valueRowFour  = rootView.findViewById(R.id.valueRowFour);
        resultLayout     = rootView.findViewById(R.id.resultLayout);
        emptyView       = rootView.findViewById(R.id.emptyView);
        listView        = rootView.findViewById(R.id.listView);
        // The adapter reads items straight from the fragment, and setEmptyView lets the list
        // switch to emptyView whenever getCount is zero.
        adapter         = new DeficitAdapter();
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }


    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // Uses its own scaled instance instead of the adapter argument. Row heights are replaced
        // by scaleY of their current height, so this expects to run once per inflated view; a
        // second call would scale them again.
        ScreenAdapter adp = ScaledScreenAdapter.getScaledInstance(getActivity());
        adp.adaptTextView(firstValueView);
        adp.adaptTextView(secondValueView);
        adp.adaptTextView(thirdValueView);
        adp.adaptTextView(fourthValueView);
        adp.adaptTextView(fifthValueView);
        adp.adaptTextView(sixthValueView);
        adp.adaptTextView(seventhValueView);
        adp.adaptTextView(eighthValueView);
        firstRow.getLayoutParams().height = adp.scaleY(firstRow.getLayoutParams().height);
        secondRow.getLayoutParams().height = adp.scaleY(secondRow.getLayoutParams().height);
        thirdRow.getLayoutParams().height = adp.scaleY(thirdRow.getLayoutParams().height);
        adp.adaptView(valueRowOne);
        adp.adaptView(valueRowTwo);
        adp.adaptView(valueRowThree);
        adp.adaptView(valueRowFour);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent is checked first and the activity second, so when both implement
        // DeficitListener the activity is the one kept.
        Fragment parent = getParentFragment();
        if (parent instanceof DeficitListener) {
            listener = (DeficitListener) parent;
        }
        if (activity instanceof DeficitListener) {
            listener = (DeficitListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void onDataReady() {
        // Caches the type for the click handler, then asks for the matching data set; any value
        // other than 1 takes the type 0 request.
        displayType=getDisplayType();
        if(1==displayType){
            DebugLog.debug("dist","dist"+this.displayType);
            brokerQuoteService.requestDeficitType1();
        }else{
            DebugLog.debug("dist","dist"+this.displayType);
            brokerQuoteService.requestDeficitType0();
        }
    }

    protected void onViewReady() {

    }

    public void onNoData() {

    }

    /**
     * Result path for the type 0 instance only, so the OTC instance ignores it. resultLayout shows
     * only for a non-empty vector; a null or empty one hides it and leaves the list with zero
     * rows.
     */
    public void onCapitalAmountInfos(Vector<CapitalAmountInfo> tradings) {
        if (getDisplayType() != 0)
            return;
        DebugLog.debug("dist","dist_tdef");
        resultLayout.setVisibility((tradings != null && tradings.size() != 0) ? View.VISIBLE : View.GONE);
        this.items = tradings;
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the type 0 instance only: results are hidden and the list empties, so emptyView
     * shows.
     */
    public void clearDeficitIfType0() {
        if (getDisplayType() != 0)
            return;
        resultLayout.setVisibility(View.GONE);
        this.items = null;
        adapter.notifyDataSetChanged();

    }

    /**
     * Type 1 counterpart of onCapitalAmountInfos, with the same visibility rule.
     */
    public void onCapitalAmountInfosUpdate(Vector<CapitalAmountInfo> tradings) {
        if (1 != getDisplayType())
            return;
        DebugLog.debug("dist","dist_Odef");
        resultLayout.setVisibility((tradings != null && tradings.size() != 0) ? View.VISIBLE : View.GONE);
        this.items = tradings;
        adapter.notifyDataSetChanged();
    }

    public void clearDeficitIfType1() {
        if (1 != getDisplayType())
            return;
        resultLayout.setVisibility(View.GONE);
        this.items = null;
        adapter.notifyDataSetChanged();
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String symbol;
            String symbolName;
            // Every row opens the same index chart; only the market decides what is sent, 0 giving
            // #001 and any other value #026.
            if(displayType==0){
                symbol = "#001";
                symbolName = "加權指數";}
            else{
                symbol = "#026";
                symbolName = "櫃檯指數";
            }
            // The tapped position is not used; the constant 16 and both tab names go to the host
            // unchanged.
            listener.onIndexChartRequested((byte) 16, symbol, symbolName, "TA_IDCT_K_CHART", "TA_IDCT_INDEX_MARGIN_REMAIN_CHART");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);

        }
    };

    class DeficitAdapter extends BaseAdapter {
        // 0 = positive, 1 = negative, 2 = zero or not a number
        private int getColorType(String value) {
            int type = 2;
            try {
                // Any exception thrown while reading the number leaves the type at 2, so
                // unreadable text is coloured like zero.
                double n = NumberUtil.getSymbol(value);
                if (n > 0)
                    type = 0;
                else if (n < 0)
                    type = 1;
            } catch (Exception e) {
            }
            return type;
        }

        private void applyItemTheme(DeficitViewHolder holder) {
          ScreenAdapter adp = ScaledScreenAdapter.getScaledInstance(getActivity());
          adp.adaptTextView(holder.descriptionText);
          adp.adaptTextView(holder.changeText);
          adp.adaptTextView(holder.rateText);
          adp.adaptTextView(holder.valueText);
          adp.adaptTextView(holder.codeText);
          // itemLayout is the fragment field that getView sets just before this call, so here it
          // is the row being created.
          adp.adaptView(itemLayout);
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a CapitalAmountInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeficitViewHolder holder;
            // Only a new row is looked up and scaled; a recycled row keeps its holder in the tag
            // and its already scaled sizes.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.afterMarketDeficitItem, null);
                holder      = new DeficitViewHolder();
                itemLayout  = convertView.findViewById(R.id.itemLayout);
                holder.descriptionText = convertView.findViewById(R.id.deficitDescriptionText);
                holder.codeText        = convertView.findViewById(R.id.deficitCodeText);
                holder.valueText       = convertView.findViewById(R.id.deficitValueText);
                holder.rateText        = convertView.findViewById(R.id.deficitRateText);
                holder.changeText      = convertView.findViewById(R.id.deficitChangeText);
                convertView.setTag(holder);
                applyItemTheme(holder);
            } else {
                holder = (DeficitViewHolder) convertView.getTag();
            }
            // position is always below getCount, so items is non-null whenever a row is bound.
            CapitalAmountInfo info = items.elementAt(position);
            holder.codeText.setText(info.code);
            // Value and change are coloured separately; for example, a positive value and a
            // negative change get the trend colours for types 0 and 1.
            int type = getColorType(info.value);
            holder.valueText.setTextColor(SymbolColors.getTrendColor(type));
            holder.valueText.setText(info.value);
            holder.rateText.setText(info.rate);
            type = getColorType(info.change);
            holder.changeText.setTextColor(SymbolColors.getTrendColor(type));
            holder.changeText.setText(info.change);
            holder.descriptionText.setText(info.description);
            return convertView;
        }

        class DeficitViewHolder {
            TextView descriptionText = null,
                    codeText        = null,
                    valueText       = null,
                    rateText        = null,
                    changeText      = null;
        }
    }

}
