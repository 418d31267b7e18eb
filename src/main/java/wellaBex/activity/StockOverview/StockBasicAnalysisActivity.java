package wellaBex.activity.StockOverview;

import wellaBex.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.aBkManager.dataobj.SymbolObj;

import wellaBex.ui.dialog.AddStockDialog;

import layout.ScreenAdapter;

/**
 * 基本分析
 */
public class StockBasicAnalysisActivity extends BaseActivity implements
    StockBasicAnalysisFragment.SymbolProvider, StockBasicAnalysisFragment.PageListener
{
    /////////////////////////////////////////////////////////////////////////////
    // Methods from abstract hooks.
    /////////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId()
    {
        // Layout must contain R.id.frameLayout, which showFragment places the analysis fragment
        // into.
        return R.layout.mbkapp_layout_activity_stock_basic_analysis;
    }

    @Override
    protected void onRefreshRequested()
    {
    }//do nothing
    @Override
    protected void onControllerReset()
    {
    }
    @Override
    protected void onSymbolsReady()
    {
    }
    @Override
    protected void initViews()
    {
        super.initViews();
    }
    @Override
    protected void setupContent(FragmentManager manager)
    {
        initData();
        showContent();
    }
    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        super.setupStatusBar(screenAdapter);
    }
    @Override
    protected void bindListeners()
    {
    }
    @Override
    protected void onPostCreate()
    {
    }
    @Override
    protected void onAppClosing()
    {
    }
    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }

    protected void initData()
    {
        // Runs from setupContent before showContent, so the symbol and group index are set before
        // the title or the fragment arguments use them.

        //extract the current symbol
        this.readIntentExtras();
    }


    /////////////////////////////////////////////////////////////////////////////
    // Private helpers.
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Check if the current layout has portrait orientation.
     *
     * Note: orientation is based on width:height
     */
    private boolean isPortrait()
    {
        Resources res = this.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        // A square screen counts as landscape, because equal height and width is not greater.
        return (displayMetrics.heightPixels > displayMetrics.widthPixels);
    }

    protected void showContent()
    {
        //set the native fragment to the root of content layout
        this.showFragment(101);
    }

    /**
     * Replace the current fragment with specific fragment.
     *
     * <p>It will just replace the newly created fragment and leave all the rest of logic
     * handles by caller.</p>
     * @param page The page identifier to display.
     */
    private void showFragment(int page)
    {
        Fragment newFrag = this.createFragment(page);
        // Unknown page ids stop here before the tag or the transaction are touched.
        if( newFrag == null )
            return;

        //update current page
        currentFragmentTag = String.valueOf(page);

        FragmentManager fm = this.getSupportFragmentManager();
        // Obtains a fragment transaction from the support fragment manager for the replace below.
        FragmentTransaction ft = fm.beginTransaction();

        Bundle args = new Bundle();

        // symbol is dereferenced without a check, so this needs the "Symbol" extra to have been
        // read; with no intent extras it is still null here.
        args.putByte("KEY_by_ServiceID", symbol.getServiceId());        // The established symbol's service id
        args.putString("KEY_str_SymbolID", symbol.getSymbolId());       // The established symbol's symbol id
        args.putString("KEY_str_SymbolName", symbol.getSymbolName());   // The established symbol's name
        args.putInt("KEY_int_iPortfolioGroupIndex", portfolioGroupIndex);  // The group index to operate
        // currentPage is -1 until the fragment reports a page through onPageChanged.
        args.putInt("KEY_int_iPage", currentPage);      // The current page identifier
        newFrag.setArguments(args);

        //assign to the root of content layout.
        ft.replace( R.id.frameLayout, newFrag, currentFragmentTag );
        // Replaces whatever is in frameLayout with the new fragment, tagged by its page id, then
        // commits.
        ft.commit();
    }
    private Fragment createFragment(int page)
    {
        Fragment newFrag = null;
        switch( page )
        {
            case 101:
            {
                // The reference is kept so the back handling can call isAtRoot and resetToRoot on
                // this fragment.
                newFrag = analysisFragment = new StockBasicAnalysisFragment();
                break;
            }
        }

        return newFrag;
    }

    /**
     * Read the intent extras and internal variable instances for usage.
     */
    private void readIntentExtras()
    {
        //extract out the intent extras
        Bundle bundle_intent_extras = this.getIntent().getExtras();
        // With no extras, symbol stays null, the group index stays -1, and the title is not
        // updated.
        if( bundle_intent_extras == null )
            return;

        //extract the internal symbol and portfolio index
        this.symbol = (SymbolObj) this.getIntent().getSerializableExtra("Symbol");
        // Missing group key falls back to 0, unlike the field default of -1.
        this.portfolioGroupIndex = bundle_intent_extras.getInt("自選群組別",0);

        this.updateTitle();
    }

    /** Update the title with the current symbol. */
    @SuppressLint("DefaultLocale")
    public void updateTitle()
    {
        // Example: name and id joined by a space; without a symbol a fixed fallback title is
        // shown.
        this.setTitleText((this.symbol != null) ?
                String.format( "%s %s", this.symbol.getSymbolName(), this.symbol.getSymbolId() ) :
                "個股新聞"
        );
    }


    /////////////////////////////////////////////////////////////////////////////
    // Menu helpers.
    /////////////////////////////////////////////////////////////////////////////

    private Menu m_MenuCategoryQuoteActivity;
    /** Hide all quote-related menu items. */
    private void hideQuoteMenuItems()
    {
        // onPrepareOptionsMenu stores the menu first; before that there is nothing to hide.
        if( m_MenuCategoryQuoteActivity == null )
            return;

        // Each id must exist in the inflated menu, or findItem returns null and setVisible throws.
        m_MenuCategoryQuoteActivity.findItem(R.id.menu_GridQuote).setVisible(false);
        m_MenuCategoryQuoteActivity.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
        m_MenuCategoryQuoteActivity.findItem(R.id.menu_MetroQuote).setVisible(false);
        m_MenuCategoryQuoteActivity.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
    }


    /////////////////////////////////////////////////////////////////////////////
    // Menu related overrides.
    /////////////////////////////////////////////////////////////////////////////

    /** @see BaseActivity#onCreateOptionsMenu(Menu) */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Reuses the category quote menu; the quote-only entries are hidden in
        // onPrepareOptionsMenu.
        this.getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, menu);
        return true;
    }

    /** @see Activity#onPrepareOptionsMenu(Menu) */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Kept so hideQuoteMenuItems can reach the items; runs each time the menu is prepared.
        m_MenuCategoryQuoteActivity = menu;
        this.hideQuoteMenuItems();

        return true;
    }

    /** @see BaseActivity#onOptionsItemSelected(MenuItem) */
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Handle item selection
        if( R.id.menu_AddPortfolio == item.getItemId() )
        {
            //show the AddStockDialog to add the current symbol to portfolio (自選)
            if( this.symbol != null )
            {
                //instantiate one AddStockDialog
                AddStockDialog dialog = new AddStockDialog( this, symbol.getServiceId(),  StockBasicAnalysisActivity.this.symbol.getSymbolId(),
                    symbol.getSymbolName(), new AddStockDialog.ActionListener(){

                    public void onConfirm()
                    {
                    }

                    public void onCancel()
                    {
                    }
                });

                //step-2: set up the expected group index
                if( this.portfolioGroupIndex >= 0 )     dialog.setIndex(this.portfolioGroupIndex);

                //step-3: show this dialog
                dialog.show();
            }

            // Tracked and consumed even when no symbol is set and no dialog is shown.
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            //return, early bird!
            return true;
        }

        //Support the same back behaviour as the physical/software back key
        else if( android.R.id.home == item.getItemId() )
        {
            //StockBasicAnalysisActivity is simply StockBasicAnalysisFragment.
            if( analysisFragment.isAtRoot() )
                finish();
            else
                analysisFragment.resetToRoot();

            // Home leaves only from the root list; on a sub-page it returns to the root instead.
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);

            //
            // return, early bird!
            //
            return true;
        }

        //propagate the other menu item selection to the original default behaviour
        boolean handled = super.onOptionsItemSelected(item);
        // Tracked after super so the result of the default handling is still returned.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }


    /////////////////////////////////////////////////////////////////////////////
    // Public/Protected implementation of Hooks.
    /////////////////////////////////////////////////////////////////////////////

    //
    // PageListener
    //

    @Override
    public void onPageChanged(int newPage)
    {
        //assign the updated newPage
        this.currentPage = newPage;
    }


    //
    // SymbolProvider
    //

    /** @see StockBasicAnalysisFragment.SymbolProvider#getSymbol() */
    @Override
    public SymbolObj getSymbol() { return (this.symbol); }


    @Override
    public void onBackPressed()
    {
        //StockBasicAnalysisActivity is simply StockBasicAnalysisFragment.
        if( analysisFragment.isAtRoot() )
        {
            //in case of portrait, accept back
            if( this.isPortrait() )
            {
                // At the root in landscape the back press is swallowed and the activity stays
                // open.
                super.onBackPressed();
            }
        }
        else
        {
            // Any sub-page returns to the root list instead of leaving the activity.
            analysisFragment.resetToRoot();
        }
    }

    /** @see Activity#onKeyDown(int, KeyEvent) */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only portrait back presses are routed here; landscape falls through to the default key
        // handling.
        if( (KeyEvent.KEYCODE_BACK == keyCode) )
        {
            // in case of portrait, handle back here
            if (this.isPortrait())
            {
                // Goes through onBackPressed so the same sub-page and root rules apply as for the
                // system back.
                this.onBackPressed();
                return (true);
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /////////////////////////////////////////////////////////////////////////////
    // Properties.
    /////////////////////////////////////////////////////////////////////////////

    private StockBasicAnalysisFragment analysisFragment = null;
    private String currentFragmentTag = "";
    /**
     * Set by the fragment on every loadItems call; -1 means the root list.
     */
    private int currentPage = -1;  // The current page.

    //The underlying symbol to display its report.
    private SymbolObj symbol = null;
    //The portfolio group index of this symbol
    private int portfolioGroupIndex = -1;
}
