package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

/**
 * Stand-in for Google Mobile Ads (an ad service no reachable registry serves): a request that
 * every stand-in ad answers on the main looper, loaded unless a test sets failLoadsWith.
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Set by tests only: 0 or more makes every load fail with that error code. */
    public static int failLoadsWith = -1;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the device id, which the real builder records for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Stand-in helper: answers a load later on the main looper, as the service would. */
    public static void answer(Runnable onLoaded, IntConsumer onFailed) {
        final int error = failLoadsWith;
        post(() -> {
            if (error >= 0) {
                onFailed.accept(error);
            } else {
                onLoaded.run();
            }
        });
    }

    /** Stand-in helper: runs r on the main looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
