package com.lorrotix.gamecenter.billing;

import com.lorrotix.gamecenter.billing.util.Purchase;

/**
 * One item of the game's store; Store delivers it through onPurchaseSuccess once its purchase is
 * consumed.
 */
public abstract class Goods {
	private final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Called only after Store has consumed the purchase, so the item is granted here.
	 */
	public abstract void onPurchaseSuccess(Purchase purchase);
}
