/*
 * Hosts a PurchaseFragment and checks the user's subscription through a BillingManager. Billing
 * results are turned into Handler messages. A successful query that finds the month product marks
 * it subscribed on the fragment; a failed or empty query opens a payment status dialog. initViews
 * reads the entry point from the intent and creates the fragment, which setupContent then adds
 * unless the entry point is 1. onControllerReset builds the BillingManager, and purchases are only
 * queried when the pay status menu item is chosen.
 */
package wellaBex.activity.InAppPurchase;

import wellaBex.activity.BaseActivity;
import wellaBex.ui.dialog.UsVersionWarnDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppSettings;

import billing.BillingManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.midero.wellaBex.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 功能: 有關購買的選單跳轉
 */

public class PurchaseActivity extends BaseActivity implements PurchaseFragment.PurchaseHost {
    public interface PurchaseCallback {
        void onPurchaseResult(String result);
    }

    /**
     * Message codes passed from the billing listener to the handler.
     */
    private final int MSG_SUBSCRIBED = 0;
    private final int MSG_FAILED = 1;

    private PurchaseFragment purchaseFragment = null;
    /**
     * The activity itself, cast back to Activity when the BillingManager is built.
     */
    private final Context context = PurchaseActivity.this;
    private BillingManager billingManager = null;  // 檢查及購買商品
    private UsVersionWarnDialog payStatusDialog;   // 用於顯示支付狀態的對話框

    /**
     * Read from the intent extra with a default of 0; a value of 1 keeps the fragment from being
     * added.
     */
    private int entryPoint; // 接收進入點

    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {

        @Override
        public void onPurchaseFinished(String productId, boolean success, String errorMsg) {

        }

        @Override
        public void onPurchasesUpdated(boolean success, String errorMsg, List<Purchase> purchaseList) {
            // A single Message is obtained up front and reused for whichever result is sent.
            Message msg = handler.obtainMessage();
            // A failed query and an empty list are treated the same way and both lead to the
            // status dialog.
            if (!success || purchaseList.size() == 0) {
                msg.what = MSG_FAILED;
                handler.sendMessage(msg);
            } else {
                // Only the exact id month_subscription triggers a message, and the purchase state
                // is not checked. A non-empty list with no match sends nothing, so no dialog
                // appears.
                for (Purchase purchase : purchaseList) {
                    for (String itemId : purchase.getProducts()) {
                        switch (itemId) {
                            case "month_subscription":
                                msg.what = MSG_SUBSCRIBED;
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onProductDetailsUpdated(boolean success, String errorMsg, List<ProductDetails> productList) {

        }

        @Override
        public void onBillingSetupFinished(boolean success, int responseCode) {
            billingManager.queryProductDetails();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * fragment and dialog work in handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUBSCRIBED:
                    // The fragment is marked only if AppSettings also holds stored purchases;
                    // otherwise the message is ignored.
                    if (AppSettings.getInstance2(context).getPurchases().size() != 0)
                        purchaseFragment.markSubscribed("month_subscription");
                    break;
                case MSG_FAILED:
                    showPayStatusDialog();
                    break;
            }
        }
    };

    private void createFragment() {
        purchaseFragment = new PurchaseFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_purchase;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleText(getString(R.string.mbkapp_string_view_main_menu_WaFriendSub));

        // 要接收接從哪一個進入點
        entryPoint = getIntent().getIntExtra("啟始進入點", 0);

        // 創建 PurchaseFragment
        createFragment();

    }


    /**
     * billingManager exists only after this runs; the menu query and the setup callback both
     * depend on it.
     */
    @Override
    protected void onControllerReset() {
        // 初始化BillingManager
        billingManager = new BillingManager((Activity) context, false, billingListener);
    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    public void onSymbolsReady() {

    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
        // 添加 PurchaseFragment 到 Activity
        if (entryPoint != 1) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace swaps out whatever is in the frame, and the fragment's toString serves as
            // its tag.
            transaction.replace(R.id.frameLayout, purchaseFragment, purchaseFragment.toString()).commit();
        }
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_purchase, menu);
        // Each menu title is wrapped in a span that scales all of its text by 1.4, e.g. 16sp text
        // is drawn at 22.4sp.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString title = new SpannableString(menu.getItem(i).getTitle().toString());
            title.setSpan(new RelativeSizeSpan(1.4f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(title);
        }

        return true;
    }
    
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        int itemId = item.getItemId();
        // The home arrow closes the screen and is reported as handled.
        if (android.R.id.home == itemId) {
            finish();
            returnValue = true;
        } else {
            if (R.id.menu_PayStatus == itemId) {
                // The purchase result comes back later through the listener and the handler, not
                // through this return value.
                billingManager.queryPurchases();
            }
            returnValue = super.onOptionsItemSelected(item);
        }
        // Every menu selection is reported to analytics, including home.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return returnValue;
    }

    /**
     * 用於顯示支付狀態的對話框
     */
    private void showPayStatusDialog() {

        // The dialog is built once and reused; its confirm and cancel callbacks do nothing beyond
        // closing.
        if (payStatusDialog == null) {
            payStatusDialog = new UsVersionWarnDialog(context, new UsVersionWarnDialog.UsVersionListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            }, false);
            payStatusDialog.setHeadingText(context.getString(R.string.mbkapp_string_paystatus_title));
            payStatusDialog.setContent("\n" + context.getString(R.string.mbkapp_string_paystatus_sub_error) + "\n\n");

            // 設置確認按鈕文字
            payStatusDialog.setConfirmText(getString(R.string.mbkapp_string_dialog_confirm_text));
        }
        // A dialog that is already open is dismissed first, so show reopens it rather than acting
        // on an open one.
        if (payStatusDialog.isShowing()) {
            payStatusDialog.dismiss();
        }

        payStatusDialog.show();
    }
}
