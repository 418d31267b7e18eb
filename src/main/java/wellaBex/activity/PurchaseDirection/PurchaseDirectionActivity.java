/*
 * Shows the intro page for a paid feature described by a PurchaseItem taken from the launching
 * intent, and buys it through BillingManager. initViews builds the views, the list adapter and the
 * billing manager, then loadItem fills the page from the item. The bottom button buys the item's
 * SKU from the product list the billing listener stored. The billing callbacks form a chain. A
 * subscription state triggers a product query, a successful purchase triggers a purchases query,
 * and a purchase matching the item's SKU posts message 1 to the handler, which closes the page
 * once AppSettings lists any purchase. onResume queries purchases again when the last reported
 * state was subscribed.
 */
package wellaBex.activity.PurchaseDirection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import billing.BillingManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.List;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import melreRen.base.MBkUIActivity;
import app.AnalyticsTracker;
import app.AppSettings;

public class PurchaseDirectionActivity extends MBkUIActivity {

    // app resource ID
    private ImageView closeButton;
    private ImageView directionImage;
    private Button bottomButton;
    private RecyclerView contentList;

    private TextView bottomText;

    // variable definition
    private PurchaseDirectionAdapter adapter;

    // controller
    private final int tryType = PurchaseItem.DEF_SUBSCRIBE_TYPE_FREE_TO_TRY;
    /**
     * Both type fields are final ints with constant initializers, so they count as constant
     * expressions and can serve as case labels in applyButtonStyle.
     */
    private final int subscribeType = PurchaseItem.DEF_SUBSCRIBE_TYPE_IS_SUBSCRIBE;

    private PurchaseItem item;

    /**
     * Stays null until the first successful product load, and until then purchaseBySku does
     * nothing.
     */
    private List<ProductDetails> productList = null;
    private BillingManager billingManager = null;

    /**
     * The first successful product load only stores the list. Later loads also post message 1 so
     * the handler can check for a completed purchase.
     */
    private boolean firstLoad = true;
    /**
     * Set from the latest onSubscriptionState callback and read in onResume.
     */
    private boolean subscribed = false;

    /**
     * Given to the list adapter so that links in the description open outside the app.
     */
    PurchaseDirectionAdapter.SelectionListener urlOpener = (url)->openUrl(url);

