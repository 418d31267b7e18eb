/*
 * Shows a stock's name and code above a list of custom groups, lets the user tick which groups
 * should hold the stock, and on confirm writes those choices into the stored portfolio groups. The
 * constructor builds the SymbolGroupItem, and onCreate binds the views and hands that item to
 * AddStockAdapter, whose rows carry each group's selection state. Confirm runs updateGroups, which
 * syncs every group, puts the item at the front of the browse history and then calls uploadGroup.
 * That method either uploads the portfolio and closes the dialog when the upload callback returns,
 * or closes it at once when uploading is not allowed.
 */
package wellaBex.ui.dialog;

import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.stockmanage.AddStockAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mlink.cloud.ApiResponse;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.log.DebugLog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.dialog.UnShakableDialog;

public class AddStockDialog extends UnShakableDialog {
    private TextView nameView;
    private ListView listView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;

    private ProgressDialog progressDialog = null;

    private AddStockAdapter adapter;
    private SymbolGroupItem symbolGroupItem;

    private int index = -1;

    private ActionListener listener;
    /**
     * One click handler serves both bottom buttons, and the view id picks the path. With no
     * listener set, a click only records the analytics event and does nothing else.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view){
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // The confirm path does not dismiss here. The dialog closes from uploadGroup, either
            // at once or after the upload callback.
            if (confirmLayout.getId() == view.getId()) {
                updateGroups();
                listener.onConfirm();
            } else if (cancelLayout.getId() == view.getId()) {
                listener.onCancel();
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        // The adapter must hold exactly five rows, which map to custom group indexes 0 to 4. Any
        // other count returns before any group, the history or the upload is touched.
        private void updateGroups() {
            if (5 != adapter.getCount()) {
                return;
            }

            PortfolioSymbolGroup portfolioSymbolGroup = (PortfolioSymbolGroup)(AppSettings.getInstance2(getContext())).getSymbolGroupFile();

            for (int i = 0; i < 5; i++) {
                AddStockAdapter.GroupState groupState = (AddStockAdapter.GroupState) adapter.getItem(i);
                SymbolGroup symbolGroup = portfolioSymbolGroup.getCustomGroup(i);
                // A group changes only when it disagrees with its row. A ticked row whose group
                // lacks the item appends it at the end, and an unticked row whose group has it
                // removes it. For example, if the item is in group 2 and row 2 is unticked, the
                // item is removed from group 2; matching states are left alone.
                if (true == symbolGroup.uiIsItemExist(symbolGroupItem) && false == groupState.selected) {
                    symbolGroup.uiRemoveSymbolGroupItem(symbolGroupItem);
                } else if (false == symbolGroup.uiIsItemExist(symbolGroupItem) && true == groupState.selected) {
                    symbolGroup.uiAddSymbolGroupItemToLast(symbolGroupItem);
                }

                // Every group is saved, even an unchanged one. A successful save clears the cached
                // portfolio data so it is rebuilt from the saved groups.
                if (true == portfolioSymbolGroup.saveCustomGroup(i, symbolGroup)) {
                    portfolioSymbolGroup.clearPortfolioData();
                }
            }

            // History and upload run once, after all five groups are saved, so the upload sends
            // the final group contents.
            addToHistory(symbolGroupItem);

            uploadGroup();
        }
    };

    private MLinkCloudUtils cloudUtils = null;

    /**
     * Back and outside touches are turned off, so the two buttons are the only way out. The item
     * built here is what the adapter and every group edit compare against.
     */
    public AddStockDialog(Activity parent, byte symbolType, String symbolID, String symbolName, ActionListener listener) {
        super(parent, AppSettings.getInstance2(parent));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        symbolGroupItem = new SymbolGroupItem(symbolType, symbolID, symbolName);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_add_stock);

