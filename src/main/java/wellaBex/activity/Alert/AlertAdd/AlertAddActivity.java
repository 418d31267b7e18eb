/*
 * Edits the alerts of one symbol, identified by the service id, symbol id and name taken from the
 * launching intent. A four-tab pager holds a daily message list, price and volume condition
 * editors and a news toggle. The activity reaches each tab's data through handles it caches and
 * re-reads from the pager adapter. On back or home, the chosen conditions replace the stored ones
 * and are saved locally. When uploads are allowed, they are then sent through PushManager and
 * CloudSyncManager, and the screen closes once the upload succeeds or fails. Incoming message data
 * goes into a static cache that the list tab reads.
 */
package wellaBex.activity.Alert.AlertAdd;

import wellaBex.activity.BaseActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.alert.AlertCondition;
import app.alert.AlertConditionGroup;
import app.alert.AlertRepository;
import app.AppSettings;
import app.CloudSyncManager;
import app.PortfolioSymbolGroup;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.fragment.Alert.AlertDaily.AlertMsgListFragment;
import melreRen.fragment.Alert.alertAdd.AlertAddNewsFragment;
import melreRen.fragment.Alert.alertAdd.AlertAddPriceFragment;
import melreRen.fragment.Alert.alertAdd.AlertAddVolumeFragment;
import melreRen.fragment.Alert.alertAdd.AlertMemoryFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;
import message.MessageData;
import message.MessageItem;
import newsdata.AlertData;
import newsdata.AlertRequest;
import popup.ImagePopupDialog;
import app.constants.ImUtils;

public class AlertAddActivity extends BaseActivity implements AlertMsgListFragment.MessageSource, AlertMemoryFragment.MemorySource, AlertAddPriceFragment.AlertDataSource, AlertAddPriceFragment.SelectionListener, AlertAddVolumeFragment.VolumeSource, AlertAddVolumeFragment.VolumeListener, AlertAddNewsFragment.NewsHost, AlertAddNewsFragment.NewsListener {

