package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdSize (an ad service no reachable registry serves). */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);
    /**
     * Fixed at 50 here; the real one's height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The stand-in's rule: an eighth of the width in dp, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(Math.max(50, Math.min(90, width / 8)));
    }

    public int getHeight() {
        return height;
    }
}