        // Order matters: the views must be found before setupViews binds them and before
        // setupLayout scales them.
        initViews();
        setupViews();
        setupLayout();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.textView_Name);
        listView = (ListView) findViewById(R.id.listView);
        confirmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Confirm);
        cancelLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Cancel);
    }

    private void setupViews() {
        String name = symbolGroupItem.uiGetSymbolName() + " (" + symbolGroupItem.uiGetSymbolID() + ")";
        nameView.setText(name);
        adapter = new AddStockAdapter(symbolGroupItem, getContext());
        listView.setAdapter(adapter);

        // Row taps go to the adapter itself, and updateGroups later reads the GroupState rows that
        // the adapter keeps.
        listView.setOnItemClickListener(adapter);

        confirmLayout.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);
    }

    private void setupLayout() {
        ScreenAdapter styler = ScaledScreenAdapter.getScaledInstance(getContext());
        styler.adaptView(findViewById(R.id.linearLayout_Root));
        styler.adaptView(findViewById(R.id.ll_title));
        styler.adaptTextView(nameView);
        styler.adaptView(findViewById(R.id.linearLayout_Bottom));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Confirm));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Cancel));
    }

    public interface ActionListener {
        void onCancel();
        void onConfirm();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Moves the item to the front of the browse group and then saves the group. Any existing copy
     * is removed first so the item is not listed twice, and a full group drops its last item to
     * make room. A null item is only logged, and the steps still run.
     */
    public void addToHistory(SymbolGroupItem item) {
        if (item == null) {
            DebugLog.error("RDLOG", "[StockOverViewActivity][addInToHistory]GroupItem = null");
        }
        SymbolGroup browseGroup = ((AppSettings) AppSettings.getInstance2(getContext())).getSymbolGroupFile().getBrowseGroup();
        if (true == browseGroup.uiIsItemExist(item)) {
            browseGroup.uiRemoveSymbolGroupItem(item);
        }
        if (true == browseGroup.uiIsItemFull()) {
            browseGroup.uiRemoveSymbolGroupItemFromLast();
        }
        browseGroup.uiAddSymbolGroupItemToFront(item);
        (AppSettings.getInstance2(getContext())).getSymbolGroupFile().saveBrowseGroup(browseGroup);
        return;
    }

    /**
     * Closes any progress dialog that is showing before it opens a new one with no cancel.
     * Exceptions are logged, not thrown.
     */
    private void showProgress(String msg) {
        dismissProgress();
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getContext(), getContext().getString(R.string.mbroker_app_name), msg, false, false);
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * The field is reset to null only after a showing dialog is dismissed, which lets showProgress
     * create a fresh one.
     */
    private void dismissProgress() {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing() == true)) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    /**
     * Uploads only when the settings allow it, and the cloud helper is created once and reused.
     * The dialog stays open behind the progress dialog until the callback reports success or
     * error. Both outcomes close the progress dialog and this dialog through finishUpload.
     */
    private void uploadGroup() {
        AppSettings settings = AppSettings.getInstance2(getContext());
        if (settings.isCanUploadToMoneyLink() == true) {
            if (cloudUtils == null) {
                cloudUtils = new MLinkCloudUtils(getContext());
            }

            showProgress(getContext().getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));

            cloudUtils.uploadPortfolioContent(new CloudUploadTask.UploadCallback() {
                @Override
                public void onSuccess(ApiResponse org) {
                    DebugLog.info("RD", "\u4e0a\u50b3\u6210\u529f");
                    finishUpload();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    DebugLog.info("RD", "\u4e0a\u50b3\u5931\u6557: " + msg);
                    // Error code -6 skips the failure toast. Every other code shows a long toast
                    // that names the portfolio and the numeric code.
                    if (errorCode != -6) {
                        Toast.makeText(getContext(), getContext().getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getContext().getString(R.string.mbkapp_string_cloud_Portfolio), Integer.toString(errorCode)), Toast.LENGTH_LONG).show();
                    }
                    finishUpload();
                }

                private void finishUpload() {
                    dismissProgress();
                    dismiss();
                }
            }, false);
        } else {
            this.dismiss();
        }
    }
}
