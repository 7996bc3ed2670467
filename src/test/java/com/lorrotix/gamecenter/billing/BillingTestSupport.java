package com.lorrotix.gamecenter.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.lorrotix.gamecenter.billing.util.IabHelper;
import com.lorrotix.gamecenter.billing.util.Purchase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers for the store: the device's billing service, waiting, and goods that count. */
final class BillingTestSupport {
    private BillingTestSupport() {
    }

    /** Makes the given stand-in the device's Play Store billing service. */
    static void registerBillingService(IInAppBillingService.Stub service) {
        Intent bind = new Intent(IabHelper.BILLING_SERVICE_ACTION).setPackage(IabHelper.BILLING_SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(IabHelper.BILLING_SERVICE_PACKAGE, "BillingService"), service);
    }

    /** Lets the helper's worker threads and the main looper run until done holds (at most 3 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** About 300 ms of both. */
    static void settle() throws InterruptedException {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 30);
    }

    static class CountingGoods extends Goods {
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
