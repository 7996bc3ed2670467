package com.lorrotix.gamecenter.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** Returns the purchase of this sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same sku replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
