/*
 * Hosts the stock-management detail screen for one symbol and decides, on leaving, whether the
 * edited lots must be sent to the cloud. getStockManageData loads the symbol's data from the
 * launching intent and keeps a separate baseline copy. The hosted StockManageDetailFragment
 * obtains that data through the StockDataProvider interface and edits it. Back and the home button
 * both run handleExit, which compares the baseline with the fragment's saved data and either
 * finishes at once or uploads first. Every path through handleExit that starts from a
 * StockManageDetailFragment finishes with result code 7031.
 */
package wellaBex.activity.stockManage.detail;

import wellaBex.activity.BaseActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.mlink.cloud.ApiResponse;
import app.AppSettings;
import layout.ScreenAdapter;
import app.log.DebugLog;

public class StockManageDetailActivity extends BaseActivity implements QuoteRepository.StockDataProvider {

    /**
     * Held so that a later showProgressDialog call or the upload callback can close the dialog on
     * screen; null when none is shown.
     */
    private ProgressDialog progressDialog;
    private AddStockManageData stockManageData = new AddStockManageData();
    /**
     * Baseline built in getStockManageData; its inventory list is a new ArrayList holding the same
     * element references, so removing lots from the live list does not shrink it.
     */
    private AddStockManageData stockManageDataCopy = new AddStockManageData();
    /**
     * Set in initViews to the first child of the container fragment; handleExit and the menu
     * handlers cast it to StockManageDetailFragment.
     */
    private Fragment currentFragment = null;
    private Context activityContext = StockManageDetailActivity.this;
    /**
     * Flipped by each Delete menu tap and passed to the fragment; starts off.
     */
    private boolean deleteMode = false;
    /**
     * Created on the first upload and reused afterwards.
     */
    private MLinkCloudUtils cloudUtils = null;

    /**
     * Show progress dialog
     */
    private void showProgressDialog(String message) {
        // Closing any earlier dialog first keeps a single dialog on screen. The two false
        // arguments make it determinate and not cancelable, so the user cannot dismiss it while
        // the upload runs.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(StockManageDetailActivity.this,
                getString(R.string.mbroker_app_name), message, false, false);
    }

    /**
     * Upload stock manage data to cloud
     */
    private void uploadToCloud() {
        // With cloud upload turned off the edits are not sent, and the screen closes with the same
        // 7031 result as after an upload.
        if (!AppSettings.getInstance2(this).isCloudUploadEnabled()) {
            setResult(7031);
            finish();
            return;
        }

        if (cloudUtils == null) {
            cloudUtils = new MLinkCloudUtils(this);
        }
        showProgressDialog(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));
        // Both callbacks end in finishAndClose, so the activity finishes whether the upload
        // succeeds or fails; the trailing false is passed straight to uploadStockManageContent.
        cloudUtils.uploadStockManageContent(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                DebugLog.info("RD", "上傳成功");
                finishAndClose();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DebugLog.info("RD", "上傳失敗: " + errorMsg);
                // Error code -6 closes the screen without a toast; every other code shows the
                // failure message with the code as text.
                if (errorCode != -6) {
                    Toast.makeText(activityContext,
                            activityContext.getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                                    activityContext.getString(R.string.mbkapp_string_cloud_StockManage),
                                    Integer.toString(errorCode)),
                            Toast.LENGTH_LONG).show();
                }
                finishAndClose();
            }

            /** 關閉進度框並結束 activity */
            private void finishAndClose() {
                dismissProgressDialog();
                setResult(7031);
                finish();
            }
        }, false);
    }

    /**
     * Check whether the edited stock data is unchanged
     */
    private boolean saveLocally() {
        // Returns true when isSameSymbolData finds the baseline and the fragment's current saved
        // data equal, so handleExit reads true as nothing to upload. It casts currentFragment,
        // which handleExit checks before calling.
        return AppSettings.getInstance2(this).getStockManageFile()
                .isSameSymbolData(stockManageDataCopy, ((StockManageDetailFragment) currentFragment).getSaveData());
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_activity_stock_manage_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The title uses stockManageData as it stands now; it holds the intent data only if
        // getStockManageData has already run, otherwise the default-constructed object is used.
        setTitleText(stockManageData.getSymbolName() + " " + stockManageData.getSymbolId());
        currentFragment = getCurrentFragment();
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
    }

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter themeLevel) {
        super.setupStatusBar(themeLevel);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    /**
     * Get current fragment
     */
    private Fragment getCurrentFragment() {
        // The detail fragment is nested: the container fragment is looked up first and the first
        // of its child fragments is returned. An empty child list makes get(0) throw.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            return null;
        }
        return fragment.getChildFragmentManager().getFragments().get(0);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Handle exit logic
     */
    private void handleExit() {
        // Only the detail fragment carries editable data; any other content finishes without
        // setting a result.
        if (currentFragment instanceof StockManageDetailFragment) {
            // A false from saveLocally means the data changed, so it is uploaded before closing.
            if (!saveLocally()) {
                uploadToCloud();
            } else {
                setResult(7031);
                finish();
            }
        } else {
            finish();
        }
    }

    public AddStockManageData getStockManageData() {
        // Each call re-reads the extra and replaces both the data and the baseline; when the extra
        // is absent, both keep their previous values. getExtras must not be null here.
        if (getIntent().getExtras().getSerializable("BUNDLE_EXTRAS_STOCK_MANAGEMENT") != null) {
            stockManageData =
                    (AddStockManageData)
                            getIntent().getExtras().getSerializable("BUNDLE_EXTRAS_STOCK_MANAGEMENT");
            // The copy is rebuilt field by field rather than sharing the intent object, so edits
            // to stockManageData do not reach its name, id or list.
            stockManageDataCopy = new AddStockManageData(stockManageData.getSymbolName(),
                    stockManageData.getSymbolId(),
                    stockManageData.getServiceId(),
                    new ArrayList<>(stockManageData.getInventoryDataArrayList()));
        }
        return stockManageData;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_stock_manage_detail, menu);
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home returns early, so super.onOptionsItemSelected is not called for it.
            case android.R.id.home:
                handleExit();
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
        }

        if (item.getItemId() == R.id.menu_Add) {
            // Both callbacks refresh the list: confirm after the lot was saved, cancel as the
            // dialog closes.
            new AddStockSelfAndManageDialog(AddStockSelfAndManageDialog.SHOW_ONLY_STOCK_MANAGE_MODE,
                    AddStockSelfAndManageDialog.NO_INVENTORY_INDEX,
                    stockManageData,
                    stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId(), stockManageData.getSymbolName(),
                    new AddStockSelfAndManageDialog.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            onCancel();
                        }

                        @Override
                        public void onCancel() {
                            ((StockManageDetailFragment) currentFragment).reloadStockData();
                            ((StockManageDetailFragment) currentFragment).refreshAdapter();
                        }
                    }).showDialog(getSupportFragmentManager());
        } else if (item.getItemId() == R.id.menu_Delete) {
            // Each tap toggles the mode, so two taps turn it on and then off again; the fragment
            // reloads its lots before applying it.
            deleteMode = !deleteMode;
            ((StockManageDetailFragment) currentFragment).setDeleteMode(deleteMode);
        }

        // Add and Delete fall through to the base handling and tracking after their own work.
        boolean result = super.onOptionsItemSelected(item);

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    protected void onRefreshRequested() {
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    protected void onControllerReset() {
    }
}
