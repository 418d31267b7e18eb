/*
 * Runs the field order screen: a FieldDragSortFragment for reordering and a ModeQuoteFragment
 * preview for which this activity is both data source and callback. initViews creates both
 * fragments and loads sortData, setupContent places them, and bindListeners attaches the mode
 * provider and order listener to the drag fragment and keeps its SortDataProvider. When the
 * preview asks for getDisplayConfig, syncSortData copies the current drag order into sortData, so
 * each drop that refreshes the preview shows the new order. The menu switches between single and
 * double grid modes, the button copies the user layout's primary order over its secondary order,
 * and leaving saves both orders and starts a two-file cloud upload.
 */
package wellaBex.activity.Main.Settings.FieldOrderSetting;

import wellaBex.activity.BaseActivity;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.AppSettings;
import app.QuoteColumnConfig;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.columns.ColumnBase;
import app.columns.ColumnItem;
import app.columns.ColumnStorage;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

public class FieldOrderSettingActivity extends BaseActivity implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback
{
    private Button revertButton;
    private FieldDragSortFragment dragSortFragment;
    private FieldDragSortFragment.SortDataProvider dragSortProvider;
    private ModeQuoteFragment previewFragment;
    private Menu optionsMenu = null;

    /**
     * Track the two-step upload: singleConfigUploaded is set when the first file starts and
     * doubleConfigUploaded when the second starts; onUploadSuccess uses both to choose between
     * sending the second file and finishing, and onUploadError clears both.
     */
    private boolean singleConfigUploaded   = false;
    private boolean doubleConfigUploaded   = false;
    /**
     * Drop target of the last real move, reset to 0 on save and on mode switch; handed to the
     * preview through getRowCount.
     */
    private int     selectedColumn         = 0;
    /**
     * Starts in single grid mode; the drag fragment reads it through quoteModeProvider and the
     * preview through getQuoteMode, so a new value shows only after the refreshes in
     * toggleQuoteMode.
     */
    private E_QuoteMode quoteMode          = E_QuoteMode.IWOWGrid;
    /**
     * Loaded from getUserLayoutDefault in initViews and rewritten by syncSortData; its secondary
     * keys and items are what get saved on mode switch and on exit.
     */
    private QuoteColumns sortData          = null;
    private ProgressDialog progressDialog  = null;

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view)
        {
            int id = view.getId();
            // Only the revert button saves; the click is tracked for analytics whichever view sent
            // it.
            if (revertButton.getId() == id)
            {
                saveConfig();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void saveConfig()
        {
            // Works on the user layout, not on sortData: copies primary keys in single mode or
            // primary items in double mode over the secondary ones, saves them to ColumnStorage
            // and calls the matching delete method only when the save returns true.
            QuoteColumns quoteColumns = QuoteColumnConfig.getInstance(FieldOrderSettingActivity.this).getUserLayoutQuote();
            ColumnStorage newsHelper = AppSettings.getInstance2(FieldOrderSettingActivity.this).getNewsHelper();
            if(quoteMode == E_QuoteMode.IWOWGrid)
            {
                ArrayList<ColumnBase> orders = quoteColumns.getPrimaryKeys();
                quoteColumns.setSecondaryKeys(orders);
                if(true == newsHelper.saveOrders(orders))
                {
                    newsHelper.deleteOrderFile();
                }

            }
            else
            {
                ArrayList<ColumnItem> columns = quoteColumns.getPrimaryItems();
                quoteColumns.setSecondaryItems(columns);
                if(true == newsHelper.saveColumns(columns))
                {
                    newsHelper.deleteColumnFile();
                }
            }
            // Clearing the selection and refreshing both fragments makes the list and the preview
            // redraw from the layout just written.
            selectedColumn = 0;
            dragSortFragment.refresh();
            previewFragment.refresh();
        }
    };

    private FieldDragSortFragment.QuoteModeProvider quoteModeProvider = new FieldDragSortFragment.QuoteModeProvider()
    {
        @Override
        public E_QuoteMode getQuoteMode()
        {
            return quoteMode;
        }
    };


    private FieldDragSortFragment.OnOrderChangedListener orderChangeListener = new FieldDragSortFragment.OnOrderChangedListener()
    {
        @Override
        public void onOrderChanged(int indexFrom, int indexTo)
        {
            // A drop onto its own index changes nothing, so only a real move refreshes the
            // preview; e.g. dragging row 2 to row 0 sets selectedColumn to 0 and redraws.
            if(indexFrom != indexTo)
            {
                selectedColumn = indexTo;
                previewFragment.refresh();
            }
        }
    };


    private void setEditTitle()
    {
        setTitleText(getString(R.string.mbkapp_string_activity_field_order_edit));
    }


    /**
     * Shows only the item that switches to the other mode; nothing happens until
     * onPrepareOptionsMenu has stored the menu.
     */
    private void updateMenuIcons()
    {
        if(optionsMenu == null)
        {
            return;
        }
        if (E_QuoteMode.IWOWGrid == quoteMode)
        {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
        }
        else if(E_QuoteMode.IWOWGridDouble == quoteMode)
        {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
        }
    }


    /**
     * Before switching, saves the order of the mode being left from sortData (secondary keys when
     * leaving single, secondary items when leaving double), then updates the menu, clears the
     * selection and refreshes both fragments for the new mode.
     */
    private void toggleQuoteMode()
    {
        ColumnStorage newsHelper = AppSettings.getInstance2(FieldOrderSettingActivity.this).getNewsHelper();
        if (quoteMode == E_QuoteMode.IWOWGrid)
        {
            quoteMode = E_QuoteMode.IWOWGridDouble;
            if(true == newsHelper.saveOrders(sortData.getSecondaryKeys()))
            {
                newsHelper.deleteOrderFile();
            }
        }
        else
        {
            quoteMode = E_QuoteMode.IWOWGrid;
            if(true == newsHelper.saveColumns(sortData.getSecondaryItems()))
            {
                newsHelper.deleteColumnFile();
            }
        }
        updateMenuIcons();
        selectedColumn = 0;
        dragSortFragment.refresh();
        previewFragment.refresh();
    }


    private void showLoadingDialog()
    {
        // At most one dialog is kept at a time; a failure to show it is logged and the upload goes
        // on without it.
        if (progressDialog == null)
        {
            try
            {
                progressDialog = ProgressDialog.show(this, "請稍候", getString(R.string.mbkapp_string_dialog_cloud_setting_config_message_download), false, true);
            }
            catch (Exception e)
            {
                DebugLog.logException("RDLog", e);
            }
        }
    }


    private void exitAndUploadConfig()
    {
        // finish is requested when cloud upload is not allowed; the first call that finds
        // singleConfigUploaded false shows the dialog and starts the single-mode file, and
        // onUploadSuccess then sends the double-mode file.
        if (!AppSettings.getInstance2(this).isCanUploadToMoneyLink())
        {
            finish();
        }

        if(singleConfigUploaded == false)
        {
            showLoadingDialog();
            startCloudUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, "SingleFieldOrder.data");
            singleConfigUploaded = true;
        }
    }


    private void dismissLoadingDialog()
    {
        // The reference is cleared even if the dialog was not showing, so showLoadingDialog can
        // create a new one next time.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    DebugLog.logException("RDLog", e);
                }
            }
            progressDialog = null;
        }
    }

    /**
     * Called through getDisplayConfig each time the preview reads its layout: pulls the drag order
     * from the fragment into sortData's secondary keys or items for the active mode, storing
     * whatever the provider returns, including null when the fragment is not yet attached.
     */
    private QuoteColumns syncSortData()
    {
        if(quoteMode == E_QuoteMode.IWOWGrid)
        {
            sortData.setSecondaryKeys(dragSortProvider.getSingleItems());
        }
        else
        {
            sortData.setSecondaryItems(dragSortProvider.getDoubleItems());
        }
        return sortData;
    }

    @Override
    protected int getLayoutId()
    {
        return (R.layout.mbkapp_layout_activity_field_order_setting);
    }



    @Override
    protected void initViews()
    {
        super.initViews();
        revertButton = (Button) findViewById(R.id.button_Revert);
        setEditTitle();
        dragSortFragment = new FieldDragSortFragment();
        previewFragment = ModeQuoteFragment.newInstance();
        // sortData starts from the default layout, while the drag list and saveConfig read the
        // user layout.
        sortData = QuoteColumnConfig.getInstance(this).getUserLayoutDefault();
    }


    @Override
    protected void setupContent(FragmentManager fm)
    {
        // Two separate transactions place the list and the preview in their containers, each
        // tagged with its fragment's toString.
        fm.beginTransaction()
        .replace(R.id.frameLayout, dragSortFragment, dragSortFragment.toString()).commit();

        fm.beginTransaction()
        .replace(R.id.frameLayout_preview, previewFragment, previewFragment.toString()).commit();
    }


    @Override
    protected void bindListeners()
    {
        revertButton.setOnClickListener(saveClickListener);
        // Attaches the mode provider and drop listener and keeps the returned SortDataProvider for
        // syncSortData.
        dragSortProvider = dragSortFragment.attachProviders(quoteModeProvider, orderChangeListener);
    }


    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        super.setupStatusBar(screenAdapter);
        screenAdapter.adaptView(findViewById(R.id.relativeLayout_Title));
        screenAdapter.adaptButton(revertButton);
        screenAdapter.adaptView(findViewById(R.id.frameLayout));
        screenAdapter.adaptView(findViewById(R.id.RelativeLayout_preview));
        screenAdapter.adaptTextView((TextView) findViewById(R.id.TextView_previewTitle));
    }



    @Override
    public ArrayList<StockItem> loadQuotes(int index)
    {
        ArrayList<StockItem> stockItemList = new ArrayList<>();
        // The preview is fed one fixed sample stock row, not live quotes.
        stockItemList.add(new StockItem((byte) 16, "6214", "範例股份"));
        return stockItemList;
    }

    @Override
    public boolean isServerMode()
    {
        return false;
    }

    @Override
    protected void onPostCreate()
    {

    }

    @Override
    protected void onUploadError(int nResult, String content)
    {
        dismissLoadingDialog();
        // Result -6 ends without a toast; any other code shows a toast with the code, and in both
        // cases the flags are cleared and the activity finishes.
        if (nResult != -6)
        {
            Toast.makeText(this, this.getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_All), Integer.toString(nResult)), Toast.LENGTH_LONG).show();
        }
        singleConfigUploaded = false;
        doubleConfigUploaded = false;
        finish();
    }

    @Override
    protected void onUploadSuccess()
    {
        // Runs after each upload: after the first only singleConfigUploaded is set, so the
        // double-mode file is started and marked; after the second both are set, so the dialog
        // closes and the activity finishes.
        if(singleConfigUploaded == true && doubleConfigUploaded == true)
        {
            dismissLoadingDialog();
            finish();
        }
        else
        {
            startCloudUpload(MLinkCloudUpReqEnumType.UPLOAD.CONFIG, "DoubleFieldOrderV2.data");
            doubleConfigUploaded = true;
        }
    }


    @Override
    protected void onAppClosing()
    {

    }


    @Override
    protected void onSymbolsReady()
    {

    }


    @Override
    protected void onControllerReset()
    {

    }


    @Override
    protected void onRefreshRequested()
    {
    }


    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        return false;
    }


    @Override
    public boolean isAttached()
    {
        return false;
    }


    @Override
    public void notifyRequest(int mode)
    {

    }


    @Override
    public void notifyItemChange(int index, StockItem item)
    {

    }


    @Override
    public void notifyRefresh()
    {

    }


    @Override
    public void setQuotes(ArrayList<StockItem> items) {}

    @Override
    public void notifyPageLoad(int pageNumber) {}

    @Override
    public void notifyModeChange(int newMode) {}

    @Override
    public void notifyPageIndex(int pageIndex) {}

    @Override
    public void notifyFinish() {}

    @Override
    public void notifyStockChange(String stockName, String stockCode) {}

    @Override
    public void notifyQuoteUpdate(int columnIndex, int rowIndex, StockItem item)
    {
    }


    @Override
    public void notifyQuoteList(int totalRowCount, ArrayList<StockItem> stockItemList) {}


    @Override
    public void notifyEvent(int eventType, byte stockMarketType, String stockName, int loadedIndex)
    {
    }

    @Override
    public void notifyStatus(int eventId, byte eventData, String stockCode, String stockName)
    {
    }


    @Override
    public void notifyQuoteChange(int pageNumber, int rowIndex, int colIndex, StockItem item)
    {

    }


    @Override
    public void notifyQuoteInsert(int pageNumber, int rowIndex, int colIndex, int count, StockItem item)
    {

    }


    @Override
    public void notifyQuoteShift(int pageNumber, int rowIndex, int colIndex, int count, StockItem item)
    {

    }


    @Override
    public void notifyQuoteReplace(int pageNumber, int rowIndex, StockItem item)
    {

    }


    @Override
    public void notifyQuoteMove(int pageNumber, int rowId, int count, StockItem item)
    {

    }


    @Override
    public void notifyItemChange(int row, StockItem item, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type)
    {
    }

    @Override
    public void notifyOrder(int type, StockItem item, int price, int qty, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType)
    {

    }

    @Override
    public void notifyDetailOrder(int index, byte stockMarket, String stockCode, String stockName, int price,
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String extra)
    {

    }

    @Override
    public boolean isReady()
    {
        return (false);
    }

    @Override
    public boolean isLoading()
    {
        return (true);
    }

    @Override
    public boolean isConnected()
    {
        return (true);
    }

    @Override
    public boolean isPageReady(int pageNumber)
    {
        return (false);
    }

    @Override
    public boolean hasFlag(byte flags)
    {
        return (false);
    }

    @Override
    public int getStatus()
    {
        return (0);
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback()
    {
        return (null);
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {}

    @Override
    public boolean isEnabled()
    {
        return (true);
    }

    @Override
    public boolean isScrollable()
    {
        return (false);
    }

    @Override
    public boolean isCompactLayout()
    {
        return (false);
    }

    @Override
    public QuoteColumns getDisplayConfig()
    {
        // The preview's layout comes from the live drag order through syncSortData rather than
        // from stored settings.
        return (syncSortData());
    }

    @Override
    public boolean hasPendingData(int pageOffset)
    {
        return (false);
    }

    @Override
    public boolean isPageLoadedFor(int offset)
    {
        return (false);
    }


    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte stockMarket, String stockCode, int pageNumber)
    {
        return (null);
    }

    @Override
    public boolean isFiltering()
    {
        return (false);
    }

    @Override
    public int getRequestedIndex()
    {
        return (R.drawable.mbkui_icon_fragment_portfolio_nodata_edit);
    }

    @Override
    public int getRowCount()
    {
        // Returns selectedColumn, the drop target of the last move, rather than a count of rows.
        return (selectedColumn);
    }

    @Override
    public E_QuoteMode getQuoteMode()
    {
        return (quoteMode);
    }

    @Override
    public void onBackPressed()
    {
        // Saves sortData's secondary keys and items, calling each delete method only when its save
        // returns true, then goes through the upload-and-exit path; the home item repeats the same
        // steps.
        ColumnStorage newsHelper = AppSettings.getInstance2(this).getNewsHelper();
        if(true == newsHelper.saveOrders(sortData.getSecondaryKeys()))
        {
            newsHelper.deleteOrderFile();
        }
        if(true == newsHelper.saveColumns(sortData.getSecondaryItems()))
        {
            newsHelper.deleteColumnFile();
        }
        exitAndUploadConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_field_order_setting, menu);
        return true;
    }


    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                ColumnStorage newsHelper = AppSettings.getInstance2(this).getNewsHelper();
                if(true == newsHelper.saveOrders(sortData.getSecondaryKeys()))
                {
                    newsHelper.deleteOrderFile();
                }
                if(true == newsHelper.saveColumns(sortData.getSecondaryItems()))
                {
                    newsHelper.deleteColumnFile();
                }
                exitAndUploadConfig();
                break;
            }

            // Either mode item switches to the other mode; updateMenuIcons keeps only one visible.
            case R.id.menu_GridQuote:
            case R.id.menu_GridDoubleQuote:
                toggleQuoteMode();
                break;

            default:
            {
                // Other items go to the base class and are tracked before its result is returned;
                // items handled here are tracked below and return true.
                boolean handled = super.onOptionsItemSelected(item);
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return handled;
            }
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return (true);
    }

    /**
     * Keeps the menu so the mode toggle items can be updated later.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        optionsMenu = menu;
        // Called now that the menu exists, so the item for the current mode is hidden right away.
        updateMenuIcons();

        return (true);
    }
}
