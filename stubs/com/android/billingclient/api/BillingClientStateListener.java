// Stand-in for Play Billing's BillingClientStateListener (Play Billing is served by no registry reachable here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
