/*
 * Shows a ranking of brokers' buy/sell figures for a symbol over a day range chosen in a spinner
 * (1, 5 or 20 days). onDataReady reads the symbol from the host found in onAttach, selects the
 * first range, attaches the spinner listener and calls requestData. requestData clears the current
 * rows, sends the request, starts a 10-second no-data timer and shows a loading message.
 * onBrokerOverBsRank drops results for any range other than the current one; bindData then picks
 * the primary or extra item list from the DisplayType argument. showMessage chooses what is
 * visible from rankItems alone, and RankAdapter shows at most 100 rows of it.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

import app.fdc.data.BrokerOverBsRankResult;
import app.log.DebugLog;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import ui.TextSizer;
import httpRequester.FDC.item.FDCBrokerOverBSRankItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomTitleSpinner;
import melreRen.ui.component.SpinnerItem;

public class StockBrokerOverBSFragment extends MBkUIFragment 
{
    //Implement Fragment Communication Interface
    public interface RankHost
    {
        SymbolObj getSymbol();
        int getRowHeight();
    }


    private ScaledScreenAdapter styler  = null;
    /**
     * Replaced by the host symbol's service id in onDataReady and onDataRequested.
     */
    private byte serviceId              = 16;
    private String symbolId             = "";
    /**
     * The selected spinner item id, used both for the request and to filter responses in
     * onBrokerOverBsRank.
     */
    private int dayRange                = 1;
    /**
     * Shared with RankAdapter; null or empty means showMessage shows the message instead of the
     * list.
     */
    private ArrayList<FDCBrokerOverBSRankItem> rankItems = null;
    /**
     * Re-read from the arguments in bindData; applyRowStyle uses it to colour the third column of
     * newly inflated rows.
     */
    private int displayType             = 0;

    private Timer timeoutTimer          = null; //no-data timeout
    private RankHost host               = null;


    //UI and Variables
    private RelativeLayout containerLayout  = null;

    private TextView titleView          = null; //broker title textview
    private TextView dateView           = null; //received data date text
    private CustomTitleSpinner periodSpinner     = null; //trading days spinner

    private TextView emptyView          = null;
    private LinearLayout contentLayout  = null;

    private TextView column1            = null; //list title textview
    private TextView column2            = null; //list title textview
    private TextView column3            = null; //list title textview
    private TextView countLabel         = null;

    private View listHeader             = null;
    private View sectionBar1            = null;
    private View sectionBar2            = null;
    private View sectionBar3            = null;
    private ListView listView           = null;

    private RankAdapter rankAdapter     = null;
    /**
     * Reassigned each time a new row is inflated, so applyRowStyle adapts the layout of the row
     * inflated last.
     */
    private LinearLayout firstRowLayout = null;





     // Read display type from arguments
    private int readDisplayType()
    {
        // With no arguments the display type is 0, which selects the primary item list.
        Bundle args = getArguments();
        if (args == null) return 0;
        return args.getInt("DisplayType", 0);
    }



    // Factory Method
    public static StockBrokerOverBSFragment newInstance(int displayType) 
    {
        // The value stored under "DisplayType" is the one readDisplayType returns.
        StockBrokerOverBSFragment fragment = new StockBrokerOverBSFragment();
        Bundle args = new Bundle();
        args.putInt("DisplayType", displayType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId()
    {
        return R.layout.stockBrokerOverBsFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        containerLayout     = rootView.findViewById(R.id.brokerTitleLayout);
        titleView           = rootView.findViewById(R.id.brokerTitleText);
        dateView            = rootView.findViewById(R.id.brokerDateText);
        periodSpinner       = rootView.findViewById(R.id.brokerPeriodSpinner);
        emptyView           = rootView.findViewById(R.id.brokerEmptyText);
        contentLayout       = rootView.findViewById(R.id.brokerContentLayout);
        column1             = rootView.findViewById(R.id.brokerColumn1Text);
        column2             = rootView.findViewById(R.id.brokerColumn2Text);
        column3             = rootView.findViewById(R.id.brokerColumn3Text);
        countLabel          = rootView.findViewById(R.id.brokerCountText);
        listHeader          = rootView.findViewById(R.id.brokerListHeader);
        sectionBar1         = rootView.findViewById(R.id.brokerSectionBar1);
        sectionBar2         = rootView.findViewById(R.id.brokerSectionBar2);
        sectionBar3         = rootView.findViewById(R.id.brokerSectionBar3);
        listView            = rootView.findViewById(R.id.brokerList);
        rankAdapter         = new RankAdapter(); //adapter for listview
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView)
    {

    }

    @Override
    protected void setupListeners(View rootView)
    {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {
        styler = ScaledScreenAdapter.getScaledInstance(getActivity());
        // applyRowHeight dereferences host, so it runs only when a host was found at attach.
        if(host != null) applyRowHeight();
        styler.adaptTextView(titleView);
        styler.adaptTextView(dateView);
        styler.adaptTextView(column1);
        styler.adaptTextView(column2);
        styler.adaptTextView(column3);
        styler.adaptTextView(countLabel);
        styler.adaptTree(periodSpinner);
        styler.adaptView(containerLayout);
        styler.adaptView(contentLayout);
        

        // Each section bar's height is scaled from the value its layout params already hold.
        sectionBar1.getLayoutParams().height = styler.scaleY(sectionBar1.getLayoutParams().height);
        sectionBar2.getLayoutParams().height = styler.scaleY(sectionBar2.getLayoutParams().height);
        sectionBar3.getLayoutParams().height = styler.scaleY(sectionBar3.getLayoutParams().height);

        styler.adaptView(rootView.findViewById(R.id.brokerHeaderLayout));
        styler.adaptView(listHeader);
        listView.setDividerHeight(styler.scaleY(1.0));

        // The item ids 1, 5 and 20 become dayRange, through getSelectedItemId in onDataReady and
        // the id passed to periodListener.
        ArrayList<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem(1, "當日"));
        items.add(new SpinnerItem(5, "5日"));
        items.add(new SpinnerItem(20, "20日"));
        periodSpinner.setAdapterData(items);
    }

    @Override
    public void onAttach(Context context) 
    {
        super.onAttach(context);

        // First try: get as parent fragment
        Fragment parent = getParentFragment();
        // The parent fragment is checked first and the context second, so when both implement
        // RankHost the context wins.
        if (parent instanceof RankHost) 
        {
            host = (RankHost) parent;
        }

        // Second try: get as activity
        if (context instanceof RankHost) 
        {
            host = (RankHost) context;
        }
    }

    //Override MBkUIFragment Control life cycle
    @Override
    protected void onDataReady()
    {
        // Without a host or a symbol nothing is requested, and the spinner listener is not
        // attached.
        if(host == null) return;
        if(host.getSymbol() == null) return;
        serviceId = host.getSymbol().getServiceId(); // Get serviceId from host
        symbolId = host.getSymbol().getSymbolId();  // Get symbol from host

        NewsTracker.setSymbol(serviceId, symbolId);

        // dayRange is read from the first item directly and the listener is attached afterwards;
        // the first request is sent by the explicit requestData call.
        periodSpinner.setSelection(0);
        dayRange = (int)periodSpinner.getSelectedItemId();
        periodSpinner.setOnItemSelectedListener(periodListener);
        requestData();
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
        host = null;
    }

    @Override

    protected void onQuoteDisconnected()
    {
        // Cancelling stops a pending timer from changing the display after the request has been
        // released.
        cancelTimeout();
        NewsService.releaseBrokerOverBsRank();
    }


    //Callback methods
    public void onDataRequested()
    {
        // Refreshes only the symbol fields and NewsTracker; it sends no request, and getSymbol's
        // result is used without a null check.
        if(host == null) return;
        serviceId = host.getSymbol().getServiceId();
        symbolId = host.getSymbol().getSymbolId();
        NewsTracker.setSymbol(serviceId, symbolId);
    }

    @Override
    public void onBrokerOverBsRank(int dayRange, BrokerOverBsRankResult result)
    {
        // A response for an earlier range is dropped: after switching from 1 to 5 days, a late
        // 1-day result returns here without touching the display.
        if(dayRange != this.dayRange)
            return;

        // The no-data message is shown only when both lists are empty; when just the list bindData
        // picks is empty, showMessage in bindData shows the same message.
        if (result.items.size() <= 0 && result.extraItems.size() <= 0)
            showMessage("查無資料！");
        else
            bindData(result);
    }

    @Override
    public void onErrorCode(int errorCode)
    {
        // Every error code leads to the same no-data message.
        showMessage("查無資料！");
    }


    //day range selection listener
    private AdapterView.OnItemSelectedListener periodListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Only events from the inner title spinner count; the event id is taken as the day
            // count.
            if (parent == periodSpinner.getTitleSpinner())
            {
                dayRange = (int)id;
                requestData();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };


    private void startTimeout()
    {
        // Same scheduling as in the timer pattern: cancel first, then one 10-second task that
        // posts showMessage to the UI thread when an activity is present.
        cancelTimeout();

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                        showMessage("查無資料！");
                    }
                });
            }
        }, 10*1000);
    }

    private void cancelTimeout()
    {
        if(timeoutTimer == null)
            return;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    // Methods
    private void bindData(BrokerOverBsRankResult result)
    {
        // Display type 0 selects result.items; any other value selects result.extraItems.
        displayType = readDisplayType();

        if(displayType == 0)
        {
            rankItems = result.items;
            countLabel.setText(R.string.rankPrimaryTitle);
        }
        else
        {
            rankItems = result.extraItems;
            countLabel.setText(R.string.rankSecondaryTitle);
        }

        // The result description is treated as Unix seconds and shown as a date.
        dateView.setText(formatDate(result.description));
        listView.setAdapter(rankAdapter);
        listView.setSelection(0);
        rankAdapter.notifyDataSetChanged();
        // With a non-empty list this call hides the message and shows the list; the text is used
        // only when rankItems is empty. The timer is not cancelled, but when it fires with rows
        // present, showMessage keeps the list visible.
        showMessage("查無資料！");
    }

    private void requestData()
    {
        // clear() empties the list object taken from the previous result, because rankItems refers
        // to it; notifyDataSetChanged then removes the old rows before new data arrives.
        cancelTimeout();

        if(rankItems != null) 
            rankItems.clear();

        rankItems = null;
        rankAdapter.notifyDataSetChanged(); // Force Clean Display 
        
        // When symbolId is null, no request is sent, but the timer still starts, so the no-data
        // message follows after 10 seconds.
        if (symbolId != null) 
        {
            //request new rank information
            NewsService.requestBrokerOverBsRank(getActivity(), symbolId, dayRange);
        }

        startTimeout();
        // rankItems is null at this point, so the loading text is always shown in the message
        // view.
        showMessage("資料回補中...");
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(String sUnixTime)
    {
        // Null or empty input gives an empty string; an unparsable value is logged and left at 0,
        // which formats as the epoch date in the device's time zone.
        if (sUnixTime == null || sUnixTime.isEmpty())
            return "";
        long lUnixTime = 0;
        try { lUnixTime = Long.parseLong(sUnixTime); }
        catch (NumberFormatException e) { DebugLog.error("RDTest", "[BO][GetDate]sUnixTime=" + sUnixTime); }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        return sdf.format(new Date(lUnixTime * 1000));
    }

    private void showMessage(String message)
    {
        // The message text is set only when there are no rows; otherwise the argument is ignored
        // and the list parts are shown.
        if (rankItems == null || rankItems.size() == 0)
        {
            emptyView.setText(message);
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            listHeader.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
        }
    }


    //Apply row height from host
    public void applyRowHeight()
    {
        // A height of 0 leaves the layout's own heights unchanged; host must be non-null here.
        int rowHeight = host.getRowHeight();
        if(rowHeight == 0) return;

        //Title Region
        titleView.getLayoutParams().height = rowHeight;
        dateView.getLayoutParams().height = rowHeight;

        //Header Region
        column1.getLayoutParams().height = rowHeight;
        column2.getLayoutParams().height = rowHeight;
        column3.getLayoutParams().height = rowHeight;
        countLabel.getLayoutParams().height = rowHeight;
        periodSpinner.getLayoutParams().height = rowHeight;

    }





    /**
     * Adapter
     */
    class RankAdapter extends BaseAdapter
    {
        /**
         * Caches a row's four text views in the row's tag so recycled rows skip the lookups.
         */
        private class RankRowHolder
        {
            TextView nameView;
            TextView firstView;
            TextView secondView;
            TextView thirdView;
        }

        private String formatValue(String value)
        {
            // "null", empty or null values show "-"; other values are truncated to whole numbers,
            // so "1234.7" gives "1234" and "-3.9" gives "-3"; an unparsable value is logged and
            // shown as "0".
            if (value == null || value.isEmpty() || value.equals("null"))
                return "-";
            double fValue = 0.0;
            try { fValue = Double.parseDouble(value); }
            catch (NumberFormatException e) { DebugLog.error("RDTest", "[BO][GetData]sValue=" + value); }
            return Integer.toString((int)fValue);
        }


        private void bindRow(int position, RankRowHolder holder)
        {
            // An out-of-range position is only logged, so a recycled row keeps its previous text.
            if (position < 0 || position >= rankItems.size())
            {
                DebugLog.error("RDTest", "[BO][initialLayoutComponent_ViewHolder]position=" + position);
            }
            else
            {
                FDCBrokerOverBSRankItem rankItem = rankItems.get(position);
                holder.nameView.setText(rankItem.v1);
                holder.firstView.setText(formatValue(rankItem.v2));
                // The first two columns get fixed colours on each bind; the third column's colour
                // is set once, when its row is inflated.
                holder.firstView.setTextColor(Color.RED);
                holder.secondView.setText(formatValue(rankItem.v3));
                holder.secondView.setTextColor(Color.GREEN);
                holder.thirdView.setText(formatValue(rankItem.v4));

                // Each column's text size is passed to TextSizer.fitTextSize with the column's
                // scaled width (73 for the name, 56 for the figures) and the bounds 15.0 and 10.0.
                TextSizer.fitTextSize(styler, holder.nameView, styler.scaleX(73.0), 15.0, 10.0);
                TextSizer.fitTextSize(styler, holder.firstView, styler.scaleX(56.0), 15.0, 10.0);
                TextSizer.fitTextSize(styler, holder.secondView, styler.scaleX(56.0), 15.0, 10.0);
                TextSizer.fitTextSize(styler, holder.thirdView, styler.scaleX(56.0), 15.0, 10.0);
            }
        }

        private void applyRowStyle(RankRowHolder holder)
        {
            styler.adaptTextView(holder.nameView);
            styler.adaptTextView(holder.firstView);
            styler.adaptTextView(holder.secondView);
            styler.adaptTextView(holder.thirdView);
            styler.adaptTree(firstRowLayout);
            if (displayType == 0)
            {
                // The colour depends on displayType at the time the row is inflated; recycled rows
                // keep it.
                holder.thirdView.setTextColor(getResources().getColor(R.drawable.rankPrimaryColor));
            }
            else
            {
                holder.thirdView.setTextColor(getResources().getColor(R.drawable.rankSecondaryColor));
            }
        }


        @Override
        public int getCount()
        {
            // The row count is capped at 100: a result of 150 items shows 100 rows.
            if (rankItems == null) return 0;
            else                            return rankItems.size()>100?100:rankItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getItem returns the position; rows read rankItems directly in bindRow.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            RankRowHolder holder;
            if (convertView == null) 
            {
                convertView = inflater.inflate(R.layout.stockBrokerOverBsItem, null);
                holder = new RankRowHolder();
                firstRowLayout          = convertView.findViewById(R.id.brokerItemLayout);
                holder.nameView         = convertView.findViewById(R.id.brokerItemName);
                holder.firstView        = convertView.findViewById(R.id.brokerItemFirst);
                holder.secondView       = convertView.findViewById(R.id.brokerItemSecond);
                holder.thirdView        = convertView.findViewById(R.id.brokerItemThird);

                // A non-zero host row height replaces the row layout's height before applyRowStyle
                // adapts that layout.
                int rowHeight = host.getRowHeight();
                if(rowHeight != 0)
                {
                	firstRowLayout.getLayoutParams().height = rowHeight;
                }
                applyRowStyle(holder);
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (RankRowHolder) convertView.getTag();
            }
            bindRow(position,holder);
            return convertView;
        }
    }
}
