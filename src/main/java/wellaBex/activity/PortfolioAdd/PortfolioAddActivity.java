/*
 * Hosts a SymbolAddFragment in which the user checks and unchecks symbols for one of five custom
 * portfolio groups. loadArguments reads the entry point from the Intent extras and builds
 * selectedGroup, which getSymbols then hands to the fragment. initViews must create the fragment
 * before setupContent attaches it and bindListeners reads its selection state. On back or home,
 * saveGroupSelection applies the selection to the chosen group, saves it and adds the new symbols
 * to the browse history. It then either starts a cloud upload behind a progress dialog, in which
 * case the upload callbacks finish the activity, or finishes at once.
 */
package wellaBex.activity.PortfolioAdd;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.OpenSecuritiesZone.data.AddToPortfoliosData;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppSettings;
import app.PortfolioSymbolGroup;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import app.log.DebugLog;

import java.util.ArrayList;

import melreRen.fragment.quote.SymbolAddFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import service.ServiceCode;

/**
 * 投資組合新增頁面
 * 啟始進入點:
 * 1.證券分類
 * 2.開放證卷
 * 3.個人自選框
 * **/

public class PortfolioAddActivity extends BaseActivity implements SymbolAddFragment.SymbolAddHost {

    static final String RDLog = "RDLog";
    /**
     * Stays -1 unless the upload path sets it, and onCloudUploadSuccess returns it to the caller.
     */
    private int resultGroupIndex = -1;
    /**
     * Counts only added symbols, so a save that only removes symbols leaves it at 0 and no result
     * Intent is set.
     */
    private int changedCount = 0;
    /**
     * Null until bindListeners runs, and back and home presses are ignored while it is null.
     */
    private SymbolAddFragment.SymbolDataSource selectionState = null;
    private SymbolAddFragment symbolAddFragment;
    private SymbolGroup  selectedGroup;
    private android.app.ProgressDialog progressDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_portfolio_add;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(getString(R.string.mbkapp_string_action_bar_AddPortfolio));
        //讀取過來的參數
        loadArguments();

