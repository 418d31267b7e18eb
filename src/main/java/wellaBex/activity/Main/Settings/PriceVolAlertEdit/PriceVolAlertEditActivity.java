/*
 * Lets the user review, delete and add price/volume alert conditions that are kept in the cloud
 * settings. onRefreshRequested either shows a login dialog or posts menuCheckRunnable, which waits
 * for the options menu and then asks the sync listener for the alert file; syncCallback.onResult
 * then calls loadAlerts, which takes the list from the repository, shows the editing UI and posts
 * message 100 to refresh the fragment and enter edit mode. Deletions change the alerts list, which
 * the fragment reads through getAlerts. Leaving or picking a symbol saves the list, sets
 * pendingAction (1 finish, 2 open AlertAddActivity) and starts a PushManager sync. A 5000 code in
 * onRequestCode sends the AlertRequest, and the sync callbacks run the pending action through
 * handlePendingAction.
 */
package wellaBex.activity.Main.Settings.PriceVolAlertEdit;

import wellaBex.activity.Alert.AlertAdd.AlertAddActivity;
import wellaBex.activity.BaseActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.alert.AlertCondition;
import app.alert.AlertRepository;
import app.AppSettings;
import app.CloudSyncManager;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.fragment.Alert.alertAdd.PriceVolAlertEditFragment;
import newsdata.AlertData;
import newsdata.AlertRequest;

/* Price/volume alert editing activity.
   Loads the alert conditions from the cloud settings, lets the user delete
   conditions or pick a symbol to add a new one, and uploads the conditions
   before leaving or opening AlertAddActivity.
 */
