/*
 * Shows the monthly subscription price, lets the user buy it, rechecks existing purchases and
 * opens subscription management, all through one BillingManager and the listener passed to it.
 * initViews creates the manager. Once billing setup finishes, the listener asks for product
 * details. If they arrive, it stores them and fills in the month button's text and click handler.
 * onResume and the restore button query purchases, and the result shows a toast saying whether a
 * month subscription is in the PURCHASED state. onDestroy releases the manager.
 */
package wellaBex.activity.InAppPurchase;

import wellaBex.activity.BaseActivity;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import billing.BillingManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.midero.wellaBex.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.log.DebugLog;

import java.util.List;

public class InAppPurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initViews and released in onDestroy; every purchase, query and management call
     * goes through it.
     */
    private BillingManager billingManager = null;
    /**
     * Holds the latest list from onProductDetailsUpdated and stays null until that succeeds;
     * onClick buys its first element.
     */
    private List<ProductDetails> products = null;

    private Button monthsButton = null;
    private Button yearsButton = null;
    private Button manageButton = null;
    private Button replyButton = null;   // 還原訂單

    /**
     * Receives every billing result; these callbacks are what change the screen after setup.
     */
    private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onPurchaseFinished(String productId, boolean success, String errorMsg) {
            if (!success) {
                DebugLog.error("RDLOG", String.format("[購買商品錯誤] %s", errorMsg));
            }
        }

        @Override
        public void onPurchasesUpdated(boolean success, String errorMsg, List<Purchase> purchasedList) {
            if (!success) {
                DebugLog.error("RDLOG", String.format("[更新已購買商品錯誤] %s", errorMsg));
            }
            else {
                // A successful query with an empty list means nothing is subscribed, so a toast
                // says so.
                if (purchasedList.size() == 0) {
                    Toast.makeText(InAppPurchaseActivity.this, "尚未訂閱任何項目", Toast.LENGTH_SHORT).show();
                }
                else {
                    for (Purchase purchase : purchasedList) {
                        for (String itemId : purchase.getProducts()) {
                            switch (itemId) {
                                case "month_subscription":
                                case "good_luck_month_subscription":
                                    // Only a purchase in the PURCHASED state counts, so pending
                                    // purchases are skipped; the return stops after the first
                                    // match, so several matching purchases still give one toast.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        Toast.makeText(InAppPurchaseActivity.this, "已訂閱一個月", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onProductDetailsUpdated(boolean success, String errorMsg, List<ProductDetails> productList) {
            if (!success) {
                DebugLog.error("RDLOG", String.format("[更新商品詳情錯誤] %s", errorMsg));
                // The month button is hidden when details can't be loaded, since there would be no
                // price or product to buy.
                monthsButton.setVisibility(View.GONE);
            } else {
                products = productList;
                updateMonthButton(products);
            }
        }

        @Override
        public void onBillingSetupFinished(boolean success, int responseCode) {
            // Details are requested whatever the success flag is; a failed setup then shows up as
            // a failed details callback.
            billingManager.queryProductDetails();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_in_app_purchase;
    }

    @Override
    protected void initViews() {
        super.initViews();

        billingManager = new BillingManager(this, true, billingListener);

        monthsButton = findViewById(R.id.months_subs_button);
        yearsButton = findViewById(R.id.years_subs_button);
        manageButton = findViewById(R.id.subscription_manage_button);
        replyButton = findViewById(R.id.subscription_reply_button);

        // The yearly button is hidden even though bindListeners still registers it for clicks.
        yearsButton.setVisibility(View.GONE);

    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {

    }

    @Override
    protected void bindListeners() {
        yearsButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void onControllerReset() {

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

    private void updateMonthButton(List<ProductDetails> productList) {
        for (ProductDetails product : productList) {
            if (product.getProductId().isEmpty() || product.getProductId() == null)
                continue;

            switch (product.getProductId()) {
                case "month_subscription":
                case "good_luck_month_subscription":
                    // 取最後一個定價階段的價格
                    String price = "";
                    if (product.getSubscriptionOfferDetails() != null) {
                        // With several offers, each one overwrites price, so the last phase of the
                        // last offer wins.
                        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                            if (phases.size() > 0) {
                                ProductDetails.PricingPhase phase = phases.get(phases.size() - 1);
                                // Converts micros to currency units, e.g. 150000000 micros becomes
                                // 150.0, which is shown as "150.0".
                                price = String.valueOf(phase.getPriceAmountMicros() / 1000000.0);
                            }
                        }
                    }
                    // If there are no offer details, price stays empty. Both product ids write to
                    // the same button, so the later one in the list sets the final text.
                    monthsButton.setText(String.format("%s訂閱 %s/月", product.getTitle(), price));
                    monthsButton.setClickable(true);
                    // The month button only gets a click listener here, so it does nothing until
                    // product details have loaded.
                    monthsButton.setOnClickListener(this);
                    break;
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.months_subs_button:
                // Buys the first product of the stored list, which need not be the one whose price
                // the button shows.
                billingManager.launchPurchase(products.get(0));
                break;
            case R.id.subscription_manage_button:
                billingManager.openSubscriptionManagement();
            case R.id.subscription_reply_button:
                billingManager.queryPurchases();
                break;
        }
        // Every click is reported to analytics, whichever button was pressed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is torn down.
        billingManager.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // 查詢已購買的商品
        billingManager.queryPurchases();
        // Runs on each return to the foreground, so purchase state is checked again, for example
        // after coming back from the store's purchase screen.
        super.onResume();
    }
}