        symbolAddFragment = new SymbolAddFragment();
    }

    @Override
    protected void setupContent(FragmentManager b_fragmentManager) {
        FragmentTransaction b_beginTransaction = b_fragmentManager.beginTransaction();
        b_beginTransaction.replace(R.id.frameLayout, symbolAddFragment, symbolAddFragment.toString()).commit();
    }

    @Override
    protected void bindListeners() {
        selectionState = symbolAddFragment.getDataSource();
    }


    @Override
    public void onSymbolsReady() {
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onPostCreate() {

    }

    protected void onCloudUploadFailed(int iStatus, String szContent) {
        changedCount = 0;
        dismissProgress();
        // A status of -6 closes the screen without a toast, while any other status shows the group
        // name and the status code.
        if (iStatus != -6) {
            Toast.makeText(
                    this,
                    getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_Portfolio), Integer.toString(iStatus))
                    , Toast.LENGTH_LONG).show();
        }
        finish();
    }

    protected void onCloudUploadSuccess() {
        dismissProgress();
        if (changedCount > 0) {
            //有變更才需要回傳
            Intent iRet = new Intent();
            iRet.putExtra("BUNDLE_DATA_OpenSecuritiesZone_ActivityResult", resultGroupIndex);
            // The result code is the entry-point value from the extras, defaulting to 1, so the
            // caller can tell which entry path returned.
            this.setResult(getIntent().getExtras().getInt("啟始進入點", 1), iRet);
        }
        finish();
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here; the screen closes only through the finish
        // calls reached from saveGroupSelection.
        if (selectionState == null) return;
        saveGroupSelection(selectionState.getSelectedGroupId(), selectionState.getCheckedSymbols(), selectionState.getUncheckedSymbols());
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b_bRet = false;
        if (android.R.id.home == item.getItemId() && selectionState != null) {
            saveGroupSelection(selectionState.getSelectedGroupId(), selectionState.getCheckedSymbols(), selectionState.getUncheckedSymbols());
            b_bRet = true;
        } else {
            b_bRet = super.onOptionsItemSelected(item);
        }
        // Tracking runs for every menu item, whether or not it was handled here.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return b_bRet;
    }

    @Override
    public ArrayList<SymbolGroup> getSymbolGroups() {
        ArrayList<SymbolGroup> groupList = new ArrayList<>();
        // Always returns exactly the custom groups at indices 0 to 4, in that order.
        PortfolioSymbolGroup symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        groupList.add(symbolGroupFile.getCustomGroup(0));
        groupList.add(symbolGroupFile.getCustomGroup(1));
        groupList.add(symbolGroupFile.getCustomGroup(2));
        groupList.add(symbolGroupFile.getCustomGroup(3));
        groupList.add(symbolGroupFile.getCustomGroup(4));
        return groupList;
    }

    @Override
    public ArrayList<SymbolObj> getSymbols() {
        ArrayList<SymbolObj> checkedSymbolObjs = new ArrayList<>();
        // Relies on loadArguments having set selectedGroup, which happens only for entry points 1,
        // 2 and 3 when extras exist.
        for (SymbolGroupItem item : selectedGroup.uiGetSymbolGroupItems()) {
            checkedSymbolObjs.add(item.uiGetSymbolObj());
        }
        return checkedSymbolObjs;
    }

    /**
     * 使用者選取標的
     *
     * @param selectedGroupId   目的群組
     * @param checkedSymbols    勾選之標的
     * @param uncheckedSymbols  取消勾選之標的
     */
    private void saveGroupSelection(int selectedGroupId, ArrayList<SymbolObj> checkedSymbols, ArrayList<SymbolObj> uncheckedSymbols) {
        // The group is changed in place and then written back through saveCustomGroup.
        SymbolGroup symbolGroup = AppSettings.getInstance2(this).getSymbolGroupFile().getCustomGroup(selectedGroupId);
        resultGroupIndex = -1;
        changedCount = 0;
        // 加入勾選之標的
        for (SymbolObj item : checkedSymbols) {
            // One new item goes into the group and a separate instance goes into the history. For
            // example, checking three symbols gives changedCount 3.
            SymbolGroupItem symbolGroupItem = new SymbolGroupItem(item);
            // 加入之標的將存入最近瀏覽-自選
            changedCount++;
            symbolGroup.uiAddSymbolGroupItemToLast(new SymbolGroupItem(item));
            addToHistory(symbolGroupItem);
        }

        // 移除未勾選之標的
        ArrayList<String> groupSymbolIds = new ArrayList<>();
        //取得目前群組代碼
        for (SymbolGroupItem item : symbolGroup.uiGetSymbolGroupItems()) {
            // The IDs are collected after the additions, so a removal is tried only for symbols
            // that are in the group by now.
            groupSymbolIds.add(item.uiGetSymbolID());
        }

        // 取消加入已選擇之種類
        for (SymbolObj item : uncheckedSymbols) {
            // Null entries and symbols that are not in the group are skipped.
            if (item != null && groupSymbolIds.contains(item.getSymbolId())) {
                // 移除所有未勾選的。
                SymbolGroupItem removeTarget = new SymbolGroupItem(item);
                if (symbolGroup.uiIsItemExist(removeTarget)) {
                    symbolGroup.uiRemoveSymbolGroupItem(removeTarget);
                }
            }
        }

        PortfolioSymbolGroup symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        //新增投資組合SymbolGroup
        if (true == symbolGroupFile.saveCustomGroup(selectedGroupId, symbolGroup)) {
            // Cached portfolio data is cleared only when the save reports success.
            symbolGroupFile.clearPortfolioData();
        }
        if (true == AppSettings.getInstance2(this).isCanUploadToMoneyLink()) {
            //有登入才需要作上傳的動作
            resultGroupIndex = selectedGroupId;
            showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));
            startCloudUpload(MLinkCloudUpReqEnumType.UPLOAD.PORTFOLIO, null);
        } else {
            if (changedCount > 0) {
                //有變更才需要回傳
                Intent iRet = new Intent();
                iRet.putExtra("BUNDLE_DATA_OpenSecuritiesZone_ActivityResult", selectedGroupId);
                this.setResult(getIntent().getExtras().getInt("啟始進入點", 1), iRet);
            }
            finish();
        }
    }

    /**
     * 每次結束Activity前，可以儲存使用記錄
     *
     * @param groupItem 放入瀏覽記錄
     */
    public void addToHistory(SymbolGroupItem groupItem) {
        if (groupItem == null) {
            // Only logs the null and then carries on with the same item.
            DebugLog.error("RDLOG", "[PortfolioAddActivity][addInToHistory]GroupItem = null");
        }

        SymbolGroup tmpGroup = AppSettings.getInstance2(this).getSymbolGroupFile().getBrowseGroup();

        // 先從目前群組中移除需要新增的項目
        if (tmpGroup.uiIsItemExist(groupItem)) {
            tmpGroup.uiRemoveSymbolGroupItem(groupItem);
        }
        // 已滿，需要進行處理
        if (tmpGroup.uiIsItemFull()) {
            tmpGroup.uiRemoveSymbolGroupItemFromLast();
        }
        // 從首向尾加一筆群組
        tmpGroup.uiAddSymbolGroupItemToFront(groupItem);
        // 紀錄已瀏覽項目
        AppSettings.getInstance2(this).getSymbolGroupFile().saveBrowseGroup(tmpGroup);
    }

    private void dismissProgress() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                // Clearing the reference lets showProgress create a new dialog next time.
                this.progressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException(RDLog, e);
        }
    }

    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        SymbolGroupRepository symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        // A missing key falls back to entry point 1, the classified group, and values other than
        // 1, 2 and 3 leave selectedGroup null.
        int intExtra = bundle.getInt("啟始進入點", 1);
        switch (intExtra) {
            case 1:
                //證券分類
                selectedGroup = symbolGroupFile.getClassifiedGroup();
                break;
            case 2:
                //開放證卷
                AddToPortfoliosData openData = (AddToPortfoliosData) bundle.getSerializable("BUNDLE_DATA_OpenSecuritiesZone");
                ArrayList<SymbolGroupItem> groupItems = new ArrayList<>();

                for (String stock : openData.getData().getStocks()) {
                    // NNB maps to 16 and ATS maps to 21, while any other service keeps the current
                    // serviceId, which is 0 unless it was set before. The assignment repeats for
                    // each stock with the same result.
                    if (openData.getService().equals(ServiceCode.NNB)) {
                        openData.setServiceId((byte) 16);
                    } else if (openData.getService().equals(ServiceCode.ATS)) {
                        openData.setServiceId((byte) 21);
                    }

                    groupItems.add(new SymbolGroupItem(openData.getServiceId(), stock, ""));
                }
                // Builds a group with id 98 that holds only these items instead of reading one
                // from the settings file.
                selectedGroup = new SymbolGroup(98, "開放證卷", groupItems.size());
                selectedGroup.uiReplaceSymbolGroupItems(groupItems);
                break;
            case 3:
                //個人自選框
                selectedGroup = symbolGroupFile.getCustomerProductGroup();
                break;
            default:
                break;
        }
    }

    private void showProgress(String message) {
        // Dismissing first means at most one dialog exists. The last two arguments make it
        // non-indeterminate and non-cancelable, so the user cannot dismiss it while the upload
        // runs.
        dismissProgress();
        try {
            if (this.progressDialog == null) {
                //建立進度視窗
                this.progressDialog = android.app.ProgressDialog.show(this,
                        getString(R.string.mbkapp_string_activity_order_request_waring_dialog_message_text),
                        message,
                        false, false);
            }
        } catch (Exception e) {
            DebugLog.logException(RDLog, e);
        }
    }

}
