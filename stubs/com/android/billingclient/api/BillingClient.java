// Stand-in for Play Billing's BillingClient (Play Billing is served by no registry reachable here): it answers "unpaid"; only a test's own call can give it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client of the Play store's billing service. No store is reachable from here, so it connects
 * to nothing and sells nothing: product queries return no products, purchase queries return no
 * purchases, and a purchase flow fails with BILLING_UNAVAILABLE. The one way to make a purchase
 * exist is {@link #setPurchasesForTesting}, which only tests call. Answers come on the main thread.
 */
public final class BillingClient {
    private static volatile List<Purchase> testPurchases = Collections.emptyList();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test-only: the purchases that purchase queries answer with from now on (empty by default).
     * Pass an empty list or null to go back to "unpaid". The app itself never calls this.
     */
    public static void setPurchasesForTesting(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Ready at once and always reports OK, whereas Play Billing becomes ready only once the store
     * service connects.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(ok()));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> listener.onProductDetailsResponse(ok(), new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(testPurchases);
        post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    /**
     * Returns without opening any purchase screen, and the stored listener is never called,
     * whereas Play Billing reports the flow's outcome through onPurchasesUpdated.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available in this build");
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }
}
