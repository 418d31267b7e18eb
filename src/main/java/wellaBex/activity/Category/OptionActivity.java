/*
 * Shows an options quote list for one symbol category inside an OptionTQuoteFragment, and opens a
 * stock overview when a symbol is picked. The category comes from intent extras, or a default when
 * they are missing. Symbol list packets arrive either from a controller lookup in
 * onRefreshRequested or through onSymbolListPacket, and both paths end in handlePacket.
 * handlePacket keeps a matching packet, tries to resolve a selected symbol and posts message 6005
 * so the fragment refreshes. A progress dialog covers the wait for data, and cancelling it
 * finishes the activity.
 */
package wellaBex.activity.Category;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import app.PortfolioSymbolGroup;
import app.AppSettings;
import app.log.DebugLog;
import app.quote2.StockItem;
import layout.ScreenAdapter;
import request.SymbolListPacket;

import java.util.ArrayList;

import melreRen.fragment.quote.OptionTQuoteFragment;
import melreRen.ui.dialog.UnShakableProgressDialog;

public class OptionActivity extends BaseActivity
        implements OptionTQuoteFragment.QuoteDataProvider, OptionTQuoteFragment.SymbolSelectListener {

    /**
     * Stays null until a packet with non-zero mode matches groupCode, so getQuoteItems returns
     * null until then.
     */
    private SymbolListPacket symbolPacket;
    private OptionTQuoteFragment quoteFragment;

    private UnShakableProgressDialog progressDialog;

    private String groupCode;
    private String groupName;
    /**
     * Stays 0 when the intent carries no category extras.
     */
    private byte  serviceId = 0;
    private OptionTQuoteFragment.SymbolChangeListener symbolChangeListener = null;
    /**
     * Empty until ensureSelectedSymbol builds it; onSymbolListPacket sends packets whose market
     * equals it to updateSelectedSymbol instead of handlePacket.
     */
    private String symbolKey = "";

    private SymbolObj selectedSymbol = null;

    /**
     * Selects the first symbol of the list and notifies the fragment's listener only when that
     * choice changes; if "A" is already selected and the new list starts with "A", nothing is
     * sent.
     */
    private void updateSelectedSymbol(ArrayList<SymbolObj> symbols) {

        SymbolObj firstSymbol = (symbols != null && symbols.size() > 0) ? symbols.get(0) : null;

        // Only an unchanged non-empty list is skipped; an empty list always clears the selection
        if(null != firstSymbol && null != selectedSymbol && true == selectedSymbol.getSymbolId().equals(firstSymbol.getSymbolId())) {
            return;
        }

        selectedSymbol = firstSymbol;

        if(null != symbolChangeListener)
            symbolChangeListener.onSymbolChanged(selectedSymbol);
    }

    private void handlePacket(SymbolListPacket packet) {
        // Packets for any other category are ignored, including those for a category that
        // groupCode was just redirected away from.
        if (packet.market.equals(groupCode) == false)
            return;

        // Mode 0 redirects the activity to the category named by the packet's first symbol, then
        // looks that category up again. It recurses on a cached result, or shows progress and
        // waits for the packet to arrive.
        if(0 == packet.mode)
        {
            DebugLog.error("OptionActivity", "[OptionActivity] 此時等待的結果不應該為 0 "+groupCode+" "+groupName);
            serviceId = packet.symbols.get(0).getServiceId();
            groupCode = packet.symbols.get(0).getSymbolId();
            groupName = packet.symbols.get(0).getSymbolName();
            setTitleText(groupName);
            SymbolListPacket symbolPacket = controller.getSymbolCategoryByKeyword(serviceId, groupCode);
            if(null != symbolPacket) {
                handlePacket(symbolPacket);
            } else {
                showProgress("搜尋資料中......");
            }

            return;
        }

        // Must be stored before ensureSelectedSymbol, which reads symbolPacket.symbols.
        symbolPacket = packet;

        ensureSelectedSymbol();

        // The fragment refresh goes through the handler as message 6005, which handleCustomMessage
        // turns into quoteFragment.refresh().
        handler.sendEmptyMessage(6005);
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog == null)
            return;

        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Runs only while nothing is selected. A cached result under the derived key sets the
     * selection now; otherwise the selection waits for a packet whose market equals symbolKey.
     */
    private void ensureSelectedSymbol(){
        if(null != selectedSymbol)
            return;
        if(symbolPacket.symbols.size() > 0) {
            symbolKey = String.format("6D_R1_%s", symbolPacket.symbols.get(0).getSymbolId());
            SymbolListPacket packet = controller.getSymbolCategoryByKeyword((byte) 0x6D, symbolKey);
            if (null != packet) {
                updateSelectedSymbol(packet.symbols);
            }
        }
    }

    private void showProgress(String msg){
        // Dismissing first means at most one dialog is held in progressDialog.
        dismissProgress();
        progressDialog = UnShakableProgressDialog.show(this, AppSettings.getInstance2(this), "", msg, true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_category_option;
    }

    @Override
    protected void initViews() {
        super.initViews();

        quoteFragment = new OptionTQuoteFragment();

        // Falls back to the default category if the extras, the code or the name is missing;
        // serviceId then keeps its default of 0.
        if((null == getIntent().getExtras()) || (null == getIntent().getExtras().getString("類股分類代碼")) || (null == getIntent().getExtras().getString("類股分類名稱")))
        {
            groupCode = "6D_C1_WTXO";
            groupName = "台指選擇權";
        }
        else {
            serviceId = getIntent().getExtras().getByte("類股分類盤別");
            groupCode = getIntent().getExtras().getString("類股分類代碼");
            groupName = getIntent().getExtras().getString("類股分類名稱");
        }
        setTitleText(groupName);
    }

    @Override
    protected void setupContent(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = quoteFragment;
        ft.replace(R.id.frameLayout, fragment, fragment.toString());
        ft.commit();
    }

    @Override
    protected void bindListeners() {
        // Depends on initViews having already created quoteFragment.
        this.symbolChangeListener = quoteFragment.getSymbolListener();
    }

    @Override
    protected void setupStatusBar(ScreenAdapter sa) {
        super.setupStatusBar(sa);
    }

    @Override
    public boolean isExtraColumnsVisible() {
        return false;
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 6005:
                quoteFragment.refresh();
                return true;
        }

        return false;
    }

    @Override
    public void onSymbolSelected(OptionTQuoteFragment fragment, byte serviceId, String symbolId) {
        // Saves the whole current list under the category name before opening the overview. The
        // serviceId used here is the parameter, which shadows the field.
        PortfolioSymbolGroup file = (PortfolioSymbolGroup)AppSettings.getInstance2(this).getSymbolGroupFile();
        file.saveClassifiedSymbols(groupName, symbolPacket.symbols);

        Intent mIntent = new Intent(this, StockOverviewActivity.class);
        // The value 2 marks the entry point expected by StockOverviewActivity under this key.
        mIntent.putExtra("啟始進入點", 2);
        mIntent.putExtra("當前商品ServiceID", serviceId);
        mIntent.putExtra("當前商品SymbolID", symbolId);
        startActivity(mIntent);
    }

    @Override
    public void onSymbolsReady() {

    }

    /**
     * Routes answers to the selected-symbol lookup to updateSelectedSymbol, and every other packet
     * to handlePacket.
     */
    public void onSymbolListPacket(SymbolListPacket packet){
        if((null != packet) && (true == symbolKey.equals(packet.market)))
        {
            updateSelectedSymbol(packet.symbols);
        }
        else
        {
            handlePacket(packet);
        }

    }

    @Override
    public ArrayList<StockItem> getQuoteItems(OptionTQuoteFragment fragment) {
        if (symbolPacket == null)
            return null;

        // Builds a new list on each call from the current packet, in packet order.
        ArrayList<StockItem> items = new ArrayList<StockItem>();

        for (SymbolObj symbol : symbolPacket.symbols)
            items.add(new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName()));

        return items;
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onPostCreate() {
        // Drops any refresh that was queued before creation finished.
        handler.removeMessages(6005);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu Menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_fragment_flowerai, Menu);

        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem mMenuItemFlowerAI) {

        int nClickItemID = mMenuItemFlowerAI.getItemId();
        // The FlowerAI item opens the IWow center, and the click still goes to the superclass and
        // the analytics tracker.
        if (R.id.menu_FlowerAI == nClickItemID) {
            goIWow();
        }

        boolean bValue = super.onOptionsItemSelected(mMenuItemFlowerAI);
        SensorsDataAutoTrackHelper.trackMenuItem(this, mMenuItemFlowerAI);

        return bValue;
    }

    private void goIWow(){
        Intent intentIWow = new Intent(this, IWowCenterActivity.class);
        startActivity(intentIWow);
    }


    @Override
    protected void onRefreshRequested() {
        // Uses controller data when present; otherwise shows progress and waits for
        // onSymbolListPacket.
        SymbolListPacket packet = controller.getSymbolCategoryByKeyword(serviceId, groupCode);
        if (null == packet)
        {
            showProgress("回補資料中......");
            return;
        }
        handlePacket(packet);
    }
}
