/*
 * Drives Store through IabHelper against stub billing services, using an RSA key pair made here.
 * Purchases are built as JSON and signed with the private key, and the store is given the matching
 * public key, so the tests decide which signatures verify. Each test builds a fresh test activity
 * after TestState.reset, creates the store through store(), and then waits with settle or waitFor,
 * because setup, consumption and delivery finish on other threads or on the looper.
 */
package com.lorrotix.gamecenter.billing;

import static com.lorrotix.gamecenter.billing.BillingTestSupport.registerBillingService;
import static com.lorrotix.gamecenter.billing.BillingTestSupport.settle;
import static com.lorrotix.gamecenter.TestState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.UnpaidBillingService;
import com.galnemex.worldcraft.pixelmap.HintGoods;
import com.lorrotix.gamecenter.DGameTestActivity;
import com.lorrotix.gamecenter.TestState;
import com.lorrotix.gamecenter.billing.BillingTestSupport.CountingGoods;
import com.lorrotix.gamecenter.billing.util.IabHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Store and IabHelper as the test app joins them (its listener starts the consumption). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The request code passed to onActivityResult; a true return is taken to mean the store
     * handled the result.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Static and created only by the first setUp, so every test reuses one key pair instead of
     * generating a new 1024-bit key each time.
     */
    private static KeyPair keys;
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so both counters start at 0 in every test.
     */
    private final CountingGoods coins = new CountingGoods("coins");
    private final CountingGoods gems = new CountingGoods("gems");

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        TestState.reset(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(DGameTestActivity.class).setup().get();
    }

    /**
     * settle after onCreate gives the asynchronous billing setup time to finish before the test
     * asserts anything.
     */
    private Store store(String publicKey) throws InterruptedException {
        Store store = new Store(publicKey, coins, gems);
        store.onCreate(activity);
        settle();
        return store;
    }

    /**
     * The X.509 encoding of the public key in Base64 without line breaks, the form the store
     * receives as its key.
     */
    private static String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Builds purchase data whose order id comes from the token, e.g. token "t1" gives "order-t1".
     * The accepted purchases use the sku as payload; a refused one uses "swords".
     */
    private static String json(String sku, String payload, String token) {
        return "{\"orderId\":\"order-" + token + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\""
                + payload + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA; only data signed exactly as given verifies against
     * publicKey().
     */
    private static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void withoutABillingServiceTheStoreSaysSo() throws Exception {
        Store store = store(publicKey());
        assertFalse(store.inAppBillingSupported());
        store.buy(coins);
        assertEquals("Not support, sorry!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUnpaidStandInDeliversNothing() throws Exception {
        registerBillingService(new UnpaidBillingService());
        Store store = store(publicKey());
        assertTrue(store.inAppBillingSupported());
        store.buy(coins);
        settle();
        assertEquals(0, coins.delivered + gems.delivered);
        assertFalse(store.hasPurchased());
        assertFalse(activity.getSharedPreferences("store", 0).getBoolean("has-purchased", false));
    }

    @Test
    public void anOwnedSignedPurchaseIsConsumedAndDeliveredOnce() throws Exception {
        // Two purchases are already owned when the store starts: t1 is signed over its own data,
        // while t2 carries t1's signature. Only coins may be delivered, with no call to buy.
        UnpaidBillingService service = new UnpaidBillingService();
        String owned = json("coins", "coins", "t1");
        service.addOwnedPurchase("coins", "t1", owned, sign(owned));
        service.addOwnedPurchase("gems", "t2", json("gems", "gems", "t2"), sign(owned)); // signature of other data
        registerBillingService(service);
        store(publicKey());
        // The extra settle after the first delivery leaves time for a second delivery to show up
        // as a count above 1.
        waitFor(() -> coins.delivered > 0);
        settle();
        assertEquals(1, coins.delivered);
        assertEquals(0, gems.delivered);
        assertEquals(8, service.consumePurchase(3, "", "t1")); // consumed
    }

    /** A service that sells: the buy intent is started and the result comes back to the activity. */
    private UnpaidBillingService selling() {
        return new UnpaidBillingService() {
            @Override
            public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                Bundle b = new Bundle();
                b.putInt(IabHelper.RESPONSE_CODE, 0);
                b.putParcelable(IabHelper.RESPONSE_BUY_INTENT,
                        PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
        };
    }

    /**
     * Builds the result Intent the billing activity would return: code 0, the purchase data and
     * its signature.
     */
    private static Intent result(String data, String signature) {
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
    }

    @Test
    public void purchaseFlowDeliversOnlyAGoodSignatureAndPayload() throws Exception {
        UnpaidBillingService service = selling();
        registerBillingService(service);
        Store store = store(publicKey());

        // Three refused cases: good data with a signature over other data; data with payload
        // "swords", correctly signed; and a cancelled result carrying well-signed good data. Each
        // result is still handled and returns true, but nothing is delivered.
        String otherSku = json("coins", "swords", "t3");
        String good = json("coins", "coins", "t4");
        Intent[] refused = {result(good, sign(otherSku)), result(otherSku, sign(otherSku)), null};
        for (Intent data : refused) {
            store.buy(coins);
            assertTrue(store.onActivityResult(RC_REQUEST, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    data == null ? result(good, sign(good)) : data));
            settle();
        }
        assertEquals(0, coins.delivered);
        assertFalse(store.hasPurchased());

        // Only after this does the accepted flow run. One good result must deliver coins exactly
        // once and save "has-purchased" in the "store" preferences.
        service.addOwnedPurchase("coins", "t4", good, sign(good)); // Play owns what it sold
        store.buy(coins);
        assertTrue(store.onActivityResult(RC_REQUEST, Activity.RESULT_OK, result(good, sign(good))));
        waitFor(() -> coins.delivered > 0);
        assertEquals(1, coins.delivered);
        assertEquals(0, gems.delivered);
        assertTrue(store.hasPurchased());
        assertTrue(activity.getSharedPreferences("store", 0).getBoolean("has-purchased", false));
    }

    @Test
    public void hintGoodsTellTheEngineWhichItemArrived() {
        // Type 0, 1 or 2 picks the method, and the amount is 4 + type; e.g. type 1 logs
        // "Platform.OnGemPurchaseSuccess(5)". Each loop adds one "UnityPlayer" log, so index type
        // reads the line just written.
        String[] methods = {"OnCoinPurchaseSuccess", "OnGemPurchaseSuccess", "OnBundlePurchaseSuccess"};
        for (int type = 0; type < 3; type++) {
            new HintGoods(activity, "hint", 4 + type, type)
                    .onPurchaseSuccess(new com.android.billingclient.api.Purchase("{}", ""));
            assertEquals("Platform." + methods[type] + "(" + (4 + type) + ")",
                    ShadowLog.getLogsForTag("UnityPlayer").get(type).msg);
        }
    }
}
