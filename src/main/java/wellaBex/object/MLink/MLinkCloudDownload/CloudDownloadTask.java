/*
 * Runs a fixed chain of cloud downloads one step at a time: single-field order settings,
 * double-field order settings, portfolio, TA settings and stock management, then reports
 * completion. start() begins the first step. Each step shows a progress dialog and hands a
 * listener to CloudSyncManager or MLinkCloudUtils. That listener's result handler asks
 * DownloadPipeline.nextStep for the following step and passes it to runStep, so the chain advances
 * only through these callbacks. Failures other than result -5 go to StepCallback.onStepResult, and
 * when both retryOnFail and the delivered shouldRetry flag are set, a dialog lets the user repeat
 * the step or skip ahead.
 */
package wellaBex.object.MLink.MLinkCloudDownload;

import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.WarnDialog;

import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.CloudSyncManager;
import app.AppSettings;
import app.log.DebugLog;
import app.quote2.StockItem;

import app.mlink.cloud.DownloadData;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import newsdata.AlertData;

/**
 * Each instance drives one pass of the chain and shares one progress dialog and one downloadedData
 * map across all steps; the constructor creates its loaders at once, so the activity must be
 * usable at construction.
 */
public class CloudDownloadTask {

    /**
     * onStepResult is called for each failed attempt, before any retry dialog, and never for a
     * success or for result -5; onComplete is called when runStep reaches FINISH or a null step.
     */
    public interface StepCallback {
        void onStepResult(DownloadPipeline.Step step, int result, String msg);
        void onComplete();
    }

    private CloudSyncManager settingLoader;
    private FragmentActivity activity = null;
    private StepCallback callback = null;
    private ProgressDialog progressDialog =null;
    private MLinkCloudUtils cloudUtils = null;
    private CloudSyncManager.SyncRequestListener req = null;
    /**
     * Replaced by the map each settings callback delivers and cleared before each settings
     * request; a null map delivered here counts as a failed download.
     */
    private HashMap<String, AlertData> downloadedData = new HashMap<>();
    /**
     * When false, failures are still reported, but the chain always moves on to the next step
     * instead of offering a retry.
     */
    private boolean retryOnFail = false;

    public CloudDownloadTask(FragmentActivity activity, StepCallback callback,boolean retryOnFail) {
        this.activity = activity;
        this.callback = callback;
        this.retryOnFail = retryOnFail;
        init();
    }
    /**
     * Nulls the field only when the dialog was showing, so a dialog that exists but is hidden
     * stays referenced and showProgress will not create a new one; exceptions from dismiss are
     * logged, not thrown.
     */
    private void dismissProgress(){
        try{
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception e){
            DebugLog.logException("RDLog", e);
        }

    }

    private void init(){
        settingLoader = new CloudSyncManager(activity,AppSettings.getInstance2(activity));
        cloudUtils = new MLinkCloudUtils(activity);
    }

    private void showProgress(String message){
        dismissProgress();
        try{
            if(progressDialog == null){
                // The final false makes the dialog non-cancelable, so it stays up until a listener
                // dismisses it or the next step's showProgress replaces it.
                progressDialog = ProgressDialog.show(activity,activity.getString(R.string.mbroker_app_name),message,false,false);
            }
        }catch (Exception e){
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * Confirm reruns the failed step through runStep, while cancel skips to nextStep(step), so the
     * chain continues either way and onComplete is still reached.
     */
    private void showRetryDialog(final DownloadPipeline.Step step) {

        final WarnDialog dialog = new WarnDialog(activity, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                runStep(step);
            }
            @Override
            public void onCancel() {
                runStep(DownloadPipeline.nextStep(step));
            }
        });

        dialog.setHeadingText(activity.getString(R.string.mbroker_app_name));
        dialog.setContent("雲端下載失敗，是否重新下載？");
        dialog.setConfirmText("重新下載");
        dialog.setCancelText("繼續登入");
        dialog.show();
    }

