/*
 * Wraps one BillingClient per screen. The constructor starts the connection, and once setup
 * reports OK the caller may query product details, read owned purchases or launch a purchase.
 * Every result arrives asynchronously and goes to the optional listener. Owned purchases are also
 * written to AppSettings as a flat list of product ids, which hasPurchase later checks. A
 * successful purchase starts a fresh owned-purchase query, so the stored list follows each buy.
 * One instance handles a single product type, and release ends its connection.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.AppSettings;
import app.log.DebugLog;

/**
 * Google Play billing for the purchase screens: connects to the billing client, queries the
 * products and the owned purchases, launches a purchase, and stores the owned SKUs in
 * AppSettings. The screens were written against several versions of this class, so the listener
 * carries each version's callback names and every event reaches the name a screen overrides.
 */
public class BillingManager {

    /** The products the purchase screens sell. */
    private static final String[] PRODUCT_IDS = {
            "month_subscription",
            "good_luck_month_subscription",
            "original_signal_monthly_renewable",
            "no_ads_monthly_renewable"
    };

    private final Activity activity;
    /**
     * INAPP for single payments and SUBS otherwise. Every query and product lookup uses this one
     * type.
     */
    private final String productType;
    /**
     * May be null; every callback checks it before calling.
     */
    private final BillingListener listener;
    private final BillingClient billingClient;

    /**
     * Connects and stores the owned purchases in AppSettings, without a listener (start, main
     * screen, stock overview).
     */
    public BillingManager(Activity activity, boolean singlePay, boolean queryOnSetup) {
        // With queryOnSetup true, owned purchases are read as soon as setup succeeds, which
        // refreshes AppSettings even with no screen listening.
        this(activity, singlePay, null, queryOnSetup);
    }

    public BillingManager(Activity activity, boolean singlePay, BillingListener listener) {
        // Screens with a listener never query on setup; they call the query methods themselves.
        this(activity, singlePay, listener, false);
    }

    private BillingManager(Activity activity, boolean singlePay, BillingListener listener, final boolean queryOnSetup) {
        this.activity = activity;
        this.productType = singlePay ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        this.listener = listener;
        // purchasesUpdatedListener is set by a field initializer, and field initializers run
        // before this constructor body, so it is already set when passed here.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // A failed setup is only logged and skips the query. The listener still hears it,
                // with success false and the response code.
                if (!success) {
                    DebugLog.info("RDLOG", String.format("[Billing setup] %d %s", result.getResponseCode(), result.getDebugMessage()));
                } else if (queryOnSetup) {
                    queryPurchases();
                }
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onBillingSetupFinished(success, result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // A non-OK code, such as a user cancel, or a null list counts as failure and reports
            // an empty product id.
            boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null;
            String productId = "";
            // Only the first product of the first purchase is reported, even when several came
            // back.
            if (success && purchases.size() > 0 && purchases.get(0).getProducts().size() > 0) {
                productId = purchases.get(0).getProducts().get(0);
            }
            if (listener != null) {
                listener.onPurchaseFinished(productId, success, result.getDebugMessage());
            }
            if (success) {
                // Reads the owned purchases again so AppSettings picks up the new one.
                queryPurchases();
            }
        }
    };