    private void openUrl(String url){
        // The action string equals Intent.ACTION_VIEW. If no installed app handles the URI,
        // startActivity throws ActivityNotFoundException.
        Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));
        startActivity(viewIntent);
    }

    /*
     * Click Event
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The close icon finishes the page and the bottom button buys the item's SKU. Every
            // click is then reported to analytics.
            if (view.getId() == closeButton.getId()) {
                finish();
            } else if (view.getId() == bottomButton.getId()) {
                purchaseBySku(item.getPurchaseSKU());
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Maps the three known SKUs to analytics labels. An unknown SKU leaves the name empty and
     * nothing is tracked; for example, "month_subscription" with buyFailed false is tracked as a
     * successful click.
     */
    private void trackFeatureIntro(String sku, boolean buyFailed) {
        String skuName = "";
        switch (sku) {
            case "no_ads_monthly_renewable":
                skuName = "無廣告內購";
                break;
            case "month_subscription":
                skuName = "風向自選";
                break;
            case "original_signal_monthly_renewable":
                skuName = "透視主力";
                break;
        }
        if (!skuName.equals("")) {
            AnalyticsTracker.trackClickToSubscribe("功能介紹",
                    skuName, buyFailed);
        }

    }

    /*
     * Billing Listener
     */
    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onProductDetailsLoaded(boolean isSuccess, String message, List<ProductDetails> productList) {
            // On failure the error is only logged and any earlier product list is kept.
            if (isSuccess) {
                PurchaseDirectionActivity.this.productList = productList;
                if (firstLoad) {
                    firstLoad = false;
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } else {
                DebugLog.error("RDLOG", String.format("[更新商品詳情錯誤] %s", message));
            }
        }


        @Override
        public void onSubscriptionState(boolean isSubscribed, int state) {
            // The flag is stored and the product details are refreshed. That refresh comes back
            // through onProductDetailsLoaded.
            subscribed = isSubscribed;
            billingManager.queryProductDetails();
        }


        @Override
        public void onPurchaseFinished(String message, boolean isSuccess, String orderId) {
            // The message is passed to trackFeatureIntro as the SKU. After a success the purchases
            // are queried, and the result arrives in onPurchasesQueried.
            if (isSuccess) {
                trackFeatureIntro(message, false);
                billingManager.queryPurchases();
            } else {
                trackFeatureIntro(message, true);
                DebugLog.info("RDLOG", String.format("AA [購買商品錯誤] %s", orderId));
            }

        }

        @Override
        public void onPurchasesQueried(boolean isSuccess, String message, List<Purchase> purchaseList) {
            Message msg = handler.obtainMessage();
            // A failed query or an empty list posts message 2, which handleMessage does not act
            // on.
            if (!isSuccess || purchaseList.size() == 0) {
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                // Each product id equal to the item's SKU posts message 1.
                for (Purchase purchase : purchaseList) {
                    for (String sku : purchase.getProducts()) {
                        if (item.getPurchaseSKU().equals(sku)) {
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The page closes when AppSettings reports at least one purchase of any kind; the
                // item's SKU is not checked here.
                if (AppSettings.getInstance2(PurchaseDirectionActivity.this).getPurchases().size() != 0) {
                    finish();
                }
            }

        }
    };

    /**
     * The button is re-enabled first so each call starts from the same state. The subscribed type
     * then disables it, and any other type keeps it enabled with its current background.
     */
    private void applyButtonStyle(PurchaseItem item) {
        int subScribeType = item.getSubScribeType();
        bottomButton.setEnabled(true);
        switch (subScribeType) {
            case tryType:
                bottomButton.setBackground(getResources().getDrawable(R.drawable.mbkuapp_shape_purchase_try_out_button));
                break;
            case subscribeType:
                bottomButton.setEnabled(false);
                bottomButton.setBackground(getResources().getDrawable(R.drawable.mbkuapp_shape_purchase_subscribe_button));
                break;
        }
        bottomButton.setText(item.getSubScribeTxt(this));
    }

    private void loadItem() {
        //item
        Intent i = getIntent();
        Bundle ib = i.getExtras();
        // The item must be stored under this key by the code that starts the activity.
        item = (PurchaseItem) ib.getSerializable("BUNDLE_STING_PURCHASE_TITLE");
        directionImage.setBackground(getResources().getDrawable(item.getDirectPhotoID()));
        bottomText.setText(item.getSubScribeWarning());
        applyButtonStyle(item);
        if (item != null) {
            // The summary arrives as a flat list that alternates titles and contents, as produced
            // by getSummaryText.
            adapter.setDescription(item.getDirect());
            adapter.submitList(item.getSummaryText());
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * Life Cycle
     */

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    protected void onControllerReset() {
    }

    @Override
    protected void onRefreshRequested() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_activity_purchase_direction;
    }

    @Override
    protected void initViews() {
        closeButton = findViewById(R.id.iv_cancel);
        closeButton.bringToFront();
        directionImage = findViewById(R.id.iv_direction_view);
        bottomText = findViewById(R.id.tv_bottom_text);
        bottomButton = findViewById(R.id.btn_bottom);

        contentList = findViewById(R.id.rv_direction_content);

        adapter = new PurchaseDirectionAdapter(this, urlOpener);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(adapter);

        // Created after the adapter and before loadItem. Its callbacks drive the product and
        // purchase flow described by billingListener.
        billingManager = new BillingManager(this, false, billingListener);

        // Runs after the adapter exists, because loadItem fills it.
        loadItem();

    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {

    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(clickListener);
        bottomButton.setOnClickListener(clickListener);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(this);

        scaledScreenAdapter.adaptView(closeButton);
        scaledScreenAdapter.adaptView(directionImage);
        scaledScreenAdapter.adaptTextView(bottomText);
        scaledScreenAdapter.adaptButton(bottomButton);
    }

    @Override
    protected void onResume() {
        // Purchases are queried only when the last subscription callback reported subscribed.
        if (subscribed) {
            billingManager.queryPurchases();
        }
        super.onResume();
    }

    /**
     * Finds products by product id. Every match launches a purchase flow, and a missing list or
     * missing id does nothing.
     */
    public void purchaseBySku(String sku) {
        if (productList == null) return;
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).getProductId().equals(sku)) {
                billingManager.launchPurchase(productList.get(i));
            }
        }
    }

}