public class PriceVolAlertEditActivity extends BaseActivity
  implements PriceVolAlertEditFragment.AlertDataProvider,
             PriceVolAlertEditFragment.SymbolSelectListener {

    // ---- UI references ----
    private TextView totalText;
    private RelativeLayout loadingLayout;
    private FrameLayout contentLayout;
    private Button deleteButton;
    private Button newButton;
    private PriceVolAlertEditSearchView searchView;
    private PriceVolAlertEditFragment editFragment;

    // ---- State ----
    private ArrayList<AlertCondition> alerts;
    /**
     * Set by onCreateOptionsMenu and null until then, which is why menuCheckRunnable polls for it
     * and loadAlerts checks it before touching the search item.
     */
    private Menu menu;
    /**
     * serviceId, symbolId and symbolName hold the last symbol chosen in selectSymbolAndUpload and
     * become the extras of the AlertAddActivity intent.
     */
    private byte serviceId;
    private String symbolId;
    private String symbolName;
    /**
     * False until message 100 arrives; while false, each onRefreshRequested starts the cloud
     * download again, and the fragment reads it through isEditMode.
     */
    private boolean editMode;
    /**
     * What to do when a sync ends: 0 nothing, 1 finish the activity, 2 open AlertAddActivity; read
     * by handlePendingAction, onRequestCode and onLoginDialogClosed.
     */
    private int pendingAction;
    private Handler handler;
    private PriceVolAlertEditSearchView.OnSymbolSelectListener symbolSelectListener;

    // ---- Cloud sync ----
    private CloudSyncManager syncManager;
    /**
     * Returned by registerCallback in bindListeners; while it is null, startAlertRequest and
     * menuCheckRunnable send no request.
     */
    private CloudSyncManager.SyncRequestListener syncListener;
    private ProgressDialog progressDialog;
    private QuickLoginBottomSheetDialog loginDialog;

    // ---- Helpers ----
    private PriceVolAlertEditFragment.EditChecker editChecker;
    /**
     * Obtained from bindSelectListener; onNewIntent hands it ACTION_SEARCH intents.
     */
    private PriceVolAlertEditSearchView.IntentHandler intentHandler;

    public PriceVolAlertEditActivity()
    {
        super();
        this.alerts = new ArrayList<AlertCondition>();
        this.totalText = null;
        this.deleteButton = null;
        this.newButton = null;
        this.loadingLayout = null;
        this.contentLayout = null;
        this.menu = null;
        this.progressDialog = null;
        this.pendingAction = 0;
        this.editMode = false;
        this.serviceId = 0x10;
        this.symbolId = "";
        this.symbolName = "";
        this.loginDialog = null;

        // Message 100 is posted only at the end of loadAlerts; it refreshes the fragment and
        // switches to edit mode so later refreshes do not download again. Any other message goes
        // to the default Handler handling.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 100: {
                    editFragment.refresh();
                    editMode = true;
                }
                break;
                default: {
                    super.handleMessage(msg);
                }
                break;
                }
            }
        };

        // Handle symbol selection from PriceVolAlertEditSearchView.
        // Only service ids 0x10 and 0x7A are supported, and symbols starting with '#' are rejected.
        symbolSelectListener = new PriceVolAlertEditSearchView.OnSymbolSelectListener () {
             @Override
             public void onSymbolSelected(byte seviceId,
                                        String _symbolId,
                                        String _symbolName) {
                // The check runs before anything is saved, so a rejected symbol leaves alerts, the
                // stored symbol and pendingAction unchanged.
                if ((0x10 != seviceId && 0x7A != seviceId) || _symbolId.startsWith("#")) {
                    Toast.makeText(PriceVolAlertEditActivity.this,
                                   "此商品不開放價量警示",
                                   Toast.LENGTH_SHORT).show();
                } else {
                    selectSymbolAndUpload(seviceId, _symbolId, _symbolName);
                }
            }
        };
    }

    /**
     * private method
     */

    private void dismissProgress() {
        // Does nothing when no dialog is showing; clearing the field lets showProgress call it
        // before each new dialog without dismissing twice.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Saves the alert conditions locally and uploads them before leaving.
    private void saveAndExit() {
        // If the local alert data hasn't been modified, no need to save or upload.
        if (!editChecker.isEditable()) {
            finish();
            return;
        }
        // The list is written to the repository before any upload; the modified time is read only
        // when the save succeeded.
        AppSettings settings = AppSettings.getInstance2(this);
        AlertRepository repository = settings.getQuoteServer();
        boolean isSaved = repository.saveConditions(alerts);
        if (true == isSaved) {
        	repository.getModifiedTime();
        }
        // Finish when uploading isn't possible; the settings are already saved locally.
        if (!AppSettings.getInstance2(this).isCanUploadToMoneyLink()) {
            finish();
        }

        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_alert_message_Update));
        // Mode 1 makes the sync callbacks, an unexpected request code or closing the login dialog
        // finish the activity once the upload attempt ends.
        pendingAction = 1;
        uploadAlerts();
    }

    private void showProgress(String message) {
        dismissProgress();
        progressDialog = ProgressDialog.show(this,
                                             getString(R.string.mbroker_app_name),
                                             message,
                                             false,
                                             false);
    }

    // Reloads the alert conditions and shows the editing UI.
    // Called after the cloud download and when returning from AlertAddActivity.
    private void loadAlerts() {
        AppSettings appSettings = AppSettings.getInstance2(this);
        AlertRepository repository = appSettings.getQuoteServer();

        // The field is replaced by the repository's list, so in-memory edits that were not saved
        // before this call are dropped.
        alerts = repository.getConditionGroup().getConditions();
        newButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // The menu may not exist yet when this runs from the sync callback or onActivityResult, so
        // the search item is changed only once it does.
        if (null != menu) {
            menu.findItem(R.id.menu_Search).setVisible(true);
        }
        loadingLayout.setVisibility(View.GONE);

        // With no conditions and the menu made, the search box is expanded so the user can add one
        // at once.
        if (0 == alerts.size() && null != menu) {
            menu.findItem(R.id.menu_Search).expandActionView();
        }

        // Sent through the handler instead of refreshing directly, so the fragment refresh and the
        // editMode change run after the current callback returns.
        Message message = new Message();
        message.what = 100;
        handler.sendMessage(message);
    }

    // Requests the alert sync; the result arrives through onRequestCode().
    private void uploadAlerts() {
    	PushManager.getInstance(this).requestAlertSync(this);
    }

    // Triggered when the user selects a symbol from autocomplete.
    // Keeps serviceId/symbolId/symbolName, uploads the current alerts, then opens the add-alert page.
    private void selectSymbolAndUpload(byte serviceId,
                                       String symbolId,
                                       String symbolName) {
        this.serviceId = serviceId;
        this.symbolId = symbolId;
        this.symbolName = symbolName;
        AppSettings settings = AppSettings.getInstance2(this);
        AlertRepository repository = settings.getQuoteServer();

        // Unlike saveAndExit there is no editChecker test: the current list is saved on every
        // selection, and the repository file is deleted only after a successful save.
        boolean isSaved = repository.saveConditions(alerts);
        if (true == isSaved) {
        	repository.deleteFile();
        }
        // Upload first; the add-alert page opens afterwards.
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_alert_message_Update));
        // Mode 2 makes handlePendingAction open AlertAddActivity when a sync callback runs it.
        pendingAction = 2;
        uploadAlerts();
    }

    private void openAddAlert() {
        Intent intent = new Intent(this, AlertAddActivity.class);
        intent.putExtra("ServiceID", serviceId);
        intent.putExtra("SymbolID", symbolId);
        intent.putExtra("SymbolName", symbolName);

        // Request code 1 makes onActivityResult reload the list when AlertAddActivity returns.
        startActivityForResult(intent, 1);
    }

    private void startAlertRequest()
    {
        if (null != syncListener) {
            // Runs when onRequestCode gets 5000; it uses the same "alert.data" and "UserSetting"
            // keys as the file request in menuCheckRunnable, plus the app name.
            AlertRequest request = new AlertRequest(
                                  "alert.data",
                                  "UserSetting",
                                  AppSettings.getInstance2(this).getAppName());
            syncListener.onRequest(request);
        }
    }

    private void handlePendingAction()
    {
        // Mode 0, set before the initial download, matches no case, so the download result only
        // reloads the list.
        switch (pendingAction) {
        case 1:
        {
            finish();
        }
        break;
        case 2:
        {
            openAddAlert();
        }
        break;
        }
    }

    /**
     * Override methods
     */

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_push_price_vol_alert_edit;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleText(getString(R.string.mbkapp_string_activity_price_vol_alert_edit));
        totalText = (TextView)findViewById(R.id.textView_Total);
        deleteButton = (Button)findViewById(R.id.button_Delete);
        newButton = (Button)findViewById(R.id.button_New);
        contentLayout = (FrameLayout)findViewById(R.id.frameLayout);
        loadingLayout = (RelativeLayout)findViewById(R.id.relativeLayout_Loading);

        // The search view and fragment are made here but attached in setupContent; the sync
        // manager gets the same AppSettings object used elsewhere in this class.
        searchView = new PriceVolAlertEditSearchView(this);
        editFragment = new PriceVolAlertEditFragment();

        AppSettings appSettings = AppSettings.getInstance2(this);
        syncManager = new CloudSyncManager(this, appSettings);
    }

    @Override
    protected void setupContent(FragmentManager fragmentMgr) {
        attachView(searchView);
        // The fragment's toString value serves as its transaction tag.
        fragmentMgr.beginTransaction().replace(R.id.frameLayout,
                        editFragment, editFragment.toString()).commit();
    }

    @Override
    protected void bindListeners() {
        newButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // No host is passed; the returned handler is what onNewIntent uses for search intents.
        intentHandler = searchView.bindSelectListener(null, symbolSelectListener);
        // saveAndExit asks this checker whether anything changed before saving.
        editChecker = editFragment.getEditChecker();

        // register the cloud sync callback.
        syncListener = syncManager.registerCallback(syncCallback);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);

        screenAdapter.adaptView(
               findViewById(R.id.relativeLayout_Title));
        screenAdapter.adaptTextView(
               (TextView)findViewById(R.id.textView_Title));
        screenAdapter.adaptTextView(totalText);

        screenAdapter.adaptButton(deleteButton);
        screenAdapter.adaptButton(newButton);
    }

    @Override
    protected void onPostCreate() {
    }

    protected void onLoginDialogClosed() {
        // pendingAction is 1 here when onRefreshRequested opened the dialog, so closing it without
        // logging in leaves the screen rather than showing it empty.
        if (1 == pendingAction) {
            finish();
        }
    }

    // Stops the pending load and closes the login dialog.
    @Override
    protected void onSymbolsReady() {
        // Stops a menuCheckRunnable that is still polling for the menu, so no download starts from
        // it after this point.
        handler.removeCallbacks(menuCheckRunnable);
     	
        if (null != loginDialog) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

	// Shows a QuickLoginBottomSheetDialog if login is needed, otherwise starts loading the alert data.
    @Override
    protected void onRefreshRequested() {
         AppSettings settings = AppSettings.getInstance2(this);

        // pendingAction becomes 1 so that onLoginDialogClosed finishes the activity if the dialog
        // is closed; one dialog instance is reused across refreshes.
        if (true == settings.needLogin()) {
            pendingAction = 1;
            if (null == loginDialog) {
                loginDialog = new QuickLoginBottomSheetDialog(this, false, false);
            }
            loginDialog.show(getSupportFragmentManager(), "Dialog");
            // Do not load data when user not login!!
            return;
        }
        // Only refreshes before the first load download; after message 100 sets editMode, a
        // refresh no longer overwrites local edits.
        if (!editMode) {
            handler.post(menuCheckRunnable);
        }
    }
    
    @Override
    public void onAppClosing() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    public void onBackPressed() {
        // Back takes the same save-and-upload path as the Up button, so when an upload starts,
        // finishing waits for the sync result.
        saveAndExit();
    }

    /**
     * Fragment callbacks
     */

    @Override
    public void onSymbolSelected(byte serviceId, String symbolId, String symbolName) {
        // Selections coming from the fragment go straight to the save-and-upload path without the
        // service-id and '#' checks in symbolSelectListener.
        selectSymbolAndUpload(serviceId, symbolId, symbolName);
    }

    @Override
    public void onAlertClicked(final int position, String alertRepr) {
        // position must be a valid index into alerts when the user confirms; removal only changes
        // the in-memory list, which is written later by saveAndExit or selectSymbolAndUpload.
        WarnDialog dialog = new WarnDialog(this,
                new WarnDialog.WarnDialogListener() {
                @Override
                public void onConfirm() {
                    alerts.remove(position);
                    editFragment.refresh();
                }
                @Override
                public void onCancel() {
                 }
            });
        dialog.setContent(String.format("警示條件：%s是否要刪除？", alertRepr));
        dialog.setConfirmText("刪除");
        dialog.setCancelText("取消");
        dialog.setHeadingText("注意");
        dialog.show();
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onRequestCode(int requestCode) {
        // Code 5000 continues the upload by sending the AlertRequest; any other code is logged,
        // closes the progress dialog and, in mode 1, finishes.
        if (5000 == requestCode) {
            startAlertRequest();
        } else {
            dismissProgress();
            DebugLog.debug("RDLog", "收到不應在此收到的類別代碼：" + requestCode);
            if (1 == pendingAction) {
                finish();
            }
        }
    }

    @Override
    public void onSyncError(int code, String title, String message) {
        dismissProgress();
        showMessageDialog(title, message);
    }

    @Override
    public ArrayList<AlertCondition> getAlerts() {
        // Each call also writes the current count into totalText, so the shown total follows
        // whatever list the provider last returned.
        totalText.setText("" + alerts.size());
        return alerts;
    }

    @Override
    public int getPriceMode() {
        return -1;
    }
    /**
     * interface ::Activity
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, from openAddAlert, is handled; the list is reloaded from the
        // repository whatever resultCode is.
        if (requestCode == 1) {
            loadAlerts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_price_vol_alert_edit, menu);

        // Storing the menu is what lets menuCheckRunnable stop polling.
        this.menu = menu;
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (true == Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intentHandler.handleIntent(intent);
        }

    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // ret stays true when Up is handled here; the analytics call runs for every item.
        boolean ret = true;

        if (android.R.id.home == item.getItemId()) {
            // Respond to the action bar's Up/Home button
            saveAndExit();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared the search view becomes the search item's action view and
        // receives that item.
        MenuItem searchMenu = menu.findItem(R.id.menu_Search).setActionView(this.searchView);
        this.searchView.setMenuItem(searchMenu);
        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // No dialog appears when the list is empty; confirming clears only the in-memory list,
        // which is saved on exit.
        private void confirmDeleteAll() {
            if (alerts.size() != 0) {
                WarnDialog dialog = new WarnDialog(PriceVolAlertEditActivity.this,
                        new WarnDialog.WarnDialogListener() {
                        @Override
                        public void onConfirm() {
                            alerts.clear();
                            editFragment.refresh();
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                dialog.setContent("是否刪除全部價量警示條件？");
                dialog.setConfirmText("全刪");
                dialog.setCancelText("取消");
                dialog.setHeadingText("注意");
                dialog.show();
            }
        }

        private void expandSearch() {
            // Relies on onCreateOptionsMenu having already stored the menu.
            menu.findItem(R.id.menu_Search).expandActionView();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The clicked view is matched by its id against the two buttons; other views only
            // reach the tracking call.
            if (deleteButton.getId() == view.getId()) {
                confirmDeleteAll();
            } else if (newButton.getId() == view.getId()) {
                expandSearch();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
     
	// Waits until the menu has been created, then shows the loading view and starts the download.
    private Runnable menuCheckRunnable = new Runnable() {
        int retryDelay = 5; // check every 5ms to see if the menu has been initialized
        @Override
        public void run() {
            // Once the menu exists, the editing UI is hidden behind the loading layout and the
            // file request is sent with pendingAction 0, so its result only loads the list.
            if (null != menu) {
                handler.removeCallbacks(this);
                newButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);

                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                menu.findItem(R.id.menu_Search).setVisible(false);
                if (null != syncListener) {
                    pendingAction = 0;
                    syncListener.onFileRequest("alert.data", "UserSetting");
                }

            } else {
                // Reposts itself with the 5 ms delay; onSymbolsReady removes it to end the
                // polling.
                handler.postDelayed(this, retryDelay);
            }
        }
    };
    
    /**
     * Cloud sync callbacks
     */
    private CloudSyncManager.SyncCallback syncCallback = new CloudSyncManager.SyncCallback() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            dismissProgress();
            // Empty messages and code -6 show no toast, but the pending action runs on every
            // error, so a failed upload still finishes or opens the add page.
            if (!TextUtils.isEmpty(errorMessage) && errorCode != -6) {
                Toast.makeText(PriceVolAlertEditActivity.this,
                               getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                                         getString(R.string.mbkapp_string_cloud_price),
                                         Integer.toString(errorCode)), Toast.LENGTH_SHORT).show();
            }
            handlePendingAction();
        }

        @Override
        public void onResult(int errorCode, String errorMessage, boolean isFinished,
                                 HashMap<String, AlertData> data) {
            // Only a non-empty message with a code other than -5 gives a toast and runs the
            // pending action; loadAlerts runs in every case and rebuilds the UI from the
            // repository.
            if (!TextUtils.isEmpty(errorMessage) && errorCode != -5) {
                Toast.makeText(PriceVolAlertEditActivity.this,
                               getString(R.string.mbkapp_string_dialog_cloud_setting_message_download_fail,
                                         getString(R.string.mbkapp_string_cloud_price),
                                         Integer.toString(errorCode)), Toast.LENGTH_SHORT).show();
                handlePendingAction();
            }
            loadAlerts();
        }

    };

}