    /**
     * Defaults to 16, both in the constructor and in initViews when the intent has no ServiceID.
     */
    private byte serviceId;
    private String symbolId;
    private String symbolName;
    /**
     * Static, so every instance of this activity shares it and it outlives a finished one;
     * onNotification and onDataUpdate create or fill it, and handleRefresh drops it.
     */
    private static MessageData messageCache;
    private AlertPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private ImagePopupDialog popupDialog = null;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private AlertMsgListFragment msgListFragment;
    private AlertAddPriceFragment priceFragment;
    private AlertAddVolumeFragment volumeFragment;
    private AlertAddNewsFragment newsFragment;
    private AlertMemoryFragment memoryFragment;
    /**
     * Null until onRefreshRequested loads it from the quote server; saveAndExit, onSelectionSubmit
     * and isLimitReached need it loaded, while getInitialAlerts and collectSelectedAlerts accept
     * null.
     */
    private AlertConditionGroup alertManager;
    private CloudSyncManager cloudSyncManager;
    private CloudSyncManager.SyncRequestListener syncRequestListener;
    private CloudSyncManager.SyncCallback alertUploadCallback = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int code, String message, boolean error, HashMap<String, AlertData> data) {
        }

        @Override
        public void onError(int code, String message) {
            dismissProgress();
            // Codes -6 and -5, or a null or empty message, count as a quiet outcome: the result
            // becomes RESULT_OK and no toast is shown. Any other error shows a toast with the code
            // and leaves the result unset. The screen finishes in both cases.
            if (message == null || message.isEmpty() || code == -6 || code == -5) {
                setResult(RESULT_OK);
            } else {
                Toast.makeText(
                    AlertAddActivity.this,
                    getString(
                        R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                        getString(R.string.mbkapp_string_cloud_price),
                        Integer.toString(code)
                    ),
                    Toast.LENGTH_SHORT
                ).show();
            }
            finish();
        }
    };
    private CloudSyncManager.SyncCallback newsUploadCallback = new CloudSyncManager.SyncCallback() {
        @Override
        public void onResult(int code, String message, boolean error, HashMap<String, AlertData> data) {
        }

        @Override
        public void onError(int code, String message) {
            dismissProgress();
            // Unlike the alert callback, only code -6 or an empty message suppresses the toast, so
            // -5 is reported here.
            if (message != null && false == message.isEmpty() && code != -6) {
                Toast.makeText(
                    AlertAddActivity.this,
                    getString(
                        R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail,
                        getString(R.string.mbkapp_string_cloud_news),
                        Integer.toString(code)
                    ),
                    Toast.LENGTH_SHORT
                ).show();
            }
            // The screen closes only when an exit is pending, so a news upload started from the
            // news tab leaves the user on this screen.
            if (pendingExit) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    /**
     * Set when saveAndExit starts an upload or when a refresh needs login; onUploadSuccess and the
     * news error callback finish the screen only while it is true.
     */
    private boolean pendingExit;
    private QuickLoginBottomSheetDialog loginDialog;
    /**
     * Data handles for the list, price and volume tabs, first taken in bindListeners and replaced
     * by hasMsgListData, hasPriceData and hasVolumeData when needed.
     */
    private AlertMsgListFragment.MessageListActions msgListData;
    private AlertAddPriceFragment.AlertSelectionCallback priceData;
    private AlertAddVolumeFragment.VolumeCondition volumeData;

    public AlertAddActivity() {
        serviceId = 16;
        symbolId = "";
        symbolName = "";
        progressDialog = null;
        alertManager = null;
        pendingExit = false;
        loginDialog = null;
        msgListData = null;
        priceData = null;
        volumeData = null;
    }

    /**
     * Gets the fragment at pager index 2. It re-reads the volume handle when none is cached or the
     * adapter returns a different fragment from the cached one, then returns whether a handle now
     * exists. The cast needs index 2 to hold the volume fragment, which the adapter's getItem
     * provides.
     */
    private boolean hasVolumeData() {
        AlertAddVolumeFragment fragment = (AlertAddVolumeFragment) pagerAdapter.getFragmentAt(viewPager, 2);
        if (volumeData == null || fragment != volumeFragment) {
            volumeFragment = fragment;
            volumeData = fragment.getVolumeCondition();
        }
        return volumeData != null;
    }

    /**
     * Same caching rule as hasVolumeData, applied to the message list at index 0.
     */
    private boolean hasMsgListData() {
        AlertMsgListFragment fragment = (AlertMsgListFragment) pagerAdapter.getFragmentAt(viewPager, 0);
        if (msgListData == null || fragment != msgListFragment) {
            msgListFragment = fragment;
            msgListData = fragment.getActions();
        }
        return msgListData != null;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ArrayList<AlertCondition> collectSelectedAlerts() {
        ArrayList<AlertCondition> result = new ArrayList<>();
        // Stored conditions serve as a fallback for a tab whose editor is not ready.
        ArrayList<AlertCondition> existing = alertManager != null
            ? alertManager.getConditions()
            : null;
        // For each tab, a ready editor supplies its own items; otherwise the stored conditions of
        // that tab's type are kept. For example, with the price editor not ready and three stored
        // conditions of which two are price types, those two carry over unchanged. A null handle
        // adds nothing for that tab.
        if (priceData != null) {
            if (true == priceData.isReady()) {
                for (AlertCondition item : priceData.getAlerts()) {
                    result.add(item);
                }
            } else if (existing != null) {
                for (AlertCondition item : existing) {
                    if (true == priceData.isSupportedType(item)) {
                        result.add(item);
                    }
                }
            }
        }
        if (volumeData != null) {
            if (true == volumeData.isReady()) {
                for (AlertCondition item : volumeData.getItems()) {
                    result.add(item);
                }
            } else if (existing != null) {
                for (AlertCondition item : existing) {
                    if (true == volumeData.isVolumeItem(item)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    private void saveAndExit() {
        // A showing progress dialog means an upload is under way, so repeated back presses do
        // nothing until the dialog is dismissed.
        if (progressDialog == null || false == progressDialog.isShowing()) {
            // This symbol's conditions are replaced before saving, so the repository saves the
            // edited set.
            alertManager.replaceConditions(serviceId, symbolId, collectSelectedAlerts());
            AlertRepository alertRepository = AppSettings.getInstance2(this).getQuoteServer();
            // The repository file is deleted only after saveConditions reports success.
            if (true == alertRepository.saveConditions(alertManager.getConditions())) {
                alertRepository.deleteFile();
            }
            // Without upload permission the screen closes here and no upload starts.
            if (false == AppSettings.getInstance2(this).isCanUploadToMoneyLink()) {
                finish();
                return;
            }
            showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_alert_message_Update));
            // This marks the exit as pending, so that onUploadSuccess, and the error callback,
            // close the screen once the upload ends.
            pendingExit = true;
            uploadAlerts();
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        // The previous dialog is dismissed first, so only one progress dialog is tracked; the new
        // one is indeterminate and the user cannot cancel it.
        progressDialog = ProgressDialog.show(this, getString(R.string.mbroker_app_name), message, false, false);
    }

    private void refreshAlertGroup() {
        PushManager.getInstance(this);
        PushManager.resetPush(this);
    }

    private void uploadAlerts() {
        PushManager.getInstance(this).requestAlertSync(this);
    }

    private void uploadNews() {
        PushManager.getInstance(this).requestNewsSync(this);
    }

    /**
     * Registers the alert callback with the sync manager and sends an AlertRequest for the alert
     * data. Each registration overwrites syncRequestListener, so the field holds only the latest
     * one.
     */
    private void registerAlertUpload() {
        syncRequestListener = cloudSyncManager.registerCallback(alertUploadCallback);
        AlertRequest request = new AlertRequest(
            "alert.data",
            "UserSetting",
            AppSettings.getInstance2(this).getAppName()
        );
        syncRequestListener.onRequest(request);
    }

    /**
     * Works like registerAlertUpload but for the news data and with newsUploadCallback, whose
     * error path closes the screen only when an exit is pending.
     */
    private void registerNewsUpload() {
        syncRequestListener = cloudSyncManager.registerCallback(newsUploadCallback);
        AlertRequest request = new AlertRequest(
            "news.data",
            "UserSetting",
            AppSettings.getInstance2(this).getAppName()
        );
        syncRequestListener.onRequest(request);
    }

    /**
     * Same caching rule as hasVolumeData, applied to the price editor at index 1.
     */
    private boolean hasPriceData() {
        AlertAddPriceFragment fragment = (AlertAddPriceFragment) pagerAdapter.getFragmentAt(viewPager, 1);
        if (priceData == null || fragment != priceFragment) {
            priceFragment = fragment;
            priceData = fragment.getSelectionCallback();
        }
        return priceData != null;
    }

    @Override
    public String getName() {
        return symbolName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_alert_add;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle extras = getIntent().getExtras();
        // Without extras the method returns before the pager, the fragments, the PushManager
        // listener and the sync manager are set up, so those fields stay null.
        if (extras == null) {
            return;
        }
        serviceId = extras.getByte("ServiceID", (byte) 16);
        symbolId = extras.getString("SymbolID", "");
        symbolName = extras.getString("SymbolName", "");
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new AlertPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = findViewById(R.id.pagerSlidingTabStrip);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Fragments are created once here, and AlertPagerAdapter.getItem hands out these same
        // instances, so the lookups in hasPriceData and the like get them.
        msgListFragment = AlertMsgListFragment.newInstance(ImUtils.CODE_1000);
        priceFragment = AlertAddPriceFragment.newInstance(1);
        volumeFragment = AlertAddVolumeFragment.newInstance(2);
        newsFragment = new AlertAddNewsFragment();
        memoryFragment = new AlertMemoryFragment();
        PushManager.getInstance(this).addListener(this);
        setupActionBarView(this);
        setTitleInfo(symbolName, symbolId, serviceId, "");
        AppSettings settings = AppSettings.getInstance2(this);
        cloudSyncManager = new CloudSyncManager(this, settings);
    }

    @Override
    protected void setupContent(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout, memoryFragment, memoryFragment.toString()).commit();
    }

    @Override
    protected void bindListeners() {
        // Takes the first handles straight from the new fragments; the has...Data lookups replace
        // them if a different fragment instance shows up.
        priceData = priceFragment.getSelectionCallback();
        volumeData = volumeFragment.getVolumeCondition();
        msgListData = msgListFragment.getActions();
    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);
        adapter.adaptView(findViewById(R.id.frameLayout));
        ScaledScreenAdapter.getScaledInstance(this).adaptView(tabStrip);
    }

    @Override
    protected void onPostCreate() {
    }

    protected void showTutorialPopup(boolean isShowOnce, String key, int res) {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        popupDialog = new ImagePopupDialog(this, R.id.layout_root, res, R.layout.mbkapp_layout_popup_close_buttom);
        popupDialog.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
        // A previous popup is dismissed first so only one shows. showOnce shows it a single time
        // per key, and otherwise it waits for the keyboard to hide.
        popupDialog.setAutoDismissDelay(20);
        if (isShowOnce) {
            popupDialog.showOnce(this, key);
        } else {
            popupDialog.showAfterKeyboardHidden(this);
        }
    }

    protected void handleRefresh(int id) {
        // The shared cache is dropped before the list tab refreshes, so getMessages returns null
        // until new data arrives.
        messageCache = null;
        if (true == hasMsgListData()) {
            msgListData.refresh();
        }
        refreshAlertGroup();
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    public void onSelectionSubmit(int type, ArrayList<AlertCondition> items) {
        // The submitting tab's own items arrive in items, and the other tab's ready items are
        // appended so the replacement holds both. Type 1 appends volume items, type 2 appends
        // price items, and any other type changes nothing. For example, type 1 with two submitted
        // items and a ready volume editor holding one gives three conditions. The items list is
        // changed in place.
        if (1 == type) {
            if (true == hasVolumeData() && true == volumeData.isReady()) {
                for (AlertCondition item : volumeData.getItems()) {
                    items.add(item);
                }
            }
        } else if (2 == type) {
            if (true == hasPriceData() && true == priceData.isReady()) {
                for (AlertCondition item : priceData.getAlerts()) {
                    items.add(item);
                }
            }
        } else {
            return;
        }
        alertManager.replaceConditions(serviceId, symbolId, items);
    }

    @Override
    public ArrayList<AlertCondition> getInitialAlerts() {
        // Returns null until onRefreshRequested has loaded the condition group.
        if (alertManager != null) {
            return alertManager.findConditions(serviceId, symbolId);
        }
        return null;
    }

    @Override
    public int getAlertId() {
        return -1;
    }

    @Override
    public byte getType() {
        return serviceId;
    }

    @Override
    public String getCode() {
        return symbolId;
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public ArrayList<MessageItem> getMessages(String requestId) {
        // Returns null until a notification or a data update has created the cache; otherwise it
        // returns only this symbol's items.
        if (messageCache == null) {
            return null;
        }
        return messageCache.getItemsFor(new SymbolObj(symbolId, symbolName, serviceId));
    }

    @Override
    public void onNotification(MessageData data) {
        if (data == null) {
            return;
        }
        String id = data.getKey();
        // Key "0" replaces the whole cache, and a key equal to the cached id appends its items.
        // Any other key is ignored, but the list still reloads after every non-null notification.
        if (id.equals("0")) {
            messageCache = data;
        } else if (messageCache != null && messageCache.getId().equals(id)) {
            for (MessageItem item : data.getItems()) {
                messageCache.addItem(item);
            }
        }
        if (true == hasMsgListData()) {
            msgListData.reload();
        }
    }

    @Override
    public void onNewsChecked(boolean checked) {
        ArrayList<SymbolObj> list = AppSettings.getInstance2(this).getSymbolGroupFile().getNewsSymbols();
        int index = 0;
        // Adding is refused with a toast when the news list is already at the group's maximum;
        // nothing is saved or uploaded then.
        if (true == checked) {
            if (AppSettings.getInstance2(this).getSymbolGroupFile().getNewsGroup().uiGetMaxItemSize() <= list.size()) {
                Toast.makeText(this, "已達該群組可新增之商品數量上限！", Toast.LENGTH_SHORT).show();
                return;
            }
            list.add(new SymbolObj(symbolId, symbolName, serviceId));
        } else {
            // Unchecking matches entries on both symbol id and service id.
            while (index < list.size()) {
                if (list.get(index).getSymbolId().equals(symbolId)
                    && list.get(index).getServiceId() == serviceId) {
                    list.remove(index);
                }
                ++index;
            }
        }
        SymbolGroupRepository group = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        if (true == group.saveNewsSymbols(list)) {
            group.deleteNewsFile();
        }
        // After saving, a progress dialog is shown and the news sync is requested; pendingExit is
        // left as it was.
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_news_message_Update));
        uploadNews();
    }

    @Override
    public boolean isChecked() {
        for (SymbolObj item : AppSettings.getInstance2(this).getSymbolGroupFile().getNewsSymbols()) {
            if (item.getSymbolId().equals(symbolId) && item.getServiceId() == serviceId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReady() {
        SymbolGroup group = AppSettings.getInstance2(this).getSymbolGroupFile().getNewsGroup();
        // True when the news group holds at least its maximum number of items; for example, a
        // maximum of 20 with 20 items gives true.
        return group.uiGetMaxItemSize() <= group.uiGetSymbolGroupItems().size();
    }

    @Override
    public void onAppClosing() {
    }

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home acts like back. Every item, handled or not, is then passed to the analytics
        // tracker.
        if (android.R.id.home == item.getItemId()) {
            saveAndExit();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onRequestCode(int id) {
        // Id 5000 starts the alert upload and 5002 the news upload. Any other id is logged, the
        // progress dialog is dismissed and the screen closes with RESULT_OK.
        if (5000 == id) {
            registerAlertUpload();
        } else if (5002 == id) {
            registerNewsUpload();
        } else {
            DebugLog.debug("RDLog", "收到不應在此收到的類別代碼：" + id);
            dismissProgress();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSyncError(int code, String error, String message) {
        // Unlike the upload callbacks, a sync error leaves the screen open.
        dismissProgress();
        showMessageDialog(error, message);
    }

    @Override
    public boolean isLimitReached(int type, int count) {
        // Both arguments are ignored. The count is the volume editor's selected count plus the
        // price count, and it is compared with the slots alertManager allows for this symbol. If
        // either handle is missing the count is 0. For example, 3 volume and 2 price selections
        // against 5 slots gives true.
        return (true == hasVolumeData() && true == hasPriceData() ? volumeData.getSelectedCount() + priceData.getCount() : 0)
            >= alertManager.availableSlots(serviceId, symbolId);
    }

    @Override
    protected void onUploadSuccess() {
        if (pendingExit) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDataUpdate(String requestId, String error, String message) {
        MessageData cache = messageCache;
        // A missing cache is created with requestId as its id, while an existing one is cleared
        // and keeps its id.
        if (cache == null) {
            messageCache = new MessageData(requestId);
        } else {
            cache.clear();
        }
        showMessageDialog(error, message);
        if (true == hasMsgListData()) {
            msgListData.reload();
        }
    }

    @Override
    protected void onRefreshRequested() {
        // When login is required, the login sheet is shown and pendingExit is set, so a later
        // upload success closes the screen. The sheet is created once and then reused.
        if (true == AppSettings.getInstance2(this).isLoginRequired()) {
            pendingExit = true;
            if (loginDialog == null) {
                loginDialog = new QuickLoginBottomSheetDialog(this, true, false);
            }
            loginDialog.show(getSupportFragmentManager(), "Dialog");
        } else {
            refreshAlertGroup();
        }
        // The condition group is reloaded on every refresh, whichever branch ran.
        alertManager = AppSettings.getInstance2(this).getQuoteServer().getConditionGroup();
    }

    @Override
    protected void onControllerReset() {
        // Drops the login sheet so that the next refresh that needs login builds a new one.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int value) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the price tab shows a tutorial, and only once for its key.
            if (1 == position) {
                showTutorialPopup(true, "AlertAddPrice2.0", R.drawable.mbkapp_tutorial_alertaddprice);
            }
        }
    }

    public class AlertPagerAdapter extends FragmentPagerAdapter {
        public AlertPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Reads the adapter back from the pager and calls its getItem, so it returns this
         * activity's fragment fields rather than instances held by the FragmentManager. It throws
         * NullPointerException if the pager has no adapter.
         */
        public Fragment getFragmentAt(ViewPager viewPager, int index) {
            PagerAdapter adapter = viewPager.getAdapter();
            Objects.requireNonNull(adapter);
            return ((AlertPagerAdapter) adapter).getItem(index);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            if (1 == i) {
                return "到價條件";
            }
            if (2 == i) {
                return "到量條件";
            }
            if (3 == i) {
                return "個股快訊";
            }
            if (i == 0) {
                return getString(R.string.mbkui_string_fragment_alert_msg_single_symbol_daily_price_vol_data);
            }
            // Indexes outside 0 to 3 get a placeholder title, and getItem returns null for them.
            return "？";
        }

        @Override
        public Fragment getItem(int i) {
            if (1 == i) {
                return priceFragment;
            }
            if (2 == i) {
                return volumeFragment;
            }
            if (3 == i) {
                return newsFragment;
            }
            if (i == 0) {
                return msgListFragment;
            }
            return null;
        }
    }
}