    /**
     * A step fails when the delivered map is null or msg is non-empty, unless result is -5, which
     * is neither reported nor retried and simply advances. On the normal path the dialog is left
     * up because the next step's showProgress dismisses it first; it is dismissed here only before
     * the retry dialog.
     */
    private CloudSyncManager.SyncCallback singleFieldListener = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int result, String msg, boolean shouldRetry,
                      HashMap<String, AlertData> map) {

            downloadedData = map;
            if ((downloadedData == null || !TextUtils.isEmpty(msg))
                    && result != -5 ) {
                callback.onStepResult(DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD, result, msg);

                // 在雲端同步若點選重新下載,則將應下載的設定重新下載
                if (retryOnFail && shouldRetry) {
                    dismissProgress();
                    showRetryDialog(DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD);
                    return;
                }
            }
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD));
        }

        @Override
        public void onError(int result, String msg) { }
    };

    /**
     * Applies the same failure test as singleFieldListener but dismisses progress before deciding;
     * for example, an empty msg with a non-null map is not reported and leads to
     * runStep(CLOUD_PORTFOLIO).
     */
    private CloudSyncManager.SyncCallback doubleFieldListener = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int result, String msg, boolean shouldRetry,
                      HashMap<String, AlertData> map) {

            downloadedData = map;

            dismissProgress();
            if ((downloadedData == null || !TextUtils.isEmpty(msg)) &&
                    result != -5 ) {
                callback.onStepResult(DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD, result, msg);

                // 在雲端同步若點選重新下載,則將應下載的設定重新下載
                if (retryOnFail && shouldRetry) {
                    showRetryDialog(DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD);
                    return;
                }
            }
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD));
        }

        @Override
        public void onError(int result, String msg) {

        }
    };

    // 商品群組下載listener
    private MLinkCloudUtils.CloudCallback portfolioListener = new MLinkCloudUtils.CloudCallback() {
        @Override
        public void onDataReceived(ArrayList<StockItem> stockItemArrayList) {

        }

        // On success the chain moves straight on to the step after CLOUD_PORTFOLIO, which is
        // MBK_TA_SETTING.
        @Override
        public void onDownloadSuccess(DownloadData downloadData, String message,String time) {

            dismissProgress();
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.CLOUD_PORTFOLIO));
        }

        @Override
        public void onError(int code, String msg) {

        }

        // Portfolio failures arrive here rather than as a map, and the only filter is result !=
        // -5, so any other code is reported.
        @Override
        public void onErrorNotify(int result, String msg, boolean shouldRetry) {

            dismissProgress();
            if (result != -5) {
                callback.onStepResult(DownloadPipeline.Step.CLOUD_PORTFOLIO, result, msg);

                // 在雲端同步若點選重新下載,則將應下載的設定重新下載
                if (retryOnFail && shouldRetry) {
                    showRetryDialog(DownloadPipeline.Step.CLOUD_PORTFOLIO);
                    return;
                }

            }
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.CLOUD_PORTFOLIO));
        }
    };

    /**
     * Uses the same failure test as the other settings listeners; on success the chain moves to
     * STOCK_MANAGE.
     */
    private CloudSyncManager.SyncCallback taSettingListener = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int result, String msg, boolean shouldRetry,
                      HashMap<String, AlertData> map) {

            downloadedData = map;

            dismissProgress();
            if ((downloadedData == null || !TextUtils.isEmpty(msg))
                    && result != -5 ) {
                callback.onStepResult(DownloadPipeline.Step.MBK_TA_SETTING, result, msg);

                // 在雲端同步若點選重新下載,則將應下載的設定重新下載
                if (retryOnFail && shouldRetry) {
                    showRetryDialog(DownloadPipeline.Step.MBK_TA_SETTING);
                    return;
                }
            }
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.MBK_TA_SETTING));
        }

        @Override
        public void onError(int result, String msg) {

        }
    };

    // 商品管理庫存下載listener
    private MLinkCloudUtils.CloudCallback stockManageListener = new MLinkCloudUtils.CloudCallback() {
        @Override
        public void onDataReceived(ArrayList<StockItem> stockItemArrayList) {

        }

        @Override
        public void onDownloadSuccess(DownloadData downloadData, String message,String time) {

            dismissProgress();
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.STOCK_MANAGE));
        }

        @Override
        public void onError(int code, String msg) {

        }

        // For every failure, including result -5, the stock-manage file is cleared and
        // getStockList is then called on it before anything is reported.
        @Override
        public void onErrorNotify(int result, String msg, boolean shouldRetry) {

            dismissProgress();
            AppSettings.getInstance2(activity).getStockManageFile().clearStockList();
            AppSettings.getInstance2(activity).getStockManageFile().getStockList();
            if (result != -5) {
                callback.onStepResult(DownloadPipeline.Step.STOCK_MANAGE, result, msg);

                // 在雲端同步若點選重新下載,則將應下載的設定重新下載
                if (retryOnFail && shouldRetry) {
                    showRetryDialog(DownloadPipeline.Step.STOCK_MANAGE);
                    return;
                }

            }
            // nextStep(STOCK_MANAGE) yields FINISH, so runStep ends the chain with onComplete.
            runStep(DownloadPipeline.nextStep(DownloadPipeline.Step.STOCK_MANAGE));
        }
    };

    /**
     * Dispatches a step to its download method. FINISH and null both fall to the else branch, so
     * the chain ends with onComplete whether nextStep returned FINISH or null.
     */
    private void runStep(DownloadPipeline.Step step) {

        if (step == DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD) {
            downloadSingleField();
        } else if (step == DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD) {
            downloadDoubleField();
        } else if (step == DownloadPipeline.Step.CLOUD_PORTFOLIO) {
            downloadPortfolio();
        } else if (step == DownloadPipeline.Step.MBK_TA_SETTING) {
            downloadTaSetting();
        } else if (step == DownloadPipeline.Step.STOCK_MANAGE) { // 商品管理 下載
            downloadStockManage();
        } else {
            callback.onComplete();  // 全部完成
        }
    }

    // 商品群組下載
    private void downloadPortfolio(){

        showProgress(activity.getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_download));
        // portfolioListener dismisses the progress dialog on both success and error notification.
        cloudUtils.uploadPortfolio(portfolioListener);

    }

    // 商品管理 下載
    private void downloadStockManage() {

        showProgress(activity.getString(R.string.mbkapp_string_dialog_cloud_setting_stock_manage_message_download));
        cloudUtils.uploadStockManage(stockManageListener);

    }

    /**
     * Clears the map from the previous settings step, registers doubleFieldListener and keeps the
     * returned request in req, then requests the file with UserSetting as the second argument.
     */
    private void downloadDoubleField() {

        showProgress(activity.getString(R.string.mbkapp_string_dialog_cloud_setting_message_download));
        if (downloadedData != null) {
            downloadedData.clear();
        }
        req = settingLoader.registerCallback(doubleFieldListener);
        req.onFileRequest("DoubleFieldOrderV2.data","UserSetting");

    }

    private void downloadSingleField() {

        showProgress(activity.getString(R.string.mbkapp_string_dialog_cloud_setting_message_download));
        if (downloadedData != null) {
            downloadedData.clear();
        }
        req = settingLoader.registerCallback(singleFieldListener);
        req.onFileRequest("SingleFieldOrder.data","UserSetting");

    }

    private void downloadTaSetting() {

        showProgress(activity.getString(R.string.mbkapp_string_dialog_cloud_setting_message_download));

        if (downloadedData != null) {
            downloadedData.clear();
        }

        req = settingLoader.registerCallback(taSettingListener);
        req.onFileRequest("自設", "UserSetting");

    }

    /**
     * Always starts at the single-field step; use resume to enter the chain at a later step.
     */
    public void start() {
        downloadSingleField();
    }

    /**
     * Unlike runStep, FINISH or null does nothing here, so onComplete is not called; any other
     * step runs and the chain continues from it through the listeners.
     */
    public void resume(DownloadPipeline.Step step) {

        if (step == DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD) {
            downloadSingleField();
        } else if (step == DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD) {
            downloadDoubleField();
        } else if (step == DownloadPipeline.Step.CLOUD_PORTFOLIO) {
            downloadPortfolio();
        } else if (step == DownloadPipeline.Step.MBK_TA_SETTING) {
            downloadTaSetting();
        } else if (step == DownloadPipeline.Step.STOCK_MANAGE) { // 商品管理 下載
            downloadStockManage();
        }
    }

    /**
     * Pipeline 流程類別
     */
    public static class DownloadPipeline {

        /**
         * The description is a display label; FINISH has an empty one and marks the end of the
         * chain.
         */
        public enum Step {
            CLOUD_USER_SETTING_SINGLE_FIELD("單欄設定"),
            CLOUD_USER_SETTING_DOUBLE_FIELD("雙欄設定"),
            CLOUD_PORTFOLIO("自選設定"),
            MBK_TA_SETTING("技術指標設定"),
            STOCK_MANAGE("庫存設定"),   // 商品管理庫存下載
            FINISH("");

            private final String m_strDescription;

            Step(String desc) {
                m_strDescription = desc;
            }

            public String getDescription() {
                return m_strDescription;
            }
        }

        /**
         * The order of this list defines the chain, and because nextStep returns the element after
         * the given one, FINISH must stay last.
         */
        static ArrayList<Step> steps =
                new ArrayList<>(Arrays.asList(Step.CLOUD_USER_SETTING_SINGLE_FIELD,
                                            Step.CLOUD_USER_SETTING_DOUBLE_FIELD,
                                            Step.CLOUD_PORTFOLIO,
                                            Step.MBK_TA_SETTING,
                                            Step.STOCK_MANAGE,
                                            Step.FINISH));

        /**
         * Finds the step's index and returns the next element; for example, CLOUD_PORTFOLIO at
         * index 2 gives MBK_TA_SETTING at index 3. FINISH returns null before the loop because i +
         * 1 would run past the list, and a null step throws NullPointerException on equals.
         */
        static Step nextStep(Step step) {

            if (step.equals(Step.FINISH))
                return null;

            for (int i = 0; i < steps.size(); i++) {
                if (step.equals(steps.get(i))) {
                    return steps.get(i + 1);
                }
            }
            return null;
        }
    }
}
