package com.lorrotix.gamecenter.billing;

import static com.lorrotix.gamecenter.billing.BillingTestSupport.settle;

import android.app.Activity;

import com.android.vending.billing.UnpaidBillingService;
import com.galnemex.worldcraft.pixelmap.HintGoods;
import com.lorrotix.gamecenter.DGameTestActivity;
import com.lorrotix.gamecenter.TestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Example: plays the game's part for the store. It starts the test app, makes the unpaid billing
 * stand-in the device's billing service, buys through a Store with two goods, then hands a
 * purchase to three HintGoods as the store library would.
 * Run with `mvn -B -q test -Dtest=StoreExample` (a plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreExample {

    @Test
    public void run() throws Exception {
        // This class has no @Before, so it resets the singletons itself.
        TestState.reset(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(DGameTestActivity.class).setup().get();
        // Registered before store.onCreate, which is where the store binds to the service.
        BillingTestSupport.registerBillingService(new UnpaidBillingService());
        // From here on, the store's log lines appear in the printed output.
        ShadowLog.stream = System.out;

        BillingTestSupport.CountingGoods coins = new BillingTestSupport.CountingGoods("coins_100");
        BillingTestSupport.CountingGoods gems = new BillingTestSupport.CountingGoods("gems_10");
        Store store = new Store("", coins, gems);
        System.out.println("-- store.onCreate");
        store.onCreate(activity);
        settle();
        System.out.println("-- billing supported: " + store.inAppBillingSupported());
        System.out.println("-- buy coins_100");
        store.buy(coins);
        settle();
        // 10001 is the store's request code, the same as StoreTest's RC_REQUEST. A canceled result
        // with no data must still be claimed.
        System.out.println("-- onActivityResult forwarded: " + store.onActivityResult(10001, Activity.RESULT_CANCELED, null));
        settle();
        // With the unpaid service, "delivered" is expected to stay 0.
        System.out.println("-- purchased: " + store.hasPurchased() + ", delivered: " + (coins.delivered + gems.delivered)
                + ", last toast: " + ShadowToast.getTextOfLatestToast());
        // The store is torn down before the HintGoods part, which does not use it.
        store.onDestroy();

        System.out.println("-- the store library delivers a purchase to three HintGoods");
        // A Purchase from the store library, built from JSON with an empty signature.
        com.android.billingclient.api.Purchase purchase =
                new com.android.billingclient.api.Purchase("{\"productId\":\"hint\"}", "");
        for (int type = 0; type <= 2; type++) {
            // Types 0, 1 and 2 each reach a different engine method, with the amounts 7, 8 and 9.
            new HintGoods(activity, "hint_" + type, 7 + type, type).onPurchaseSuccess(purchase);
        }
    }
}
