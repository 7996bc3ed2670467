package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service no reachable registry serves): a
 * shown ad reports opened, then closed on the main looper, and is no longer loaded.
 */
public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Needs no unit id here; the real ad throws if none was set.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }, error -> {
            if (listener != null) {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
        }
        AdRequest.post(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
