/*
 * Holds one connection to the billing service: startSetup binds it and sets mSetupDone only when
 * the support check succeeds, after which launchPurchaseFlow, queryInventoryAsync and consumeAsync
 * may run, and dispose ends them all. A purchase takes two steps: launchPurchaseFlow stores the
 * request code and listener, and handleActivityResult, fed the activity's result, matches them,
 * verifies the signed data and builds a Purchase. Inventory and consume work each run on a new
 * thread with the service captured at call time, and answer posts their listener call back.
 * verifyPurchase is the gate shared by purchase results and inventory queries.
 */
package com.lorrotix.gamecenter.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API version 3). Purchase data is accepted
 * only when its signature verifies against the app's public key. Inventory and consume calls run
 * off the main thread and answer on it. Calls before a successful setup, or after dispose, throw
 * IllegalStateException.
 */
public class IabHelper {
	// Response codes of the billing API
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The helper's own failures
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * The helper's codes are negative, unlike the service codes above, so one IabResult field can
	 * carry either kind.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	// Keys of the service's bundles and of the purchase result intent
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	/**
	 * Used with BILLING_SERVICE_PACKAGE so the bind intent is explicit to that one package.
	 */
	public static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

	private static final String TAG = "IabHelper";
	/**
	 * The only item type this helper queries, buys, consumes or checks support for.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Passed to every service call; setup succeeds only if the service reports support for this
	 * version.
	 */
	private static final int API_VERSION = 3;

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so answers from the worker threads reach listeners on the UI
	 * thread whichever thread built the helper.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set only by a successful isBillingSupported check in onServiceConnected, and cleared by
	 * dispose.
	 */
	private boolean mSetupDone = false;
	/**
	 * No method clears this once set, so a disposed helper cannot be used again.
	 */
	private boolean mDisposed = false;
	/**
	 * Null until the service connects, and again after it disconnects or dispose runs.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the flow in progress; handleActivityResult matches the code
	 * and clears the listener, so each flow is answered at most once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept instead of the given one, so the helper holds no
		// activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service and checks that it supports in-app items. With no
	 * service on the device the listener hears BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// A helper that already set up successfully refuses a second setup; a disposed one is
		// refused by the line above.
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		logDebug("Starting in-app billing setup.");
		// Kept in a field so dispose can unbind this same connection.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored and the listener is never
				// called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				// asInterface gives null for a null binder, which is reported as billing
				// unavailable.
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// For example a response of 3 builds a failing IabResult, so mSetupDone
						// stays false below.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "Error checking for billing v3 support.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				// Any non-zero response leaves purchase, inventory and consume calls throwing
				// IllegalStateException.
				mSetupDone = result.isSuccess();
				logDebug(result.toString());
				if (listener != null) listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
		serviceIntent.setPackage(BILLING_SERVICE_PACKAGE);
		boolean bound = false;
		try {
			// bindService returns false when nothing matches the explicit intent, and a refused
			// permission throws SecurityException; both leave bound false.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.w(TAG, "Binding the billing service was refused: " + e.getMessage());
		}
		// On failure the listener hears at once, on the caller's thread, and no connection is kept
		// for dispose to unbind.
		if (!bound) {
			mServiceConn = null;
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing service unavailable on device."));
			}
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		if (mServiceConn != null) {
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound; it is logged and dispose goes on.
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Billing service was not bound: " + e.getMessage());
			}
		}
		// With mSetupDone cleared and mDisposed set, every guarded method throws from here on.
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		// Dropping the listener makes a later handleActivityResult for the pending flow return
		// false.
		mPurchaseListener = null;
	}

	/**
	 * Asks the service for a buy intent and starts it; the result comes back through
	 * handleActivityResult. A refusal of the service reaches the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored only on this success path and before the intent starts, so
				// handleActivityResult can match the result.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The result arrives in the activity's onActivityResult, which has to pass it to
				// handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// Any non-OK code, for example 7 for an item already owned, becomes the result's
			// response.
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			// The flow never started, so the stored listener is dropped and the same listener is
			// told directly below.
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		logDebug(result.toString());
		// Every path that returns without starting the intent reaches here, so the listener hears
		// once, with a null purchase.
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Handles the result of the purchase flow; returns false when the request code is not the
	 * one of the flow in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request, or one arriving after the flow was answered or the helper
		// disposed of, is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a new flow the listener starts is not wiped out
		// afterwards.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing code reads as OK and null extras as IABHELPER_BAD_RESPONSE.
			int responseCode = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			// Only an OK activity result with an OK response can yield a purchase; an OK result
			// with, say, response 7 fails carrying 7, and a canceled activity becomes
			// IABHELPER_USER_CANCELLED whatever the bundle says.
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				} else if (!verifyPurchase(purchaseData, dataSignature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				} else {
					try {
						// Built only after verification, so the Purchase's fields come from data
						// the signature covers.
						purchase = new Purchase(purchaseData, dataSignature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// Read on the caller's thread, so the worker uses the service connected at call time.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				// Replaced only by the exception's result, so the listener gets either an
				// Inventory or a failure with a null one.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(service);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult r = result;
				final Inventory i = inv;
				// A null listener still posts, and answer then skips the call.
				answer(listener == null ? null : () -> listener.onQueryInventoryFinished(r, i));
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				String token = purchase.getToken();
				// Consuming needs a token; an empty one is answered without calling the service.
				if (TextUtils.isEmpty(token)) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				} else {
					try {
						// The remote call blocks, which is why it runs on this worker thread.
						int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
					}
				}
				final IabResult r = result;
				answer(listener == null ? null : () -> listener.onConsumeFinished(purchase, r));
			}
		}).start();
	}

	private Inventory queryInventory(IInAppBillingService service) throws IabException {
		Inventory inv = new Inventory();
		try {
			// The null continuation token asks for the first page of owned items, and no later
			// page is requested.
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (dataList == null || signatureList == null) {
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() lacks the purchase lists.");
			}
			// Data and signature lists are paired by index; an item that fails verification is
			// logged and left out rather than failing the query.
			for (int i = 0; i < dataList.size(); i++) {
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + dataList.get(i));
				}
			}
		} catch (RemoteException e) {
			// Remote and JSON failures are wrapped with their cause, so queryInventoryAsync can
			// hand the result to its listener.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	/** Runs a listener call on the main thread, unless the helper was disposed of meanwhile. */
	private void answer(final Runnable call) {
		// The disposed check runs when the message is handled, not when posted, so a dispose in
		// between still silences the call.
		mMainHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed && call != null) call.run();
			}
		});
	}

	/** True only when the signature of signedData verifies against the public key (SHA1withRSA). */
	boolean verifyPurchase(String signedData, String signature) {
		// Any empty input fails at once, including a helper built with an empty public key.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is decoded and parsed on every call; it must be a Base64 X.509 RSA public
			// key, and a bad one is caught below as a failed verification.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The exact UTF-8 bytes of the received JSON string are verified, so the data must not
			// be re-serialized before this.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	/**
	 * A null bundle maps to IABHELPER_BAD_RESPONSE (-1002).
	 */
	private static int getResponseCode(Bundle b) {
		// The billing service leaves the code out when it is OK.
		return b == null ? IABHELPER_BAD_RESPONSE : b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
	}

	private void checkNotDisposed() {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		// Disposal is checked first, so a disposed helper throws the disposal message rather than
		// the setup one.
		checkNotDisposed();
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
