/*
 * Hosts the stock-list editing screen, whose StockManageEditFragment is looked up inside the
 * fragment container once the views are set up. A list of the stored stock entries is taken when
 * the activity is constructed. On back (toolbar or system), the fragment's current list is
 * compared with that list and written to the stock file if it differs. When uploading is allowed,
 * a changed list is also uploaded before the activity finishes with result 7032. Detail and search
 * screens start through one result launcher, and a result of 7031 or RESULT_OK makes the fragment
 * reload its list from the stored file.
 */
package wellaBex.activity.stockManage.edit;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.Main.MainSmartSearchActivity;
import wellaBex.activity.stockManage.detail.StockManageDetailActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;

import app.AppSettings;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.mlink.cloud.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import layout.ScreenAdapter;
import app.log.DebugLog;

public class StockManageEditActivity extends BaseActivity implements
    StockManageEditFragment.DetailRequestListener {


    /**
     * Options Menu
     */
    private Menu optionsMenu = null;

    /**
     * Assigned in initViews; the later casts to StockManageEditFragment depend on it holding that
     * fragment.
     */
    private Fragment currentFragment = null;
    private ProgressDialog mProgressDialogParent = null;
    private Context context = this;
    private MLinkCloudUtils cloudUtils = null;
    /**
     * Stock file from app settings. originalData is a new list holding its entries at construction
     * and serves as the baseline for change detection.
     */
    private AddStockManageFile stockManageFile = AppSettings.getInstance2(this).getStockManageFile();
    private List<AddStockManageData> originalData = new ArrayList<>(stockManageFile.getStockList());
    
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Both 7031 and RESULT_OK reload the fragment's list from the stored file, so
                // changes saved by the started screen show up here.
                if (result.getResultCode() == 7031) {
                    ((StockManageEditFragment)currentFragment).reloadData();
                }
                if (result.getResultCode() == RESULT_OK) {
                    ((StockManageEditFragment)currentFragment).reloadData();
                }
            }
        }
    );

    //進度條
    private void showProgress(String msg) {
        // Any open dialog is dismissed first, so mProgressDialogParent holds at most one dialog,
        // and the user can't cancel it.
        dismissProgress();
        mProgressDialogParent = ProgressDialog.show(this, getString(R.string.mbroker_app_name), msg, false, false);
    }

    private void uploadAndFinish() {
        // When uploads are off, the screen finishes at once with 7032. Otherwise the cloud helper
        // is created on first use, and the stock content is uploaded behind a progress dialog.
        if (!AppSettings.getInstance2(this).isCanUploadToMoneyLink()) {
            setResult(7032);
            finish();
        } else {
            if (this.cloudUtils == null)
                this.cloudUtils = new MLinkCloudUtils(this);
            showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));
            CloudUploadTask.UploadCallback callback = new CloudUploadTask.UploadCallback() {
                // Both success and error end here, so the activity finishes with 7032 whether or
                // not the upload worked.
                private void finishUpload() {
                    dismissProgress();
                    setResult(7032);
                    finish();
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    DebugLog.info("RD", "上傳成功");
                    finishUpload();
                }

                @Override
                public void onError(int responseType, String errorMessage) {
                    DebugLog.info("RD", "上傳失敗: " + errorMessage);
                    // A response type of -6 finishes without a toast; other errors show a toast
                    // that includes the response type.
                    if (responseType != -6) {
                        Toast.makeText(context,
                            context.getString(
                                R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                                context.getString(R.string.mbkapp_string_cloud_StockManage),
                                Integer.toString(responseType)
                            ), Toast.LENGTH_LONG).show();
                    }
                    finishUpload();
                }
            };
            this.cloudUtils.uploadStockManageContent(callback, false);
        }
    }

    private void dismissProgress() {
        if (mProgressDialogParent != null) {
            mProgressDialogParent.dismiss();
            mProgressDialogParent = null;
        }
    }

    /**
     * The edit fragment is nested: the container holds a host fragment whose first child is used.
     * Returns null when no host fragment is found.
     */
    private Fragment findCurrentFragment() {
        Fragment hostFragment = getSupportFragmentManager()
            .findFragmentById(R.id.fragmentContainer);
        if (hostFragment == null) return null;
        List<Fragment> children = hostFragment.getChildFragmentManager().getFragments();
        return children.get(0);
    }

    private void handleBack() {
        // saveIfChanged returns true when nothing changed, so an upload runs only after a save. An
        // unchanged list, or any other fragment, finishes directly with 7032.
        if (currentFragment instanceof StockManageEditFragment && !saveIfChanged()) {
            uploadAndFinish();
        } else {
            setResult(7032);
            finish();
        }
    }

    private boolean saveIfChanged() {
        // On a difference, the fragment's list replaces the stored list, the file is written and
        // the saved inventory is removed. originalData is not reassigned, so later checks still
        // compare against the list taken at construction.
        boolean isSame = stockManageFile.isSameDataList(
            ((StockManageEditFragment)currentFragment).getStockManageData()
            , originalData);
        Log.e("isSame", "onClick_Complete: " + isSame);
        if (!isSame) {

            stockManageFile.replaceStockList(
                ((StockManageEditFragment)currentFragment).getStockManageData());
            stockManageFile.writeStockFile();
            stockManageFile.removeSavedInventory();
        }
        return isSame;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_stock_manage_edit;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(getString(R.string.mbkapp_string_stock_manage_actionbar_title));
        currentFragment = findCurrentFragment();
    }

    @Override
    protected void setupContent(FragmentManager fm) {
        
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter scaledScreenAdapter) {
        super.setupStatusBar(scaledScreenAdapter);
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onPostCreate() {

    }


    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    public void openDetail(AddStockManageData stock) {
        Intent intent = new Intent(this, StockManageDetailActivity.class);
        // The stock goes in as an extra under this key; the result comes back through
        // resultLauncher.
        intent.putExtra("BUNDLE_EXTRAS_STOCK_MANAGEMENT", stock);
        resultLauncher.launch(intent);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_stock_manage_edit, menu);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        if (android.R.id.home == item.getItemId()) {
            handleBack();
            isHandled = true;
        } else {
            //搜尋
            if (item.getItemId() == R.id.menu_Search) {
                // Unsaved edits are written before search opens, so the reload on return reads
                // them from the file.
                saveIfChanged();
                //搜尋
                Intent intent = new Intent(this, MainSmartSearchActivity.class);
                resultLauncher.launch(intent);
            }
            // Any item other than home, search included, is also passed to the base class.
            isHandled = super.onOptionsItemSelected(item);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isHandled;
    }
}
