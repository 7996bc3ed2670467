package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

/** Stand-in for the store library's Goods (not served by a reachable registry). */
public abstract class Goods {
    protected final String productId;

    public Goods(String productId) {
        this.productId = productId;
    }

    public abstract void onPurchaseSuccess(Purchase purchase);
}
