// Stand-in for Play Billing's PurchasesResponseListener (Play Billing is served by no registry reachable here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
