package com.android.billingclient.api;

/** Stand-in for Play Billing's Purchase (a billing service): a plain holder of its data. */
public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * Stores the JSON unparsed; Play Billing's Purchase parses it and can throw JSONException.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