    /**
     * Asks for the owned purchases; the purchased ones are stored in AppSettings and reported.
     */
    public void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // Stays empty when the query fails, so the listener gets an empty list and
                // AppSettings is left as it was.
                List<Purchase> owned = new ArrayList<>();
                if (success) {
                    ArrayList<String> skus = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        // Pending purchases are skipped; only completed ones count as owned and
                        // have their product ids stored.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            owned.add(purchase);
                            skus.addAll(purchase.getProducts());
                        }
                    }
                    AppSettings.getInstance2(activity).setPurchases(skus);
                }
                if (listener != null) {
                    listener.onPurchasesUpdated(success, result.getDebugMessage(), owned);
                }
            }
        });
    }

    public void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : PRODUCT_IDS) {
            // All four ids are requested with this manager's single product type.
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
                boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (listener != null) {
                    // A null list is replaced by an empty one, so the listener can iterate it
                    // without a check.
                    listener.onProductDetailsUpdated(success, result.getDebugMessage(),
                            productDetails == null ? new ArrayList<ProductDetails>() : productDetails);
                }
            }
        });
    }

    public void launchPurchase(ProductDetails product) {
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        // Subscriptions get the token of their first offer. In-app products have no offer details
        // and go without one.
        if (product.getSubscriptionOfferDetails() != null && product.getSubscriptionOfferDetails().size() > 0) {
            productParams.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A started flow reports through purchasesUpdatedListener; one that cannot start is
        // reported here.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && listener != null) {
            // Here the reported product id is the requested product's own, not one read from a
            // purchase.
            listener.onPurchaseFinished(product.getProductId(), false, result.getDebugMessage());
        }
    }

    public void openSubscriptionManagement() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName()));
        // Opens the store's subscription page for this app's package in whatever handles the view
        // intent.
        activity.startActivity(intent);
    }

    public void release() {
        // Ends the connection. startConnection is called only in the constructor, so this instance
        // is not reconnected afterwards.
        billingClient.endConnection();
    }

    // The names other screens call for the same requests.
    public void queryProducts() {
        queryProductDetails();
    }

    public void refreshPurchases() {
        queryPurchases();
    }

    public void restorePurchases() {
        queryPurchases();
    }

    public void launchPurchaseFlow(ProductDetails product) {
        launchPurchase(product);
    }

    public void destroy() {
        release();
    }

    /**
     * Whether the stored purchases (AppSettings.getPurchases) hold the product.
     */
    public static boolean hasPurchase(List<String> purchases, String productId) {
        // A null list or a null id gives false rather than throwing.
        return purchases != null && productId != null && purchases.contains(productId);
    }

    public static boolean hasProduct(List<String> purchases, String productId) {
        // Same check under another name.
        return hasPurchase(purchases, productId);
    }

    /**
     * Billing events. Each screen overrides the names of the version it was written for; the
     * defaults hand each event on to the next name, so it reaches the one a screen overrides.
     */
    public interface BillingListener {

        /**
         * Example: setup succeeds, so onBillingSetupFinished hands (true, 0) to onSetupFinished,
         * then to onPurchaseResult(boolean, int), then onConsumed, and finally
         * onSubscriptionState. A screen overriding any one of these hears the event. Overriding a
         * name stops the chain there unless the override calls the interface's super default.
         */
        default void onBillingSetupFinished(boolean success, int responseCode) {
            onSetupFinished(success, responseCode);
        }

        default void onSetupFinished(boolean success, int responseCode) {
            onPurchaseResult(success, responseCode);
        }

        /**
         * This int overload is separate from onPurchaseResult(String, boolean, String) below; a
         * screen that overrides one does not hear the other's events.
         */
        default void onPurchaseResult(boolean success, int responseCode) {
            onConsumed(success, responseCode);
        }

        default void onConsumed(boolean success, int responseCode) {
            onSubscriptionState(success, responseCode);
        }

        default void onSubscriptionState(boolean success, int responseCode) {
        }

        /**
         * Purchase results pass on to onPurchaseResult(String, boolean, String) and then to
         * onPurchaseUpdated.
         */
        default void onPurchaseFinished(String productId, boolean success, String message) {
            onPurchaseResult(productId, success, message);
        }

        default void onPurchaseResult(String productId, boolean success, String message) {
            onPurchaseUpdated(productId, success, message);
        }

        default void onPurchaseUpdated(String productId, boolean success, String message) {
        }

        /**
         * Owned-purchase results end at onPurchasesQueried.
         */
        default void onPurchasesUpdated(boolean success, String message, List<Purchase> purchases) {
            onPurchasesQueried(success, message, purchases);
        }

        default void onPurchasesQueried(boolean success, String message, List<Purchase> purchases) {
        }

        /**
         * Product details pass through onProductDetailsLoaded to onProductDetailsQueried.
         */
        default void onProductDetailsUpdated(boolean success, String message, List<ProductDetails> products) {
            onProductDetailsLoaded(success, message, products);
        }

        default void onProductDetailsLoaded(boolean success, String message, List<ProductDetails> products) {
            onProductDetailsQueried(success, message, products);
        }

        default void onProductDetailsQueried(boolean success, String message, List<ProductDetails> products) {
        }

        default void onConsumeResult(String purchaseToken, boolean success, String message) {
        }
    }
}
