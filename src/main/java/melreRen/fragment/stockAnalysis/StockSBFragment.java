/*
 * Shows a symbol's detail as a two-column list of labels and values, with a loading state and a
 * no-data state. onDataReady requests the detail for the provider's symbol, shows the note view
 * and starts a ten-second timer. If onQuoteDetailData arrives first, it cancels the timer, picks
 * the label and value lists by the symbol's service and binds a new PairAdapter. Otherwise the
 * timer switches the note text to the no-data message. onQuoteDisconnected cancels both the timer
 * and outstanding requests.
 */
package melreRen.fragment.stockAnalysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;
import app.fdc.data.QuoteDetailData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class StockSBFragment extends MBkUIFragment
{
    /**
     * States for showState. STATE_EMPTY only changes the note text and relies on STATE_LOADING
     * having already shown the note and hidden the list.
     */
    private final int STATE_LOADING = 0;
    private final int STATE_LIST = 1;
    private final int STATE_EMPTY = 2;

    private SymbolProvider symbolProvider;

    private Timer timeoutTimer = null;

    private TextView emptyTextView = null;
    private ListView listView = null;

    private ScreenAdapter scaledScreenAdapter;

    /**
     * Values and labels of the latest detail, read by index in PairAdapter and replaced as a whole
     * by onQuoteDetailData.
     */
    private ArrayList<String> strSecondaryTexts, strPrimaryTexts;

    /**
     * Service of the current symbol, set in onDataReady and used by onQuoteDetailData to choose
     * which lists to show.
     */
    private byte nServiceID;

    public interface SymbolProvider
    {
        SymbolObj getSymbol ();
    }

    /**
     * The row count follows the labels and each row reads the value at the same index, so the
     * value list must be at least as long as the label list.
     */
    class PairAdapter extends BaseAdapter
    {

        @Override
        public int getCount ()
        {
            if ( strPrimaryTexts == null )
                return 0;
            else
                return strPrimaryTexts.size();
        }

        @Override
        public Object getItem ( int position )
        {
            return position;
        }

        @Override
        public long getItemId ( int position )
        {
            return position;
        }

        @Override
        public View getView ( int position, View view, ViewGroup parent )
        {
            ViewHolder viewHolder;
            if ( view == null )
            {
                // Scaling is applied only when a row view is first inflated; recycled rows already
                // carry it.
                view = inflater.inflate( R.layout.fragment_st_sb_individual_item, null );
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView)view.findViewById( R.id.textName );
                viewHolder.valueText = (TextView)view.findViewById( R.id.textValue );
                bindHolder( viewHolder );
                view.setTag( viewHolder );
            }
            else
                viewHolder = (ViewHolder)view.getTag();

            viewHolder.nameText.setText( strPrimaryTexts.get( position ) );
            viewHolder.valueText.setText( strSecondaryTexts.get( position ) );

            // A value whose text is "null" or empty, including a null entry that TextView shows as
            // empty text, is displayed as "-".
            if ( viewHolder.valueText.getText().equals( "null" ) || viewHolder.valueText.getText().length() == 0 )
                viewHolder.valueText.setText( "-" );

            return view;
        }

        private void bindHolder ( final ViewHolder viewHolder )
        {
            scaledScreenAdapter.adaptTextView( viewHolder.nameText );
            scaledScreenAdapter.adaptTextView( viewHolder.valueText );

            // The name cell gets at least the value cell's layout height so the two columns keep
            // the same row height.
            viewHolder.nameText.setMinHeight( viewHolder.valueText.getLayoutParams().height );
        }

        private class ViewHolder
        {
            TextView nameText, valueText;
        }
    }

    /**
     * STATE_LOADING only switches visibility and leaves the note's text as it is.
     */
    private void showState ( int state )
    {
        if ( state == STATE_LOADING )
        {
            emptyTextView.setVisibility( View.VISIBLE );
            listView.setVisibility( View.GONE );
        }
        else if ( STATE_LIST == state )
        {
            emptyTextView.setVisibility( View.GONE );
            listView.setVisibility( View.VISIBLE );

        }
        else if ( STATE_EMPTY == state )
        {
            emptyTextView.setText( "查無資料！" );
        }
    }

    /**
     * Any pending timer is cancelled first, so at most one timeout is outstanding. The task runs
     * on the Timer thread and does nothing once the fragment has no activity. Otherwise it posts
     * the no-data state to the UI thread, since views may only be changed there.
     */
    private void startTimeout ()
    {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule( new TimerTask()
        {
            @Override
            public void run ()
            {
                if ( getActivity() == null )
                    return;

                getActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        showState( STATE_EMPTY );
                    }
                } );
            }
        }, 10000 );
    }

    /**
     * Timer.cancel discards the scheduled task, and clearing the field makes a second call return
     * at once.
     */
    private void cancelTimeout ()
    {
        if ( timeoutTimer == null )
            return;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    //*********************************************************************************************
//	start override method
//*********************************************************************************************

    @Override
    public void onQuoteDetailData ( QuoteDetailData data )
    {
        // Stops the pending timeout before the list is shown.
        cancelTimeout();

        showState( STATE_LIST );

        // Service 22 takes the alternate label and value lists; any other service takes the
        // default ones.
        if ( nServiceID == 22 )
        {
            strSecondaryTexts = data.alternateValues();
            strPrimaryTexts = data.alternateLabels();
        }
        else
        {
            strSecondaryTexts = data.defaultValues();
            strPrimaryTexts = data.defaultLabels();
        }

        // A new adapter is set for each response. It reads the two fields directly rather than
        // holding its own copy.
        PairAdapter pairAdapter = new PairAdapter();
        listView.setAdapter( pairAdapter );
    }

    public void onRefresh ()
    {
        // do nothing
    }

    @Override
    protected void onDataReady ()
    {
        // Without a provider or a symbol, no request is sent and neither the loading state nor the
        // timer starts.
        if ( symbolProvider == null )
            return;
        if ( symbolProvider.getSymbol() == null )
            return;

        String strSymbolID = symbolProvider.getSymbol().getSymbolId();
        nServiceID = symbolProvider.getSymbol().getServiceId();

        // The request goes out before the timeout starts. A response still arrives through
        // onQuoteDetailData, which cancels the timer.
        NewsService.requestNews( nServiceID, strSymbolID );

        showState( STATE_LOADING );
        startTimeout();
    }

    @Override
    protected void onQuoteDisconnected ()
    {
        // Stops both the timeout and the requests still pending in NewsService.
        cancelTimeout();
        NewsService.cancelRequests();
    }

//*********************************************************************************************
//	end override method
//*********************************************************************************************

    @Override
    protected int getLayoutId ()
    {
        return R.layout.fragment_st_sb;
    }

    @Override
    protected void initViews ( LayoutInflater inflater, View rootView )
    {
        listView = (ListView)rootView.findViewById( R.id.listViewInfo );
        emptyTextView = (TextView)rootView.findViewById( R.id.lblNoData );
    }

    @Override
    protected void initChildFragments ( FragmentManager fragmentManager, View rootView )
    {
    }

    @Override
    protected void setupListeners ( View rootView )
    {
    }

    @Override
    protected void applyTheme ( View rootView, ScreenAdapter adapter )
    {
        // The adapter passed in is kept for PairAdapter.bindHolder, so theming must run before any
        // row is inflated.
        scaledScreenAdapter = adapter;
    }

    @Override
    public void onAttach ( Context activity )
    {
        super.onAttach( activity );

        // When both the parent fragment and the activity provide a symbol, the activity is kept.
        Fragment parentFragment = getParentFragment();
        if ( parentFragment instanceof SymbolProvider )
        {
            symbolProvider = (SymbolProvider)parentFragment;
        }

        if ( activity instanceof SymbolProvider )
        {
            symbolProvider = (SymbolProvider)activity;
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach();
        // onDataReady returns early while this is null.
        symbolProvider = null;
    }

    public void onDataFailed ()
    {
    }
}
