/*
 * Wraps the in-app billing helper for a fixed list of Goods. onCreate connects asynchronously and
 * then queries owned purchases, buy starts a purchase flow keyed by the item's SKU, and the host
 * activity forwards onActivityResult so the helper can finish the flow. Completed purchases are
 * checked against the known SKUs, recorded as a single persisted flag and handed to
 * Resources.inappbillingStartListener, which decides whether to consume them. When consumption
 * ends, each Goods with a matching SKU gets onPurchaseSuccess. mHelper also serves as a liveness
 * flag: onDestroy nulls it, and the billing callbacks return early once it is null.
 */
package com.lorrotix.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorrotix.gamecenter.billing.util.IabHelper;
import com.lorrotix.gamecenter.billing.util.IabResult;
import com.lorrotix.gamecenter.billing.util.Inventory;
import com.lorrotix.gamecenter.billing.util.Purchase;
import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.fullscreen.Resources;

public class Store {
	private static final String TAG = "DoodleStore";

    /**
     * Becomes true only after setup succeeds and never returns to false; buy refuses until then.
     */
    private boolean supportInAppBilling = false;
    private boolean debugLogging = true;

    /**
     * Order matters because billingHandler treats a message's what value as an index into this
     * array.
     */
    private Goods[] goodsArray;
    /**
     * One flag for all goods, not one per item. It is loaded from preferences in onCreate and set
     * true after any verified purchase.
     */
    private boolean purchased = false;

    private static final String Pref_Location = "store";

    private static final String KEY_HAS_PURCHASED = "has-purchased";

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int RC_REQUEST = 10001; // arbitrary request number

    Activity mainActivity;

    private Handler billingHandler;
    IabHelper mHelper;
    String base64EncodedPublicKey;

    /**
     * The goods array is cloned, so later changes to the caller's array do not affect it. The
     * Handler is built without an explicit Looper and binds to the constructing thread's Looper,
     * so the Store must be created on a thread that has one, such as the main thread. A message
     * with what 1 buys goodsArray[1]; a what outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Store(String base64EncodedPublicKey,
                 Goods... goods) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.goodsArray = goods.clone();

        billingHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int index = msg.what;
                Store.this.buy(Store.this.goodsArray[index]);
            }
        };
    }

    public Handler getBillingHandler() {
        return billingHandler;
    }

    public void setDebugLogging(boolean enabled) {
        this.debugLogging = enabled;
    }

    /**
     * Must be called before buy or onActivityResult, since it sets mainActivity and creates
     * mHelper. Setup finishes asynchronously. A failed setup leaves billing unsupported without
     * telling the user. A successful one queries the inventory at once, so owned items are
     * reported through mGotInventoryListener.
     */
    public void onCreate(Activity activity) {
        this.mainActivity = activity;
        // load
        SharedPreferences prefs = activity.getSharedPreferences(Pref_Location, 0);
        // Reads the 'store' preferences file in mode 0 (private); the flag is false when it was
        // never written.
        purchased = prefs.getBoolean(KEY_HAS_PURCHASED, false);

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(debugLogging);

        Log.d(TAG, "Starting setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null)
                        return;

                    supportInAppBilling = true;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");

                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
            });

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * The SKU is also passed as the developer payload, which verifyDeveloperPayload later matches
     * against the configured goods. If billing is not set up, a toast is shown instead.
     */
    public void buy(Goods goods) {

        if (!supportInAppBilling) {
            complain("Not support, sorry!");
            return;
        }

        Log.d(TAG, "Buy start.");
        String token = goods.getSku();
        try {
            mHelper.launchPurchaseFlow(mainActivity, goods.getSku(), RC_REQUEST,
                    mPurchaseFinishedListener, token);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Handle for onActivityResult. MainActivity must forward result to this
     * when requestCode RC_REQUEST received.
     *
     * @param requestCode requestCode of onActivityResult
     * @param resultCode  resultCode of onActivityResult
     * @param data        Intent data
     * @return boolean true if result handled by subscription, otherwise false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode != RC_REQUEST)
            return false;

        if (mHelper == null)
            return true;

        boolean handled;

        // With no result data, the flow is not handed to the helper. The inventory is queried
        // again instead, and any owned purchase arrives through mGotInventoryListener.
        if (data==null && requestCode == RC_REQUEST) {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                return true;
            }
            handled=true;
        } else {
            // Pass on the activity result to the helper for handling
            handled = mHelper.handleActivityResult(requestCode, resultCode, data);
        }

