package melreRen.fragment.StockOverview.Info;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.speech.SymbolPriceSpeaker;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class BaseInfoFragment extends MBkUIFragment
{
    // price speech for the shown symbol, null when not running
    protected        SymbolPriceSpeaker speaker    = null;

    /**
     * Set from the symbol object on load and then overwritten by quote column 47 on each refresh
     * in the subclasses.
     */
    protected        String             symbolName = null;

    // lets the host stop the price speech and ask whether it runs
    public interface RefreshCallback
    {
        void stop();

        boolean isRunning();
    }

    @Override
    protected int getLayoutId(){return 0;}

    @Override
    protected void initViews(LayoutInflater inflater, View rootView){}

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView){}

    @Override
    protected void setupListeners(View rootView){}

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter){}

    // the info pages' hooks, run from the base class's own: link up, service bound, link lost
    @Override
    protected void onDataReady(){ onServerConnected(); }

    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher){ super.bindDataManager(quoteDataManager, launcher); if (quoteDataManager != null) onDataLoaded(); }

    @Override
    protected void onQuoteDisconnected(){ onDataCleared(); }

    public void onServerConnected(){}

    /**
     * Returns the last stored name, which may be null before any data is loaded.
     */
    public String getSymbolName(){ return symbolName; }

    protected void onDataLoaded() {}

    protected void onDataCleared() {}
}
