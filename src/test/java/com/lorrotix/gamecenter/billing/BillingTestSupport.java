/*
 * Supports the billing tests: it registers a stub as the service that the Play billing intent
 * binds to, pauses while worker threads and the main looper run, and supplies Goods that count
 * their deliveries.
 */
package com.lorrotix.gamecenter.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.lorrotix.gamecenter.TestState;
import com.lorrotix.gamecenter.billing.util.IabHelper;
import com.lorrotix.gamecenter.billing.util.Purchase;

import org.robolectric.RuntimeEnvironment;

/** Test helpers for the store: the device's billing service, waiting, and goods that count. */
final class BillingTestSupport {
    private BillingTestSupport() {
    }

    /** Makes the given stand-in the device's Play Store billing service. */
    static void registerBillingService(IInAppBillingService.Stub service) {
        // The shadow hands out the stub only for a bind with this same action and package, so
        // IabHelper's binding reaches the given service.
        Intent bind = new Intent(IabHelper.BILLING_SERVICE_ACTION).setPackage(IabHelper.BILLING_SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(IabHelper.BILLING_SERVICE_PACKAGE, "BillingService"), service);
    }

    /** About 300 ms of both. */
    static void settle() throws InterruptedException {
        int[] rounds = {0};
        // The check runs before each round and passes on its 31st call, so exactly 30 rounds of a
        // 10 ms sleep plus a 10 ms looper idle run, well under waitFor's cap of 500.
        TestState.waitFor(() -> ++rounds[0] > 30);
    }

    static class CountingGoods extends Goods {
        /**
         * Counts onPurchaseSuccess calls; tests compare it with the number of deliveries they
         * expect, 0 or 1.
         */
        int delivered;

        CountingGoods(String sku) {
            super(sku);
        }

        @Override
        public void onPurchaseSuccess(Purchase purchase) {
            delivered++;
            System.out.println("delivered " + purchase.getSku() + " (order " + purchase.getOrderId() + ")");
        }
    }
}
