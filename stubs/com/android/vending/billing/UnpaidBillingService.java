package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service (a billing service), answering unpaid: billing is
 * supported, nothing is owned, a buy answers "user cancelled" (1) and consuming what is not owned
 * answers "item not owned" (8). Only a test's own call to addOwnedPurchase gives it a purchase,
 * which consuming then removes.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /** Tests only: the store owns this purchase (JSON with productId and purchaseToken). */
    public synchronized void addOwnedPurchase(String sku, String token, String purchaseJson, String signature) {
        owned.put(token, new String[] {sku, purchaseJson, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 1);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
