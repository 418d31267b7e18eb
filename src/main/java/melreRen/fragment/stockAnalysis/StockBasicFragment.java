/*
 * Shows a symbol's basic data as a label/value list, loading either quote detail (service ids 21
 * and 22) or company info (any other id). onDataReady reads the symbol from the provider found in
 * onAttach, and loadData sends the matching request. On the company path a message view and a
 * 10-second timer are shown first; the timer switches to the no-data text unless a callback
 * cancels it. Each data callback cancels the timer, fills the parallel values and labels lists and
 * sets a fresh QuoteListAdapter that reads them by position. On disconnect the timer is cancelled
 * and the request made for the same service id is released.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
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

import app.dataset.CompanyInfo;
import app.fdc.data.QuoteDetailData;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class StockBasicFragment extends MBkUIFragment 
{
    //Implement Fragment Communication Interface
    public interface SymbolProvider 
    {
        SymbolObj getSymbol();
    }



    /**
     * View states passed to showState: message view only, list only, or the no-data text set into
     * the message view.
     */
    final private int messageState      = 0;
    final private int listState         = 1;
    final private int noDataState       = 2;

    private ScreenAdapter styler    = null;
    /**
     * Chooses the request path in loadData and onQuoteDisconnected; in onQuoteDetailData, 22
     * selects the alternate lists.
     */
    private byte serviceId          = 0;
    private String symbolId;

    /**
     * Set in onAttach and cleared in onDetach; while it is null, onDataReady requests nothing.
     */
    private SymbolProvider symbolProvider   = null;
    /**
     * At most one timer is pending, because startTimeout cancels any earlier one before
     * scheduling.
     */
    private Timer timeoutTimer              = null;     //no-data timeout


    //UI and Variables
    private TextView messageView    = null;
    private ListView listView       = null;

    /**
     * The adapter reads values and labels at the same position and counts rows by labels, so
     * values must be at least as long as labels.
     */
    private ArrayList<String> values        = null; //item data of content listview
    private ArrayList<String> labels        = null; //item name of content listview

    //Variables
    private String statusText       = "";


    // Factory Methods
    public static StockBasicFragment newInstance(int messageState)
    {
        // The state is stored under "FunctionIndex"; nothing in this class reads that argument
        // back.
        StockBasicFragment fragment = new StockBasicFragment();

        Bundle args = new Bundle();
        args.putInt("FunctionIndex", messageState);
        fragment.setArguments(args);

        return fragment;
    }

    // Override MBkUIFragment
    @Override
    protected int getLayoutId()
    {
        return R.layout.stockBasicFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        messageView = rootView.findViewById(R.id.basicMessageText);
        listView    = rootView.findViewById(R.id.basicList);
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
        // The passed screenAdapter is not used; styler is also used by QuoteListAdapter when it
        // styles new rows, so it must be set before rows are built.
        styler = ScaledScreenAdapter.getScaledInstance(getActivity());
        styler.adaptView(listView);
        listView.setDividerHeight(styler.scaleY(1.0));
    }

    @Override
    public void onAttach(Context context) 
    {
        super.onAttach(context);

        // First try: get as parent fragment
        Fragment parent = getParentFragment();
        // The parent fragment is checked first and the context second, so when both implement
        // SymbolProvider the context wins.
        if (parent instanceof SymbolProvider) 
        {
            symbolProvider = (SymbolProvider) parent;
        }

        // Second try: get as activity
        if (context instanceof SymbolProvider) 
        {
            symbolProvider = (SymbolProvider) context;
        }
    }

    //Override MBkUIFragment
    @Override
    protected void onDataReady()
    {
        if(symbolProvider == null) return;
        // getSymbol is called once per field and its result is used without a null check.
        symbolId = symbolProvider.getSymbol().getSymbolId();
        serviceId = symbolProvider.getSymbol().getServiceId();
        loadData();
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
        symbolProvider = null;
    }


    //Override MBkUIFragment
    @Override
    protected void onQuoteDisconnected()
    {
        // Cancelling first keeps a pending timer from showing the no-data text after disconnect;
        // the release call follows the same service-id switch that loadData used to choose the
        // request.
        cancelTimeout();
        switch (serviceId)
        {
            case 21:
            case 22:
            {
                NewsService.releaseQuoteDetail();
                break;
            }
            default:
            {
                NewsService.releaseCompanyInfo();
                break;
            }
        }
    }



    //Callback Methods
    public void onDataRequested()
    {

    }

    @Override
    public void onQuoteDetailData(QuoteDetailData data)
    {
        cancelTimeout();
        showState(listState);
        // Only 22 selects the alternate lists; 21 and any other id get the default lists.
        if (serviceId == 22)
        {
            values = data.alternateValues(); //read QuoteDetailData item data
            labels = data.alternateLabels();
        }
        else
        {
            values = data.defaultValues();
            labels = data.defaultLabels();
        }

        // A new adapter is set on each response instead of notifying the old one, so the list
        // rebuilds from the new values and labels.
        QuoteListAdapter adapter = new QuoteListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onCompanyInfo(CompanyInfo data)
    {
        cancelTimeout();
        showState(listState);

        //prepare data
        if(data.establishedDateValue != null)
        {
            // Dates without a slash get separators: "20010515" becomes "2001/0515" after the first
            // insert, then "2001/05/15", because index 7 already counts the first slash.
            StringBuilder builder = new StringBuilder(data.establishedDateValue);
            if(!data.establishedDateValue.contains("/")) {
                // Assumes the date has at least 4 characters; a shorter text throws here.
                builder.insert(4, "/");
                builder.insert(7, "/");
            }
            data.establishedDateValue = builder.toString();
        }

        if(data.listingDateValue != null) {
            // Keeps the text before the first space, so "2010/01/02 09:00" becomes "2010/01/02";
            // text without a space is left unchanged.
            int index = data.listingDateValue.indexOf(" ");
            if (index >= 0)
                data.listingDateValue = data.listingDateValue.substring(0, index);
        }

        // primaryValues is read after both dates are rewritten, so the list shows
        // the reformatted text.
        values = data.primaryValues(); //read CompanyInfo item data
        labels = data.labelList();
        QuoteListAdapter adapter = new QuoteListAdapter();
        listView.setAdapter(adapter);
    }

    public void onRequestFailed()
    {
        showState(noDataState);
    }

    public void onRequestEmpty()
    {
        showState(noDataState);
    }

    // The failed requests of the quote detail (5138) and the company data (5126).
    @Override
    public void onQuoteDetailEmpty()
    {
        // Both empty callbacks lead to the same no-data state as a failed request.
        onRequestFailed();
    }

    @Override
    public void onCompanyInfoEmpty()
    {
        onRequestEmpty();
    }






    //Methods
    private void showState(int messageState)
    {
        // The parameter hides the field of the same name, so the field is reached through this.
        if (messageState == this.messageState)
        {
            messageView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else if (listState == messageState)
        {
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else if (noDataState == messageState)
        {
            // Only the text changes here; visibility stays as the last state left it, so the text
            // is seen only while the message view is visible.
            messageView.setText("查無資料！");
        }
    }

    private void loadData()
    {
        switch(serviceId)
        {
            case 21:
            case 22:
            {
                // The quote path starts no timer and keeps the list hidden until onQuoteDetailData
                // switches to listState.
                listView.setVisibility(View.GONE);
                NewsService.requestQuoteDetail(serviceId, symbolId);
                break;
            }
            default:
            {
                // The list is made visible and then hidden again by showState(messageState), so
                // the message view shows while the company request is pending.
                listView.setVisibility(View.VISIBLE);
                NewsService.requestCompanyInfo(symbolId);
                showState(messageState);
                startTimeout();
                break;
            }
        }
    }
    private void startTimeout()
    {
        cancelTimeout();

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // The task runs on the timer's thread: a null activity means the fragment has
                // gone, and views are touched only through runOnUiThread.
                if(getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                        showState(noDataState);
                    }
                });
            }
        }, 10*1000);
    }

    private void cancelTimeout()
    {
        // Does nothing when no timer is pending, so every callback can call it without checking.
        if(timeoutTimer == null)
            return;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }


    /*****************************************************************************************
     * Adapter
     ****************************************************************************************/
    class QuoteListAdapter extends BaseAdapter
    {
        /**
         * Caches a row's views in the row's tag, so recycled rows skip the lookups.
         */
        private class RowHolder
        {
            LinearLayout rowLayout;
            TextView labelText;
            TextView valueText;
        }

        private void applyRowStyle(RowHolder holder)
        {
            styler.adaptView(holder.rowLayout);
            styler.adaptTextView(holder.labelText);
            styler.adaptTextView(holder.valueText);
        }


        @Override
        public int getCount()
        {
            // Returns 0 before any response has filled labels.
            if (labels == null)
            {
                return 0;
            }
            return labels.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getItem returns the position, not the data; rows read labels and values directly.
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
            RowHolder holder;
            if (convertView == null)
            {
                // Only newly inflated rows are styled; recycled rows keep the scaling they already
                // have.
                convertView = inflater.inflate(R.layout.stockBasicItem, null);
                holder = new RowHolder();
                holder.rowLayout    = (LinearLayout) convertView.findViewById(R.id.basicItemLayout);
                holder.labelText    = convertView.findViewById(R.id.basicItemLabel);
                holder.valueText    = convertView.findViewById(R.id.basicItemValue);

                applyRowStyle(holder);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RowHolder) convertView.getTag();
            }

            holder.labelText.setText(labels.get(position));
            holder.valueText.setText(values.get(position));

            // A value whose text is "null" or empty is shown as "-".
            if (holder.valueText.getText().equals("null") || holder.valueText.getText().length() == 0)
                holder.valueText.setText("-");

            return convertView;
        }
    }
}
