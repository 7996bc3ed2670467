/*
 * Parses the signed purchase JSON into sku, order id, payload and token, keeping the raw JSON and
 * signature; bad JSON throws JSONException.
 */
package com.lorrotix.gamecenter.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, parsed from the purchase JSON the billing service signed.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId", null);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// A "token" key wins over "purchaseToken"; with neither, the token is empty and
		// consumeAsync refuses it.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String toString() { return "Purchase: " + mOriginalJson; }
}