        if (!handled) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            return false;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
    }


    /**
     * Accepts a purchase when its payload equals, ignoring case, the SKU of any configured goods;
     * with no goods configured, nothing is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        for (Goods data : goodsArray) {
            if (data.getSku().equalsIgnoreCase(p.getDeveloperPayload()))
                return true;
        }
        return false;
    }

    /**
     * Nulling mHelper makes any helper callback still pending return without acting.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public boolean inAppBillingSupported(){
        return supportInAppBilling;
    }

    public boolean hasPurchased() {
        return purchased;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // A failure with response code 6 is still processed when an inventory object came
                // back; any other failure stops here.
                if(result.getResponse()==6) {
                    Log.d(TAG, "query inventory code 6, we should add money");
                    if(inventory==null) {
                        Log.d(TAG, "but inventory is null");
                        return;
                    }
                }else {
                    return;
                }
            }

            Log.d(TAG, "Query inventory was successful.");

 			/*
             * Hand each owned item to the consume listener.
			 */

            if (Resources.inappbillingStartListener != null) {
                // One callback per configured goods, in array order, with whatever getPurchase
                // returns for its SKU. The listener receives the helper and
                // mConsumeFinishedListener, so the result of any consumption comes back to this
                // class.
                for (Goods goods : goodsArray) {
                    Purchase p = inventory.getPurchase(goods.getSku());
                    Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, p,
                            mConsumeFinishedListener);
                }

            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            // Rejects purchases whose payload matches none of the configured SKUs, before anything
            // is recorded or shown.
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            alert("Thank you!");
            // commit writes synchronously, so the flag is on disk before the consume listener
            // runs.
            purchased = true;

            // Store to SharedPrefs, overwriting existing value
            mainActivity.getSharedPreferences(Pref_Location, 0).edit()
                    .putBoolean(KEY_HAS_PURCHASED, purchased).commit();

            if (Resources.inappbillingStartListener != null)
                Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, purchase,
                        mConsumeFinishedListener);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success, every goods with an equal SKU is credited, so a SKU listed twice is credited
        // twice.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so deliver the goods matching the purchased sku
                for (Goods goods : goodsArray) {
                    if (purchase.getSku().equals(goods.getSku()))
                        goods.onPurchaseSuccess(purchase);
                }

            } else if (result.getResponse() == 6) {
                Log.d(TAG, "while consuming result code is 6, we should add money, but check orderId first");
                if (purchase.getOrderId() != null) {
                    if (purchase.getOrderId().equalsIgnoreCase(DGlobalPrefences.getConsumOrderId())) {
                        Log.d(TAG, "orderId check failed!, IDs are the same");
                    } else {
                        Log.d(TAG, "orderId: " + purchase.getOrderId() + ", saved ID: " + DGlobalPrefences.getConsumOrderId());
                        DGlobalPrefences.setConsumOrderId(purchase.getOrderId());
                        Log.d(TAG, "orderId check success, add money now");
                        for (Goods goods : goodsArray) {
                            if (purchase.getSku().equals(goods.getSku()))
                                goods.onPurchaseSuccess(purchase);
                        }

                    }
                }
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Logs at error level and shows the same text as a toast.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);

        alert(message);
    }

    /**
     * Shows a short toast only after onCreate has set mainActivity; exceptions from the toast are
     * printed and swallowed.
     */
    void alert(String message) {
        try {
            if (mainActivity != null) {
                Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
