// Stand-in for Play Billing's ProductDetailsResponseListener (Play Billing is served by no registry reachable here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
